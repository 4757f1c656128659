/*
 * Screen where a signed-in user enters a promo code and redeems it. Submitting from the keyboard
 * or the footer button calls sendDataToServer, which cleans the code and starts PromoCodeAsyncTask
 * to POST it with the user id. The task's onPostExecute reads the JSON reply and either shows the
 * server's error message or opens a share dialog through showDialogShare, storing the returned
 * counters before broadcasting a refresh. The hideDialog flag links the dialog's SMS share action
 * to onResume, so the screen closes once the user returns from sharing.
 */
package com.fenrino.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class PromoCodeActivity extends BaseActivity {

   	EditText promoCodeEditText;
   	TextView footer_text;

   	Activity context;
   	/**
   	 * Holds the latest redeem request so that a new submit or onDestroy can cancel one that is
   	 * still running.
   	 */
   	AsyncTask mAsyncTask;
   	String message = "";
   	String action = "";
   	
    ProgressBar progress_bar_horiz;
    AlertDialog.Builder alertDialog;
	String promoCode="";
	
	/**
	 * Set only after the SMS share intent starts; onResume reads it to close this screen when the
	 * user comes back.
	 */
	boolean hideDialog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promo_code_new);

		context = this;

		progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
		CommonUtilities.setProgressDialog(progress_bar_horiz, context, true);
		
		promoCodeEditText = (EditText) findViewById(R.id.promoCodeEditText);
		footer_text = (TextView) findViewById(R.id.footer_text);
		footer_text.setText(getResources().getString(R.string.submit));
		// A single builder is kept and reused, so a second successful redeem overwrites its view
		// and buttons before show is called again.
		alertDialog = new AlertDialog.Builder(PromoCodeActivity.this);
		backclick("");
		setHeading(getResources()
				.getString(R.string.promoCodeTitle));
		
		promoCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL is accepted as well as DONE, so the Enter key on a hardware keyboard
				// also submits.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
		            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
		                sendDataToServer();
		            }
		            return true;
		        }
				return false;
			}
		});
		
		footer_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendDataToServer();
			}
		});

	}

	/**
	 * Validates the typed code and, when online, starts one redeem request; nothing is sent for an
	 * empty code or with no connection.
	 */
	void sendDataToServer(){
		// Trim plus the whitespace removal below turns " AB 12 " into "AB12", so an input made
		// only of spaces ends up empty.
		promoCode = promoCodeEditText.getText().toString().trim();
		// Remove all whitespace from the code
		promoCode = promoCode.replaceAll("\\s+", "");
		if (promoCode.isEmpty()) {
			Utils.showAlertDialog(context,
					getString(R.string.promoCodeEmpty));
		} else {
			Utils.hideSoftKeyboard(context);
			// Every entry in this bundle becomes a POST field in doInBackground, because the task
			// turns String values into name-value pairs.
			Bundle params = new Bundle();

			params.putString("showHtml", "no");
			params.putString("id_user", Utils.getuserid(context));
			params.putString("promo_code", promoCode);

			action = "promoCode";

			if (Utils.checkNetworkConnection(context)==true) {
				// Cancel Async Task if it is running
				if (mAsyncTask != null
						&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so only
					// the newest request's reply is shown.
					mAsyncTask.cancel(true);

				}
				mAsyncTask = new PromoCodeAsyncTask(Constants.redeemPromoCode,
						action).executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, params);

			} else {

				Utils.showAlertDialog(context,
						Constants.NetworkErrorMessage);
			}
		}
	}
	/**
	 * Shows the server's head in bold and body in small text, with Home closing the screen and
	 * Share opening an SMS draft that holds shareContent.
	 */
	void showDialogShare(String head, String body, final String shareContent) {
		
		TextView tv = new TextView(PromoCodeActivity.this);
		// Below Lollipop only small fixed padding is used; newer versions add 20dp of top padding.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			tv.setPadding(10, 5, 10, 5);
		}else {
			tv.setPadding(10, Utils.convertDpToPx(20,PromoCodeActivity.this), 10, 5);
		}
		String dialogMsg = "<b>"+head+"</b>"+" "+"<br />"+"<small>"+body+"</small>";
		tv.setText(Html.fromHtml(dialogMsg));
		tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		tv.setTextColor(Color.WHITE);

		alertDialog.setView(tv);
		alertDialog.setCancelable(false);
		// Both branches give the same two actions and only swap which one is the positive button.
		// Below Lollipop, Share does not cancel the dialog itself.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			alertDialog.setPositiveButton("Home", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					finish();
				}
			});
			alertDialog.setNegativeButton("Share", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					dialog.cancel();
					Utils.SOP("clicked on shareTextView....."+shareContent);
					try{

						Uri uri = Uri.parse("smsto:");
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
						sendIntent.putExtra("sms_body", shareContent);
						startActivity(sendIntent);
						// Set only when startActivity did not throw, so a device with no SMS
						// handler leaves the dialog flow as it is.
						hideDialog = true;

					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
		}else {
			alertDialog.setPositiveButton("Share", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Utils.SOP("clicked on shareTextView....."+shareContent);
					try{
						Uri uri = Uri.parse("smsto:");
						Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
						sendIntent.putExtra("sms_body", shareContent);
						startActivity(sendIntent);
						hideDialog = true;

					}catch (Exception e){
						e.printStackTrace();
					}
				}
			});
			alertDialog.setNegativeButton("Home", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					finish();
				}
			});
		}
		alertDialog.show();
	}
	
	/**
	 * Runs the redeem POST off the main thread and shows its progress on progress_bar_horiz, which
	 * is visible from onPreExecute until onPostExecute ends.
	 */
	private class PromoCodeAsyncTask extends AsyncTask<Bundle, Integer, String> {

		String URL = "";
		String action = "";

		public PromoCodeAsyncTask(String URL, String action) {
			this.URL = URL;
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_bar_horiz.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			progress_bar_horiz.setProgress(progress[0]);
		}

		@Override
		protected String doInBackground(Bundle... params) {

			try {
				
			        // Only spaces in the URL are escaped, so "a b" becomes "a%20b"; other
			        // characters are left as they are.
			        this.URL = this.URL.replace(" ", "%20");
			    
					List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
	                
					// Only Integer, Long and String values are sent; a bundle value of any other
					// type is skipped without notice.
					Iterator<String> itr=params[0].keySet().iterator();
				       while (itr.hasNext()) {
				            String key=itr.next();
				            Object obj=params[0].get(key);
				            if (obj instanceof Integer) {
				            
				            nameValuePair.add(new BasicNameValuePair(key,String.valueOf( (Integer) obj)));
				            }
				            else if (obj instanceof Long) {
					            
							nameValuePair.add(new BasicNameValuePair(key,String.valueOf( (Long) obj)));
				            }
				            else if (obj instanceof String) {
							nameValuePair.add(new BasicNameValuePair(key,(String)  obj));
						    }
				     }
					 
			    
				Utils.SOP("nameValuePair" + nameValuePair);

			  
				Utils.SOP("+ URL"+URL);
				String result = SimpleHTTPConnection.sendByPOST(URL,nameValuePair);
				// This is to slow the progressbar and show extra 20% after
				// fetching the data.
				for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
					try {
						Thread.sleep(CommonUtilities.DELAY_MS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					publishProgress(i);
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception during the request ends up here, and a null result makes onPostExecute
			// skip parsing and just hide the bar.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.SOP("result >>>>"+result);
			// The two constant results are known failure replies, so they are treated like null
			// and no alert is shown.
			if (result != null && !result.equals(Constants.Error_SMTP)
					&& !result.equals(Constants.ConnectionTimeOut)) {
				 
				try {
					JSONObject object = new JSONObject(result);
					// getString throws when "status" or "message" is missing. The catch below then
					// abandons the reply, leaving counters unsaved and sending no broadcast.
					String status = object.getString("status");
					String message = object.getString("message");
					if (status.equalsIgnoreCase("failed")) {

						Utils.showAlertDialog(context, message);
					} else if (status.equalsIgnoreCase("success")) {

						JSONObject dataObj = object.getJSONObject("data");

						String head = dataObj.getString("head");
						String body = dataObj.getString("body");
						String share_text = dataObj.getString("share_text");
						

						// The dialog is shown before the counters are saved, so a later JSON error
						// can leave the dialog open with only some values stored.
						showDialogShare(head, body, share_text);
						if (object.has("total_coupon")) {
							// An empty counter is stored as "0", and a missing key leaves the
							// stored value as it was; the same rule applies to chat and
							// notification counts.
							if(!object.getString("total_coupon").equalsIgnoreCase("")){
							Utils.savebottle_count(context,
									object.getString("total_coupon"));
							}else{
								Utils.savebottle_count(context,"0");
							}
						}
						if (object.has("chat_count")) {
							if(!object.getString("chat_count").equalsIgnoreCase("")){
							Utils.savechat_count(context,
									object.getString("chat_count"));
							}else{
								Utils.savechat_count(context, "0");
							}
						}
						if (object.has("notification_count")) {
							if(!object.getString("notification_count").equalsIgnoreCase("")){
							Utils.saveNewsFeedCount(context,
									object.getString("notification_count"));
							}else{
								Utils.saveNewsFeedCount(context, "0");
							}
						}
						if (object.has("membership_text")) {
							Utils.saveLoginMembershipDetail(
									context,
									String.valueOf(object.getJSONObject(
											"membership_text").get("membership_title")),
									String.valueOf(object.getJSONObject(
											"membership_text").get("points")));
							// The membership id is stored only when it is not empty, while the
							// title and points are always stored when membership_text exists.
							if(!object.getJSONObject("membership_text").get("membership_id").toString().equalsIgnoreCase("")){
							Utils.saveMembershipID(context, String.valueOf(object.getJSONObject(
									"membership_text").get("membership_id")));
							}
						}
						// Sent only after every field above parsed without error.
						sendBroadcast(new Intent("com.MainActivityBroadCast"));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			progress_bar_horiz.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAsyncTask != null
				&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			// Cancelling here stops the task from reaching onPostExecute, which would otherwise
			// touch views and dialogs of a destroyed activity.
			mAsyncTask.cancel(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// alertDialog is set in onCreate, so in practice this depends only on hideDialog, which
		// becomes true after the SMS app was launched from Share.
		if (hideDialog && (alertDialog != null)){
			finish();
		}
	}
}
