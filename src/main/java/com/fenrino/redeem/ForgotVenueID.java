/*
 * Lists venues near the user and lets them pick one to open a manual redeem screen. On creation,
 * the activity posts the user id and saved coordinates to the nearby-venues endpoint through
 * VenueListingAsyncTask. Its onPostExecute fills venueList from the reply and builds or refreshes
 * CustomListAdapter. Typing in the search box or pressing the search key calls the adapter's
 * filter, which copies matching entries from venueList into venueSearchList and points the adapter
 * at that list. Tapping a row saves the membership cost from the last reply and starts
 * ManualRedeem with the venue's fields as extras.
 */
package com.fenrino.redeem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.CircleImageView;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.imageloader.WebImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotVenueID extends BaseActivity implements View.OnClickListener {

	Activity context;
	ProgressBar progress_bar_horiz;
	/**
	 * Holds the last started listing task so FirstTimeUpdate can skip a new request while that
	 * task is still RUNNING.
	 */
	AsyncTask mAsyncTask;

	/**
	 * Passed to each listing task; when true and the call is not a pull-to-refresh, the horizontal
	 * progress bar is shown before the request.
	 */
	Boolean dialogappear = true;

	private ListView venueListView;
	private CustomListAdapter adapter;
	private SwipeRefreshLayout swipeContainer;
	WebImageLoader imageLoader;

	TextView no_content;
	EditText search_box;

	LinearLayout search_container;
	LinearLayout search_icon;

	LinearLayout list_container;
	LinearLayout no_content_layout;
	TextView clearTextView;
	/**
	 * Full list from the latest successful reply; filter always reads from it, and the adapter
	 * shares this same list object until a filter runs.
	 */
	ArrayList<JSONObject> venueList = new ArrayList<JSONObject>();
	/**
	 * Rebuilt by every filter call; after any filter, the adapter reads its rows from this list
	 * instead of venueList.
	 */
	ArrayList<JSONObject> venueSearchList = new ArrayList<JSONObject>();
	/**
	 * Set to venue_list before each request; onPostExecute fills the list only when the task's
	 * action matches that value.
	 */
	String action;
	/**
	 * Taken from membership_data.cost in the reply and saved when a row is tapped; it stays empty
	 * until a reply carries it.
	 */
	private String membershipCost = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommended_listing);
		context = this;
		setHeading("Forgot ID");
		backclick("");
		imageLoader = new WebImageLoader(context);
		progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
		CommonUtilities.setProgressDialog(progress_bar_horiz, context, true);
		venueListView = (ListView) findViewById(R.id.frndz_listing);
		search_container = (LinearLayout) findViewById(R.id.search_container);
		list_container = (LinearLayout) findViewById(R.id.list_container);
		no_content = (TextView) findViewById(R.id.no_content);
		no_content.setText("No venues meet your filter criteria.");

		search_box = (EditText) findViewById(R.id.search_box);
		search_icon = (LinearLayout) findViewById(R.id.search_icon);
		no_content_layout = (LinearLayout) findViewById(R.id.no_content_layout);
		clearTextView = (TextView) findViewById(R.id.clear_textView);
		findViewById(R.id.slide_bar).setVisibility(View.GONE);

		search_icon.setOnClickListener(this);
		clearTextView.setOnClickListener(this);
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);

		// The first fetch starts only after all views are bound, because the task's callbacks use
		// the progress bar, swipe container and list views.
		FirstTimeUpdate();

		swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
			}
		});

		search_box.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				if (adapter != null) {
					// Filtering runs on every keystroke with trimmed text, so leading or trailing
					// spaces do not change the matches; before the first reply the adapter is null
					// and typing only toggles the clear button.
					adapter.filter(s.toString().trim());
				}
				showHideClearSearch(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		search_box.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				// Returning true consumes the search key so that action is not handled further;
				// other editor actions fall through.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					Utils.hideSoftKeyboard(context);
					if (adapter != null) {
						adapter.filter(search_box.getText().toString().trim());
					}
					return true;
				} else {
					return false;
				}
			}
		});
	}

	/**
	 * Whitespace-only text counts as empty, so the clear button stays hidden for it.
	 */
	void showHideClearSearch(String searchKey) {
		if (searchKey.toString().trim().isEmpty()) {
			clearTextView.setVisibility(View.GONE);
		} else {
			clearTextView.setVisibility(View.VISIBLE);
		}

	}

	public void FirstTimeUpdate() {
		Bundle bundle = new Bundle();
		bundle.putString("showHtml", "no");
		bundle.putString("u_id", Utils.getuserid(context));
		// If either saved coordinate is empty, both are sent as 0.0 rather than one real value and
		// one blank.
		if (Utils.getLat(context).isEmpty() || Utils.getLong(context).isEmpty()) {
			bundle.putString("latitude", "0.0");
			bundle.putString("longitude", "0.0");

		} else {
			bundle.putString("latitude", Utils.getLat(context).toString());
			bundle.putString("longitude", Utils.getLong(context).toString());

		}
		bundle.putString("mode", "");
		action = "venue_list";
		// A new request starts only if no earlier task is still RUNNING and the network check
		// passes; otherwise the call does nothing or shows the network error.
		if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {

		} else {
			if (Utils.checkNetworkConnection(context)) {
				if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {

				} else {
					mAsyncTask = new VenueListingAsyncTask(dialogappear, "clear", Constants.searchNearbyVenues, action)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
				}
			} else {
				Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_textView:
			// Setting empty text also fires the TextWatcher, which filters with an empty string
			// and so restores the full list.
			search_box.setText("");
			showHideClearSearch("");
			if (adapter != null) {
				adapter.filter("");
			}
			clearTextView.setVisibility(View.GONE);
			Utils.hideSoftKeyboard(mActivity);

			break;
		case R.id.search_icon:

			Utils.hideSoftKeyboard(context);
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the bundle as form fields and steps the progress bar, then on the UI thread turns the
	 * JSON reply into venueList rows. A clear value of pull_to_refresh suppresses the progress
	 * bar, and action selects which reply shape is parsed.
	 */
	public class VenueListingAsyncTask extends AsyncTask<Bundle, Integer, String> {

		String URL;
		boolean dialogappear;
		String clear;
		String action;

		public VenueListingAsyncTask(Boolean b, String clear, String url, String action) {
			this.URL = url;
			this.dialogappear = b;
			this.clear = clear;
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			Utils.hideSoftKeyboard(context);

			// The progress bar is skipped while the swipe spinner is already showing progress.
			if (!(swipeContainer.isRefreshing())) {
				if (dialogappear && !clear.equalsIgnoreCase("pull_to_refresh"))
					progress_bar_horiz.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progress_bar_horiz.setProgress(values[0]);

		}

		@Override
		protected String doInBackground(Bundle... bundles) {
			try {
				// Spaces in the URL are encoded as %20 before posting.
				URL = URL.replace(" ", "%20");
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				// Only Integer, Long and String values become form fields; values of any other
				// type in the bundle are left out of the request.
				for (String key : bundles[0].keySet()) {
					Object value = bundles[0].get(key);
					if (value instanceof Integer) {
						nameValuePair.add(new BasicNameValuePair(key, String.valueOf(value)));
					} else if (value instanceof Long) {
						nameValuePair.add(new BasicNameValuePair(key, String.valueOf(value)));
					} else if (value instanceof String) {
						nameValuePair.add(new BasicNameValuePair(key, (String) value));
					}

				}
				Utils.SOP("nameValuePair" + nameValuePair);
				Utils.SOP("+ URL" + URL);

				// The progress loop runs after the response has arrived, adding SETMAX+1 pauses of
				// DELAY_MS before onPostExecute sees the result; an interrupted pause is logged
				// and the loop carries on.
				String responseString = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
				// Step the progress bar from 0 to 20
				for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
					try {
						// Pause between loop
						Thread.sleep(CommonUtilities.DELAY_MS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Update progress //
					publishProgress(i);
				}
				return responseString;
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Any exception during the request yields null; onPostExecute cannot parse that, so it
			// only stops the spinner and resets the progress bar.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.SOP("Frndlisting" + result);
			Utils.SOP("actionnn" + action);
			try {
				// A null or non-JSON result throws here and skips straight to the reset steps at
				// the end of this method.
				JSONObject jo = new JSONObject(result);
				if (jo.getString("status").equalsIgnoreCase("success")) {
					if (action.equalsIgnoreCase("venue_list")) {
						// The list is cleared in place, so an adapter still pointing at venueList
						// sees the new rows without being rebuilt.
						venueList.clear();

						JSONArray data_array = jo.getJSONArray("data");
						for (int i = 0; i < data_array.length(); i++) {
							venueList.add(data_array.getJSONObject(i));
						}
						// membership_data must be present in a success reply; without it the
						// exception handler is reached after the rows are added but before the
						// adapter is updated.
						membershipCost = jo.getJSONObject("membership_data").optString("cost");
						Utils.SOP("content_size" + venueList.size());
						if (venueList.size() > 0) {
							no_content.setVisibility(View.GONE);
							no_content_layout.setVisibility(View.GONE);
							list_container.setVisibility(View.VISIBLE);
							// The adapter is created once; later replies hand it venueList again,
							// which shows the full list even if search text is still in the box.
							if (adapter == null) {
								adapter = new CustomListAdapter(context, venueList);
								venueListView.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged(venueList);

							}
						} else {
							venueListView.setVisibility(View.GONE);
							no_content_layout.setVisibility(View.VISIBLE);
							no_content.setVisibility(View.VISIBLE);

						}
					}
				} else {

					venueListView.setVisibility(View.GONE);
					no_content_layout.setVisibility(View.VISIBLE);
					no_content.setVisibility(View.VISIBLE);
				}
			} catch (JSONException js) {
				js.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// These resets run for every outcome, including parse failures.
			swipeContainer.setRefreshing(false);
			progress_bar_horiz.setProgress(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Rows are read by index from innerJsonArray, which is either venueList or venueSearchList
	 * depending on whether filter has run since the last reply.
	 */
	public class CustomListAdapter extends BaseAdapter {

		private class ViewHolder {
			TextView name;
			TextView phone;
			TextView dob;

			CircleImageView profile;
			LinearLayout birthday_layout;
			LinearLayout phoneLayout;
			ImageView send_drink_news;
			ImageView send_sms_icon;
			View seperator;
		}

		ArrayList<JSONObject> innerJsonArray = new ArrayList<JSONObject>();
		Context ctx;
		LayoutInflater inflat;

		public CustomListAdapter(Context context, ArrayList<JSONObject> venueList) {
			this.innerJsonArray = venueList;
			this.ctx = context;
			inflat = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Swaps the backing list reference, not a copy, before asking the ListView to redraw.
		 */
		public void notifyDataSetChanged(ArrayList<JSONObject> venueList) {
			this.innerJsonArray = venueList;
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return innerJsonArray.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the venue object; code that needs the data reads
			// innerJsonArray directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Views are inflated once and their children are cached in a ViewHolder tag that
			// recycled rows reuse. The two action icons are hidden only at inflation, so they stay
			// hidden on reuse.
			if (convertView == null) {
				convertView = inflat.inflate(R.layout.friend_listing_row, parent, false);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				holder.dob = (TextView) convertView.findViewById(R.id.dob);
				holder.profile = (CircleImageView) convertView.findViewById(R.id.profile);
				holder.birthday_layout = (LinearLayout) convertView.findViewById(R.id.birthday_layout);
				holder.phoneLayout = (LinearLayout) convertView.findViewById(R.id.phoneLayout);
				holder.send_sms_icon = (ImageView) convertView.findViewById(R.id.send_sms_icon);
				holder.send_drink_news = (ImageView) convertView.findViewById(R.id.send_drink_news);
				holder.send_sms_icon.setVisibility(View.GONE);
				holder.send_drink_news.setVisibility(View.GONE);
				holder.seperator = convertView.findViewById(R.id.seperator);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Only the last row hides its separator; for a list of 3, position 2 gets none.
			if ((position + 1) == innerJsonArray.size()) {
				holder.seperator.setVisibility(View.GONE);
			} else {
				holder.seperator.setVisibility(View.VISIBLE);
			}

			try {
				holder.name.setText(innerJsonArray.get(position).getString("u_name"));

				// Example: address 12 Main St, city Austin, state TX and zipcode 78701 give 12
				// Main St, Austin, TX 78701. If any of the four keys is missing, getString throws
				// and the rest of the row keeps its earlier content.
				String venAddress = innerJsonArray.get(position).getString("venue_address") + ", " + innerJsonArray.get(position).getString("venue_city") + ", "
						+ innerJsonArray.get(position).getString("venue_state") + " " + innerJsonArray.get(position).getString("venue_zipcode");

				holder.phone.setText(venAddress);

				if (!TextUtils.isEmpty(innerJsonArray.get(position).getString("profile_image"))) {
					// Values without an http prefix are joined to venue_imagesurl with thumb_ in
					// front, so a.jpg loads venue_imagesurl + thumb_a.jpg; full URLs load as
					// given.
					if (!innerJsonArray.get(position).getString("profile_image").startsWith("http")) {
						imageLoader.DisplayImageVenue(Constants.venue_imagesurl + "thumb_" + innerJsonArray.get(position).getString("profile_image"), holder.profile);
					} else {
						imageLoader.DisplayImageVenue(innerJsonArray.get(position).getString("profile_image"), holder.profile);
					}
				} else {

					holder.profile.setImageResource(R.drawable.default_venue_circle);
				}
			} catch (Exception js) {
				js.printStackTrace();
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ManualRedeem.class);
					// optString puts an empty string in the extra when a key is missing, so these
					// fields never stop the launch.
					intent.putExtra("passcode", innerJsonArray.get(position).optString("passcode"));
					intent.putExtra("venue_id", innerJsonArray.get(position).optString("id"));
					intent.putExtra("venue_name", innerJsonArray.get(position).optString("u_name"));
					try {
						// happy_hour is added only when the venue has a venueTime object; a
						// venueTime without happy_hour is logged and the launch goes ahead.
						JSONObject venueTime = innerJsonArray.get(position).optJSONObject("venueTime");
						if (venueTime != null) {
							intent.putExtra("happy_hour", venueTime.getString("happy_hour"));
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
					// The cost from the latest reply is saved on each tap, before ManualRedeem
					// starts.
					Utils.saveMembershipCost(mActivity, membershipCost);
					// sales_tax is passed only when the venue has that key, so a missing key
					// leaves the extra absent rather than empty.
					if (innerJsonArray.get(position).has("sales_tax")) {
						intent.putExtra("sales_tax", innerJsonArray.get(position).optString("sales_tax"));
					}
					// Request code 1202; onActivityResult only forwards to the superclass, so the
					// result is not used in this activity.
					startActivityForResult(intent, 1202);
				}
			});
			return convertView;
		}

		// Keeps only venues whose name starts with the given text
		public void filter(String charText) {
			// The query and each name are lowercased with the default locale, so matching ignores
			// case: ba matches Bar One but not The Bar.
			charText = charText.toLowerCase(Locale.getDefault());
			venueSearchList.clear();
			// Empty text copies the whole venueList, so clearing the search restores all rows.
			if (charText.length() == 0) {
				venueSearchList.addAll(venueList);
			} else {
				for (JSONObject jo : venueList) {
					try {
						// Venues lacking u_name throw here and are left out of the results.
						if (jo.getString("u_name").toLowerCase(Locale.getDefault()).startsWith(charText)) {
							venueSearchList.add(jo);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			notifyDataSetChanged(venueSearchList);

			// The list container hides when nothing matches; filtering does not change the
			// no-content views.
			if (venueSearchList.size() > 0) {

				if (list_container.getVisibility() == View.GONE) {
					list_container.setVisibility(View.VISIBLE);
				}
			} else {

				if (list_container.getVisibility() == View.VISIBLE) {
					list_container.setVisibility(View.GONE);
				}

			}
		}
	}
}
