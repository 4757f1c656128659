/*
 * Collects a new password twice and submits it in one of two modes, chosen by whether the
 * launching intent has a setPassword extra. In set mode, back presses do nothing, the stored user
 * id is posted to the verification update endpoint, and the screen finishes with RESULT_OK.
 * Otherwise the user_id and verification_code extras are posted to the reset endpoint, and a
 * successful reply clears the task and opens LoginActivity. ResetPasswordAsyncTask does the POST,
 * the progress animation and the reply handling, keyed by the action it was built with.
 */
package com.fenrino.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ResetPassword extends BaseActivity implements View.OnClickListener{

	
	Context context;
	EditText new_password,confirm_password;
	TextView footer_text;
	String new_password_text,confirm_password_text;
	/**
	 * Set by validate and shown in an alert when it returns false.
	 */
	String message;
	
	ProgressBar progress_bar_horiz;
	
	String action;
	/**
	 * Submitting again while a request is running cancels it and starts a new one.
	 */
	AsyncTask mAsyncTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_reset_password);
		
		context = this;
		
		progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
		CommonUtilities.setProgressDialog(progress_bar_horiz, context, true);

		new_password = (EditText) findViewById(R.id.new_password);
		confirm_password = (EditText) findViewById(R.id.confirm_password);
		footer_text = (TextView) findViewById(R.id.footer_text);
		
		// The presence of setPassword, not its value, selects the mode; the same check also drives
		// onBackPressed and onClick.
		if(getIntent().hasExtra("setPassword"))
		{
			setHeading(getResources().getString(R.string.set_password));
			setFooterHeading(getResources().getString(R.string.submit));	
			hidebackclick();
		}
		else
		{
			backclick("");
			setHeading(getString(R.string.footer_forgot_password));
			setFooterHeading(getString(R.string.reset));
		}
		
		footer_text.setOnClickListener(this);
		
	}



	@Override
	public void onBackPressed() {
		
		// In set-password mode back presses are swallowed, so the screen can only be left through
		// a successful submit.
		if(!getIntent().hasExtra("setPassword"))
		{
			super.onBackPressed();
		}
	}	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.footer_text:
			
			new_password_text = new_password.getText().toString().trim();
			confirm_password_text = confirm_password.getText().toString().trim();
			Utils.hideSoftKeyboard(ResetPassword.this);
			if(validate(new_password_text, confirm_password_text)){
			
				if(getIntent().hasExtra("setPassword"))
				{
					if(validate(new_password_text, confirm_password_text))
					{
							Bundle bundleReset = new Bundle();
							bundleReset.putString("showHtml", "no");
							bundleReset.putString("id_user",Utils.getuserid(context));
							bundleReset.putString("password", new_password_text);
							bundleReset.putString("cnf_password", confirm_password_text);
							action="set_password";
							if(Utils.checkNetworkConnection(context)){
								if(!(mAsyncTask==null) && mAsyncTask.getStatus()==Status.RUNNING)
								{
									mAsyncTask.cancel(true);
								}
								// Runs on the shared thread pool rather than the default serial
								// executor.
								mAsyncTask =new ResetPasswordAsyncTask(context,Constants.updatePasswordOnVerification,action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,bundleReset);
							}else{
								Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
							}
						
					}else{
						Utils.showAlertDialog(context, message);
					}
					
				}
				else
				{
					Bundle bundleReset = new Bundle();
					bundleReset.putString("showHtml", "no");
					// A missing extra gives null. Bundle.get then returns null, which fails every
					// instanceof test in doInBackground, so that key is left out of the POST.
					bundleReset.putString("u_id",getIntent().getStringExtra("user_id"));
					bundleReset.putString("verification_code", getIntent().getStringExtra("verification_code"));
					bundleReset.putString("new_pass", new_password_text);
					bundleReset.putString("conf_pass", confirm_password_text);
					action="reset_password";
					
					if(Utils.checkNetworkConnection(context)){
						if(!(mAsyncTask==null) && mAsyncTask.getStatus()==Status.RUNNING)
						{
							mAsyncTask.cancel(true);
						}
						mAsyncTask =new ResetPasswordAsyncTask(context,Constants.RESETPASSWORD,action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,bundleReset);
					}else{
						Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
					}
				}
				
			}else{
				
				Utils.showAlertDialog(context, message);
			}
			
			break;

		}
	}

	
	/**
	 * Checks in order that the new password is non-empty, is at least 6 characters (the caller has
	 * already trimmed it), that the confirmation is non-empty, and that both are equal. The first
	 * failure sets message: "abc12" fails on length, and "abc123" with "abc124" fails on the
	 * match.
	 */
	private boolean validate(String newPassword,
			String confirmPassword) {
		message = "";

		if (TextUtils.isEmpty(newPassword)) {				

			message = getString(R.string.enternewpassword);				
			new_password.requestFocus();
			return false;				
		}				

		if (!TextUtils.isEmpty(newPassword)) {

			if(newPassword.length()<6){					
				message =getString(R.string.entercorrectpassword);					
				return false;					
			}
		}

		if (TextUtils.isEmpty(confirmPassword)) {				

			message = getString(R.string.enterconfirmpassword);				
			return false;				
		}

		if (!newPassword.equals(confirmPassword)) {				

			message =getString(R.string.new_and_confirm_not_matched);				
			return false;				
		}
		return true;			
	}
	
	
	
	/**
	 * Posts a Bundle's String, Integer and Long values to URL, then branches on action in
	 * onPostExecute. Only spaces in the URL are encoded, and other value types are skipped.
	 */
	private class ResetPasswordAsyncTask extends AsyncTask<Bundle, Integer, String>{
		String URL;
		String action;
		public ResetPasswordAsyncTask(Context context,String url,String action){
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
				URL = URL.replace(" ", "%20");
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				Bundle bundleToSend = params[0];
				Set<String> set= bundleToSend.keySet();
				Iterator<String> itr= set.iterator();
				while(itr.hasNext()){
					String key=itr.next();
					Object ob= bundleToSend.get(key);		        
					if(ob instanceof  Integer){
						nameValuePair.add(new BasicNameValuePair(key,String.valueOf((Integer)ob)));
					}else if( ob instanceof Long){
						nameValuePair.add(new BasicNameValuePair(key,String.valueOf((Long)ob)));
					}else if(ob instanceof String){
						nameValuePair.add(new BasicNameValuePair(key,(String)ob));
					}
				}

				// only the keys are logged, the values hold the passwords
				Utils.SOP("nameValuePair" + set );
				Utils.SOP("+ URL" +  URL);
				String result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
				// Steps the bar from 0 to SETMAX inclusive after the reply, adding (SETMAX + 1) ×
				// DELAY_MS of waiting to every request.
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

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Utils.SOP("result >>>>" + result );
			// A null reply, the SMTP error marker and the timeout marker show the generic network
			// message.
			if(result == null || result.equals(Constants.Error_SMTP) || result.equals(Constants.ConnectionTimeOut)){
				Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
			}else{
				try{
					JSONObject response = new JSONObject(result);
					String status =  response.getString("status");
					String msg =  response.getString("message");
					if (status.equalsIgnoreCase("failed")) {
						
						Utils.showAlertDialog(context, msg);
						
					}else if(status.equalsIgnoreCase("success")) {
						
						// A new task with the clear-task flag leaves LoginActivity as the only
						// screen in the stack.
						if(action.equalsIgnoreCase("reset_password")){
							
							new_password.setText("");
							confirm_password.setText("");
							Utils.showToastShort(context, msg);
							Intent intent = new Intent(ResetPassword.this,LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							Utils.finishactivity(ResetPassword.this);
							
						}
						else if(action.equalsIgnoreCase("set_password"))
						{
						    Utils.showToastShort(context, msg);	
						    // RESULT_OK tells the launching activity that the password was set.
						    setResult(Activity.RESULT_OK);
						    Utils.finishactivity(ResetPassword.this);
							
						}
						
					}

				}catch(Exception e){
					// A malformed reply, or a missing status or message key, is reported as a
					// network error.
					e.printStackTrace();
					Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
				}
			}
			// Hidden after every outcome handled above, because neither catch returns.
			progress_bar_horiz.setVisibility(View.GONE);
		}
	}
}
