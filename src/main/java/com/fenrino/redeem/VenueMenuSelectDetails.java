/*
 * Shows a venue's drink menu grouped by category, lets the user pick a quantity per item while a
 * running total is kept, and hands either the selected items or a typed amount to a receipt
 * confirmation screen. onCreate reads the venue extras and starts DrinkListAsyncTask; its POST
 * result goes to setDrinkData, which builds one grid per category, each backed by a
 * CombineAdapter. All grids share totalAmountJsonList, a flat list of item JSON objects whose
 * drink_quantity field holds each item's selection state, and each adapter reaches its items
 * through a start offset. Quantity buttons write that field and recompute totalAmount at regular
 * or happy-hour prices. The redeem action compares the total with the stored coupon count and asks
 * for a card when the total is higher and no card is saved. Taps are ignored while the background
 * task runs, and leaving the screen cancels it.
 */
package com.fenrino.redeem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenrino.CommonUtilities;
import com.fenrino.NotificationDialogNew;
import com.fenrino.NotificationRedeem;
import com.fenrino.R;
import com.fenrino.card.AddEditDeleteCardActivity;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.ButtonAwesome;
import com.fenrino.constant.Constants;
import com.desmond.squarecamera.CustomTextView;
import com.fenrino.constant.ExpandableHeightGridView;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.menu.MainMenuFragmentWithBackAcitivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueMenuSelectDetails extends BaseActivity implements
		View.OnClickListener {
	Activity mActivity;
	ProgressBar progress_bar_horiz;
	/**
	 * Holds the last started server task. Click handlers check its status to ignore input while it
	 * runs, and back and destroy cancel it.
	 */
	AsyncTask mAsyncTask;
	LinearLayout redeemedLayout;
	TextView mid_text, dealText, notification_count,
			redeemedTextView, reportTextView;
	TextView buyTextView, totalPriceTextView, noitem;
	ImageView crown, map, ticketImageView;
	LinearLayout scrollViewChildLayout;
    ButtonAwesome back_id;
	/**
	 * Flat list of every menu item's JSON object across all categories, in display order. Each
	 * adapter indexes into it with its own offset. An item's drink_quantity is its selection
	 * state: "*" unselected, "0" just tapped, a number for a chosen quantity, or a paging tag ">"
	 * or "<" written by the arrow buttons.
	 */
	List<JSONObject> totalAmountJsonList = new ArrayList<>();
	String venue_id = "", venue_passcode = "", open_now = "", happy_hour = "",
			resultDrinks = "";
	/**
	 * True until the first successful menu parse. While it is true, setDrinkData clears and
	 * rebuilds totalAmountJsonList and marks every item "*". A JSON failure in a response also
	 * turns it off.
	 */
	private boolean firstTimeAddData = true;
	/**
	 * totalAmount is rebuilt from scratch on each quantity change. userCoupon is re-read from the
	 * stored count each time a redeem is attempted.
	 */
	double totalAmount = 0, userCoupon = 0;
	GradientDrawable mGradientDrawable, mGradientDrawableTrans;
	/**
	 * positionMaintain is the running count of items placed in earlier category grids, so it
	 * becomes the next grid's offset into totalAmountJsonList. itemSpacing is the item margin
	 * dimension in pixels, reused as the corner radius of item backgrounds and images.
	 */
	int positionMaintain = 0,itemSpacing=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_menu_details);
		mActivity = this;
		// getDimension returns a float pixel size; the cast truncates it to whole pixels.
		itemSpacing=(int) getResources().getDimension(R.dimen.item_margin);
		progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
		CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);

		// The header's crown and map and the empty-state text start hidden. Only the venue name,
		// the manual-entry link and the redeem bar are shown on this screen.
		noitem = (TextView) findViewById(R.id.noitem);
		noitem.setVisibility(View.GONE);
		crown = (ImageView) findViewById(R.id.crown);
		crown.setVisibility(View.GONE);
		map = (ImageView) findViewById(R.id.map);
		map.setVisibility(View.GONE);
		mid_text = (TextView) findViewById(R.id.mid_text);
		dealText = (TextView) findViewById(R.id.deal_text);

		// The venue name comes from the launching intent; a missing extra leaves the header text
		// empty.
		mid_text.setText(getIntent().getStringExtra("venue_name"));
		mid_text.setVisibility(View.VISIBLE);


		// The report slot is relabelled as the manual-amount entry point, and its click leads to
		// redeemManually.
		reportTextView = (TextView) findViewById(R.id.reportTextView);
		reportTextView.setText(getResources().getString(R.string.manual));
		reportTextView.setVisibility(View.VISIBLE);
		reportTextView.setOnClickListener(this);

		redeemedTextView = (TextView) findViewById(R.id.redeemedTextView);
		redeemedTextView.setOnClickListener(this);
		totalPriceTextView = (TextView) findViewById(R.id.totalPriceTextView);
		ticketImageView = (ImageView) findViewById(R.id.ticketImageView);
		notification_count = (TextView) findViewById(R.id.notification_count);

		buyTextView = (TextView) findViewById(R.id.buyTextView);
		buyTextView.setText(R.string.clickHeretoredeme);
		buyTextView.setVisibility(View.VISIBLE);

		scrollViewChildLayout = (LinearLayout) findViewById(R.id.scrollViewChildLayout);
		redeemedLayout = (LinearLayout) findViewById(R.id.redeemedLayout);
		redeemedLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.bottomlayout_p).setVisibility(View.GONE);
		findViewById(R.id.footerLayout).setVisibility(View.GONE);
		back_id=(ButtonAwesome) findViewById(R.id.back_id);
		back_id.setOnClickListener(this);
		// venue_id is sent with the list request and forwarded to the receipt screen. The fetch
		// starts last, so every view it updates is already bound.
		venue_id = getIntent().getStringExtra("venue_id");
		venue_passcode = getIntent().getStringExtra("passcode");
		Utils.SOP("===venue_id" + venue_id);
		getDataFromServer();

	}

	/**
	 * Posts id_venue, id_user and an empty mode to the drink coupon details endpoint with action
	 * "list", which makes the task's success path call setDrinkData. THREAD_POOL_EXECUTOR lets the
	 * task run alongside other AsyncTasks instead of queuing on the default serial executor.
	 * Without a connection, only the network error alert is shown and the menu stays empty.
	 */
	void getDataFromServer() {
		if (Utils.checkNetworkConnection(mActivity)) {
			Bundle bundle = new Bundle();
			bundle.putString("id_venue", venue_id);
			bundle.putString("id_user", Utils.getuserid(mActivity));
			bundle.putString("mode", "");
			mAsyncTask = new DrinkListAsyncTask(Constants.drinkCouponDetails,
					"list").executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, new Bundle[] { bundle });

		} else {
			Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
		}

	}

	/**
	 * Only delegates to the base class, so results from the card screen (request 1200) and the
	 * coupon purchase screen (request 100) are not handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Cancels a running fetch before leaving; with cancel(true), AsyncTask delivers onCancelled
	 * instead of onPostExecute, so the result is not applied to a finishing screen.
	 */
	@Override
	public void onBackPressed() {
		if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncTask.cancel(true);
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_id:
			onBackPressed();
			break;
		case R.id.redeemedTextView:

			// The redeem flow is ignored while a request runs. The stored coupon count string is
			// parsed to a double, and an empty or "0" value is treated as 0.
			if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
				if (!Utils.getbottel_count(mActivity).equalsIgnoreCase("")
						&& !Utils.getbottel_count(mActivity).equalsIgnoreCase(
								"0")) {
					userCoupon = Double.parseDouble(Utils
							.getbottel_count(mActivity));
				} else {
					userCoupon = 0;
				}

				Utils.SOP("===totalAmount" + totalAmount + "--userCoupon"
						+ userCoupon);
				Utils.SOP("===isCard" + Utils.isCard(mActivity));
				// Collects only items with a real numeric quantity, because "*", "0", ">" and "<"
				// are selection or paging markers, not counts. For example, quantities "*", "2"
				// and ">" give a one-item array.
				JSONArray mArray = new JSONArray();
				for (int i = 0; i < totalAmountJsonList.size(); i++) {
					try {
						if (!totalAmountJsonList.get(i)
								.getString("drink_quantity")
								.equalsIgnoreCase("*")&&!totalAmountJsonList.get(i)
								.getString("drink_quantity")
								.equalsIgnoreCase("0")&&!totalAmountJsonList.get(i)
								.getString("drink_quantity")
								.equalsIgnoreCase(">")&&!totalAmountJsonList.get(i)
								.getString("drink_quantity")
								.equalsIgnoreCase("<")) {
							mArray.put(totalAmountJsonList.get(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// With at least one item, the total is checked against coupons. If it exceeds them
				// and the stored card flag is empty or "no", the card dialog appears instead of
				// the receipt. Example: total 12.0 and coupons 10.0 with no card gives the dialog;
				// with any other card flag the receipt screen opens.
				if (mArray.length() > 0) {
					if (totalAmount > userCoupon
							&& (Utils.isCard(mActivity).isEmpty() || Utils
									.isCard(mActivity).equalsIgnoreCase("no"))) {
						showCouponAndCardDialogue();
					} else {
						// The receipt screen receives the selected items as a JSON string, plus
						// the total, the happy-hour state and the venue. sales_tax is passed on
						// only if this screen received it.
						Intent mIntent = new Intent(mActivity,
								ConfirmRedeemReceipt.class);
						mIntent.putExtra("confirmDetails", mArray.toString());
						mIntent.putExtra("totalAmount", totalAmount);
						mIntent.putExtra("happy_hour", happy_hour);
						mIntent.putExtra("id_venue", venue_id);
						if (getIntent().hasExtra("sales_tax")) {
							mIntent.putExtra("sales_tax", getIntent()
									.getStringExtra("sales_tax"));
						}
						startActivity(mIntent);
					}
				} else {
					// With nothing selected, an alert is shown and the user stays on the menu.
					Utils.showAlertDialog(mActivity,
							"Please select an item.");
				}

			}

			break;
		case R.id.reportTextView:

			if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
				redeemManually();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Shows a numeric dialog for redeeming an arbitrary amount, using the same coupon-versus-card
	 * rule as the item redeem flow.
	 */
	void redeemManually() {
		if (!Utils.getbottel_count(mActivity).equalsIgnoreCase("")
				&& !Utils.getbottel_count(mActivity).equalsIgnoreCase("0")) {
			userCoupon = Double.parseDouble(Utils.getbottel_count(mActivity));
		} else {
			userCoupon = 0;
		}
		final EditText input = new EditText(mActivity);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		// The six-digit length filter caps input at 999999, which keeps Integer.valueOf well
		// inside int range. If parsing still fails, amount stays 0 and the "Enter valid amount."
		// path is taken.
		input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		// Button order is swapped below API 21, so each button checks the version
		final AlertDialog dialogBox = new AlertDialog.Builder(mActivity)
				.setMessage(R.string.redeem_amount)
				.setView(input)
				.setCancelable(false)
				.setPositiveButton(Build.VERSION.SDK_INT >= 21 ? "Redeem"
						: "Cancel", null)
				.setNegativeButton(Build.VERSION.SDK_INT >= 21 ? "Cancel"
						: "Redeem", null).create();
		// getButton returns the dialog's buttons only once it has been shown, so the validating
		// click handlers are attached in onShow. This replaces the null listeners given to the
		// builder.
		dialogBox.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {

				Button posButton = ((AlertDialog) dialog)
						.getButton(DialogInterface.BUTTON_POSITIVE);
				posButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// On API 21 and up, this positive button is Redeem. Empty input toasts
						// "Enter amount.", 0 toasts "Enter valid amount.", an amount above the
						// coupon count with no saved card opens the card dialog, and anything else
						// goes to requestManuallyCoupon. Example: with coupons 10 and no card,
						// input 15 gives the card dialog and input 8 opens the receipt.
						if (Build.VERSION.SDK_INT >= 21) {
							String string = input.getText().toString().trim();
							int amount = 0;
							try {
								if (string.length() > 0) {
									amount = Integer.valueOf(string);
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if (string.length() == 0) {
								Utils.showToastS(mActivity,
										"Enter amount.");
							} else if (amount == 0) {
								Utils.showToastS(mActivity,
										"Enter valid amount.");
							} else if (amount > userCoupon
									&& (Utils.isCard(mActivity).isEmpty() || Utils
											.isCard(mActivity).equalsIgnoreCase(
													"no"))) {
								showCouponAndCardDialogue();
							} else {
								requestManuallyCoupon(string);
							}
							// The keyboard is hidden and the dialog dismissed on every outcome,
							// including the validation toasts, so after a rejected amount the user
							// must reopen the dialog.
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(input.getWindowToken(),
									0);
							dialog.dismiss();

						} else {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(input.getWindowToken(),
									0);
							dialog.dismiss();
						}
					}
				});
				Button negButton = ((AlertDialog) dialog)
						.getButton(DialogInterface.BUTTON_NEGATIVE);
				negButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Mirror of the positive button. On API 21 and up this one is Cancel;
						// below that it is Redeem and runs the same validation.
						if (Build.VERSION.SDK_INT >= 21) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(input.getWindowToken(),
									0);
							dialog.dismiss();
						} else {

							String string = input.getText().toString().trim();
							int amount = 0;
							try {
								if (string.length() > 0) {
									amount = Integer.valueOf(string);
								}
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							if (string.length() == 0) {
								Utils.showToastS(mActivity,
										"Enter amount.");
							} else if (amount == 0) {
								Utils.showToastS(mActivity,
										"Enter valid amount.");
							} else if (amount > userCoupon
									&& (Utils.isCard(mActivity).isEmpty() || Utils
											.isCard(mActivity).equalsIgnoreCase(
													"no"))) {
								showCouponAndCardDialogue();
							} else {
								requestManuallyCoupon(string);
							}
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(input.getWindowToken(),
									0);
							dialog.dismiss();
						}
					}
				});
			}
		});
		// The keyboard is forced open after show so the numeric field is ready without a tap.
		dialogBox.show();
		input.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * Wraps the typed amount as a single synthetic item and opens the receipt screen with that
	 * amount as totalAmount and the "manual" extra set. Example: "25" gives one item titled Manual
	 * whose price, happy-hour price and quantity are all "25", with totalAmount 25.0.
	 */
	void requestManuallyCoupon(String string) {
		Intent mIntent = new Intent(mActivity, ConfirmRedeemReceipt.class);
		JSONArray mArray = null;
		try {
			// The array from getManualItemArray is round-tripped through its string form before
			// being serialized again for the extra.
			mArray = new JSONArray(getManualItemArray(string).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mIntent.putExtra("confirmDetails", mArray.toString());
		mIntent.putExtra("totalAmount", Double.parseDouble(string));
		mIntent.putExtra("manual", "manual");
		mIntent.putExtra("happy_hour", happy_hour);
		mIntent.putExtra("id_venue", venue_id);
		if (getIntent().hasExtra("sales_tax")) {
			mIntent.putExtra("sales_tax", getIntent()
					.getStringExtra("sales_tax"));
		}
		startActivity(mIntent);
	}

	/**
	 * Tells the user the coupons do not cover the amount and offers to add a card. The card screen
	 * opens with the "payment" extra under request code 1200. The button labels swap below API 21,
	 * as in the manual dialog, and in both branches the Add Card label is the one wired to the
	 * card screen.
	 */
	void showCouponAndCardDialogue() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(getResources().getString(R.string.inSufficientCoupon));
		if (Build.VERSION.SDK_INT >= 21) {
			builder.setPositiveButton("Add Card",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							Intent mIntent = new Intent(mActivity,
									AddEditDeleteCardActivity.class);
							mIntent.putExtra("payment", "payment");
							startActivityForResult(mIntent, 1200);
						}
					});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
		} else {
			builder.setPositiveButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			builder.setNegativeButton("Add Card",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
							Intent mIntent = new Intent(mActivity,
									AddEditDeleteCardActivity.class);
							mIntent.putExtra("payment", "payment");
							startActivityForResult(mIntent, 1200);
						}
					});
		}
		builder.show();
	}

	/**
	 * Posts the bundle to the given URL and handles the drink list or redeem response.
	 */
	private class DrinkListAsyncTask extends AsyncTask<Bundle, Integer, String> {
		/**
		 * URL is rewritten in the background. action selects the handling in onPostExecute: "list"
		 * fills the menu, while "redeemDrinks" or "redeemCoupons" complete a redemption.
		 */
		String URL, action;

		public DrinkListAsyncTask(String url, String action) {
			this.URL = url;
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 0 is the value of View.VISIBLE.
			progress_bar_horiz.setVisibility(0);
		}

		@Override
		protected String doInBackground(Bundle... params) {
			try {

				// Only spaces are escaped; other characters in the URL are sent as given.
				URL = URL.replace(" ", "%20");
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				// Integer, Long and String bundle values become form pairs; values of any other
				// type are dropped.
				for (String name : params[0].keySet()) {
					Object ss = params[0].get(name);
					if (ss instanceof Integer) {
						nameValuePair.add(new BasicNameValuePair(name, String
								.valueOf(ss)));
					} else if (ss instanceof Long) {
						nameValuePair.add(new BasicNameValuePair(name, String
								.valueOf(ss)));
					} else if (ss instanceof String) {
						nameValuePair.add(new BasicNameValuePair(name,
								(String) ss));
					}
				}
				Utils.SOP("nameValuePair" + nameValuePair);
				Utils.SOP("+ URL" + URL);

				// Any exception in the request or the delay loop returns null, which onPostExecute
				// reports as a network error.
				String text = SimpleHTTPConnection.sendByPOST(URL,
						nameValuePair);
				// After the response arrives, the loop sleeps DELAY_MS per step for SETMAX + 1
				// steps and publishes 0 through SETMAX. The bar animates, and the result is held
				// back by the whole delay. Interruptions are logged and the loop continues.
				for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
					try {
						Thread.sleep(CommonUtilities.DELAY_MS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					publishProgress(i);
				}
				return text;

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Each published index becomes the bar's progress value.
			progress_bar_horiz.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			JSONObject jsonObj;
			progress_bar_horiz.setVisibility(View.GONE);
			progress_bar_horiz.setProgress(0);
			redeemedTextView.setEnabled(true);
			Utils.SOP("Drinks result=====" + result);
			if (result == null || result.equals(Constants.Error_SMTP)) {
				Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
			} else if (result.equals(Constants.ConnectionTimeOut)) {
				Utils.showAlertDialog(mActivity, Constants.RequestFailed);
			} else {
				try {
					String status, message;

					jsonObj = new JSONObject(result);
					status = jsonObj.optString("status");
					message = jsonObj.optString("message");

					// status is compared case-insensitively. A missing status reads as "" and
					// takes the failure path.
					if (status.equalsIgnoreCase("SUCCESS")) {
						if (action.equalsIgnoreCase("list")) {
							// The raw list response is kept in resultDrinks before the views are
							// built from it.
							resultDrinks = result;
							setDrinkData(result);
						} else if (action.equalsIgnoreCase("redeemDrinks")
								|| action.equalsIgnoreCase("redeemCoupons")){
							// On a successful redemption, the confirmation screen opens with the
							// server message, or with a default text when the message is empty.
							Intent mIntent = new Intent(mActivity,NotificationRedeem.class);
				            if (!TextUtils.isEmpty(message)) {
				            	mIntent.putExtra("message", message);
							}else {
								mIntent.putExtra("message", "Successfully redeemed.");
							}
				            mActivity.startActivity(mIntent);

							// The new coupon balance replaces the stored count. An empty value is
							// stored as "0", which the redeem checks read back as 0.
							if (jsonObj.has("total_coupon")) {
								if (jsonObj.optString("total_coupon") != null) {
									if (!jsonObj.getString("total_coupon")
											.equalsIgnoreCase("")) {
										Utils.savebottle_count(mActivity,
												jsonObj.getString("total_coupon"));
									} else {
										Utils.savebottle_count(mActivity, "0");
									}
								}
							}
							// Every tracked activity except the main menu and the two notification
							// screens is finished, then this one too. This leaves the main menu
							// with the confirmation on top.
							for (int i = 0; i < Utils.mActivityList.size(); i++) {
								if (!(Utils.mActivityList.get(i) instanceof MainMenuFragmentAcitivity)
										&& !(Utils.mActivityList.get(i) instanceof NotificationRedeem)
										&& !(Utils.mActivityList.get(i) instanceof NotificationDialogNew)) {
									Utils.mActivityList.get(i).finish();
								}
							}
							finish();
						}
					} else {
						redeemedTextView.setEnabled(true);
						// For redemption failures, the server's card flag is saved, and a "no"
						// flag shows the add-card dialog in place of the message. A failure of the
						// list call only toasts the message.
						if (action.equalsIgnoreCase("redeemDrinks")||action.equalsIgnoreCase("redeemCoupons")) {
							if (jsonObj.has("is_card_added")) {

								if (jsonObj.optString("is_card_added") != null) {
									Utils.isCardSave(mActivity, jsonObj
											.getString("is_card_added"));
								}
							}
							if (jsonObj.has("is_card_added")
									&& jsonObj.optString("is_card_added") != null
									&& jsonObj.getString("is_card_added")
											.equalsIgnoreCase("no")) {
								showCouponAndCardDialogue();
							} else {
								Utils.showAlertDialog(mActivity, message);
							}
						} else {
							Utils.showToastS(mActivity, message);
						}
					}
				} catch (JSONException e) {
					// Malformed JSON shows the request-failed alert and ends first-load mode, so a
					// later list result will not reset totalAmountJsonList.
					e.printStackTrace();
					Utils.showAlertDialog(mActivity, Constants.RequestFailed);
					firstTimeAddData = false;
				}
			}

		}
	}

	/**
	 * Rebuilds the category views from a list response. On the first load it also rebuilds
	 * totalAmountJsonList with every item marked "*". Later calls keep the existing list and its
	 * quantities while recreating the views.
	 */
	void setDrinkData(String result) throws JSONException {
		if (firstTimeAddData) {
			totalAmountJsonList.clear();
		}
		scrollViewChildLayout.removeAllViews();
		JSONObject parentObject = null;

		// The parse is retried once in the catch. A second failure propagates as JSONException to
		// the catch in onPostExecute.
		try {
			parentObject = new JSONObject(result);
		} catch (Exception e1) {
			e1.printStackTrace();
			parentObject = new JSONObject(result);
		}

		JSONArray data = null;
		JSONObject object = null;
		object = parentObject.optJSONObject("data");

		if (object != null) {
			data = object.optJSONArray("drinks");

			// venueTime supplies open_now and happy_hour. A happy_hour of "Now" switches pricing
			// to hh_drink_price in the adapter and in the totals. getString throws if either key
			// is missing, which ends the whole parse.
			JSONObject sect = object.optJSONObject("venueTime");
			if (sect != null) {
				open_now = sect.getString("open_now");
				happy_hour = sect.getString("happy_hour");
				dealText.setVisibility(View.VISIBLE);
				// A from value of "none" is shown as sent, and any other value is shown as a
				// lowercase "from - to" range. A missing from key shows "Deal: None".
				if (sect.has("happy_hours_from")) {
					if (sect.getString("happy_hours_from").toString()
							.equalsIgnoreCase("none")) {
						dealText.setText("Deal: "
								+ sect.getString("happy_hours_from")
										.toString());
					} else {
						dealText.setText("Deal: "
								+ sect.getString("happy_hours_from")
										.toString().toLowerCase()
								+ " - "
								+ sect.getString("happy_hours_to").toString()
										.toLowerCase());
					}

				} else {
					dealText.setText("Deal: None");
				}

			}

			// The membership cost from the response is stored through Utils; a membership object
			// without cost throws and ends the parse.
			if (object.has("membership_data")) {
				JSONObject mObject = object.optJSONObject("membership_data");
				if (mObject != null) {
					Utils.saveMembershipCost(mActivity,
							mObject.getString("cost"));
				}
			}
		}
		// Each non-empty category gets its own inflated section and grid. Empty categories add no
		// view and no offset, which keeps the offsets aligned with totalAmountJsonList.
		if (data != null && data.length() > 0) {
			noitem.setVisibility(View.GONE);
			for (int i = 0; i < data.length(); i++) {
				JSONArray items = null;
				JSONObject obj = data.getJSONObject(i);
				items = obj.optJSONArray("drink_details");
				if (items != null && items.length() > 0) {
					View view = View.inflate(mActivity,
							R.layout.edit_menu_scroll_add_view_layout, null);
					TextView textView = (TextView) view
							.findViewById(R.id.categoryNameTextView);
					ExpandableHeightGridView mGridView = (ExpandableHeightGridView) view
							.findViewById(R.id.categoryDetailsGridView);
					// setExpanded lets the grid take the height of all its rows inside the
					// scrolling parent instead of scrolling on its own.
					mGridView.setExpanded(true);
					mGridView.setEnabled(false);
					textView.setText(data.getJSONObject(i).getString(
							"drink_type"));
					List<JSONObject> mJsonObjectList = new ArrayList<JSONObject>();
					for (int k = 0; k < items.length(); k++) {
						mJsonObjectList.add(items.getJSONObject(k));
						// JSONObject.put returns the same object, so the flat list and this
						// category's list share item objects, and quantity changes made through
						// either are seen by both.
						if (firstTimeAddData) {
							totalAmountJsonList.add(items.getJSONObject(k).put(
									"drink_quantity", "*"));
						}
					}
					// Offset trace: categories of 3, 0 and 4 items give the two visible grids
					// offsets 0 and 3, and positionMaintain ends at 7, equal to the flat list
					// size. The first grid's offset is forced to 0.
					if (i == 0) {
						mGridView.setAdapter(new CombineAdapter(
								mJsonObjectList, 0));
						scrollViewChildLayout.addView(view);
					} else {
						mGridView.setAdapter(new CombineAdapter(
								mJsonObjectList, positionMaintain));
						scrollViewChildLayout.addView(view);
					}
					positionMaintain = positionMaintain + items.length();

				}
			}
			// First-load mode ends whether or not any items were found.
			firstTimeAddData = false;
		} else {
			firstTimeAddData = false;
			noitem.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the one-item array for a manual redemption. The id fields are empty, the venue id is
	 * stored as a string, and the amount string fills the price, the happy-hour price and the
	 * quantity.
	 */
	JSONArray getManualItemArray(String string) {
		JSONArray mArray = new JSONArray();
		JSONObject mJSONObject = new JSONObject();

		try {
			mJSONObject.put("id_drink_detail", "");
			mJSONObject.put("drink_type_id", "");
			mJSONObject.put("id_venue", "" + venue_id);
			mJSONObject.put("drink_title", "Manual");
			mJSONObject.put("drink_price", string);
			mJSONObject.put("hh_drink_price", string);
			mJSONObject.put("color_code", "");
			mJSONObject.put("category_name", "");
			mJSONObject.put("drink_quantity", string);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		mArray.put(mJSONObject);
		return mArray;
	}

	/**
	 * Cancels a running fetch so its result is not delivered after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncTask.cancel(true);
		}
	}

	/**
	 * Grid adapter for one drink category; positionMaintain is the offset of
	 * its items in totalAmountJsonList.
	 */
	public class CombineAdapter extends BaseAdapter {
		/**
		 * itemImages and mSpannableString are scratch fields overwritten on each getView call.
		 */
		JSONArray itemImages = null;
		List<JSONObject> mJsonObjectList;
		/**
		 * Start index of this grid's items in totalAmountJsonList: grid position p maps to flat
		 * index positionMaintain + p.
		 */
		int positionMaintain;
		SpannableString mSpannableString;

		public CombineAdapter(List<JSONObject> jsonObjectList,
				int positionMaintain) {
			mJsonObjectList = jsonObjectList;
			this.positionMaintain = positionMaintain;
			Utils.SOP("===positionMaintain" + positionMaintain);
		}

		@Override
		public int getCount() {
			return mJsonObjectList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View mView, ViewGroup arg2) {

			final ViewHolder holder;
			// Views are looked up once per inflated row and cached in the tag; recycled rows reuse
			// the cached holder.
			if (mView == null) {
				mView = View.inflate(mActivity,
						R.layout.edit_menu_row_layout, null);
				holder = new ViewHolder();
				holder.mainEditLayout = (LinearLayout) mView
						.findViewById(R.id.mainEditLayout);
				holder.editMenuLayout = (LinearLayout) mView
						.findViewById(R.id.editMenuLayout);
				holder.dinkNameTextView = (TextView) mView
						.findViewById(R.id.dinkNameTextView);
				holder.mTextView1 = (TextView) mView
						.findViewById(R.id.textView1);
				holder.mTextView2 = (TextView) mView
						.findViewById(R.id.textView2);
				holder.mTextView3 = (TextView) mView
						.findViewById(R.id.textView3);
				holder.mTextView4 = (TextView) mView
						.findViewById(R.id.textView4);
				holder.mTextView5 = (TextView) mView
						.findViewById(R.id.textView5);
				holder.mTextView6 = (TextView) mView
						.findViewById(R.id.textView6);
				holder.mTextView7 = (CustomTextView) mView
						.findViewById(R.id.textView7);
				holder.mTextView8 = (CustomTextView) mView
						.findViewById(R.id.textView8);
				holder.mTextView9 = (TextView) mView
						.findViewById(R.id.textView9);
				// The quantity picker starts hidden on a new row, and the bind below shows it for
				// items whose quantity is not "*".
				holder.editMenuLayout.setVisibility(View.GONE);
				holder.priceTextView = (TextView) mView
						.findViewById(R.id.priceTextView);
				holder.priceCountText = (TextView) mView
						.findViewById(R.id.priceCountText);
				holder.hhPriceTextView = (TextView) mView
						.findViewById(R.id.hhPriceTextView);
				holder.hhPriceCountText = (TextView) mView
						.findViewById(R.id.hhPriceCountText);
				holder.coverPic = (ImageView) mView.findViewById(R.id.coverPic);
				holder.itemDetailsLayout = (LinearLayout) mView
						.findViewById(R.id.itemDetailsLayout);

				mView.setTag(holder);
			} else {
				holder = (ViewHolder) mView.getTag();
			}

			// Number buttons are reset to the transparent colour on each bind, so a recycled row
			// does not keep a red highlight from another item.
			holder.mTextView1.setTextColor(ContextCompat.getColor(
					mActivity, R.color.textTransparent));
			holder.mTextView2.setTextColor(ContextCompat.getColor(
					mActivity, R.color.textTransparent));
			holder.mTextView3.setTextColor(ContextCompat.getColor(
					mActivity, R.color.textTransparent));
			holder.mTextView4.setTextColor(ContextCompat.getColor(
					mActivity, R.color.textTransparent));
			holder.mTextView5.setTextColor(ContextCompat.getColor(
					mActivity, R.color.textTransparent));
			holder.mTextView6.setTextColor(ContextCompat.getColor(
					mActivity, R.color.textTransparent));
			holder.mTextView7.setTextColor(ContextCompat.getColor(
					mActivity, R.color.textTransparent));


			try {
				// A white tile (#ffffff) gets black name text; every other colour gets white text.
				if ("#ffffff".equalsIgnoreCase(mJsonObjectList.get(position)
						.getString("color_code"))) {
					holder.dinkNameTextView.setTextColor(Color.BLACK);
				} else {
					holder.dinkNameTextView.setTextColor(Color.WHITE);
				}

				holder.dinkNameTextView.setText(mJsonObjectList.get(position)
						.getString("drink_title"));



				// Prices get a dollar sign and the shared amount format. A non-numeric price such
				// as "+" throws on the first parse, which skips both price texts while the rest of
				// the bind still runs.
				try {
					holder.hhPriceCountText
							.setText("$"
									+ Utils.getFormatedAmount(Double
											.parseDouble(mJsonObjectList.get(
													position).getString(
													"hh_drink_price"))));
					holder.priceCountText.setText("$"
							+ Utils.getFormatedAmount(Double
									.parseDouble(mJsonObjectList.get(
											position).getString("drink_price"))));
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}


				// During happy hour, the regular label and price are struck through and dimmed
				// (grey on black or white tiles, black otherwise), while the happy-hour pair uses
				// the tile's contrast colour. Outside happy hour the two pairs swap roles.
				if (happy_hour != null && happy_hour.equalsIgnoreCase("Now")) {
					if ("#ffffff".equalsIgnoreCase(mJsonObjectList.get(
							position).getString("color_code"))) {
						holder.hhPriceTextView.setTextColor(Color.BLACK);
						holder.hhPriceCountText.setTextColor(Color.BLACK);
					} else {
						holder.hhPriceTextView.setTextColor(Color.WHITE);
						holder.hhPriceCountText.setTextColor(Color.WHITE);
					}
					// The strikethrough covers the whole of the text the view already shows, which
					// is read back and wrapped in a span.
					mSpannableString = new SpannableString(holder.priceTextView
							.getText().toString());
					mSpannableString.setSpan(new StrikethroughSpan(), 0,
							mSpannableString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.priceTextView.setText(mSpannableString,
							TextView.BufferType.SPANNABLE);

					mSpannableString = new SpannableString(holder.priceCountText
							.getText().toString());
					mSpannableString.setSpan(new StrikethroughSpan(), 0,
							mSpannableString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.priceCountText.setText(mSpannableString,
							TextView.BufferType.SPANNABLE);

					if ("#000000".equalsIgnoreCase(mJsonObjectList.get(
							position).getString("color_code"))
							|| "#ffffff".equalsIgnoreCase(mJsonObjectList.get(
									position).getString("color_code"))) {
						holder.priceTextView
								.setTextColor(ContextCompat
										.getColor(mActivity,
												R.color.bt_gray));
						holder.priceCountText
								.setTextColor(ContextCompat
										.getColor(mActivity,
												R.color.bt_gray));
					} else {
						holder.priceTextView.setTextColor(Color.BLACK);
						holder.priceCountText.setTextColor(Color.BLACK);
					}
				} else {
					if ("#ffffff".equalsIgnoreCase(mJsonObjectList.get(
							position).getString("color_code"))) {
						holder.priceTextView.setTextColor(Color.BLACK);
						holder.priceCountText.setTextColor(Color.BLACK);
					} else {
						holder.priceTextView.setTextColor(Color.WHITE);
						holder.priceCountText.setTextColor(Color.WHITE);
					}

					mSpannableString = new SpannableString(
							holder.hhPriceTextView.getText().toString());
					mSpannableString.setSpan(new StrikethroughSpan(), 0,
							mSpannableString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.hhPriceTextView.setText(mSpannableString,
							TextView.BufferType.SPANNABLE);

					mSpannableString = new SpannableString(
							holder.hhPriceCountText.getText().toString());
					mSpannableString.setSpan(new StrikethroughSpan(), 0,
							mSpannableString.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.hhPriceCountText.setText(mSpannableString,
							TextView.BufferType.SPANNABLE);

					if ("#000000".equalsIgnoreCase(mJsonObjectList.get(
							position).getString("color_code"))
							|| "#ffffff".equalsIgnoreCase(mJsonObjectList.get(
									position).getString("color_code"))) {
						holder.hhPriceTextView
								.setTextColor(ContextCompat
										.getColor(mActivity,
												R.color.bt_gray));
						holder.hhPriceCountText
								.setTextColor(ContextCompat
										.getColor(mActivity,
												R.color.bt_gray));
					} else {
						holder.hhPriceTextView.setTextColor(Color.BLACK);
						holder.hhPriceCountText.setTextColor(Color.BLACK);
					}
				}

				// Reset on each bind so an item without item_images does not reuse the previous
				// row's array.
				itemImages=null;
				if (mJsonObjectList.get(position).has("item_images")) {
					itemImages = mJsonObjectList.get(position).optJSONArray
							("item_images");
				}

				// With an image, all price texts turn white on a translucent dark background,
				// overriding the colours chosen above.
				if (itemImages!= null &&
						itemImages.length()>0) {
					holder.coverPic.setVisibility(View.VISIBLE);
					holder.priceTextView.setTextColor(Color.WHITE);
					holder.priceCountText.setTextColor(Color.WHITE);
					holder.hhPriceTextView.setTextColor(Color.WHITE);
					holder.hhPriceCountText.setTextColor(Color.WHITE);
					holder.itemDetailsLayout.setBackgroundResource(com.fenrino.R
							.drawable.round_black_trans);
					// URL for the first image: a non-empty thumbnail_file goes under
					// venue_imagesurl with a "thumb_" prefix. Otherwise image_url or image_name is
					// used as is when it starts with http, or else image_name gets the same
					// prefix. Example: thumbnail_file "a.jpg" gives venue_imagesurl +
					// "thumb_a.jpg".
					String url = "";
					if (!TextUtils.isEmpty(itemImages.getJSONObject(0).getString(
							"thumbnail_file"))) {
						url = Constants.venue_imagesurl+"thumb_"+itemImages.getJSONObject(0).getString("thumbnail_file");
					}else {
						if (itemImages.getJSONObject(0).getString("image_url").startsWith("http")){
							url = itemImages.getJSONObject(0).getString("image_url");
						}else if (itemImages.getJSONObject(0).getString("image_name").startsWith("http")){
							url = itemImages.getJSONObject(0).getString("image_name");
						}else {
							url =Constants.venue_imagesurl+"thumb_"+itemImages.getJSONObject(0).getString("image_name");
						}

					}

					// Glide centre-crops the image and rounds its corners by itemSpacing, showing
					// a placeholder until the image loads.
					Glide.with(mActivity)
							.load(url)
							.apply(new RequestOptions()
									.placeholder(R.drawable.black_bg_round)
									.transforms(new CenterCrop(),new RoundedCorners(itemSpacing)))
							.into(holder.coverPic);

				}else {
					// Without an image, the row gets a rounded solid fill, since both gradient
					// stops are the same parsed color_code. An invalid code makes Color.parseColor
					// throw, and the outer catch then ends the bind early.
					holder.coverPic.setVisibility(View.GONE);
					holder.itemDetailsLayout.setBackgroundResource(0);
					mGradientDrawable = new GradientDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM,
							new int[] {
									Color.parseColor(mJsonObjectList.get(position).getString(
											"color_code")),
									Color.parseColor(mJsonObjectList.get(position).getString(
											"color_code")) });
					mGradientDrawable.setCornerRadius(itemSpacing);
					// setBackground exists from API 16; older versions use setBackgroundDrawable.
					if (android.os.Build.VERSION.SDK_INT >= 16){
						holder.mainEditLayout.setBackground(mGradientDrawable);
					}else {
						holder.mainEditLayout.setBackgroundDrawable(mGradientDrawable);
					}
				}

				Utils.SOP("====getView" + (positionMaintain + position) + "===="
						+ totalAmountJsonList
								.get(positionMaintain + position).getString(
										"drink_quantity"));
				// An item still at "*" keeps the picker hidden. Any other value shows the picker
				// with the matching button in red.
				if (totalAmountJsonList.get(positionMaintain + position)
						.getString("drink_quantity").equalsIgnoreCase("*")) {
					holder.editMenuLayout.setVisibility(View.GONE);
				} else {
					holder.editMenuLayout.setVisibility(View.VISIBLE);
					resetColorTextValue(holder, positionMaintain + position);
				}

				final ViewHolder viewHolder = holder;
				// A tile click is ignored while a request runs. A drink_price of "+" opens the
				// coupon purchase screen (request 100) instead of selecting. Otherwise the
				// quantity is set to "0" and the first number button is clicked in code. Setting
				// "0" first makes that button's value differ from the stored one, so its listener
				// always stores its tag and recomputes the total. On the first page this selects
				// quantity 1.
				holder.mainEditLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mAsyncTask != null
								&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
							return;
						}
						try {
							if (mJsonObjectList.get(position).getString("drink_price").equalsIgnoreCase("+")) {
								Intent mIntent = new Intent(mActivity,MainMenuFragmentWithBackAcitivity.class);
								mIntent.putExtra("purchase_coupon_package", "purchase_coupon_package");
								startActivityForResult(mIntent, 100);
							}else {
								try {
									totalAmountJsonList.get(
											position + positionMaintain).put("drink_quantity", "0");
									viewHolder.mTextView1.performClick();
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
								viewHolder.editMenuLayout.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}


					}
				});

				// Each picker button gets the same listener shape, and all of them use this item's
				// flat index.
				onClickNumber(holder, holder.mTextView1, positionMaintain
						+ position);
				onClickNumber(holder, holder.mTextView2, positionMaintain
						+ position);
				onClickNumber(holder, holder.mTextView3, positionMaintain
						+ position);
				onClickNumber(holder, holder.mTextView4, positionMaintain
						+ position);
				onClickNumber(holder, holder.mTextView5, positionMaintain
						+ position);
				onClickNumber(holder, holder.mTextView6, positionMaintain
						+ position);
				onClickNumber(holder, holder.mTextView7, positionMaintain
						+ position);
				onClickNumber(holder, holder.mTextView8, positionMaintain
						+ position);
				onClickNumber(holder, holder.mTextView9, position
						+ positionMaintain);

			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return mView;
		}

		/**
		 * Highlights in red the first button whose tag equals the stored quantity. The seventh
		 * button is skipped when it holds the "<" arrow, and the eighth and ninth are never
		 * highlighted. Example: quantity "9" with the page showing 8 to 13 highlights the second
		 * button.
		 */
		void resetColorTextValue(ViewHolder holder, int position)
				throws JSONException {
			holder.mTextView1.setTextColor(ContextCompat.getColor(
					mActivity, R.color.textTransparent));
			holder.mTextView2.setTextColor(ContextCompat.getColor(
					mActivity, R.color.textTransparent));
			holder.mTextView3.setTextColor(ContextCompat.getColor(
					mActivity, R.color.textTransparent));
			holder.mTextView4.setTextColor(ContextCompat.getColor(
					mActivity, R.color.textTransparent));
			holder.mTextView5.setTextColor(ContextCompat.getColor(
					mActivity, R.color.textTransparent));
			holder.mTextView6.setTextColor(ContextCompat.getColor(
					mActivity, R.color.textTransparent));
			holder.mTextView7.setTextColor(ContextCompat.getColor(
					mActivity, R.color.textTransparent));
			String drinkQuantity = totalAmountJsonList.get(position)
					.getString("drink_quantity");
			if (drinkQuantity.equalsIgnoreCase(holder.mTextView1.getTag()
					.toString())) {
				holder.mTextView1.setTextColor(Color.RED);
			} else if (drinkQuantity.equalsIgnoreCase(holder.mTextView2
					.getTag().toString())) {
				holder.mTextView2.setTextColor(Color.RED);
			} else if (drinkQuantity.equalsIgnoreCase(holder.mTextView3
					.getTag().toString())) {
				holder.mTextView3.setTextColor(Color.RED);
			} else if (drinkQuantity.equalsIgnoreCase(holder.mTextView4
					.getTag().toString())) {
				holder.mTextView4.setTextColor(Color.RED);
			} else if (drinkQuantity.equalsIgnoreCase(holder.mTextView5
					.getTag().toString())) {
				holder.mTextView5.setTextColor(Color.RED);
			} else if (drinkQuantity.equalsIgnoreCase(holder.mTextView6
					.getTag().toString())) {
				holder.mTextView6.setTextColor(Color.RED);
			} else if (drinkQuantity.equalsIgnoreCase(holder.mTextView7
					.getTag().toString())
					&& !"<".equalsIgnoreCase(holder.mTextView7.getTag().toString())) {
				holder.mTextView7.setTextColor(Color.RED);
			}
		}

		/**
		 * Returns the picker to its first page: 1 to 6, then 7 on the seventh button and a forward
		 * arrow on the eighth, with the picker hidden.
		 */
		void resetValue(ViewHolder holder) {
			holder.editMenuLayout.setVisibility(View.GONE);
			holder.mTextView1.setText("1");
			holder.mTextView1.setTag("1");
			holder.mTextView2.setText("2");
			holder.mTextView2.setTag("2");
			holder.mTextView3.setText("3");
			holder.mTextView3.setTag("3");
			holder.mTextView4.setText("4");
			holder.mTextView4.setTag("4");
			holder.mTextView5.setText("5");
			holder.mTextView5.setTag("5");
			holder.mTextView6.setText("6");
			holder.mTextView6.setTag("6");
			holder.mTextView7.setText("7");
			holder.mTextView7.setTag("7");
			holder.mTextView7.setCustomFont(mActivity, "Roboto-Bold.ttf");

			holder.mTextView8.setText(getString(R.string.fa_chevron_right));
			holder.mTextView8.setTag(">");
			holder.mTextView8.setCustomFont(mActivity,
					getResources().getString(R.string.fontAwesome));
		}

		/**
		 * Pages the quantity buttons forward (">") or back ("<") through the numbers up to 50.
		 */
		void modifyTagAndValue(ViewHolder holder, String action) {
			// Forward from the first page (first tag 1) steps 7, because the seventh button also
			// showed a number; later forward steps are 6. Back from the second page (first tag 8)
			// steps -7 to land on 1, and other back steps are -6. Forward trace of the first tag:
			// 1, 8, 14, 20, 26, 32, 38, 44, where the sixth tag reaches 49.
			int diffrance = 6;
			if ("<".equalsIgnoreCase(action)) {
				if (Integer.valueOf(holder.mTextView1.getTag().toString()) == 8) {
					diffrance = -7;
				} else {
					diffrance = -6;
				}
			} else {
				if (Integer.valueOf(holder.mTextView1.getTag().toString()) > 1) {
					diffrance = 6;
				} else {
					diffrance = 7;
				}
			}

			int tag1;
			int tag2;
			int tag3;
			int tag4;
			int tag5;
			int tag6;
			tag1 = Integer.valueOf(holder.mTextView1.getTag().toString())
					+ diffrance;
			tag2 = Integer.valueOf(holder.mTextView2.getTag().toString())
					+ diffrance;
			tag3 = Integer.valueOf(holder.mTextView3.getTag().toString())
					+ diffrance;
			tag4 = Integer.valueOf(holder.mTextView4.getTag().toString())
					+ diffrance;
			tag5 = Integer.valueOf(holder.mTextView5.getTag().toString())
					+ diffrance;
			tag6 = Integer.valueOf(holder.mTextView6.getTag().toString())
					+ diffrance;

			holder.mTextView1.setText("" + tag1);
			// These tags are stored as Integers, while resetValue stores Strings; every reader
			// goes through toString, so both forms compare the same.
			holder.mTextView1.setTag(tag1);
			holder.mTextView2.setText("" + tag2);
			holder.mTextView2.setTag(tag2);
			holder.mTextView3.setText("" + tag3);
			holder.mTextView3.setTag(tag3);
			holder.mTextView4.setText("" + tag4);
			holder.mTextView4.setTag(tag4);
			holder.mTextView5.setText("" + tag5);
			holder.mTextView5.setTag(tag5);
			holder.mTextView6.setText("" + tag6);
			holder.mTextView6.setTag(tag6);

			// The seventh button shows 7 on the first page. On the last page (sixth tag 49) it
			// shows 50 and the eighth becomes a back arrow. Elsewhere the seventh is a back arrow,
			// and the eighth is restored to a forward arrow if it was one. Example: going back
			// from 44 gives 38 to 43 with "<" on the seventh and ">" on the eighth.
			if (tag1 == 1) {
				holder.mTextView7.setText("7");
				holder.mTextView7.setTag("7");
				holder.mTextView7.setCustomFont(mActivity, "Roboto-Bold.ttf");
			} else if (tag6 == 49) {
				holder.mTextView7.setText("50");
				holder.mTextView7.setTag("50");
				holder.mTextView7.setCustomFont(mActivity, "Roboto-Bold.ttf");

				holder.mTextView8.setText(getString(R.string.fa_chevron_left));
				holder.mTextView8.setTag("<");
				holder.mTextView8.setCustomFont(mActivity,
						getResources().getString(R.string.fontAwesome));
			} else {
				holder.mTextView7.setText(getString(R.string.fa_chevron_left));
				holder.mTextView7.setTag("<");
				holder.mTextView7.setCustomFont(mActivity,
						getResources().getString(R.string.fontAwesome));
				if ("<".equalsIgnoreCase(holder.mTextView8.getTag().toString())) {
					holder.mTextView8.setText(getString(R.string.fa_chevron_right));
					holder.mTextView8.setTag(">");
					holder.mTextView8.setCustomFont(mActivity,
							getResources().getString(R.string.fontAwesome));
				}
			}

		}

		/**
		 * Attaches the picker listener for one button. Arrow tags page the numbers and a "*" tag
		 * resets them. Then, whatever the tag, it is written as the item's quantity if it differs,
		 * the highlight is refreshed and totalAmount is recomputed over the whole flat list.
		 */
		public void onClickNumber(final ViewHolder holder, View view,
				final int position) {

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mAsyncTask != null
							&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
						return;
					}
					// Arrow taps also store ">" or "<" as the quantity, which is why the total and
					// the redeem list skip those values. Paging therefore leaves the item out of
					// the total until a number is tapped.
					String tag = v.getTag().toString();

					if (">".equalsIgnoreCase(tag)) {
						modifyTagAndValue(holder, ">");
					} else if ("<".equalsIgnoreCase(tag)) {
						modifyTagAndValue(holder, "<");
					} else if ("*".equalsIgnoreCase(tag)) {
						resetValue(holder);
					}
                    try {
                        Utils.SOP("====ClickBefore" + tag + "position=="
                                + position + "===="
                                + totalAmountJsonList.get(position).getString("drink_quantity"));
                        if (!totalAmountJsonList.get(position)
                                .getString("drink_quantity").equalsIgnoreCase(tag)) {
                            totalAmountJsonList.get(position).put("drink_quantity", tag);
                            Utils.SOP("====ClickAfter" + tag + "position=="
                                    + position
                                    + "===="
                                    + totalAmountJsonList.get(position).getString(
                                    "drink_quantity"));
                            resetColorTextValue(holder, position);
                            // The total is rebuilt over every item, using hh_drink_price during
                            // happy hour and drink_price otherwise, and skipping the marker
                            // values. Example: quantities 2 and 3 at prices 5.00 and 4.00 give 2*5
                            // + 3*4 = 22.00, shown after "Total: $".
                            totalAmount = 0;
                            if (happy_hour != null &&
                                    happy_hour.equalsIgnoreCase("Now")) {
                                for (int i = 0; i < totalAmountJsonList
                                        .size(); i++) {
                                    if (!totalAmountJsonList.get(i)
                                            .getString("drink_quantity")
                                            .equalsIgnoreCase("*")&&!totalAmountJsonList.get(i)
                                            .getString("drink_quantity")
                                            .equalsIgnoreCase("0")&&!totalAmountJsonList.get(i)
                                            .getString("drink_quantity")
                                            .equalsIgnoreCase(">")&&!totalAmountJsonList.get(i)
                                            .getString("drink_quantity")
                                            .equalsIgnoreCase("<")) {
                                        totalAmount = totalAmount
                                                + Double.parseDouble(totalAmountJsonList
                                                .get(i)
                                                .getString("drink_quantity"))
                                                * Double.parseDouble(totalAmountJsonList
                                                .get(i)
                                                .getString("hh_drink_price"));
                                        Utils.SOP("===drink_quantity--hh_drink_price"
                                                + totalAmountJsonList.get(i)
                                                .getString("drink_quantity"));
                                        Utils.SOP("===drink_price--hh_drink_price"
                                                + totalAmountJsonList.get(i)
                                                .getString("hh_drink_price"));
                                        Utils.SOP("===total--hh_drink_price" + totalAmount);
                                    }
                                }
                            } else {
                                for (int i = 0; i < totalAmountJsonList
                                        .size(); i++) {
                                    if (!totalAmountJsonList.get(i)
                                            .getString("drink_quantity")
                                            .equalsIgnoreCase("*")&&!totalAmountJsonList.get(i)
                                            .getString("drink_quantity")
                                            .equalsIgnoreCase("0")&&!totalAmountJsonList.get(i)
                                            .getString("drink_quantity")
                                            .equalsIgnoreCase(">")&&!totalAmountJsonList.get(i)
                                            .getString("drink_quantity")
                                            .equalsIgnoreCase("<")) {
                                        totalAmount = totalAmount
                                                + Double.parseDouble(totalAmountJsonList
                                                .get(i)
                                                .getString("drink_quantity"))
                                                * Double.parseDouble(totalAmountJsonList
                                                .get(i)
                                                .getString("drink_price"));
                                        Utils.SOP("===drink_quantity"
                                                + totalAmountJsonList.get(i)
                                                .getString("drink_quantity"));
                                        Utils.SOP("===drink_price"
                                                + totalAmountJsonList.get(i)
                                                .getString("drink_price"));
                                        Utils.SOP("===total" + totalAmount);
                                    }
                                }
                            }
                            totalPriceTextView
                                    .setText("Total: $"
                                            + Utils.getFormatedAmount(totalAmount));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
				}
			});
		}

		/**
		 * Cached views for one grid row: the tile, the quantity picker with its nine buttons, the
		 * two price label and value pairs, and the cover image.
		 */
		private class ViewHolder {
			LinearLayout mainEditLayout, editMenuLayout, itemDetailsLayout;
			TextView dinkNameTextView, mTextView1, mTextView2, mTextView3,
					mTextView4, mTextView5, mTextView6, mTextView9;
			CustomTextView mTextView7, mTextView8;
			TextView priceTextView, priceCountText, hhPriceTextView,
					hhPriceCountText;
			ImageView coverPic;
		}
	}

}
