/*
 * Shows the signed-in user's friend list from the server and lets the user narrow it locally as
 * they type or search it on the server. A row tap sends coupons, shares a media file or an item,
 * or recommends a venue, depending on which intent extra opened the screen. Every request goes
 * through friendsListingAsyncTask, which POSTs a Bundle of strings and passes the JSON reply to
 * onPostExecute, where the task's action decides how the reply is read. List replies fill
 * frndzlist, which CustomListAdapter shows and filter narrows into search_frndzlist. The letter
 * strip in containText jumps to list positions kept in mapIndex, and the shared mAsyncTask field
 * keeps the refresh, share and recommend requests from starting while another task runs.
 */
package com.fenrino.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.card.AddEditDeleteCardActivity;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.CircleImageView;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.imageloader.WebImageLoader;
import com.fenrino.profile.EditProfileImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.WordUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity handles clicks for the search icon and the clear button in onClick. The inner
 * adapter and task read and change the fields below through the outer instance, so they share one
 * list, one index and one running task.
 */
public class Recommended_Activity extends BaseActivity implements
		OnClickListener {
	/**
	 * Set to this in onCreate, and used as the Context for dialogs, stored user values and network
	 * checks.
	 */
	Activity context;
	WebImageLoader imageLoader;
	private ListView frndz_listing;
	private CustomListAdapter adapter;
	public AlertDialog myAlertDialog;
	/**
	 * Not reassigned in this class. It is passed to every task except pull-to-refresh, so those
	 * requests show the horizontal progress bar.
	 */
	Boolean dialogappear = true;
	/**
	 * First names in the same order as the list the adapter currently shows. It stays null until
	 * the first non-empty list reply, and that null is what makes the letter views get built once.
	 */
	String[] contactsArr;
	/**
	 * Maps a first character to the first list position whose name starts with it. The letters A
	 * to Z are always present in alphabet order, with null where no name matches.
	 */
	Map<String, Integer> mapIndex;
	LinearLayout list_container, containText, search_container, search_icon, no_content_layout;
	TextView no_content, clearTextView;
	EditText search_box;
	boolean is_search = false;
	/**
	 * Accumulated friend list from list replies, without the user's own entry. The adapter holds
	 * this same list object until a local filter swaps it for search_frndzlist.
	 */
	ArrayList<JSONObject> frndzlist = new ArrayList<JSONObject>();
	/**
	 * Reused result list for filter. It is cleared and refilled on every call, so it is only valid
	 * until the next filter.
	 */
	ArrayList<JSONObject> search_frndzlist = new ArrayList<JSONObject>();
	ProgressBar progress_bar_horiz;
	private SwipeRefreshLayout swipeContainer;
	/**
	 * The one task this screen tracks. Every request overwrites it, and the RUNNING checks read
	 * its status.
	 */
	AsyncTask mAsyncTask;
	/**
	 * Sent as page_number. When it is 1, a list reply replaces frndzlist instead of appending to
	 * it.
	 */
	int pageNo = 1;
	/**
	 * True when the last list reply held 10 or more entries. For example, 10 entries gives true
	 * and 9 gives false.
	 */
	boolean loadingMore = false;
	/**
	 * Action of the most recent request. Each task copies it at construction, so changing it later
	 * does not change how an earlier reply is handled.
	 */
	String action;
	/**
	 * Request code passed to startActivityForResult when the coupon purchase screen is opened.
	 */
	int buyCouponCode = 890;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommended_listing);
		context = this;
		// The extras are checked in order, so fromEarnPoints wins when more than one is present.
		// The row click in the adapter uses the same extras to pick its action.
		if (getIntent().hasExtra("fromEarnPoints")) {
			setHeading("Send a gift");
		} else if (getIntent().hasExtra("fromComment")) {
			setHeading("Select a user to share "
					+ getIntent().getStringExtra("file_type"));
		} else if (getIntent().hasExtra("fromItemProfile")) {
			setHeading("Select a user to share item");
		} else {
			setHeading("Select a user to share");
		}

		backclick("");
		imageLoader = new WebImageLoader(context);
		progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
		CommonUtilities.setProgressDialog(progress_bar_horiz, context, true);
		frndz_listing = (ListView) findViewById(R.id.frndz_listing);
		search_container = (LinearLayout) findViewById(R.id.search_container);
		list_container = (LinearLayout) findViewById(R.id.list_container);
		no_content = (TextView) findViewById(R.id.no_content);
		search_box = (EditText) findViewById(R.id.search_box);
		search_icon = (LinearLayout) findViewById(R.id.search_icon);
		no_content_layout = (LinearLayout) findViewById(R.id.no_content_layout);
		clearTextView = (TextView) findViewById(R.id.clear_textView);
		search_icon.setOnClickListener(this);
		clearTextView.setOnClickListener(this);
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
		// Runs before the listeners are set, so the first request starts with mAsyncTask null and
		// the progress bar shown.
		FirstTimeUpdate();
		swipeContainer
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// A refresh always reloads page 1 with the same parameters as the first
						// load. Because pageNo is 1, the reply clears frndzlist before refilling
						// it.
						pageNo = 1;
						Bundle params = new Bundle();
						params.putString("showHtml", "no");
						params.putString("u_id",
								Utils.getuserid(context));
						params.putString("page_number",
								String.valueOf(pageNo));
						params.putString("distance_filter_from", "0");
						params.putString("distance_filter_to", "100");
						action = "friends_list";
						Utils.SOP("pageNo=11111 " + pageNo);
						if (Utils.checkNetworkConnection(context)) {
							// setText fires the TextWatcher, which calls adapter.filter(""). This
							// points the adapter at a full copy until the reply points it back to
							// frndzlist.
							search_box.setText("");
							search_box.setHint("Search");
							// If a task is still running, no new one starts. The swipe spinner
							// then stays until that task's onPostExecute turns it off.
							if (mAsyncTask != null
									&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {

							} else {
								// dialogappear false and "pull_to_refresh" make onPreExecute skip
								// the horizontal bar, so only the swipe spinner shows progress.
								mAsyncTask = new friendsListingAsyncTask(false,
										"pull_to_refresh",
										Constants.updated_friend_filterPhase3,
										action).executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, params);

							}
						} else {
							Utils.showAlertDialog(context,
									Constants.NetworkErrorMessage);

						}
					}
				});
		containText = (LinearLayout) findViewById(R.id.containText);
		search_box.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (adapter != null) {
					// Filtering is local and runs on each keystroke over what frndzlist already
					// holds. The server search only runs from the search icon.
					adapter.filter(s.toString().trim());
				}
				showHideClearSearch(s.toString());
			}
		});
		search_box.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is consumed. Returning false for other actions
				// lets the EditText handle them normally.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Utils.hideSoftKeyboard(context);
					if (adapter != null) {
						adapter.filter(search_box.getText().toString().trim());
					}
					return true;
				}
				return false;
			}
		});

	}

	/**
	 * Shows the clear button only when the text holds something other than whitespace, so "  "
	 * counts as empty.
	 */
	void showHideClearSearch(String s) {
		if (s.toString().trim().isEmpty()) {
			clearTextView.setVisibility(View.GONE);
		} else {
			clearTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the page-1 friend list request. onCreate calls it while mAsyncTask is still null, so
	 * the cancel block is skipped and the task starts with the progress bar shown.
	 */
	public void FirstTimeUpdate() {

		Bundle params = new Bundle();
		params.putString("showHtml", "no");
		params.putString("u_id", Utils.getuserid(context));
		params.putString("page_number", String.valueOf(pageNo));
		params.putString("distance_filter_from", "0");
		params.putString("distance_filter_to", "100");
		action = "friends_list";
		if (mAsyncTask != null
				&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncTask.cancel(true);

		}

		if (Utils.checkNetworkConnection(context)) {
			Utils.SOP("Pull to Refresh 0");
			Utils.SOP("pageNo=1 " + pageNo);
			if (mAsyncTask != null
					&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {

			} else {
				mAsyncTask = new friendsListingAsyncTask(dialogappear, "clear",
						Constants.updated_friend_filterPhase3, action)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								params);

			}
		} else {
			Utils.showAlertDialog(context, Constants.NetworkErrorMessage);

		}

	}

	/**
	 * Runs one POST off the main thread and handles the reply on it. The outer action passed in
	 * decides which branch of onPostExecute reads the JSON.
	 */
	public class friendsListingAsyncTask extends
			AsyncTask<Bundle, Integer, String> {
		/**
		 * These fields shadow the activity's fields of the same names. The task keeps the values
		 * it was given even if the activity's fields change while it runs.
		 */
		String URL, action;
		boolean dialogappear;
		String clear;

		public friendsListingAsyncTask(Boolean dialogappear, String clear,
				String URl, String action) {
			this.URL = URl;
			this.dialogappear = dialogappear;
			this.clear = clear;
			this.action = action;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Utils.hideSoftKeyboard(context);
			// The horizontal bar shows only for a non-refresh request made with dialogappear true
			// while the swipe spinner is idle.
			if (swipeContainer.isRefreshing() || !dialogappear
					|| clear.equalsIgnoreCase("pull_to_refresh")) {

			} else {
				progress_bar_horiz.setVisibility(View.VISIBLE);
				progress_bar_horiz.setProgress(3);
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progress_bar_horiz.setProgress(values[0]);
		}

		@Override
		protected String doInBackground(Bundle... params) {
			String responseString = null;
			try {
				// Only spaces are encoded, turning "a b" into "a%20b". Other characters in the URL
				// are sent as given.
				URL = URL.replace(" ", "%20");
				ArrayList<NameValuePair> pair = new ArrayList<NameValuePair>();
				// Integer, Long and String values become name/value pairs. Any other type in the
				// Bundle is left out of the request. Every caller here puts only strings.
				for (String key : params[0].keySet()) {
					Object value = params[0].get(key);
					if (value instanceof Integer) {
						pair.add(new BasicNameValuePair(key, String
								.valueOf(value)));
					} else if (value instanceof Long) {
						pair.add(new BasicNameValuePair(key, String
								.valueOf(value)));
					} else if (value instanceof String) {
						pair.add(new BasicNameValuePair(key, (String) value));
					}
				}
				Utils.SOP("nameValuePair" + pair);
				Utils.SOP("+ URL" + URL);
				responseString = SimpleHTTPConnection.sendByPOST(URL, pair);

				// Runs after the reply has arrived, so each request takes about SETMAX+1 times
				// DELAY_MS longer. Each step publishes i, which onProgressUpdate puts on the
				// horizontal bar.
				for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
					try {
						Thread.sleep(CommonUtilities.DELAY_MS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					publishProgress(i);
				}

			} catch (Exception exception) {
				exception.printStackTrace();
				// Any failure becomes null, which onPostExecute turns into the network error
				// alert.
				responseString = null;
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.SOP("Frndlisting" + result);

			Utils.SOP("actionnn" + action);

			try {
				// a missing response is handled like malformed JSON
				JSONObject json_main = new JSONObject(result != null ? result : "");
				// "status" is compared without regard to case. Any other value, including a
				// missing key (which throws into the catch), is treated as failure.
				if (json_main.getString("status").equalsIgnoreCase("success")) {

					if (action.equalsIgnoreCase("friends_list")
							|| action.equalsIgnoreCase("friends_filter")) {
						// Stored counts fall back to "0" when the key is present but empty. When
						// the key is absent, the stored value is left as it was.
						if (json_main.has("total_coupon")) {
							if (!json_main.getString("total_coupon")
									.equalsIgnoreCase("")) {
								Utils.savebottle_count(
										context,
										json_main.getString("total_coupon"));
							} else {
								Utils.savebottle_count(context, "0");
							}
						}
						if (json_main.has("chat_count")) {
							if (!json_main.getString("chat_count")
									.equalsIgnoreCase("")) {
								Utils.savechat_count(context,
										json_main.getString("chat_count"));

							} else {
								Utils.savechat_count(context, "0");
							}
						}
						// Stores the membership title and points. The membership id is stored only
						// when it is not empty, so an empty id leaves the previous id in place.
						if (json_main.has("membership_text")) {
							Utils.saveLoginMembershipDetail(
									context,
									String.valueOf(json_main.getJSONObject(
											"membership_text").get(
											"membership_title")),
									String.valueOf(json_main.getJSONObject(
											"membership_text").get("points")));
							if (!json_main.getJSONObject("membership_text")
									.get("membership_id").toString()
									.equalsIgnoreCase("")) {
								Utils.saveMembershipID(
										context,
										String.valueOf(json_main.getJSONObject(
												"membership_text").get(
												"membership_id")));
							}
						}
						// Page 1 replaces the list. Any other page would append to the entries
						// already held.
						if (pageNo == 1) {
							frndzlist.clear();
						}
						JSONArray friendsArray = json_main.getJSONArray("data");

						if ((friendsArray.length()) < 10) {
							loadingMore = false;
						} else {
							loadingMore = true;
						}

						for (int i = 0; i < friendsArray.length(); i++) {
							// Leaves out the signed-in user's own entry. The ids are compared
							// without regard to case, so the list never offers sharing with
							// oneself.
							if (!(Utils.getuserid(context))
									.equalsIgnoreCase(friendsArray
											.getJSONObject(i).getString(
													"id"))) {
								frndzlist.add(friendsArray.getJSONObject(i));
							}
						}
						Utils.SOP("if_test");
						Utils.SOP("content_size" + frndzlist.size());
						// At least one friend remains, so every list view is shown and the
						// empty-state views are hidden.
						if (frndzlist.size() > 0) {
							swipeContainer.setVisibility(View.VISIBLE);
							containText.setVisibility(View.VISIBLE);
							frndz_listing.setVisibility(View.VISIBLE);
							search_container.setVisibility(View.VISIBLE);
							no_content.setVisibility(View.GONE);
							no_content_layout.setVisibility(View.GONE);
							list_container.setVisibility(View.VISIBLE);

							// The first adapter wraps the frndzlist object itself, so clearing and
							// refilling frndzlist above also changes what the adapter shows.
							if (adapter == null) {
								adapter = new CustomListAdapter(context,
										frndzlist);
								frndz_listing.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged(frndzlist);
							}
							// The letter views are added only while contactsArr is null. Later
							// loads and refreshes rebuild contactsArr and the letter positions.
							// This also keeps letter views from being added to containText a
							// second time.
							if (contactsArr == null) {
								Utils.SOP("tetsing");
								// Built with getString, so a row missing "fName" throws and the
								// reply falls into the JSONException alert.
								contactsArr = new String[frndzlist.size()];
								for (int i = 0; i < contactsArr.length; i++) {
									contactsArr[i] = frndzlist.get(i)
											.getString("fName")
											.toString();
								}
								setClickOnAlphabateList();
							} else {
								refreshIndex(frndzlist);
							}
						} else {
							// No friends remain. A server search only hides the list rows and
							// keeps the search box. A plain list load also hides the letter strip
							// and the list container.
							swipeContainer.setVisibility(View.VISIBLE);
							if (action.equalsIgnoreCase("friends_filter")) {
								frndz_listing.setVisibility(View.GONE);
								no_content_layout.setVisibility(View.VISIBLE);
								no_content.setVisibility(View.VISIBLE);
							} else {
								containText.setVisibility(View.GONE);
								list_container.setVisibility(View.GONE);
								no_content_layout.setVisibility(View.VISIBLE);
								no_content.setVisibility(View.VISIBLE);
								frndz_listing.setVisibility(View.GONE);
							}
						}

					} else if (action.equalsIgnoreCase("recomend_friend")
							|| action.equalsIgnoreCase("share_media")
							|| action.equalsIgnoreCase("share_item")) {
						// Share and recommend replies only show the server message. The screen
						// stays open, and the list is not touched.
						Utils.showAlertDialog(context, json_main.getString("message"));
					} else if (action.equalsIgnoreCase("send_coupon")) {
						// A successful send stores the new coupon and chat counts, then showAlert
						// closes the screen when its OK button is pressed.
						if (json_main.has("total_coupon")) {
							if (!json_main.getString("total_coupon")
									.equalsIgnoreCase("")) {
								Utils.savebottle_count(
										context,
										json_main.getString("total_coupon"));
							} else {
								Utils.savebottle_count(context, "0");
							}
						}
						if (json_main.has("chat_count")) {
							if (!json_main.getString("chat_count")
									.equalsIgnoreCase("")) {
								Utils.savechat_count(context,
										json_main.getString("chat_count"));

							} else {
								Utils.savechat_count(context, "0");
							}
						}
						showAlert(context, json_main.getString("message"));
					}

				} else {
					// "data" is read only for the list actions, after the share and coupon
					// branches are checked.
					if (action.equalsIgnoreCase("recomend_friend")
							|| action.equalsIgnoreCase("share_media")
							|| action.equalsIgnoreCase("share_item")) {
						Utils.showAlertDialog(context, json_main.getString("message"));
					} else if (action.equalsIgnoreCase("send_coupon")) {
						// Stores the server's card flag. The value "no" opens the add-card dialog
						// instead of showing the message.
						if (json_main.has("is_card_added")
								&& json_main.optString("is_card_added") != null) {
							Utils.isCardSave(
									context,
									json_main.getString("is_card_added"));
						}
						if (json_main.has("is_card_added")
								&& json_main.optString("is_card_added") != null
								&& json_main.getString("is_card_added")
										.equalsIgnoreCase("no")) {
							showCouponAndCardDialogue();
						} else {
							Utils.showAlertDialog(context,
									json_main.getString("message"));
						}

					} else {
						// A failed list reply must still carry "data". Otherwise the JSONException
						// path shows the network error.
						JSONArray friendsArray = json_main.getJSONArray("data");
						Utils.SOP("hhh" + friendsArray.length() + "pp"
								+ pageNo);
						// An empty page 1, for example a search with no match, hides the list and
						// shows the empty state. Any other failed list reply keeps the list and
						// shows the server message.
						if (friendsArray.length() == 0 && pageNo == 1) {
							frndzlist.clear();
							list_container.setVisibility(View.GONE);
							swipeContainer.setVisibility(View.GONE);
							no_content_layout.setVisibility(View.VISIBLE);
							no_content.setVisibility(View.VISIBLE);
							containText.setVisibility(View.GONE);
							if (adapter != null) {
								adapter.notifyDataSetChanged(frndzlist);
							}
						} else {
							adapter.notifyDataSetChanged(frndzlist);
							Utils.showAlertDialog(context,
									json_main.getString("message"));
						}

					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
				Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
			}
			// Runs after both the normal path and a JSONException, so the swipe spinner and
			// progress bar are reset either way.
			swipeContainer.setRefreshing(false);
			progress_bar_horiz.setProgress(0);

		}
	}

	/**
	 * Adds one TextView per mapIndex key to containText. This includes letters with no match and
	 * any non A-Z first characters found at build time.
	 */
	private void setClickOnAlphabateList() {
		if (contactsArr != null) {
			getIndexList(contactsArr);
			ArrayList<String> charCategoryArray = new ArrayList<String>(
					mapIndex.keySet());
			for (String cat : charCategoryArray) {
				TextView char_index = (TextView) getLayoutInflater().inflate(
						R.layout.charindex, null);
				char_index.setText(cat);
				char_index.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						TextView selectedIndex = (TextView) v;
						// A letter with no matching name maps to null, and a tap on it does
						// nothing. Each tap reads the mapIndex field at that moment, so it uses
						// the latest positions after refreshIndex.
						if (mapIndex.get(selectedIndex.getText()) != null) {
							frndz_listing.setSelection(mapIndex.get(selectedIndex
									.getText()));
						}
					}
				});
				containText.addView(char_index);
			}
		}
	}

	/**
	 * Rebuilds contactsArr and mapIndex for the list now shown, without adding views. A key that
	 * first appears here (such as a digit) gets a position but no letter view. optString turns a
	 * missing name into "".
	 */
	private void refreshIndex(ArrayList<JSONObject> list) {
		contactsArr = new String[list.size()];
		for (int i = 0; i < contactsArr.length; i++) {
			contactsArr[i] = list.get(i).optString("fName");
		}
		getIndexList(contactsArr);
	}

	/**
	 * Resets mapIndex to A-Z with null values, then records the first position for each first
	 * character.
	 */
	private void getIndexList(String[] contactsArr) {

		mapIndex = new LinkedHashMap<String, Integer>();
		String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		for (int i = 0; i < alphabet.length(); i++) {
			String character = "" + alphabet.charAt(i);
			mapIndex.put(character, null);
		}
		Utils.SOP("contactsArr= in getindex list" + mapIndex);
		for (int i = 0; i < contactsArr.length; i++) {

			// Empty names are skipped, because substring(0, 1) would throw on them.
			if (contactsArr[i].isEmpty())
				continue;
			// The match is case sensitive. For ["Amy", "Bob", "adam"], the map gets A=0, B=1, and
			// a new key "a"=2 added after Z, which the A letter does not reach.
			String fChar = contactsArr[i].substring(0, 1);
			if (mapIndex.get(fChar) == null)
				mapIndex.put(fChar, i);
		}

	}

	/**
	 * Shows the list it was last given and sends the row-tap actions. It reads the activity's
	 * intent, task fields and lists directly.
	 */
	public class CustomListAdapter extends BaseAdapter {
		ArrayList<JSONObject> innerJsonArray = new ArrayList<JSONObject>();
		LayoutInflater inflat;
		Context ctx;
		/**
		 * Coupon balance read from stored preferences at each validation, and 0 when the stored
		 * value is "" or "0".
		 */
		double userCoupon = 0;

		public CustomListAdapter(Context context,
				ArrayList<JSONObject> innerJsonArray) {
			this.innerJsonArray = innerJsonArray;
			ctx = context;
			inflat = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Swaps the list being shown, then notifies the ListView. Passing frndzlist or
		 * search_frndzlist decides which one the rows come from.
		 */
		public void notifyDataSetChanged(ArrayList<JSONObject> jsonArray) {
			innerJsonArray = jsonArray;
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return innerJsonArray.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflat.inflate(R.layout.friend_listing_row, arg2,
						false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);

				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.dob = (TextView) convertView.findViewById(R.id.dob);
				holder.profile = (CircleImageView) convertView
						.findViewById(R.id.profile);

				holder.birthday_layout = (LinearLayout) convertView
						.findViewById(R.id.birthday_layout);
				holder.phoneLayout = (LinearLayout) convertView
						.findViewById(R.id.phoneLayout);
				holder.send_sms_icon = (ImageView) convertView
						.findViewById(R.id.send_sms_icon);
				holder.send_drink_news = (ImageView) convertView
						.findViewById(R.id.send_drink_news);

				// The SMS and news icons are hidden once when the row is created, and no later
				// code in this class shows them.
				holder.send_sms_icon.setVisibility(View.GONE);
				holder.send_drink_news.setVisibility(View.GONE);

				holder.seperator = convertView.findViewById(R.id.seperator);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the last row hides its separator. For 5 rows, position 4 hides it and positions
			// 0 to 3 show it.
			if ((position + 1) == innerJsonArray.size()) {
				holder.seperator.setVisibility(View.GONE);
			}
			else
			{
				holder.seperator.setVisibility(View.VISIBLE);
			}

			try {

				holder.name
						.setText(WordUtils.capitalize(innerJsonArray.get(
								position).getString("fName")));
				holder.phone.setText(innerJsonArray.get(position).getString(
						"mobile_num"));

				if (TextUtils.isEmpty(innerJsonArray.get(position).getString(
						"mobile_num"))) {
					holder.phoneLayout.setVisibility(View.GONE);
				} else {
					holder.phoneLayout.setVisibility(View.VISIBLE);
				}

				// "profile_image" comes either as an array whose first object has "image_name", or
				// as a plain string. optJSONArray returns null for the string form, which selects
				// the else branch.
				JSONArray images_taken = innerJsonArray.get(position)
						.optJSONArray("profile_image");
				if (images_taken != null) {
					if (images_taken.length() > 0
							&& !TextUtils.isEmpty(images_taken
									.getJSONObject(0).getString("image_name"))) {
						if (!images_taken.getJSONObject(0)
								.getString("image_name").startsWith("http")) {

							// A relative name gets the server thumbnail prefix. For example,
							// "abc.jpg" becomes imagesurl + "thumb_abc.jpg". Names starting with
							// "http" are used as they are.
							imageLoader.DisplayImage(
									Constants.imagesurl
											+ "thumb_"
											+ images_taken.getJSONObject(0)
													.getString("image_name"),
									holder.profile);

						} else {
							imageLoader
									.DisplayImage(
											images_taken.getJSONObject(0)
													.getString("image_name"),
											holder.profile);

						}
					} else {
						holder.profile
								.setImageResource(R.drawable.default_user_image_circle);
					}
				} else {
					if (!TextUtils.isEmpty(innerJsonArray.get(position)
							.getString("profile_image"))) {
						if (!innerJsonArray.get(position)
								.getString("profile_image")
								.startsWith("http")) {

							imageLoader.DisplayImage(
									Constants.imagesurl
											+ "thumb_"
											+ innerJsonArray
													.get(position)
													.getString(
															"profile_image"),
									holder.profile);
						} else {
							imageLoader
									.DisplayImage(
											innerJsonArray
													.get(position)
													.getString(
															"profile_image"),
											holder.profile);
						}
					} else {
						holder.profile
								.setImageResource(R.drawable.default_user_image_circle);
					}
				}

			} catch (Exception e) {
				// getString throws on a missing key, so filling stops there and the remaining
				// views keep what they held before.
				e.printStackTrace();
			}

			// The listener is replaced on every bind, so the position it captures always matches
			// the row now shown.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Utils.hideSoftKeyboard(mActivity);

						// Tapping one's own entry opens profile image editing. The same intent
						// extras that set the heading choose the action for anyone else.
						if ((Utils.getuserid(context))
								.equals(innerJsonArray.get(position)
										.getString("id"))) {
							Intent i = new Intent(context,
									EditProfileImage.class);
							startActivity(i);
						} else {

							if (getIntent().hasExtra("fromEarnPoints")) {
								showCouponDialog(position);
							} else if (getIntent().hasExtra("fromComment")
									|| getIntent().hasExtra("fromItemProfile")) {

								shareMediaToFriend(position);
							} else {
								recommendedVenue(position);
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});

			return convertView;
		}

		/**
		 * Asks for confirmation before recommending the venue from the intent to the tapped user.
		 */
		void recommendedVenue(final int position) {
			AlertDialog.Builder alerts = new AlertDialog.Builder(context);
			alerts.setMessage("Share "
					+ getIntent().getStringExtra("venueName") + " with "
					+ innerJsonArray.get(position).optString("fName")
					+ "?");

			// From Lollipop on, Yes sits in the positive slot. Earlier versions put No there and
			// Yes in the negative slot. The action always stays with the Yes label.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				alerts.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								sendRecommendedData(position);
							}
						});
				alerts.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
			} else {
				alerts.setPositiveButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				alerts.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								sendRecommendedData(position);
							}
						});
			}
			alerts.show();
		}

		/**
		 * Sends the recommendation and is skipped without notice if a task is running. The reply
		 * only shows the server message.
		 */
		void sendRecommendedData(final int position) {
			Bundle params = new Bundle();
			params.putString("showHtml", "no");
			params.putString("from_id", Utils.getuserid(context));
			params.putString("to_id",
					innerJsonArray.get(position).optString("id"));
			params.putString("venue_id", getIntent()
					.getStringExtra("venue_id"));
			action = "recomend_friend";
			if (mAsyncTask != null
					&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {

			} else {
				if (Utils.checkNetworkConnection(context)) {
					mAsyncTask = new friendsListingAsyncTask(dialogappear,
							"clear", Constants.recomend_friendPhase3, action)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									params);

				} else {
					Utils.showAlertDialog(context,
							Constants.NetworkErrorMessage);

				}
			}
		}

		/**
		 * Asks how many coupons to send to the selected user.
		 * 
		 * @param position
		 *            position of the selected user in the list
		 */
		void showCouponDialog(final int position) {
			// The input accepts digits and a decimal point, limited by DecimalDigitsInputFilter to
			// nine digits before the point and two after.
			final EditText input = new EditText(context);
			input.setRawInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL);
			input.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(
					9, 2) });
			// Both buttons get null listeners here. Their real handlers are set in onShow, once
			// the buttons exist.
			final AlertDialog betDialog = new AlertDialog.Builder(context)
					.setMessage(R.string.how_many_coupons).setView(input)
					.setCancelable(false)
					.setPositiveButton(
							Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "Send"
									: "Cancel", null)
					.setNegativeButton(
							Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "Cancel"
									: "Send", null).create();
			// A click listener set directly on the dialog's Button replaces the dialog's own
			// handler. The dialog then closes only through the dismiss calls below, after
			// validation or cancel.
			betDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(final DialogInterface dialog) {

					final AlertDialog dialogTemp = (AlertDialog) dialog;

					// The Send and Cancel labels swap slots by SDK version, in the same way as the
					// confirm dialogs. Each branch checks the version so that Send always
					// validates and Cancel only closes.
					Button b = dialogTemp.getButton(AlertDialog.BUTTON_POSITIVE);
					b.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								// validate the amount and card, then send
								validationCoupon(input, dialog, position);
							} else {
								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										input.getWindowToken(), 0);
								dialog.dismiss();
							}

						}
					});
					Button c = dialogTemp.getButton(AlertDialog.BUTTON_NEGATIVE);
					c.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								InputMethodManager imm = (InputMethodManager) context
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										input.getWindowToken(), 0);
								dialog.dismiss();
							} else {
								// validate the amount and card, then send
								validationCoupon(input, dialog, position);
							}

						}
					});
				}
			});
			betDialog.show();
			// Focuses the input and forces the keyboard open. Both buttons hide it again before
			// dismissing.
			input.requestFocus();
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		}

		/**
		 * Rejects any keystroke that would leave the text outside the number format built in the
		 * constructor.
		 */
		class DecimalDigitsInputFilter implements InputFilter {
			Pattern mPattern;

			public DecimalDigitsInputFilter(int digitsBeforeZero,
					int digitsAfterZero) {
				// The pattern is matched against the text the box would hold after the edit.
				// Returning "" rejects the keystroke and returning null accepts it. With (9, 2) it
				// reads "[0-9]{0,9}+((\.[0-9]{0,2})?)||(\.)?", and the empty alternative after
				// "||" lets an empty box match.
				mPattern = Pattern.compile("[0-9]{0," + digitsBeforeZero
						+ "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
			}

			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// The check uses the text as it would be after the edit. For "12.3" plus "4" the
				// result is "12.34", which is accepted. "12.345" and the ten digits "1234567890"
				// both fail, so that keystroke is dropped.
				Matcher matcher = mPattern.matcher(dest.subSequence(0, dstart).toString()
						+ source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
				if (!matcher.matches())
					return "";
				return null;
			}
		}

		/**
		 * Checks the entered amount against the stored balance and card flag, then either sends,
		 * shows an error, or offers to add a card.
		 */
		void validationCoupon(EditText userInputValue,
				DialogInterface dialogNew, int pos) {
			// The stored count is parsed as a double. For example, "5" gives a balance of 5.0.
			if (Utils.getbottel_count(context).equalsIgnoreCase("")
					|| Utils.getbottel_count(context).equalsIgnoreCase("0")) {
				userCoupon = 0;
			} else {
				userCoupon = Double.parseDouble(Utils.getbottel_count(context));
			}
			String couponValue = userInputValue.getText().toString().trim();
			double couponVal = 0;
			try {
				if (couponValue.length() > 0) {
					couponVal = Double.valueOf(couponValue);
				} else {
					couponVal = 0;
				}

			} catch (NumberFormatException e) {
				// Input such as "." cannot be parsed, so couponVal stays 0 and the zero branch
				// below reports it.
				e.printStackTrace();
			}

			Utils.SOP("===isCard" + Utils.isCard(context) + "==userCoupon"
					+ userCoupon + "==couponValue" + couponVal);

			if (couponValue.length() == 0) {
				// In case of empty text
				Utils.showAlertDialog(context, "Enter amount.");
			} else if (couponVal == 0) {
				// In case of special character like . and zero value
				Utils.showAlertDialog(context, "Enter valid amount.");
			} else if (couponVal > userCoupon
					&& (Utils.isCard(context).isEmpty() || Utils.isCard(context)
							.equalsIgnoreCase("no"))) {
				// In case insufficent balance and no card added in system.
				showCouponAndCardDialogue();
			} else {
				// Reached when the amount is within the balance, or when it is over the balance
				// but a card is saved. For example, with a balance of 5, "7.5" is sent only when
				// isCard is neither empty nor "no". The typed text is sent unchanged.
				sendCoupon(pos, couponValue);
			}

			// The keyboard and the dialog are closed after every outcome, including the error
			// alerts, so a new amount needs a new tap on the row.
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(userInputValue.getWindowToken(), 0);
			dialogNew.dismiss();
		}

		/**
		 * Sends the coupon value to the selected person.
		 * 
		 * @param position
		 *            position of the selected person in the list
		 * @param couponValue
		 *            number of coupons to send
		 */
		void sendCoupon(final int position, String couponValue) {
			// Sends the coupon request. Unlike the share and recommend requests, it starts a new
			// task without checking whether one is running.
			Bundle params = new Bundle();
			params.putString("sender_id", Utils.getuserid(context));
			try {
				params.putString("receiver_id", innerJsonArray.get(position)
						.getString("id"));
			} catch (JSONException e) {
				// If the row has no "id", receiver_id is left out, and the request is still sent
				// without it.
				e.printStackTrace();
			}
			params.putString("num_coupon", couponValue);
			action = "send_coupon";
			if (Utils.checkNetworkConnection(context)) {
				mAsyncTask = new friendsListingAsyncTask(dialogappear, "clear",
						Constants.redeemCreditGitrUser, action)
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								params);
			} else {
				Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
			}
		}

		/**
		 * Asks for confirmation. The intent's fromComment extra picks both the message and whether
		 * media or an item is shared.
		 */
		void shareMediaToFriend(final int position) {
			AlertDialog.Builder alerts = new AlertDialog.Builder(context);
			if (getIntent().hasExtra("fromComment")) {
				alerts.setMessage("Share "
						+ getIntent().getStringExtra("file_type") + " with "
						+ innerJsonArray.get(position).optString("fName")
						+ "?");
			} else {
				alerts.setMessage("Share with "
						+ innerJsonArray.get(position).optString("fName")
						+ "?");
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				alerts.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								if (getIntent().hasExtra("fromComment")) {
									sendMediaData(position);
								} else {
									shareItemToFriend(position);
								}
							}
						});
				alerts.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
			} else {
				alerts.setPositiveButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
				alerts.setNegativeButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
								if (getIntent().hasExtra("fromComment")) {
									sendMediaData(position);
								} else {
									shareItemToFriend(position);
								}
							}
						});
			}
			alerts.show();
		}

		/**
		 * Shares the media file named by the intent extras. It does nothing while a task is
		 * running. The reply only shows the server message.
		 */
		void sendMediaData(final int position) {
			Bundle params = new Bundle();
			params.putString("showHtml", "no");
			params.putString("user_id", Utils.getuserid(context));
			params.putString("friend_id", innerJsonArray.get(position)
					.optString("id"));
			params.putString("file_id", getIntent().getStringExtra("file_id"));
			params.putString("file_type", getIntent().getStringExtra(
					"file_type"));
			params.putString("app_type", getIntent().getStringExtra("app_type"));
			params.putString("venue_id", getIntent()
					.getStringExtra("venue_id"));
			action = "share_media";
			if (mAsyncTask != null
					&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {

			} else {
				if (Utils.checkNetworkConnection(context)) {
					mAsyncTask = new friendsListingAsyncTask(dialogappear,
							"clear", Constants.sharedMedia, action)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									params);

				} else {
					Utils.showAlertDialog(context,
							Constants.NetworkErrorMessage);

				}
			}
		}

		/**
		 * Shares the item from the intent with the tapped user. It does nothing while a task is
		 * running. The reply only shows the server message.
		 */
		void shareItemToFriend(final int position) {
			Bundle params = new Bundle();
			params.putString("showHtml", "no");
			params.putString("user_id", Utils.getuserid(context));
			params.putString("friend_id", innerJsonArray.get(position)
					.optString("id"));
			params.putString("item_id",
					getIntent().getStringExtra("item_id"));
			params.putString("venue_id", getIntent()
					.getStringExtra("venue_id"));
			action = "share_item";
			if (mAsyncTask != null
					&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {

			} else {
				if (Utils.checkNetworkConnection(context)) {
					mAsyncTask = new friendsListingAsyncTask(dialogappear,
							"clear", Constants.shareApiData, action)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									params);

				} else {
					Utils.showAlertDialog(context,
							Constants.NetworkErrorMessage);

				}
			}
		}

		// Filters the friend list by name, e-mail or mobile number
		public void filter(String charText) {
			// Matches by prefix, lowercased in the default locale. An empty query copies all of
			// frndzlist, so clearing the box restores the full list.
			charText = charText.toLowerCase(Locale.getDefault());
			search_frndzlist.clear();
			if (charText.length() == 0) {
				search_frndzlist.addAll(frndzlist);
			} else {
				for (JSONObject wp : frndzlist) {
					try {

						String userName = wp.getString("fName");
						// For a name with a space, only the first word is checked, and e-mail and
						// mobile are not tried. For "Ann Lee", "an" matches but "lee" does not.
						if (userName.contains(" ")) {
							String[] userNameList = userName.split(" ");
							String fName = userNameList[0];
							if (fName.toLowerCase(Locale.getDefault())
									.startsWith(charText)) {
								search_frndzlist.add(wp);
							}
						} else {
							// Single-word names try fName, then email, u_email and the mobile
							// number with brackets, dashes and spaces removed. For example, "(555)
							// 123-4567" becomes "5551234567" and matches "555123". The first hit
							// adds the row once.
							if (wp.getString("fName")
									.toLowerCase(Locale.getDefault())
									.startsWith(charText)) {
								search_frndzlist.add(wp);
							} else if (wp.has("email")
									&& wp.getString("email")
											.toLowerCase(Locale.getDefault())
											.startsWith(charText)) {
								search_frndzlist.add(wp);
							} else if (wp.has("u_email")
									&& wp.getString("u_email")
											.toLowerCase(Locale.getDefault())
											.startsWith(charText)) {
								search_frndzlist.add(wp);
							} else if (wp
									.has("mobile_num")
									&& wp.getString("mobile_num")
											.replace("(", "").replace(")", "")
											.replace("-", "").trim()
											.replace(" ", "")
											.toLowerCase(Locale.getDefault())
											.startsWith(charText)) {
								search_frndzlist.add(wp);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
			// The adapter now shows search_frndzlist, and refreshIndex moves the letter positions
			// to match it, so a letter tap lands on the filtered row.
			notifyDataSetChanged(search_frndzlist);
			refreshIndex(search_frndzlist);
			// Only the list container is toggled. The no-content views that list replies use are
			// left as they are.
			if (search_frndzlist.size() > 0) {
				if (list_container.getVisibility() == View.GONE) {
					list_container.setVisibility(View.VISIBLE);
				}
			} else {
				if (list_container.getVisibility() == View.VISIBLE) {
					list_container.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Row view references found once at inflate time and kept on the row's tag.
		 */
		private class ViewHolder {
			TextView name, phone, dob;
			ImageView  send_drink_news, send_sms_icon;
			LinearLayout birthday_layout, phoneLayout;
			CircleImageView profile;
			View seperator;

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_icon:
			Utils.hideSoftKeyboard(context);
			// An empty box does nothing here. Otherwise a server search for page 1 is sent.
			if (!search_box.getText().toString().equalsIgnoreCase("")) {
				is_search = true;
				action = "friends_filter";
				Bundle params = new Bundle();
				params.putString("showHtml", "no");
				params.putString("u_id", Utils.getuserid(context));
				params.putString("page_number", "1");
				params.putString("search", search_box.getText()
						.toString());
				params.putString("distance_filter_from", "0");
				params.putString("distance_filter_to", "100");
				// A running task is cancelled so that this search replaces it, and the refresh
				// spinner is stopped.
				if (mAsyncTask != null
						&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
					mAsyncTask.cancel(true);
					swipeContainer.setRefreshing(false);

				}
				if (Utils.checkNetworkConnection(context)) {
					Utils.SOP("Pull to Refresh 0");
					Utils.SOP("pageNo=1 " + pageNo);
					// isCancelled is true for the task just cancelled, so this check does not
					// block the new search even while that task still reports RUNNING.
					if (mAsyncTask != null
							&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING
							&& !mAsyncTask.isCancelled()) {

					} else {
						mAsyncTask = new friendsListingAsyncTask(dialogappear,
								"clear", Constants.updated_friend_filterPhase3,
								action)
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, params);

					}
				} else {
					Utils.showAlertDialog(context,
							Constants.NetworkErrorMessage);

				}
			}
			break;

		case R.id.clear_textView:
			// setText("") already runs the TextWatcher, which filters with "" and hides the clear
			// button.
			search_box.setText("");
			showHideClearSearch("");
			if (adapter != null) {
				adapter.filter("");
			}
			clearTextView.setVisibility(View.GONE);
			Utils.hideSoftKeyboard(mActivity);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows one modal message at a time. Any visible earlier dialog is dismissed first. The dialog
	 * cannot be cancelled, so its OK button is the way out.
	 */
	public void showAlert(final Context ctx, final String message) {

		if (myAlertDialog != null) {
			if (myAlertDialog.isShowing()) {
				myAlertDialog.dismiss();
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setMessage(message);
		builder.setCancelable(false);
		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				myAlertDialog = null;
				// OK closes this screen. It is used after a coupon was sent successfully.
				finish();

			}
		});
		// Builder.setOnDismissListener exists only from API 17. On older versions only the cancel
		// listener and the OK handler clear myAlertDialog.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					myAlertDialog = null;
				}
			});
		}
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				myAlertDialog = null;
			}
		});

		myAlertDialog = builder.create();
		myAlertDialog.show();
	}

	/**
	 * Asks whether to buy coupons. The Yes/No slots swap by SDK version in the same way as the
	 * other confirm dialogs.
	 */
	void buyCoupon() {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("Buy coupon?");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// coupon buy
							showBuyCouponFragment();
						}
					});

			builder.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
		} else {
			builder.setPositiveButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			builder.setNegativeButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showBuyCouponFragment();
						}
					});
		}
		builder.show();
	}
	
	/**
	 * Opens the coupon purchase screen with purchase_coupon_package set to "yes" and buyCouponCode
	 * as the request code.
	 */
	void showBuyCouponFragment() {
		Intent i = new Intent(context,
				MainMenuFragmentWithBackAcitivity.class);
		i.putExtra("purchase_coupon_package", "yes");
		startActivityForResult(i, buyCouponCode);
	}

	/**
	 * Shown when the balance is too low and no card is saved, either from validationCoupon or from
	 * a failed send_coupon reply with is_card_added "no".
	 */
	void showCouponAndCardDialogue() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(getResources()
				.getString(R.string.inSufficientUserCredit));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setPositiveButton("Add Card",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// add card
							dialog.cancel();
							Intent i1 = new Intent(context,
									AddEditDeleteCardActivity.class);
							i1.putExtra("payment", "payment");
							// Opens card entry with the "payment" extra, using 1200 as the request
							// code.
							startActivityForResult(i1, 1200);
						}
					});

			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
		} else {
			builder.setPositiveButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});

			builder.setNegativeButton("Add Card",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// add card
							dialog.cancel();
							Intent i1 = new Intent(context,
									AddEditDeleteCardActivity.class);
							i1.putExtra("payment", "payment");
							startActivityForResult(i1, 1200);
						}
					});
		}
		builder.show();
	}
}
