/*
 * Runs a screen where the user enters an SMS verification code and a new password twice for the
 * phone number passed in the "fromEditProfile" intent extra, or asks for the code to be sent
 * again. Both taps build a Bundle of form fields and hand it to MobileVerificationAsyncTask, which
 * posts it and reads the JSON reply in onPostExecute. The action field and mAsyncTask are shared
 * between onClick and the task. While a request is running, further taps do not start another one.
 * A successful verify saves the returned login details, sets RESULT_OK with an
 * "is_password_updated" extra and finishes the screen.
 */
package com.fenrino.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class EditProfileVerificationNew extends BaseActivity implements View.OnClickListener {

    TextView verifyTextView , resend;
    EditText verificationEditText;
    EditText passwordEditText;
    EditText confirmPasswordEditText;
    
    Context context;
    Activity mActivity;
    /**
     * Holds the last started request. onClick checks it for RUNNING so that only one request is in
     * flight, and onDestroy cancels it.
     */
    private AsyncTask mAsyncTask;


    ProgressBar progress_bar_horiz;

    /**
     * Filled by validate with the text for the first check that fails; onClick shows it in an
     * alert when validation returns false.
     */
    String message = ""	;
	/**
	 * Either "verify" or "resend", set in onClick just before a task starts. The task also keeps
	 * its own copy, which is the one onPostExecute reads.
	 */
	String action = "";
	String verificationString = "";
	String passwordString = "";
	String confirmPasswordString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_verification_layout_new);

        context = this;
        mActivity = this;
        
        progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz, context, true);
        verificationEditText = (EditText) findViewById(R.id.verificationEditText);
		resend = (TextView) findViewById(R.id.resend);
		resend.setOnClickListener(this);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirmPasswordEditText);
        verifyTextView = (TextView) findViewById(R.id.verifyTextView);
        verifyTextView.setOnClickListener(this);
        
        // The Done key, or IME_NULL from a hardware enter, on the last field runs the same path as
        // tapping the verify button.
        confirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                	verifyTextView.performClick();
                    return true;
                }
                return false;
            }
         });

		setHeading(getResources().getString(R.string.verifyYourPhone));
		backclick("");

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the background thread, and AsyncTask then skips onPostExecute,
        // so nothing touches the views after the activity is destroyed.
        if (mAsyncTask != null
                && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
    	if (v.getId() == R.id.verifyTextView) {
    		Utils.hideSoftKeyboard(EditProfileVerificationNew.this);
    		// Values are trimmed first, so input made only of spaces counts as empty in validate,
    		// and the password sent is the trimmed one.
    		verificationString = verificationEditText.getText().toString().trim();
			passwordString = passwordEditText.getText().toString().trim();
			confirmPasswordString = confirmPasswordEditText.getText().toString().trim();


    		if (validate(verificationString, passwordString, confirmPasswordString)) {

    			Bundle mBundle = new Bundle();
                mBundle.putString("showHtml", "no");
                mBundle.putString("id_user", Utils.getuserid(context));
				// The number is the countryCode string followed by the extra with parentheses,
				// hyphens and spaces removed. For example, "(555) 123-4567" becomes "5551234567"
				// after that prefix.
				mBundle.putString("mobile_num", getString(R.string.countryCode)+ getIntent().getStringExtra("fromEditProfile").replace("(", "").replace(")", "").replace("-", "").replace(" ", ""));
				mBundle.putString("verification_code", verificationString);
				mBundle.putString("password", passwordString);
				mBundle.putString("cnf_password", confirmPasswordString);
				action = "verify";
				if (Utils.checkNetworkConnection(context)) {
					// If the previous request is still running, the tap is ignored without any
					// message.
					if (mAsyncTask == null
							|| mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
						// Runs on the thread pool executor, whereas the resend request uses
						// execute() and the default serial executor.
						mAsyncTask = new MobileVerificationAsyncTask(context,
								Constants.UpdateNumber, action)
								  .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
                                       , mBundle);
						Utils.SOP("======fromEditProfile" + Constants.UpdateNumber + ": " + mBundle);
					}
				} else {
					Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
				}

    		} else {
    			Utils.hideSoftKeyboard(EditProfileVerificationNew.this);
				Utils.showAlertDialog(context, message);
    		}
    	}else if (v.getId() == R.id.resend) {
                // The resend request sends the number under the key "mob_num", not "mobile_num".
                // It falls back to an empty string when the extra is missing, and it clears the
                // code field before sending.
                action = "resend";

                if (Utils.checkNetworkConnection(mActivity)) {
                    if (mAsyncTask == null
                            || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                        Utils.hideSoftKeyboard(mActivity);

                        Bundle mBundle = new Bundle();
                        verificationEditText.setText("");
                        mBundle.putString("showHtml", "no");
                        mBundle.putString("id_user", Utils.getuserid(EditProfileVerificationNew.this));

                        if(getIntent().hasExtra("fromEditProfile")) {
                            mBundle.putString("mob_num", getString(R.string.countryCode)+
                                    getIntent().getStringExtra("fromEditProfile")
                                            .replace("(", "").replace(")", "").replace("-", "").replace(" ", ""));
                        }else{
                            mBundle.putString("mob_num", "");
                        }

                        mAsyncTask = new MobileVerificationAsyncTask(context,
                                Constants.resendCodeEdit,
                                action).execute(mBundle);

                    }
                } else {
                    Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
                }
            }
    }
    
	/**
	 * Checks the fields in a fixed order and stops at the first failure: it sets message, moves
	 * focus to that field and returns false. A password of "abc12" (5 characters) passes the empty
	 * check but fails the length rule of at least 6.
	 */
	private boolean validate(String verificationCode, String password, String cpassword){
		message = "";
		if (TextUtils.isEmpty(verificationCode))	{
			message = getString(R.string.verificationCode);
			verificationEditText.requestFocus();
			return false;
		}
		else if (TextUtils.isEmpty(password))	{
			message = getString(R.string.enterpassword);
			passwordEditText.requestFocus();
			return false;
		}
		else if((!TextUtils.isEmpty(password)) && password.length() < 6){
			message = getString(R.string.entercorrectpassword);
			passwordEditText.requestFocus();
			// Puts the cursor at the trimmed length. This never exceeds the field's text length,
			// because trimming only shortens the string.
			passwordEditText.setSelection(password.trim().length());
			return false;
		}
		else if (TextUtils.isEmpty(cpassword))	{
			message = getString(R.string.enterconfirmpassword);
			confirmPasswordEditText.requestFocus();
			return false;
		}
		else if (!password.equals(cpassword)) {
			message = getString(R.string.confirm_and_pass_not_matched);
			confirmPasswordEditText.requestFocus();
			confirmPasswordEditText.setSelection(cpassword.trim().length());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Posts the Bundle's values as form pairs to the given endpoint. It returns the raw response
	 * string, or null on any exception, and onPostExecute acts on the JSON reply according to its
	 * own action.
	 */
	private class MobileVerificationAsyncTask extends
	AsyncTask<Bundle, Integer, String> {

	String URL, action;

	public MobileVerificationAsyncTask(Context mContext, String url,  String action) {
	    this.URL = url;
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
	
	@Override
	protected String doInBackground(Bundle... bundle) {
	    try {
	        // Encodes spaces in the endpoint as %20 before posting.
	        URL = URL.replace(" ", "%20");
	        ArrayList<NameValuePair> mArrayList = new ArrayList<NameValuePair>();
	        // Only Integer, Long and String values become form pairs; values of any other type are
	        // silently left out of the request.
	        for (String key : bundle[0].keySet()) {
	            Object object = bundle[0].get(key);
	            if (object instanceof Integer) {
	                NameValuePair mNameValuePair = new BasicNameValuePair(
	                        key, String.valueOf(((Integer) object)));
	                mArrayList.add(mNameValuePair);
	            } else if (object instanceof Long) {
	                NameValuePair mNameValuePair = new BasicNameValuePair(
	                        key, String.valueOf(((Long) object)));
	                mArrayList.add(mNameValuePair);
	            } else if (object instanceof String) {
	                NameValuePair mNameValuePair = new BasicNameValuePair(
	                        key, String.valueOf(((String) object)));
	                mArrayList.add(mNameValuePair);
	            }
	        }
	
	        Utils.SOP("nameValuePair" +mArrayList);
	        Utils.SOP("+ URL" + URL);
	        String mString = "";
	       
	        	 mString = SimpleHTTPConnection.sendByPOST(URL, mArrayList);
	       
	        
	        // After the response arrives, the loop runs SETMAX + 1 times, sleeping DELAY_MS each
	        // time and publishing i. This fills the bar from 0 to SETMAX and delays the result by
	        // about (SETMAX + 1) × DELAY_MS. An interrupt is caught and the loop carries on.
	        for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
	            try {
	                Thread.sleep(CommonUtilities.DELAY_MS);
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
	            publishProgress(i);
	        }
	        return mString;
	
	    } catch (Exception e) {
	        e.printStackTrace();
	        // Any failure while building or sending the request becomes null, which onPostExecute
	        // reports as a network error.
	        return null;
	    }
	}
	
	@Override
	protected void onPostExecute(String result) {
	
	    super.onPostExecute(result);
	    Utils.SOP("result >>>>" + result);
	    // A null result, an SMTP error or a timeout shows the network error alert; the progress bar
	    // is still hidden below.
	    if (result == null || result.equals(Constants.Error_SMTP)
	            || result.equals(Constants.ConnectionTimeOut)) {
	        Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
	    } else {
	
	        try {
	            // The reply must carry "status" and "message". If either is missing, or the reply
	            // is not JSON, an exception is thrown and caught below, with no alert shown.
	            JSONObject jsonObject = new JSONObject(result);
	            String status = jsonObject.getString("status");
	            String message = jsonObject.getString("message");
	            if (status.equalsIgnoreCase("failed")) {
					Utils.hideSoftKeyboard(mActivity);
					Utils.showAlertDialog(context, message);
	            }else if(status.equalsIgnoreCase("success")){
	            	
	            	// Uses the task's own action, so the branch matches the request this task
	            	// sent, even if the activity field has changed since.
	            	if(action.equalsIgnoreCase("verify")){

						Utils.hideSoftKeyboard(mActivity);

	            		 // Saves the login details from the nine fields of the reply's "data"
	            		 // object. Any missing field throws before the result is set, so the
	            		 // screen stays open.
	            		 Utils.saveLoginDettails(context, jsonObject.getJSONObject("data").getString("id"),
	                             jsonObject.getJSONObject("data").getString("u_email"),
	                             jsonObject.getJSONObject("data").getString("u_pwd"),
	                             jsonObject.getJSONObject("data").getString("profile_image"),
	                             jsonObject.getJSONObject("data").getString("current_status"),
	                             jsonObject.getJSONObject("data").getString("status"),
	                             jsonObject.getJSONObject("data").getString("fName"),
	                             jsonObject.getJSONObject("data").getString("lName"), jsonObject.getJSONObject("data").getString("membership_id"));
	            		 
	            		 Utils.saveUserGender(con, jsonObject.getJSONObject("data").getString("gender")); 


						// The extra is always put, as an empty string when the reply has no
						// "is_password_updated" key, so the caller can read it without a null
						// check.
						String isPasswordUpdated = null ;
						if(jsonObject.has("is_password_updated")){
							isPasswordUpdated = jsonObject.optString("is_password_updated") ;
						}
						Intent mIntent = new Intent() ;

						if(isPasswordUpdated != null){
							mIntent.putExtra("is_password_updated" , isPasswordUpdated) ;
						}else{
							mIntent.putExtra("is_password_updated" , "") ;
						}

						setResult(Activity.RESULT_OK , mIntent);
						Utils.finishactivity(mActivity);
	            	}else if(action.equalsIgnoreCase("resend")){
                        // A successful resend clears the code field and shows the server's
                        // message.
                        verificationEditText.setText("");
                        Utils.showAlertDialog(context, message);
                    }
	            }
	           
	        } catch (Exception c) {
	            c.printStackTrace();
	        }
	    }
	    // Runs after every outcome, including error alerts and caught parse exceptions, so the bar
	    // is always hidden at the end.
	    progress_bar_horiz.setVisibility(View.GONE);
	}
}
}
