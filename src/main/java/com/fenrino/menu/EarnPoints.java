/*
 * Shows the ways a user can earn points: a header with points and membership title, a tier icon on
 * each row, and six tappable rows. On each resume, refreshData posts a details request. The
 * response stores the bottle count and membership data, redraws the header, and uses the likedata
 * object to decide which rows get a visible overlay and which stay clickable. Each tappable row
 * clears its own boolean before acting, so repeat taps are ignored until the next details response
 * resets the flags. All requests run through the inner AsyncTask, which drives the progress bar on
 * whichever host activity the fragment attached to.
 */
package com.fenrino.menu;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.BaseFragment;
import com.fenrino.constant.Constants;
import com.desmond.squarecamera.CustomTextView;
import com.fenrino.constant.CustomTypefaceSpan;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EarnPoints extends BaseFragment implements OnClickListener {

	CustomTextView header_text;
	LinearLayout rate_us_layout,send_a_drink_layout,facebook_layout,twitter_layout,instagram_layout,subscribe_layout;
	Context context;
	View view;
	ImageView membership_crown_rate,membership_crown_send,membership_crown_fb,membership_crown_tw,membership_crown_insta,gitr_img;
	/**
	 * Only one of these two host references is set by onCreateView's casts. The task code picks
	 * the host by testing whether mainMenuFragmentAcitivity is null.
	 */
	MainMenuFragmentAcitivity mainMenuFragmentAcitivity;
	MainMenuFragmentWithBackAcitivity mainMenuFragmentWithBackAcitivity;
	/**
	 * Holds only the task started by refreshData. Save requests started from onClick are not kept
	 * here, so the cancel checks below never reach them.
	 */
	private AsyncTask mAsyncTask;
	/**
	 * The kind of the last request started. Each task gets its own copy through its constructor,
	 * so changing this field later does not change how an in-flight task handles its response.
	 */
	String action;
	/**
	 * Header text built by set_header_membership_text. startPosition and endPosition search in it.
	 */
	String sourceString;
	/**
	 * Each flag gates one row in onClick. All start false, so no row reacts to taps until a
	 * successful details response sets them from likedata.
	 */
	boolean rate_us_clickable = false;
	boolean drink_clickable = false;
	boolean facebook_clickable = false;
	boolean twitter_clickable = false;
	boolean instagram_clickable = false;
	boolean gitr_clickable = false;
	/**
	 * Grey overlays, one per row. A visible overlay marks a row the server reports as already
	 * done. They are toggled together with the matching flag in onPostExecute.
	 */
	FrameLayout alpha_rate,alpha_rate_drink,alpha_rate_subscribe,alpha_rate_instagram,alpha_rate_twitter,alpha_rate_fb;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_earn_point, container, false);
		context = getActivity();
		
		// An empty saved current-activity value means the main menu host is tried first, otherwise
		// the host with a back button. If the first cast throws ClassCastException, the other type
		// is cast instead, so the fallback is the one that succeeds.
		if(Utils.getsaveActivityCurrentActivity(context).isEmpty()){
			try{
				mainMenuFragmentAcitivity = (MainMenuFragmentAcitivity)context;	
			}catch (ClassCastException e) {
				e.printStackTrace();
				mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity)context;
			}
		}else{
			try{
				mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity)context;
			}catch (ClassCastException e) {
				e.printStackTrace();
				mainMenuFragmentAcitivity = (MainMenuFragmentAcitivity)context;
			}
		}
		
		header_text = (CustomTextView)view.findViewById(R.id.header_text);
		membership_crown_rate = (ImageView)view.findViewById(R.id.membership_crown_rate);
		membership_crown_send = (ImageView)view.findViewById(R.id.membership_crown_send);
		membership_crown_fb = (ImageView)view.findViewById(R.id.membership_crown_fb);
		membership_crown_tw = (ImageView)view.findViewById(R.id.membership_crown_tw);
		membership_crown_insta = (ImageView)view.findViewById(R.id.membership_crown_insta);
		
		
		
		facebook_layout = (LinearLayout)view.findViewById(R.id.facebook_layout);
		instagram_layout = (LinearLayout)view.findViewById(R.id.instagram_layout);
		rate_us_layout = (LinearLayout)view.findViewById(R.id.rate_us_layout);
		twitter_layout = (LinearLayout)view.findViewById(R.id.twitter_layout);
		send_a_drink_layout = (LinearLayout)view.findViewById(R.id.send_a_drink_layout);
		twitter_layout = (LinearLayout)view.findViewById(R.id.twitter_layout);
		subscribe_layout = (LinearLayout)view.findViewById(R.id.subscribe_layout);
		
		facebook_layout.setOnClickListener(this);
		instagram_layout.setOnClickListener(this);
		rate_us_layout.setOnClickListener(this);
		twitter_layout.setOnClickListener(this);
		send_a_drink_layout.setOnClickListener(this);
		subscribe_layout.setOnClickListener(this);
		
		gitr_img = (ImageView)view.findViewById(R.id.gitr_img);
		
		alpha_rate = (FrameLayout)view.findViewById(R.id.alpha_rate);
		alpha_rate_drink = (FrameLayout)view.findViewById(R.id.alpha_rate_drink);
		alpha_rate_subscribe = (FrameLayout)view.findViewById(R.id.alpha_rate_subscribe);
		alpha_rate_instagram = (FrameLayout)view.findViewById(R.id.alpha_rate_instagram);
		alpha_rate_twitter = (FrameLayout)view.findViewById(R.id.alpha_rate_twitter);
		alpha_rate_fb = (FrameLayout)view.findViewById(R.id.alpha_rate_fb);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// context is read again here because the header and crown code below use it to load fonts
		// and preferences.
		context = getActivity();
		// The crown icons are drawn first, since calling the header method with an empty status
		// does not redraw them.
		set_crown_membership();
		set_header_membership_text("");
	}
	
	/**
	 * The status "reciver" (matched case-insensitively) also refreshes the crown icons. The null
	 * check on header_text skips all work when the view has not been inflated.
	 */
	public void set_header_membership_text(String status){
		Utils.SOP("====set_header_membership_textEarn");
		if(header_text!=null){
			if(status.equalsIgnoreCase("reciver")){
				set_crown_membership();
			}
			
			Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
			Typeface fontBold = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
			
			// When the stored points are empty, the text becomes a space, the title and a period.
			// It is shown in the bold custom font as plain text, with no spans.
			if(Utils.getpoints(getActivity()).equalsIgnoreCase("")){
				sourceString = Utils.getpoints(getActivity()) + " "+ Utils.getmembership_title(getActivity())+"."; 
				header_text.setCustomFont(context, getResources().getString(R.string.fontBold));
				header_text.setText(sourceString);
			}else{
				// Membership id "6" uses the wording "to maintain". Every other id uses "to". Both
				// branches then apply a typeface span over the points and a second one over the
				// title.
				if(Utils.getMembershipID(context).equalsIgnoreCase("6")){
					
					sourceString = Utils.getpoints(getActivity())+" to maintain "+ Utils.getmembership_title(getActivity())+".";
					SpannableStringBuilder s = new SpannableStringBuilder(sourceString);
					s.setSpan(new CustomTypefaceSpan("", fontBold),startPosition(Utils.getpoints(getActivity())),endPosition(Utils.getpoints(getActivity())), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					// The +1 extends the title span over the trailing period. For example, in "120
					// to Gold." the title starts at 7 and ends at 11, so the span runs 7 to 12,
					// the full length of the text.
					s.setSpan(new CustomTypefaceSpan("", font),startPosition(Utils.getmembership_title(getActivity())),endPosition(Utils.getmembership_title(getActivity()))+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					header_text.setText(s);
				}else{
					sourceString = Utils.getpoints(getActivity())+" to "+ Utils.getmembership_title(getActivity())+".";
					SpannableStringBuilder s = new SpannableStringBuilder(sourceString);
					s.setSpan(new CustomTypefaceSpan("", fontBold),startPosition(Utils.getpoints(getActivity())),endPosition(Utils.getpoints(getActivity())), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					s.setSpan(new CustomTypefaceSpan("", font),startPosition(Utils.getmembership_title(getActivity())),endPosition(Utils.getmembership_title(getActivity()))+1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
					header_text.setText(s);
				}
			}
			
		
		}
	}
	/**
	 * Returns the index of the first occurrence of name in sourceString. The name must appear in
	 * the text, which the callers ensure by passing the same values they just joined into it.
	 */
	public int startPosition(String name)
	{
		return sourceString.indexOf(name);
	}
	/**
	 * The end index is exclusive. For the points "120" at the start of the text it is 0 + 3 = 3.
	 */
	public int endPosition(String name)
	{
		return sourceString.indexOf(name)+name.length();
	}
	/**
	 * Reads membership_id from the login_pref preferences. Ids "2" to "6" each pick one icon
	 * drawable for all six image views. Any other value, including a missing key (the default is
	 * an empty string), falls back to crown_menu.
	 */
	private void set_crown_membership() {
		SharedPreferences prefs = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
		if(prefs.getString("membership_id", "").equalsIgnoreCase("2")){
			membership_crown_rate.setImageResource(R.drawable.bronze_icon);
			membership_crown_send.setImageResource(R.drawable.bronze_icon);
			membership_crown_fb.setImageResource(R.drawable.bronze_icon);
			membership_crown_tw.setImageResource(R.drawable.bronze_icon);
			membership_crown_insta.setImageResource(R.drawable.bronze_icon);
			gitr_img.setImageResource(R.drawable.bronze_icon);
		}else if(prefs.getString("membership_id", "").equalsIgnoreCase("3")){
			membership_crown_rate.setImageResource(R.drawable.silver_icon);
			membership_crown_send.setImageResource(R.drawable.silver_icon);
			membership_crown_fb.setImageResource(R.drawable.silver_icon);
			membership_crown_tw.setImageResource(R.drawable.silver_icon);
			membership_crown_insta.setImageResource(R.drawable.silver_icon);
			gitr_img.setImageResource(R.drawable.silver_icon);
		}else if(prefs.getString("membership_id", "").equalsIgnoreCase("4")){
			membership_crown_rate.setImageResource(R.drawable.gold_icon);
			membership_crown_send.setImageResource(R.drawable.gold_icon);
			membership_crown_fb.setImageResource(R.drawable.gold_icon);
			membership_crown_tw.setImageResource(R.drawable.gold_icon);
			membership_crown_insta.setImageResource(R.drawable.gold_icon);
			gitr_img.setImageResource(R.drawable.gold_icon);
		}else if(prefs.getString("membership_id", "").equalsIgnoreCase("5")){
			membership_crown_rate.setImageResource(R.drawable.ruby_icon);
			membership_crown_send.setImageResource(R.drawable.ruby_icon);
			membership_crown_fb.setImageResource(R.drawable.ruby_icon);
			membership_crown_tw.setImageResource(R.drawable.ruby_icon);
			membership_crown_insta.setImageResource(R.drawable.ruby_icon);
			gitr_img.setImageResource(R.drawable.ruby_icon);
		}else if(prefs.getString("membership_id", "").equalsIgnoreCase("6")){
			membership_crown_rate.setImageResource(R.drawable.diamond_icon);
			membership_crown_send.setImageResource(R.drawable.diamond_icon);
			membership_crown_fb.setImageResource(R.drawable.diamond_icon);
			membership_crown_tw.setImageResource(R.drawable.diamond_icon);
			membership_crown_insta.setImageResource(R.drawable.diamond_icon);
			gitr_img.setImageResource(R.drawable.diamond_icon);
		}else{
			membership_crown_rate.setImageResource(R.drawable.crown_menu);
			membership_crown_send.setImageResource(R.drawable.crown_menu);
			membership_crown_fb.setImageResource(R.drawable.crown_menu);
			membership_crown_tw.setImageResource(R.drawable.crown_menu);
			membership_crown_insta.setImageResource(R.drawable.crown_menu);
			gitr_img.setImageResource(R.drawable.crown_menu);
		}
	}

	@Override
	public void onClick(View v) {
		
		
		switch (v.getId()) {
		case R.id.facebook_layout:

			// The flag is cleared before any work, so a second tap while the save is in flight
			// does nothing. It is set again only when there is no network, or when a later details
			// response reports the row as not done.
			if(facebook_clickable){
				facebook_clickable = false;
				Bundle bundle = new Bundle();
				bundle.putString("showHtml", "no");
				bundle.putString("u_id", Utils.getuserid(context));
				bundle.putString("like_type", "facebook");
				bundle.putString("like_value", "yes");
				action = "earn_points_save";
				if(Utils.checkNetworkConnection(context)){
					// The save response is handled with action "earn_points_save", which
					// onPostExecute acts on only for a "failed" status. Returning from the opened
					// page triggers onResume, whose details refresh decides whether this row is
					// now greyed.
					new EarnPointsAsyncTask(context,Constants.SAVEEARNPOINTS,action).execute(bundle);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://www.facebook.com/sample.venue?_rdr=p"));
					startActivity(i);
				}else{
					facebook_clickable = true;
					Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
				}	
			}
				
			
			break;
		case R.id.instagram_layout:
			
			if(instagram_clickable){
				instagram_clickable = false;
				Bundle bundle = new Bundle();
				bundle.putString("showHtml", "no");
				bundle.putString("u_id", Utils.getuserid(context));
				bundle.putString("like_type", "instagram");
				bundle.putString("like_value", "yes");
				action = "earn_points_save";
				if(Utils.checkNetworkConnection(context)){
					new EarnPointsAsyncTask(context,Constants.SAVEEARNPOINTS,action).execute(bundle);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://instagram.com/sample.venue/"));
					startActivity(i);
				}else{
					instagram_clickable = true;
					Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
				}
					
			}
			break;
		case R.id.rate_us_layout:
			
			 if(rate_us_clickable){
				 rate_us_clickable = false;
				 Bundle bundle = new Bundle();
				 bundle.putString("showHtml", "no");
				 bundle.putString("u_id", Utils.getuserid(context));
				 bundle.putString("like_type", "rate_us");
				 bundle.putString("like_value", "yes");
				 action = "earn_points_save";
				 if(Utils.checkNetworkConnection(context)){
					 new EarnPointsAsyncTask(context,Constants.SAVEEARNPOINTS,action).execute(bundle);
					 Intent i = new Intent(Intent.ACTION_VIEW);
					 i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.fenrino"));
					 startActivity(i);
				 }else{
					 rate_us_clickable = true;
					 Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
				 }
			 }
			 
			break;
		case R.id.subscribe_layout:
			// Unlike the other rows, this one opens no external page. Its action
			// "earn_points_save_gitr" makes onPostExecute show a thank-you dialog and refresh the
			// details on success.
			if(gitr_clickable){
				gitr_clickable = false;
				Bundle bundle = new Bundle();
				bundle.putString("showHtml", "no");
				bundle.putString("u_id", Utils.getuserid(context));
				bundle.putString("like_type", "subscribe");
				bundle.putString("like_value", "yes");
				action = "earn_points_save_gitr";
				if(Utils.checkNetworkConnection(context)){
					new EarnPointsAsyncTask(context,Constants.SAVEEARNPOINTS,action).execute(bundle);
				}else{
					gitr_clickable = true;
					Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
				}
			}
			break;
		case R.id.twitter_layout:
			
			if(twitter_clickable){
				twitter_clickable = false;
				Bundle bundle = new Bundle();
				bundle.putString("showHtml", "no");
				bundle.putString("u_id", Utils.getuserid(context));
				bundle.putString("like_type", "tweeter");
				bundle.putString("like_value", "yes");
				action = "earn_points_save";
				if(Utils.checkNetworkConnection(context)){
					new EarnPointsAsyncTask(context,Constants.SAVEEARNPOINTS,action).execute(bundle);
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://twitter.com/samplevenue"));
					startActivity(i);
				}else{
					twitter_clickable = true;
					Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
				}
			}
			break;
		case R.id.send_a_drink_layout:
			// No request is posted from this row. When a network connection is present, it only
			// opens Recommended_Activity with the fromEarnPoints extra. Without a connection, the
			// flag is restored and an alert is shown.
			if(drink_clickable){
				drink_clickable = false;
				Bundle bundle = new Bundle();
				bundle.putString("showHtml", "no");
				bundle.putString("u_id", Utils.getuserid(context));
				bundle.putString("like_type", "subscribe");
				bundle.putString("like_value", "yes");
				action = "earn_points_save";
				if(Utils.checkNetworkConnection(context)){
					Intent in = new Intent(getActivity(), Recommended_Activity.class);
					in.putExtra("fromEarnPoints", "fromEarnPoints");
					startActivity(in);
				}else{
					drink_clickable = true;
					Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
				}
			}
			
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on every resume re-reads likedata after the user returns from an external
		// page, so the row flags and overlays match the server.
		refreshData();
		}
	
	void refreshData(){
		Bundle bundle = new Bundle();
		bundle.putString("showHtml", "no");
		bundle.putString("u_id", Utils.getuserid(context));
		action = "earn_points_details";
		// A running details task is cancelled before a new one starts, so cancelled AsyncTask
		// instances skip onPostExecute and only the newest response updates the views.
		if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncTask.cancel(true);
		}
		// Without a connection, no task starts and the flags keep their last values. Before any
		// response, that means all rows stay disabled.
		if(Utils.checkNetworkConnection(context)){
			mAsyncTask = new EarnPointsAsyncTask(context,Constants.GETUSERDETAILS,action).execute(bundle);
		}else{
			Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cancelling here stops the details task from delivering onPostExecute into views that are
		// being torn down.
		if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncTask.cancel(true);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncTask.cancel(true);
		}
	}
	
	/**
	 * An inner class, so it reads the fragment's context, views, flags and host references
	 * directly. Responses are handled on the UI thread in onPostExecute.
	 */
	private class EarnPointsAsyncTask extends AsyncTask<Bundle, Integer, String> {
		String URL;
		String action;

		/**
		 * The context argument is not stored; the task uses the fragment's context field instead.
		 */
		public EarnPointsAsyncTask(Context context, String URL,String action) {
			this.URL = URL;
			this.action = action;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// The bar shown here is hidden again at the end of onPostExecute on every path,
			// including error results.
			if(mainMenuFragmentAcitivity!=null){
				mainMenuFragmentAcitivity.progress_bar_horiz.setVisibility(View.VISIBLE);
			}else{
				mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setVisibility(View.VISIBLE);
			}
			
		}
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Change progress bar
			if(mainMenuFragmentAcitivity!=null){
				// progress[0] is the loop counter published from doInBackground, counting from 0
				// to CommonUtilities.SETMAX.
				mainMenuFragmentAcitivity.progress_bar_horiz.setProgress(progress[0]);
			}else{
				mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setProgress(progress[0]);
			}
		}
		@Override
		protected String doInBackground(Bundle... bundles) {
			try {
				// Spaces in the endpoint are encoded as %20 before posting.
				URL = URL.replace(" ", "%20");
				ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				Bundle requestParams = bundles[0];
				// Only Integer, Long and String bundle values become form fields. Values of any
				// other type are left out of the request.
				for (String s : requestParams.keySet()) {
					Object obj = requestParams.get(s);
					if (obj instanceof Integer) {
						nameValuePair.add(new BasicNameValuePair(s, String.valueOf((Integer) obj)));
					} else if (obj instanceof Long) {
						nameValuePair.add(new BasicNameValuePair(s, String.valueOf((Long) obj)));
					} else if (obj instanceof String) {
						nameValuePair.add(new BasicNameValuePair(s, (String) obj));
					}
				}
				Utils.SOP("nameValuePair" + nameValuePair);
				Utils.SOP("+ URL"+URL);
				String result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
				// Step the progress bar through after the request returns
				int count;
				// The loop runs SETMAX + 1 times, sleeping DELAY_MS each time, so the result is
				// delivered about (SETMAX + 1) × DELAY_MS later. For example, a SETMAX of 10 and a
				// DELAY_MS of 50 add about 550 ms.
				for (count = 0; count <= CommonUtilities.SETMAX; count++) {
					try {
						Thread.sleep(CommonUtilities.DELAY_MS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					publishProgress(count);
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.SOP("result >>>>"+result);
			// On a missing, SMTP error or timeout result, parsing is skipped, but the progress bar
			// is still hidden below.
			if (result == null || result.equals(Constants.Error_SMTP)||result.equals(Constants.ConnectionTimeOut)) {
				
			} else {
				try {
					JSONObject resultObject = new JSONObject(result);
					
					String status = resultObject.getString("status");
					String message = resultObject.getString("message");
					
					// A "failed" status shows the server's message. Any status other than "failed"
					// or "success" does nothing beyond hiding the bar.
					if(status.equalsIgnoreCase("failed")){
						Utils.showAlertDialog(context, message);
					}else if(status.equalsIgnoreCase("success")){
						if(action.equalsIgnoreCase("earn_points_details")){
							// The count is read from the first element of the data array. An empty
							// value is saved as "0", so the stored count is always a value the
							// host can show.
							String count = resultObject.getJSONArray("data").getJSONObject(0).get("totalcoupons").toString();
							if(!count.equalsIgnoreCase("")){
								Utils.savebottle_count(context, count);
							}else{
								Utils.savebottle_count(context, "0");
							}
							
							
							// The title and points are saved before the header is redrawn below,
							// because set_header_membership_text reads them back from storage.
							Utils.saveLoginMembershipDetail(context, String.valueOf(resultObject.getJSONObject("membership_text").get("membership_title")),
									String.valueOf(resultObject.getJSONObject("membership_text").get("points")));
							
							// An empty membership_id in the response leaves the previously saved
							// id in place.
							if(!resultObject.getJSONArray("data").getJSONObject(0).get("membership_id").toString().equalsIgnoreCase("")){
								Utils.saveMembershipID(context,String.valueOf(resultObject.getJSONArray("data").getJSONObject(0).get("membership_id")));
							}
							Utils.SOP("member_id"+Utils.getMembershipID(context));
							
							
							
							set_header_membership_text("");
							
							// Any likedata value other than "no" (case-insensitive) means the
							// action is already done: the overlay is shown and the row is
							// disabled. "no" hides the overlay and enables the row. A missing key
							// throws, which skips the remaining rows and the count update, but the
							// bar is still hidden.
							if(!resultObject.getJSONObject("likedata").getString("send_drink").equalsIgnoreCase("no")){
								drink_clickable = false;	
								alpha_rate_drink.setVisibility(View.VISIBLE);
							}else{
								drink_clickable = true;	
								alpha_rate_drink.setVisibility(View.GONE);
							}
							
							if(!resultObject.getJSONObject("likedata").getString("rate_us").equalsIgnoreCase("no")){
								rate_us_clickable = false;
								alpha_rate.setVisibility(View.VISIBLE);
							}else{
								alpha_rate.setVisibility(View.GONE);
								rate_us_clickable = true;
							}
							
							if(!resultObject.getJSONObject("likedata").getString("facebook").equalsIgnoreCase("no")){
								alpha_rate_fb.setVisibility(View.VISIBLE);
								facebook_clickable = false;	
							}else{
								alpha_rate_fb.setVisibility(View.GONE);
								facebook_clickable = true;	
							}
							
							if(!resultObject.getJSONObject("likedata").getString("tweeter").equalsIgnoreCase("no")){
								alpha_rate_twitter.setVisibility(View.VISIBLE);
								twitter_clickable = false;
							}else{
								alpha_rate_twitter.setVisibility(View.GONE);
								twitter_clickable = true;
							}
							
							if(!resultObject.getJSONObject("likedata").getString("instagram").equalsIgnoreCase("no")){
								alpha_rate_instagram.setVisibility(View.VISIBLE);
								instagram_clickable = false;	
							}else{
								alpha_rate_instagram.setVisibility(View.GONE);
								instagram_clickable = true;	
							}
							
							if(!resultObject.getJSONObject("likedata").getString("subscribe").equalsIgnoreCase("no")){
								alpha_rate_subscribe.setVisibility(View.VISIBLE);
								gitr_clickable = false;	
							}else{
								alpha_rate_subscribe.setVisibility(View.GONE);
								gitr_clickable = true;	
							}
							
							// Asks the host activity to update its bottle count, after the new
							// count was saved above.
							if(mainMenuFragmentAcitivity!=null){
								mainMenuFragmentAcitivity.set_bottle_count();
							}else{
								mainMenuFragmentWithBackAcitivity.set_bottle_count();
							}
						}else if(action.equalsIgnoreCase("earn_points_save_gitr")){
							 Utils.showAlertDialog(context, "Thank you for subscribing.");
							// A new details request picks up the updated subscribe entry in
							// likedata, which greys out the subscribe row.
							refreshData();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Resetting progress to 0 makes the next request start from an empty bar.
			if(mainMenuFragmentAcitivity!=null){
				mainMenuFragmentAcitivity.progress_bar_horiz.setVisibility(View.GONE);
				mainMenuFragmentAcitivity.progress_bar_horiz.setProgress(0);
			}else{
				mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setVisibility(View.GONE);
				mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setProgress(0);
			}
		}
	}
	

}
