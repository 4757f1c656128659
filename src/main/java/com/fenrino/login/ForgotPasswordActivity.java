/*
 * Lets a user ask for a password-reset code by entering either a phone number or an email, and
 * fetches a country list for the phone prefix. Taps on the plus label and the footer build a
 * Bundle of form fields and start ForgotPasswordAsyncTask. The task posts the fields as name-value
 * pairs, animates the horizontal progress bar, then branches in onPostExecute on the action it was
 * built with. A country list opens a picker whose result, through onActivityResult, replaces the
 * prefix text. A successful reset request opens ResetPasswordNew with the returned user id and
 * verification code, and the shared mAsyncTask field keeps one request running at a time.
 */
package com.fenrino.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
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
import com.fenrino.constant.ListingActivityJsonObjectWeb;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener{

	Context context;
	TextView plus;
	EditText phone_number,email;
	public AlertDialog myAlertDialog;

	TextView footer_text;
	/**
	 * message holds the text from the last validate call and is shown by onClick when validation
	 * fails. The other three strings are captured on submit and read again in onPostExecute to
	 * build the extras for the next screen.
	 */
	String message = "",phone_number_text,country_code,email_text;

	ProgressBar progress_bar_horiz;

	String action;
	/**
	 * Holds the single in-flight request: taps are ignored while it is RUNNING, and back press or
	 * destroy cancel it.
	 */
	AsyncTask mAsyncTask;

	TextView forgot_text;
	/**
	 * Request code passed to startActivityForResult for the country picker and matched again in
	 * onActivityResult.
	 */
	int countryRequestCode=0;
	/**
	 * Reused across country-list replies: it is cleared, filled with one map per country holding
	 * only the phone_country_code and name keys, then handed to the picker.
	 */
	ArrayList<HashMap<String, String>> mapArr = new ArrayList<HashMap<String,String>>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_forgot_password);

		context = this;

		// The progress bar id comes from the com.desmond.squarecamera R class rather than this
		// app's R.
		progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
		CommonUtilities.setProgressDialog(progress_bar_horiz, context, true);

		setFooterHeading(getString(R.string.footer_forgot_password));
		backclick("");
		setHeading(getString(R.string.forgot_heading));


		phone_number = (EditText) findViewById(R.id.phone_number);
		email = (EditText) findViewById(R.id.email);
		
		plus = (TextView) findViewById(R.id.plus);

		footer_text = (TextView) findViewById(R.id.footer_text);
		forgot_text=(TextView) findViewById(R.id.forgot_text);

		plus.setOnClickListener(this);
		footer_text.setOnClickListener(this);

		// Builds the mask "(555) 123-4567" as digits are typed. len records the length before each
		// edit, so formatting runs only when the text grew and not on deletion.
		phone_number.addTextChangedListener( new PhoneNumberFormattingTextWatcher() {			
			int len;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Adds the opening parenthesis on the first character, and the closing one plus a
				// space once three digits follow it, so "(555" becomes "(555) ".
				if(s.length() > (len)){
					if(s.length() == 1){
						s = "("+s ;
						phone_number.setText(s);
					}if(s.length()==4){
						s = s+")"+" " ;
						phone_number.setText(s);
					}else if(s.length()==9){
						s = s+"-" ;
						phone_number.setText(s);
					}
				}					
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				len=s.length();
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Repairs the mask when a character landed where a separator belongs, caps the
				// text at 14 characters (the length of "(555) 123-4567"), and otherwise moves the
				// cursor to the end.
				if(s.length()>(len)){
					if(s.length() == 1){
						phone_number.setSelection(2);
					}else if(s.length() > 14){
						phone_number.setText(phone_number.getText().subSequence(0, 14));
						phone_number.setSelection(14);
					}else if(s.length() == 5 && !(phone_number.getText().toString().contains(")"))){
						phone_number.setText(phone_number.getText().subSequence(0, 4)+") "+phone_number.getText().subSequence(4, s.length()));
						phone_number.setSelection(6);
					}else if(s.length() == 6 && !(phone_number.getText().toString().contains(" "))){
						phone_number.setText(phone_number.getText().subSequence(0, 5)+" "+phone_number.getText().subSequence(5, s.length()));
						phone_number.setSelection(7);
					}else if(s.length() == 10 && !(phone_number.getText().toString().contains("-"))){
						phone_number.setText(phone_number.getText().subSequence(0, 9)+"-"+phone_number.getText().subSequence(9, s.length()));
						phone_number.setSelection(11);
					}else{
						phone_number.setSelection(s.length());
					}
				}
			}
		});
		
		// Pressing Done, or an unspecified IME action, in either field submits the form by
		// simulating a footer tap.
		phone_number.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
	                footer_text.performClick();
	                return true;
	            }
	            return false;
	        }
	    });
		
		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {        
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if ((actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
	                footer_text.performClick();
	                return true;
	            }
	            return false;
	        }
	    });
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Because AsyncTask.cancel is used, a cancelled task goes to onCancelled instead of
		// onPostExecute, so no reply is handled after the screen is left.
		if(mAsyncTask!=null && mAsyncTask.getStatus()==Status.RUNNING){
			mAsyncTask.cancel(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mAsyncTask!=null && mAsyncTask.getStatus()==Status.RUNNING){
			mAsyncTask.cancel(true);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.plus:
			// The country list request sends only the showHtml flag.
			Bundle bundleUser1 = new Bundle();
			bundleUser1.putString("showHtml", "no");
			action="country_code";
			if(Utils.checkNetworkConnection(context)){
				// A second tap while a request is running is dropped, not queued.
				if(!(mAsyncTask==null) && mAsyncTask.getStatus()==Status.RUNNING)
				{
					return;
				}
				mAsyncTask =new ForgotPasswordAsyncTask(context,Constants.COUNTRYCODE,action).execute(bundleUser1);
			}else{
				Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
			}

			break;
		case R.id.footer_text:

			phone_number_text = String.valueOf(phone_number.getText().toString().trim());
			email_text =  String.valueOf(email.getText().toString().trim());
			country_code = plus.getText().toString().trim();
			Utils.hideSoftKeyboard(ForgotPasswordActivity.this);
			Utils.SOP("phone_number_text" + phone_number_text + "==email_text"+ email_text);
			// On failure validate fills message, which is shown in the alert below.
			if( validate(phone_number_text,email_text)){

				Bundle bundleForgotPassword = new Bundle();
				// Here exactly one of the two fields is filled. For a phone, the mask characters
				// are stripped and the prefix is put in front, e.g. "+1" and "(555) 123-4567" give
				// "+15551234567".
				if(email_text.equalsIgnoreCase("")){
					bundleForgotPassword.putString("mobile_num", (country_code+(phone_number_text.replace("(", "").replace(")", "").replace("-", "").replace(" ", ""))));
				}else{
					bundleForgotPassword.putString("user_email", email_text);
				}
				bundleForgotPassword.putString("section", "otp");
				bundleForgotPassword.putString("showHtml", "no");

				action="forgot_password";
				if(Utils.checkNetworkConnection(context)){
					if(!(mAsyncTask==null) && mAsyncTask.getStatus()==Status.RUNNING)
					{
						return;
					}
					mAsyncTask =new ForgotPasswordAsyncTask(context,Constants.FORGOTPASSWORD,action).execute(bundleForgotPassword);
				}else{
					Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
				}

			}else{

				Utils.showAlertDialog(this, message);
			}

			break;


		}
	}


	/**
	 * Accepts exactly one contact method: both fields empty or both filled fail, and an email must
	 * pass Utils.isEmailValid. The phone value gets no further check here. message is reset first,
	 * and each false return sets it, so a stale error is not shown.
	 */
	private boolean validate(String phone_val,String email_val) {

		Utils.SOP("phone_val" + phone_val + "==email_val" + email_val);
		message = "";

		if (TextUtils.isEmpty(phone_val) && TextUtils.isEmpty(email_val)) {				

			message = getString(R.string.forgot_password_validation);				
			return false;				
		}		

		if (!TextUtils.isEmpty(phone_val) && !TextUtils.isEmpty(email_val)) {				

			message = getString(R.string.enteronlyone);				
			return false;				
		}

		if (!TextUtils.isEmpty(email_val)) {				
			if (!Utils.isEmailValid(email_val)) {					
				message = getString(R.string.entervalidemail);
				email.requestFocus();				
				return false;					
			}				
		}
		return true;
	}


	/**
	 * Posts a Bundle's String, Integer and Long values to URL and skips values of any other type.
	 * action picks how onPostExecute reads the JSON reply; the Context argument is not kept.
	 */
	private class ForgotPasswordAsyncTask extends AsyncTask<Bundle, Integer, String>{
		String URL;
		String action;
		public ForgotPasswordAsyncTask(Context context,String url,String action){
			this.URL=url;
			this.action = action;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_bar_horiz.setVisibility(View.VISIBLE);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progress_bar_horiz.setProgress(values[0]);
		}

		protected String doInBackground(Bundle... params) {

			try{
				// Only spaces in the URL are percent-encoded.
				URL = URL.replace(" ", "%20");
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				Bundle bundleToSend = params[0];
				Set<String> set= bundleToSend.keySet();
				Iterator<String> itr= set.iterator();
				while(itr.hasNext()){
					String key=itr.next();
					Object ob= bundleToSend.get(key);		        
					if(ob instanceof  Integer){
						nameValuePair.add(new BasicNameValuePair(key,String.valueOf(ob)));
					}else if( ob instanceof Long){
						nameValuePair.add(new BasicNameValuePair(key,String.valueOf(ob)));
					}else if(ob instanceof String){
						nameValuePair.add(new BasicNameValuePair(key,(String)ob));
					}
				}

				Utils.SOP("nameValuePair" + nameValuePair );
				Utils.SOP("+ URL" +  URL);
				String result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
				// After the reply arrives, the bar steps from 0 to SETMAX inclusive with a
				// DELAY_MS sleep before each step. Each request therefore takes at least (SETMAX +
				// 1) × DELAY_MS beyond the network time.
				for(int i = 0 ; i<=CommonUtilities.SETMAX ; i++){
					try {
						Thread.sleep(CommonUtilities.DELAY_MS);} catch (InterruptedException e) {e.printStackTrace();}
					publishProgress(i);
				}
				return result;
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
		}

		@SuppressLint("NewApi")
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.SOP("result >>>>" + result );
			// A null reply, the SMTP error marker and the timeout marker all show the same generic
			// network message.
			if(result == null || result.equals(Constants.Error_SMTP) || result.equals(Constants.ConnectionTimeOut)){
				Utils.showAlertDialog(context, Constants.NetworkErrorMessage);

			}else{
				try{
					JSONObject response = new JSONObject(result);
					// getString throws if status or message is missing. The catch below only
					// prints the exception, so no dialog appears in that case.
					String status =  response.getString("status");
					String msg =  response.getString("message");
					if (status.equalsIgnoreCase("failed")) {
						Utils.hideSoftKeyboard(ForgotPasswordActivity.this);

						// This exact text (matched case-insensitively) uses the activity's own
						// dialog, which closes the screen when dismissed. Other failures use the
						// Utils dialog.
						if("Log in with Facebook.".equalsIgnoreCase(msg)){
							showAlertDialog(context, msg);
						}else{
							Utils.showAlertDialog(context, msg);
						}

					}else if(status.equalsIgnoreCase("success")) {

						if(action.equalsIgnoreCase("forgot_text")){

							String str=response.getJSONObject("data").getString("forgot_text");
							Utils.SOP("yy"+str);

							forgot_text.setText(String.valueOf(str));

						}else if(action.equalsIgnoreCase("country_code")){
							// The list is rebuilt on each reply, so repeated taps do not duplicate
							// countries.
							mapArr.clear();
							JSONArray countryList = response.getJSONArray("data");

							for (int i = 0; i < countryList.length(); i++) {
								HashMap<String, String> mapObj = new HashMap<String, String>();
								Iterator keys = countryList.getJSONObject(i).keys();
								while (keys.hasNext()) {
									String key = (String) keys.next();
									if (key.equalsIgnoreCase("phone_country_code") || key.equalsIgnoreCase("name")) {
										String valueObject = countryList.getJSONObject(i).getString(key);
										mapObj.put(key, valueObject);
									}
								}
								mapArr.add(mapObj);
							}
							Intent intent = new Intent(context,ListingActivityJsonObjectWeb.class);
							intent.putExtra("array", mapArr);
							intent.putExtra("length", mapArr.size());
							intent.putExtra("header",getString(R.string.select_country));
							startActivityForResult(intent, countryRequestCode);

						}else if(action.equalsIgnoreCase("forgot_password")){

							// data must carry id and verification_code. The phone field is cleared
							// and the prefix reset to "+1", and the identifier passed on is
							// rebuilt from the values captured at submit time, the same way as in
							// onClick.
							JSONObject data = response.getJSONObject("data");
							phone_number.setText("");
							plus.setText("+1");
							Intent i=new Intent(ForgotPasswordActivity.this, ResetPasswordNew.class);
							if(email_text.equalsIgnoreCase("")){
								i.putExtra("mobile_num", (country_code+phone_number_text.replace("(", "").replace(")", "").replace("-", "").replace(" ", "")) );
							}else{
								i.putExtra("email", email_text);
							}
							Utils.SOP("====123" + "mobile_num" + country_code+phone_number_text);
							Utils.SOP("====123" + "email" + email_text);
							i.putExtra("user_id", data.getString("id"));
							i.putExtra("verification_code", data.getString("verification_code"));
							i.putExtra("forgot_password", "yes");
							startActivity(i);									

						}

					}

				}catch(Exception e){
					e.printStackTrace();

				}
			}
			// Reached after every handled outcome, including parse failures, because the catch
			// does not return.
			progress_bar_horiz.setVisibility(View.GONE);
		}



	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and null data are ignored. The picker returns the chosen code under
		// Constants.ID, and spaces are removed before it is shown.
		if (requestCode == countryRequestCode && resultCode == Activity.RESULT_OK && data != null) {


			String countryCode = data.getStringExtra(Constants.ID);

			plus.setText(countryCode.replace(" ", "").trim());

		}
	}

	/**
	 * Shows at most one non-cancelable dialog: if myAlertDialog is still showing, the call does
	 * nothing. However the dialog closes (the Ok button, a dismiss on API 17 and up, or a cancel),
	 * the reference is cleared and the activity finishes.
	 */
	@SuppressLint("NewApi") 
	public void showAlertDialog(Context context, String message) {
		if(myAlertDialog!=null)
			Utils.SOP("====onDismissisShowing" + myAlertDialog.isShowing());

		if(myAlertDialog!=null && myAlertDialog.isShowing()){
		}else{
			Utils.SOP("====onDismissisShowingOut");

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

			// Setting Dialog Message
			alertDialog.setMessage(message);
			alertDialog.setCancelable(false);
			// On pressing Ok button
			alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							dialog.dismiss();
							myAlertDialog =null;
							finish();
						}
					});
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1) {

				alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						Utils.SOP("====onDismiss");
						myAlertDialog =null;
						finish();
					}
				});
			}
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					Utils.SOP("====onDismiss");
					myAlertDialog =null;
					finish();
				}
			});
			// Showing Alert Message
			myAlertDialog =alertDialog.create();
			myAlertDialog.show();
		}
	}
}
