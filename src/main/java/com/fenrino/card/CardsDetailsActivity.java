/*
 * Shows the user's saved payment cards, loaded by a POST request, and lets them refresh by
 * swiping, add a card from a list footer, edit a card, or, when started with a "from" extra, pick
 * a card and return it to the caller. getCardDetails starts a CardDetailsAsyncTask, and its JSON
 * reply goes through addData into mJsonObjectList, which CardDetailsAdapter draws. Results from
 * AddEditDeleteCardActivity under request code 1000 then change that list in place, using
 * clickPosition and isPrimary saved when a row's edit area was tapped. After each add, reload or
 * delete, Utils.isCardSave is told whether any card remains.
 */
package com.fenrino.card;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardsDetailsActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Set to "cardDetails" before each load and handed to the task.
	 */
	String action = "";
	Activity mActivity;

	SwipeRefreshLayout swipeContainer;

	ProgressBar progress_bar_horiz;
	AsyncTask mAsyncTask;
	ListView cardList;
	CardDetailsAdapter cardDetailsAdapter;
	List<JSONObject> mJsonObjectList = new ArrayList<JSONObject>();
	TextView addPaymentMethodText;
	LinearLayout tagLineLayout;
	
	
	/**
	 * Row index and its is_primary value saved when a row's edit area is tapped; onActivityResult
	 * uses them to find the card that was made primary or deleted.
	 */
	int clickPosition = 0;
	String isPrimary = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.card_details);

		tagLineLayout = (LinearLayout) findViewById(R.id.tagLineLayout);
		// The "from" extra turns on select mode: the tagline is hidden, the heading changes, and
		// rows show select text instead of the edit layout.
		if (getIntent()!=null && getIntent().hasExtra("from")) {
			tagLineLayout.setVisibility(View.GONE);
			setHeading(getString(R.string.selectPayment));
		}
		else {
			setHeading("Payment");
		}

		
		
		progress_bar_horiz = (ProgressBar) findViewById(R.id.progress_bar_horiz);
		CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);

		cardList = (ListView) findViewById(R.id.cardList);
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
		// Setup refresh listener which triggers new data loading
		swipeContainer
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getCardDetails();
					}
				});

		backclick("");

		
		cardDetailsAdapter = new CardDetailsAdapter();
		cardList.setAdapter(cardDetailsAdapter );
		
		// The footer is a list row placed after all cards; its click goes to this activity's
		// onClick.
		View view = View.inflate(mActivity, R.layout.add_payment_footer, null);
		addPaymentMethodText = (TextView) view.findViewById(R.id.addPaymentMethodText);
		addPaymentMethodText.setOnClickListener(this);
		cardList.addFooterView(view);
		
		getCardDetails();
	}
	
	
	/**
	 * Builds the POST parameters (user id and showHtml "no") and starts the load; with no network
	 * it stops the swipe spinner and shows an alert instead.
	 */
	void getCardDetails() {

		Bundle mBundle = new Bundle();
		mBundle.putString("showHtml", "no");
		mBundle.putString("id_user", Utils.getuserid(mActivity));

		action = "cardDetails";

		if (Utils.checkNetworkConnection(mActivity)) {
			// A running load is cancelled so that only the newest request fills the list; a
			// cancelled AsyncTask skips onPostExecute.
			if (mAsyncTask != null
					&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
				mAsyncTask.cancel(true);
			}

			mAsyncTask = new CardDetailsAsyncTask(Constants.cardListing, action)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBundle);
		} else {
			swipeContainer.setRefreshing(false);
			Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
		}
	}

	private class CardDetailsAsyncTask extends AsyncTask<Bundle, Integer, String> {
		String action;
		String URL;

		public CardDetailsAsyncTask(String URL, String action) {
			this.URL = URL;
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The horizontal bar is shown only for loads not started by a swipe, since a swipe
			// shows its own spinner.
			if (!swipeContainer.isRefreshing())
				progress_bar_horiz.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (!swipeContainer.isRefreshing())
				progress_bar_horiz.setProgress(values[0]);
		}

		@Override
		protected String doInBackground(Bundle... params) {

			try {
				URL = URL.replace(" ", "%20");

				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

				Bundle mBundle = params[0];
				Set<String> mKeySet = mBundle.keySet();

				// Only Integer, Long and String values become POST fields; any other type is
				// dropped.
				for (String key : mKeySet) {
					Object value = mBundle.get(key);

					if (value instanceof Integer) {
						nameValuePair.add(new BasicNameValuePair(key, String
								.valueOf((Integer) value)));
					} else if (value instanceof Long) {
						nameValuePair.add(new BasicNameValuePair(key, String
								.valueOf((Long) value)));
					} else if (value instanceof String) {
						nameValuePair.add(new BasicNameValuePair(key,
								(String) value));
					}
				}

				Utils.SOP("nameValuePair" + nameValuePair);
				Utils.SOP("+ URL" + URL);

				String data = SimpleHTTPConnection.sendByPOST(URL,
						nameValuePair);

				// After the reply arrives, progress 0 to SETMAX is published with a DELAY_MS sleep
				// per step, so the bar fills over about (SETMAX + 1) * DELAY_MS ms before the
				// result is handed on.
				for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
					try {
						Thread.sleep(CommonUtilities.DELAY_MS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					publishProgress(i);
				}
				return data;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.SOP("result >>>>" + result);

			boolean flag = false;
			// A null reply, the SMTP error text or the timeout text skips parsing; a reply whose
			// status is not "success" also leaves the list unchanged.
			if (result == null || result.equals(Constants.Error_SMTP)
					|| result.equals(Constants.ConnectionTimeOut)) {
				flag = true;
			}

			try {
				if (!flag) {
					JSONObject jobObj = new JSONObject(result);
					if (jobObj.getString("status").equalsIgnoreCase(
							"success")) {
						addData(result);
					} 
					
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Both indicators are cleared whatever the outcome.
			swipeContainer.setRefreshing(false);
			progress_bar_horiz.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		
		// Adding shares request code 1000 with editing, and the "from" extra is passed on so the
		// add screen knows it is in select mode.
		if (v.getId() == R.id.addPaymentMethodText) {
			Intent intent = new Intent(this, AddEditDeleteCardActivity.class);
			if (getIntent()!=null && getIntent().hasExtra("from")) {
				intent.putExtra("from", getIntent().getStringExtra("from"));
			}
			startActivityForResult(intent, 1000);
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// For request 1000: "newlyPayment" is passed back to this screen's caller and the screen
		// closes; a "result" without it reloads the list from that JSON; "primaryUpdate" moves the
		// primary flag to the clicked card; "deleteCard" removes the clicked card.
		if(RESULT_OK==resultCode && requestCode==1000){

			if(data.hasExtra("result"))
			{
				try {
					
					if(data.hasExtra("newlyPayment"))
					{
						Intent intent = new Intent();
						intent.putExtra("newlyPayment", data.getStringExtra("newlyPayment"));
						setResult(RESULT_OK, intent);
						finish();
					}
					else
					{
						addData(data.getStringExtra("result"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(data.hasExtra("primaryUpdate"))
			{
				try {
					// With three cards and clickPosition 2, every card is set to "no", then card 2
					// to "yes".
					for (int i = 0; i < mJsonObjectList.size(); i++) {
						mJsonObjectList.get(i).put("is_primary", "no");
					}
					mJsonObjectList.get(clickPosition).put("is_primary", "yes");
					cardDetailsAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(data.hasExtra("deleteCard"))
			{
				try {
					mJsonObjectList.remove(clickPosition);
					// Deleting the primary card A from [A, B] leaves [B], and B becomes primary.
					if (mJsonObjectList.size() > 0) {
						if(isPrimary.equalsIgnoreCase("yes"))
						{
							mJsonObjectList.get(0).put("is_primary", "yes");
						}
					}
					
					if (mJsonObjectList.size()>0) {
						Utils.isCardSave(mActivity, "yes");
					}
					else
					{
						Utils.isCardSave(mActivity, "no");
					}
					
					cardDetailsAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
	   }
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
	
	/**
	 * Replaces the whole list with the reply's "data" array; a missing or empty array clears it,
	 * and text that is not JSON throws. With the "payment" extra, finding at least one card ends
	 * the screen with RESULT_OK.
	 */
	void addData(String strData) throws JSONException
	{
		JSONObject jObj = new JSONObject(strData);
		JSONArray array = jObj.optJSONArray("data");

		mJsonObjectList.clear();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				mJsonObjectList.add(array.getJSONObject(i));
			}
		}
		cardDetailsAdapter.notifyDataSetChanged();
		
		if (mJsonObjectList.size()>0) {
			Utils.isCardSave(mActivity, "yes");
		}
		else
		{
			Utils.isCardSave(mActivity, "no");
		}
		
		if(mJsonObjectList.size()>0 && getIntent()!=null && getIntent().hasExtra("payment")) {
			
			setResult(RESULT_OK);
			finish();
		}
	}
	

	/**
	 * Reads mJsonObjectList directly, so the row count is the list size; the footer is added by
	 * the ListView on top of that.
	 */
	private class CardDetailsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mJsonObjectList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;

		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mActivity, R.layout.card_details_row, null);
				holder = new ViewHolder();

				holder.cardLogo = (ImageView) convertView.findViewById(R.id.cardLogo);
				holder.cardShowText = (TextView) convertView.findViewById(R.id.cardShowText);
				holder.primaryCardText = (TextView) convertView.findViewById(R.id.primaryCardText);
				holder.editCardLayout = (LinearLayout) convertView.findViewById(R.id.editCardLayout);
				holder.selectText = (TextView) convertView.findViewById(R.id.selectText);
				// The mode is set once, when the row is inflated, and recycled rows keep it.
				if (getIntent()!=null && getIntent().hasExtra("from")) {
					holder.selectText.setVisibility(View.VISIBLE);
					holder.editCardLayout.setVisibility(View.GONE);
				}
				else {
					holder.selectText.setVisibility(View.GONE);					
				}
				convertView.setTag(holder);
				

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// Each row reads last4, card_type and is_primary; a missing key throws and is
				// caught.
				holder.cardShowText.setText(mJsonObjectList.get(position).getString("last4"));
				// card_type is compared without regard to case; Maestro and Mastercard share one
				// logo, and any other type gets the default.
				if (mJsonObjectList.get(position).getString("card_type").equalsIgnoreCase("Visa")) {
					holder.cardLogo.setImageResource(R.drawable.card_visa);
				}
				else if (mJsonObjectList.get(position).getString("card_type").equalsIgnoreCase("American Express")) {
					holder.cardLogo.setImageResource(R.drawable.card_american_express);		
				}
				else if (mJsonObjectList.get(position).getString("card_type").equalsIgnoreCase("Discover")) {
					holder.cardLogo.setImageResource(R.drawable.card_discover);		
				}
				else if (mJsonObjectList.get(position).getString("card_type").equalsIgnoreCase("Maestro")||
						mJsonObjectList.get(position).getString("card_type").equalsIgnoreCase("Mastercard")) {
					holder.cardLogo.setImageResource(R.drawable.card_maestro);		
				}
				else {
					holder.cardLogo.setImageResource(R.drawable.card_default);	
				}
				
				if (mJsonObjectList.get(position).getString("is_primary").equalsIgnoreCase("yes")) {
					holder.primaryCardText.setVisibility(View.VISIBLE);
				}
				else {
					// INVISIBLE keeps the label's space in the row, unlike GONE.
					holder.primaryCardText.setVisibility(View.INVISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			// Listeners are set again on every call so that a recycled row acts on its current
			// position.
			holder.editCardLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Saved for onActivityResult, which acts on this index once the edit screen
					// returns.
					clickPosition = position;
					try {
						isPrimary = mJsonObjectList.get(position).getString("is_primary");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					Intent intent = new Intent(mActivity, AddEditDeleteCardActivity.class);
					intent.putExtra("editCard", mJsonObjectList.get(position).toString());
					startActivityForResult(intent, 1000);
				}
			});
			
			
			holder.selectText.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Returns the chosen card's JSON under "newlyPayment", the same key used when
					// a newly added card is passed back.
					Intent intent = new Intent();
					intent.putExtra("newlyPayment", mJsonObjectList.get(position).toString());
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			return convertView;
		}
		
		/**
		 * Holds the row's child views so that recycled rows skip findViewById.
		 */
		private class ViewHolder {
			ImageView cardLogo;
			TextView cardShowText, primaryCardText, selectText;
			LinearLayout editCardLayout;
		}
		
		
	}


	

}
