/*
 * Fetches coupon packages from the server, lists them in a grid and lets the user buy one. A tap
 * on a grid row stores that package's price, coupon count and points in fields, then opens the
 * card screen or a confirmation dialog. Confirming calls buyCoupons. One AsyncTask class runs both
 * the listing and the purchase POST, and its action string picks how the reply is handled. The
 * host activity is one of two types, and each progress-bar or count update goes to whichever of
 * the two fields is non-null.
 */
package com.fenrino.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.card.AddEditDeleteCardActivity;
import com.fenrino.constant.BaseFragment;
import com.fenrino.constant.Constants;
import com.desmond.squarecamera.CustomTextView;
import com.fenrino.constant.CustomTypefaceSpan;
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

/**
 * Expects its host to be MainMenuFragmentAcitivity or MainMenuFragmentWithBackAcitivity; the casts
 * in onCreateView fail for any other activity.
 */
public class PurchaseCouponPackageFragment extends BaseFragment{
	View view;
	Activity context;
	GridView package_listing;
	/**
	 * Holds only the package-listing task, so onDestroyView can cancel it.
	 */
	private AsyncTask mAsyncTask;
	/**
	 * Package rows from the server, each read by the adapter through the keys "earnpoint",
	 * "coupon" and "price"; onPostExecute clears and refills this same list.
	 */
	ArrayList<JSONObject> user_data = new ArrayList<JSONObject>();
	/**
	 * The last tapped package. The click listener sets these; showConfirmationDialogue, buyCoupons
	 * and the failed-purchase branch read them. total_amount starts empty and the other two start
	 * null until the first tap.
	 */
	String total_amount="", coupon_count, earn_points;

	LinearLayout gridLayout;
	TextView no_content;
	String action;
	CustomTextView header_text;

	TextView package_description, final_price;
	/**
	 * The header text last built; startPosition and endPosition search this string, so it must be
	 * assigned before they are called.
	 */
	String sourceString;

    /**
     * At most one of these two host references is set; every use checks mainFragmentAcitivity for
     * null and otherwise uses the back variant.
     */
    MainMenuFragmentAcitivity mainFragmentAcitivity;
    MainMenuFragmentWithBackAcitivity mainMenuFragmentWithBackAcitivity;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
 		view = inflater.inflate(R.layout.fragment_coupon_purchase, container, false);

		context = getActivity();

		try {
		// An empty saved current-activity value picks MainMenuFragmentAcitivity. If the cast
		// fails, the catch repeats the test with the types swapped, so the other field gets the
		// host.
		if(Utils.getsaveActivityCurrentActivity(context).isEmpty()) {
			mainFragmentAcitivity = (MainMenuFragmentAcitivity) context;
		}else{
			mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity) context;
		}

		} catch (ClassCastException e) {
			e.printStackTrace();
			// The hosting activity is the other type, fall back to it.
			if(Utils.getsaveActivityCurrentActivity(context).isEmpty()) {
				mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity) context;
			}else{
				mainFragmentAcitivity = (MainMenuFragmentAcitivity) context;
			}
		}


         package_listing = (GridView) view.findViewById(R.id.package_listing);
         gridLayout = (LinearLayout) view.findViewById(R.id.gridLayout);

         // On API 21 and up the grid wraps its content with a 10dp bottom margin and its container
         // gets 10dp side padding. Below 21 the layout's own values stay.
         if (Build.VERSION.SDK_INT >= 21) {
             LinearLayout.LayoutParams IconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
             IconParams.setMargins(0, 0, 0, Utils.convertDpToPx(10, context));
             package_listing.setLayoutParams(IconParams);
             gridLayout.setPadding(Utils.convertDpToPx(10, context), 0, Utils.convertDpToPx(10, context), 0);
         }

         no_content = (TextView) view.findViewById(R.id.no_content);
		header_text = (CustomTextView) view.findViewById(R.id.header_text);
		 return view;
 	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		context = getActivity();

        // These views are looked up in the activity's view hierarchy, not in this fragment's view.
        package_description           = (TextView)context.findViewById(R.id.package_description);
        final_price                  = (TextView)context.findViewById(R.id.final_price);

        // The listing is requested only when a network is present; otherwise nothing is shown and
        // the grid stays empty. membership_id falls back to "" when the "login_pref" preferences
        // lack it.
        if(Utils.checkNetworkConnection(context)){
			action = "coupon_package";
        	Bundle bundle = new Bundle();
        	bundle.putString("user_id", Utils.getuserid(context));
			bundle.putString("membership_id", context.getSharedPreferences("login_pref", context.MODE_PRIVATE).getString("membership_id", ""));
			bundle.putString("showHtml", "no");
	    	// Runs on the thread-pool executor, so it does not wait behind other AsyncTasks on the
	    	// default serial executor.
	    	mAsyncTask = new PurchaseCouponPackageAsyncTask(context, Constants.GETPAKAGE, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
	    }
        
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only a running task is cancelled. A cancelled AsyncTask gets onCancelled instead of
		// onPostExecute, so no reply touches the removed views.
		if(mAsyncTask!=null){
			if(mAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
				mAsyncTask.cancel(true);
		}
	}
	
	/**
	 * Reads the outer fragment's user_data directly, so row count and content follow whatever list
	 * that field holds.
	 */
	private class PackageCouponAdapter extends BaseAdapter{
		Context context;

		public PackageCouponAdapter(Context con) {
			this.context = con;
		}

		/**
		 * An overload that swaps in a new list before refreshing; the inherited no-argument
		 * notifyDataSetChanged does not replace the data.
		 */
		public void notifyDataSetChanged(ArrayList<JSONObject> user_data) {
			PurchaseCouponPackageFragment.this.user_data = user_data;
			super.notifyDataSetChanged();
		}

		public int getCount() { return user_data.size();
		}

		/**
		 * Returns the position itself, not the JSON row; callers index user_data for the data.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			LayoutInflater inflator;
			
			// A new row is inflated only when no recycled view is passed in; its child views are
			// cached in a ViewHolder tag for later reuse.
			if (convertView == null) {
				inflator = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflator.inflate(R.layout.fragment_coupon_package_row, null);
				
				viewHolder = new ViewHolder();
				viewHolder.coupon_count = (TextView) convertView.findViewById(R.id.coupon_count);
				viewHolder.bonus_text = (TextView) convertView.findViewById(R.id.bonus_text);
				viewHolder.coupon_price = (TextView) convertView.findViewById(R.id.coupon_price);
				viewHolder.bonus_text_layout = (LinearLayout) convertView.findViewById(R.id.bonus_text_layout);
				viewHolder.add_bucket = (ImageView) convertView.findViewById(R.id.add_bucket);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			try { 
				// An earnpoint of "0" hides the bonus row; any other value shows it.
				if(user_data.get(position).getString("earnpoint").equalsIgnoreCase("0")){
					viewHolder.bonus_text_layout.setVisibility(View.GONE);
					viewHolder.bonus_text.setVisibility(View.GONE);
				} else {
					viewHolder.bonus_text_layout.setVisibility(View.VISIBLE);
					viewHolder.bonus_text.setVisibility(View.VISIBLE);
				}
				
				if(!user_data.get(position).getString("earnpoint").equalsIgnoreCase("")){
					// Picks the plural label for values above 1, e.g. "5" gives "+5 points" and
					// "1" gives "+1 point".
					if(Integer.parseInt(user_data.get(position).getString("earnpoint")) > 1){
						viewHolder.bonus_text.setText("+"+user_data.get(position).getString("earnpoint")+" points");
					}else{
						viewHolder.bonus_text.setText("+"+user_data.get(position).getString("earnpoint")+" point");
					}
				}
				viewHolder.coupon_count.setText(user_data.get(position).getString("coupon"));
				viewHolder.coupon_price.setText("$"+user_data.get(position).getString("price"));
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A new listener is attached on every bind, so it always captures the row's current
			// position.
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						Utils.SOP("checking");
						// Cleared first, so a JSONException partway through leaves the later
						// fields empty rather than holding the previous package's values.
						total_amount = "";
						coupon_count = "";
						earn_points = "";
						total_amount = user_data.get(position).getString("price");
						coupon_count = user_data.get(position).getString("coupon");
						earn_points = user_data.get(position).getString("earnpoint");

						// No stored card (empty or "no") sends the user to the card screen with
						// request code 1200. The amount loses "$" and ",", so "1,200.00" becomes
						// "1200.00". With a card on file, the confirmation dialog opens instead.
						if(Utils.isCard(context).isEmpty() || Utils.isCard(context).equalsIgnoreCase("no")){
							Intent card = new Intent(context, AddEditDeleteCardActivity.class);
							card.putExtra("payment", "buyCoupon");
							card.putExtra("payment_for", "coupon");
							card.putExtra("num_coupon", coupon_count);
							card.putExtra("earn_points", earn_points);
							card.putExtra("amount", total_amount.replace("$","").replace(",",""));
							startActivityForResult(card, 1200);
						} else {
							showConfirmationDialogue();
						}
						

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			});

			return convertView;
		}

		private class ViewHolder {
			ImageView add_bucket;
			TextView  coupon_count, bonus_text, coupon_price;
			LinearLayout bonus_text_layout;
		}

	}
	
	
	/**
	 * Posts the bundle to URL; action ("coupon_package" or "buyCoupons") decides what
	 * onPostExecute does with the reply.
	 */
	private class PurchaseCouponPackageAsyncTask extends AsyncTask<Bundle, Integer, String> {
		String URL;
		String action;
		
		/**
		*PurchaseCouponPackageAsyncTask :- AsyncTask <Calling POST service with given parameters>
		*/
		
		public PurchaseCouponPackageAsyncTask (Context context, String url, String action) {
			this.URL = url;
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(mainFragmentAcitivity!=null){
				mainFragmentAcitivity.progress_bar_horiz.setVisibility(View.VISIBLE);
			}else{
				mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected String doInBackground(Bundle... bundle) {
			try {
				// Only spaces are encoded; other characters in the URL are sent as they are.
				URL = URL.replace(" ", "%20");
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				Set<String> keys = bundle[0].keySet();

	           	// Only Integer, Long and String values become POST fields; values of any other
	           	// type are dropped.
	           	for(String k:keys) {
					Object o = bundle[0].get(k);
					if (o instanceof Integer) {
						nameValuePair.add(new BasicNameValuePair(k, String.valueOf(((Integer) o).intValue())));
					} else if (o instanceof Long) {
						nameValuePair.add(new BasicNameValuePair(k, String.valueOf(((Long) o).longValue())));
					} else if (o instanceof String) {
						nameValuePair.add(new BasicNameValuePair(k, (String) o));
					}
				}
				Utils.SOP("nameValuePair"+nameValuePair);
				Utils.SOP("+ URL"+URL);

	           	String response = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
	           	// Step the horizontal progress bar after the response arrives
	           	for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
				    try {
				        Thread.sleep(CommonUtilities.DELAY_MS);
				    } catch (Exception e) {
				        e.printStackTrace();
				    }
				    // Publishes 0 through SETMAX inclusive, sleeping DELAY_MS before each step, so
				    // the response reaches onPostExecute about (SETMAX+1)×DELAY_MS ms after it
				    // arrives.
				    publishProgress(i);
				}
	           	
	           	return response;

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached on any exception; onPostExecute treats null as a network error.
			return null;
		} 
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Shows the bar again if something hid it while the task runs.
			if(mainFragmentAcitivity!=null){
				if (mainFragmentAcitivity.progress_bar_horiz.getVisibility() == View.GONE) {
					mainFragmentAcitivity.progress_bar_horiz.setVisibility(View.VISIBLE);
				}
				mainFragmentAcitivity.progress_bar_horiz.setProgress(values[0]);
			}else{
				if (mainMenuFragmentWithBackAcitivity.progress_bar_horiz.getVisibility() == View.GONE) {
					mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setVisibility(View.VISIBLE);
				}
				mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setProgress(values[0]);
			}
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result); 
			Utils.SOP("result >>>>"+result);
			// The bar is hidden and reset before the result checks, so it clears on every path,
			// including errors.
			if(mainFragmentAcitivity!=null){
				mainFragmentAcitivity.progress_bar_horiz.setVisibility(View.GONE);
				mainFragmentAcitivity.progress_bar_horiz.setProgress(0);
			}else{
				mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setVisibility(View.GONE);
				mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setProgress(0);
			}
	    	// A null reply, the SMTP error string or the timeout string shows the generic network
	    	// message.
	    	if(result == null || result.equals(Constants.Error_SMTP) || result.equals(Constants.ConnectionTimeOut)){
				Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
		  	}else{
				try {
					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					String message = json.getString("message");
					// For a failed purchase the is_card_added flag is saved, and "no" reopens the
					// card screen with the stored selection. Any other failure shows the server
					// message rendered through Html.fromHtml as plain text.
					if(status.equalsIgnoreCase("failed")){
						if(action.equalsIgnoreCase("buyCoupons")){
							if(json.has("is_card_added") && json.optString("is_card_added") != null){
								Utils.isCardSave(context, json.getString("is_card_added"));
							}
							if(json.has("is_card_added") && json.optString("is_card_added") != null){
								if(json.getString("is_card_added").equalsIgnoreCase("no")){
									Intent card = new Intent(context, AddEditDeleteCardActivity.class);
									card.putExtra("payment", "buyCoupon");
									card.putExtra("payment_for", "coupon");
									card.putExtra("num_coupon", coupon_count);
									card.putExtra("earn_points", earn_points);
									card.putExtra("amount", total_amount.replace("$","").replace(",",""));
									startActivityForResult(card, 1200);
								}else{
									Utils.showAlertDialog(context, String.valueOf(Html.fromHtml(message)));
								}
							}else{
								Utils.showAlertDialog(context, String.valueOf(Html.fromHtml(message)));
							}
						}else{
							Utils.showAlertDialog(context, String.valueOf(Html.fromHtml(message)));
						}
					} else if(status.equalsIgnoreCase("success")){
						// A successful listing replaces all rows and attaches a new adapter rather
						// than notifying the old one.
						if(action.equalsIgnoreCase("coupon_package")){
							JSONArray data = json.getJSONArray("data");
							
							user_data.clear();
							for(int i=0 ; i<data.length(); i++){
								user_data.add(data.getJSONObject(i));
							}
							package_listing.setAdapter(new PackageCouponAdapter(context));
							
							if(json.has("total_coupon")){
								// The server's total_coupon is stored through savebottle_count.
								Utils.savebottle_count(context, json.getString("total_coupon"));
							}
						//Save Membership ID Detail
							if(json.has("membership_id")){
								Utils.saveMembershipID(context, json.getString("membership_id"));
							}

							if(json.has("membership_text") && json.getJSONObject("membership_text").has("membership_title") && json.getJSONObject("membership_text").has("points")){
								Utils.saveLoginMembershipDetail(context, json.getJSONObject("membership_text").getString("membership_title"),
										json.getJSONObject("membership_text").getString("points"));
							}

							// Rebuilt after the membership values are saved, so the header shows
							// the new ones.
							set_header_membership_text();

						}else if(action.equalsIgnoreCase("buyCoupons")){

							if(json.has("total_coupon")){
								Utils.savebottle_count(context, json.getString("total_coupon"));
							}

							//Save Membership ID Detail
							if(json.has("membership_id")){
								Utils.saveMembershipID(context, json.getString("membership_id"));
							}

							// Like the package branch, this one checks has() before reading
							// membership_text, so a missing object does not skip
							// set_header_membership_text or the activity updates that follow.
							if(json.has("membership_text") && json.getJSONObject("membership_text").has("membership_title") && json.getJSONObject("membership_text").has("points")){
								Utils.saveLoginMembershipDetail(context, json.getJSONObject("membership_text").getString("membership_title"),
										json.getJSONObject("membership_text").getString("points"));
							}

							set_header_membership_text();

							// After a purchase the host's counts are refreshed; the back-variant
							// host also returns RESULT_OK and finishes.
							if(mainFragmentAcitivity!=null){
								mainFragmentAcitivity.set_bottle_count();
								mainFragmentAcitivity.set_chat_count();
							}else{
								mainMenuFragmentWithBackAcitivity.set_bottle_count();
								mainMenuFragmentWithBackAcitivity.set_chat_count();
								mainMenuFragmentWithBackAcitivity.setResult(Activity.RESULT_OK);
								mainMenuFragmentWithBackAcitivity.finish();
							}
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
		  	}
		}
	}
	
	
	@Override
	public void onActivityResult(int request_code, int result_code, Intent intent) {
		super.onActivityResult(request_code, result_code, intent);
		// Only an OK result from the card screen (request 1200) finishes the host with RESULT_OK;
		// anything else is ignored.
		if(1200 == request_code){
			if (result_code == context.RESULT_OK) {
				context.setResult(context.RESULT_OK);
				context.finish();
			}
		}
	}

	/**
	 * Builds the purchase question from the stored selection, e.g. coupon_count "3" and
	 * total_amount "15" give "Buy 3 coupons for $15?", and "1" gives "Buy 1 coupon for $15?".
	 */
	void showConfirmationDialogue(){
		// build an alert dialog
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		String sentence = "";
		if(!coupon_count.isEmpty() && Integer.parseInt(coupon_count)>1){
			sentence = " coupons for $";
		} else {
			sentence = " coupon for $";
		}
		String ask = "Buy " + coupon_count + sentence + total_amount + "?";

		alertDialog.setMessage(ask);

		// On API 21 and up "Buy" is the positive button. Below 21 the labels swap slots, so "No"
		// is positive and "Buy" is negative.
		if (Build.VERSION.SDK_INT >= 21) {
			alertDialog.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {
					dialog.cancel();
					buyCoupons();
				}
			});

			alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {
					dialog.cancel();
				}
			});

		} else {
			alertDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {
					dialog.cancel();
				}
			});

			alertDialog.setNegativeButton("Buy", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {
					buyCoupons();
				}
			});
		}

		alertDialog.show();
	}

	/**
	 * Kept apart from mAsyncTask, so onDestroyView does not cancel a purchase in progress.
	 */
	private AsyncTask mAsyncTaskPaymentCoupon;
	/**
	 * Posts the stored selection to the payment endpoint. The user is sent as "id_user", while the
	 * listing sends "user_id".
	 */
	void buyCoupons(){

		Utils.SOP("===isCard"+Utils.isCard(context));
		if(Utils.checkNetworkConnection(context)){
			Bundle bundle = new Bundle();
			bundle.putString("id_user", Utils.getuserid(context));
			bundle.putString("payment_for","coupon");
			bundle.putString("num_coupon", coupon_count);
			bundle.putString("earn_points", earn_points);
			bundle.putString("amount", total_amount.replace("$","").replace(",",""));
			// A purchase that is still running blocks a new one; the extra tap is dropped, not
			// queued.
			if(mAsyncTaskPaymentCoupon==null || mAsyncTaskPaymentCoupon.getStatus() !=  AsyncTask.Status.RUNNING) {
				mAsyncTaskPaymentCoupon = new PurchaseCouponPackageAsyncTask(context, Constants.makeDifferentPayments, "buyCoupons").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
			}
		}else{
			Utils.showAlertDialog(context,Constants.NetworkErrorMessage);
		}
	}


	/**
	 * Builds the header from saved points and membership title in one of three forms. Empty points
	 * give " <title>." in one font for the whole view. Membership id "6" gives "<points> to
	 * maintain <title>.", and any other id gives "<points> to <title>.".
	 */
	public void set_header_membership_text() {
		Utils.SOP("====set_header_membership_textCoupon");
		if (header_text != null) {
			Typeface light = Typeface.createFromAsset(context.getAssets(),
					"fonts/Roboto-Bold.ttf");
			Typeface bold = Typeface.createFromAsset(context.getAssets(),
					"fonts/Roboto-Bold.ttf");

			if (Utils.getpoints(getActivity()).equalsIgnoreCase("")) {

				sourceString = Utils.getpoints(getActivity()) + " " + Utils.getmembership_title(getActivity()) + ".";
				header_text.setCustomFont(context, "Roboto-Bold.ttf");
				header_text.setText(sourceString);

			} else {
				if (Utils.getMembershipID(context).equalsIgnoreCase("6")) {
					sourceString = Utils.getpoints(getActivity()) + " to maintain " + Utils.getmembership_title(getActivity()) + ".";
					SpannableStringBuilder st = new SpannableStringBuilder(sourceString);
					// Spans cover the points and, one character further, the title so the period
					// is included. For "120 to Gold." the points span is 0–3 and the title span is
					// 7–12.
					st.setSpan(new CustomTypefaceSpan("", bold), startPosition(Utils.getpoints(getActivity())),
							endPosition(Utils.getpoints(getActivity())),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					st.setSpan(new CustomTypefaceSpan("", light), startPosition(Utils.getmembership_title(getActivity())),
							endPosition(Utils.getmembership_title(getActivity())) + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					header_text.setText(st);

				} else {
					sourceString = Utils.getpoints(getActivity()) + " to " + Utils.getmembership_title(getActivity()) + ".";
					SpannableStringBuilder st = new SpannableStringBuilder(sourceString);
					st.setSpan(new CustomTypefaceSpan("", bold), startPosition(Utils.getpoints(getActivity())),
							endPosition(Utils.getpoints(getActivity())),
							Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					st.setSpan(new CustomTypefaceSpan("", light), startPosition(Utils.getmembership_title(getActivity())),
							endPosition(Utils.getmembership_title(getActivity())) + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					header_text.setText(st);
				}
			}

		}

	}

	/**
	 * Index of the first match in sourceString, or -1 when the word is absent.
	 */
	public int startPosition(String wordToSpan) {

		return sourceString.indexOf(wordToSpan);

	}

	/**
	 * First-match index plus the word's length; for "Gold" in "120 to Gold." that is 7+4=11.
	 */
	public int endPosition(String wordToSpan) {

		int endPosition = sourceString.indexOf(wordToSpan)
				+ wordToSpan.length();
		return endPosition;

	}

}
