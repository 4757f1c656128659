/*
 * Screen where a user finishes a password reset by entering a verification code and a new password
 * twice, or asks for a fresh code. Input is checked locally, including against the code passed in
 * the launching intent, then posted to the reset endpoint. A resend request goes to the
 * forgot-password endpoint with either the email or the cleaned mobile number. The shared action
 * field is set on each click and later decides how a successful response and the dialog's Ok
 * button are handled. At most one request runs at a time through mAsyncTask, and a successful
 * resend replaces the code used for local checks.
 */
package com.fenrino.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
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

public class ResetPasswordNew extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Holds the request in flight; clicks check its status so that a second request is not started
	 * while one is running, and onDestroy cancels it.
	 */
	private AsyncTask mAsyncTask;
	ProgressBar progress_bar_horiz;

	EditText verificationEditText, passwordEditText,confirmPasswordEditText;
	TextView verifyTextView;
	TextView resend;
	Context context;
	public AlertDialog myAlertDialog;
	String message = "";
	String action="";
	String verificationString = "", passwordString = "",confirmPasswordString="";
	Activity mActivity;
	/**
	 * Expected code for local validation, first taken from the intent and overwritten when a
	 * resend succeeds.
	 */
	String verificationCode="";
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile_verification_layout_new);
		context=this;
		mActivity = this;
		// If this extra is absent the field becomes null, and any non-empty code typed later fails
		// the match in validate.
		verificationCode = getIntent().getStringExtra("verification_code");
		
		progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
		CommonUtilities.setProgressDialog(progress_bar_horiz, context, true);
		resend = (TextView) findViewById(R.id.resend);
		resend.setOnClickListener(this);
		verificationEditText = (EditText) findViewById(R.id.verificationEditText);
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		confirmPasswordEditText = (EditText) findViewById(R.id.confirmPasswordEditText);
		verifyTextView = (TextView) findViewById(R.id.verifyTextView);
		verifyTextView.setOnClickListener(this);
		
		
		
	
		confirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the soft keyboard, or IME_NULL (the hardware Enter key), submits the
                // form as if verify were tapped.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                	verifyTextView.performClick();
                    return true;
                }
                return false;
            }
        });

		setHeading(getResources().getString(R.string.resetPassword));
		backclick("");
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling with interruption stops the worker so its delay loop does not keep running
		// after the screen is gone.
		if (mAsyncTask != null
				&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncTask.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.verifyTextView) {
			Utils.hideSoftKeyboard(this);
			// Values are trimmed, so "  abc123 " is checked and sent as "abc123".
			verificationString = verificationEditText
					.getText().toString().trim();
			passwordString = passwordEditText
					.getText().toString().trim();
			confirmPasswordString = confirmPasswordEditText
					.getText().toString().trim();

			// On failure, validate has already set message and moved focus to the offending field,
			// so only the dialog is left to show.
			if (validate(verificationString, passwordString,confirmPasswordString)) {
				Bundle bundle = new Bundle();
				bundle.putString("showHtml", "no");
				bundle.putString("u_id", getIntent().getStringExtra("user_id"));
				bundle.putString("verification_code", verificationString);
				bundle.putString("new_pass", passwordString);
				bundle.putString("conf_pass", confirmPasswordString);
				// Set before sending so the result handler and the Ok button of the dialog know
				// this was a reset rather than a resend.
				action="reset_password";
				if (Utils.checkNetworkConnection(context)) {
					// A tap during a running request is ignored silently, with no dialog.
					if (mAsyncTask != null
							&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
						return;
					}
					mAsyncTask = new ResetPasswordAsyncTask(context,
							Constants.RESETPASSWORD,action)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									bundle);
				} else {
					Utils.showAlertDialog(context,
							Constants.NetworkErrorMessage);
				}

			} else {
				Utils.hideSoftKeyboard(this);
				Utils.showAlertDialog(context, message);
			}

		}else if( v.getId()==R.id.resend){
			Bundle bundle = new Bundle();
			Utils.SOP("===email" + getIntent().getStringExtra("email"));
			Utils.SOP("===phonenumer" + getIntent().getStringExtra("mobile_num"));
			// Email takes priority; the mobile number is used only when email is null or empty.
			if (getIntent().getStringExtra("email") != null
					&& !getIntent().getStringExtra("email").equalsIgnoreCase("")) {
				bundle.putString("user_email", getIntent().getStringExtra("email"));
			}
			else{
				// Strips formatting characters so "(12) 345-678" is sent as "12345678"; this path
				// assumes the mobile extra is present.
				bundle.putString("mobile_num", getIntent().getStringExtra("mobile_num").replace("(", "")
						.replace(")", "").replace("-", "").replace(" ", ""));
			}

			bundle.putString("section", "otp");
			bundle.putString("showHtml", "no");
			action="resend_code";
				if (Utils.checkNetworkConnection(context)) {
					if (mAsyncTask != null
							&& mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
						return;
					}
					mAsyncTask = new ResetPasswordAsyncTask(context,
							Constants.FORGOTPASSWORD,action)
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
									bundle);
				} else {
					Utils.showAlertDialog(context,
							Constants.NetworkErrorMessage);
				}
			}
	}

	/**
	 * Checks the code on its own: empty input gives the enter-code message, and a case-insensitive
	 * mismatch with verificationCode gives the wrong-code message.
	 */
	private boolean validate(String varificationCode) {
		message = "";
		if (TextUtils.isEmpty(varificationCode)) {
			message = getString(R.string.verificationCode);
			return false;
		}
			if(!varificationCode.equalsIgnoreCase(verificationCode)){
				message = getString(R.string.entercorrectverify);
				return false;
			}

		return true;
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, setting message and focusing the
	 * field involved: code, password present, password length, confirmation present, then an
	 * exact, case-sensitive match.
	 */
	private boolean validate(String varificationCode, String password,
			String confirmPassword) {
		message = "";
		if (!validate(varificationCode)) {
			verificationEditText.requestFocus();
			return false;
		} else if (TextUtils.isEmpty(password)) {
			message = getString(R.string.enterpassword);
				passwordEditText.requestFocus();

			return false;
		} else if (!TextUtils.isEmpty(password)&&password.length()<6) {
			message = getString(R.string.entercorrectpassword);
			passwordEditText.requestFocus();
			passwordEditText.setSelection(password.trim().length());

			return false;
		}else if (TextUtils.isEmpty(confirmPassword)) {
			message = getString(R.string.enterconfirmpassword);
			confirmPasswordEditText.requestFocus();

			return false;
		}else if (!password.equals(confirmPassword)) {
			message = getString(R.string.confirm_and_pass_not_matched);
			confirmPasswordEditText.requestFocus();
			confirmPasswordEditText.setSelection(confirmPassword.trim().length());

			return false;
		}

		return true;
	}


	/**
	 * Posts a bundle of form fields to the given URL off the main thread, holds the result back
	 * for a fixed delay while driving the progress bar, then shows the outcome on the main thread.
	 */
	private class ResetPasswordAsyncTask extends
			AsyncTask<Bundle, Integer, String> {
		/**
		 * This action copy is what the task was started with; showAlert reads the activity's field
		 * instead.
		 */
		String URL;String action="";
		
		
		public ResetPasswordAsyncTask(Context mContext, String url,String action) {
			this.URL = url;
			this.action=action;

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
		protected String doInBackground(Bundle... bundles) {

			try {
				// Only spaces are encoded, so "a b" becomes "a%20b"; other characters are left as
				// they are.
				URL = URL.replace(" ", "%20");

				ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

				// Only Integer, Long and String values become POST parameters; values of any other
				// type are dropped without notice.
				for (String key : bundles[0].keySet()) {
					Object input = bundles[0].get(key);
					if (input instanceof Integer) {
						nameValuePair.add(new BasicNameValuePair(key,
								String.valueOf((Integer) input)));
					} else if (input instanceof Long) {
						nameValuePair.add(new BasicNameValuePair(key,
								String.valueOf((Long) input)));
					} else if (input instanceof String) {
						nameValuePair.add(new BasicNameValuePair(key,
								(String) input));
					}

				}

				// Only the parameter names are logged, never the passwords
				Utils.SOP("nameValuePair" + bundles[0].keySet());
				Utils.SOP("+ URL" + URL);
				String resultString = SimpleHTTPConnection.sendByPOST(URL,
						nameValuePair);
				// The loop runs SETMAX plus one times, counting 0 through SETMAX, and sleeps
				// DELAY_MS on each pass, so the response is returned only after that whole delay.
				// An interrupt is printed and the loop goes on.
				int loop_var = 0;
				int loop_upper_limit = CommonUtilities.SETMAX;
				while (loop_var <= loop_upper_limit) {
					try {
						 {
							Thread.sleep(CommonUtilities.DELAY_MS);

						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					this.publishProgress(loop_var);
					loop_var++;

				}
				return resultString;

			} catch (Exception e) {
				e.printStackTrace();
				return null;

			}

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Utils.SOP("result >>>>" + result);
			// A null result from a thrown exception, or either known error string, leads to the
			// generic network-error dialog instead of JSON parsing.
			if (result != null
					&& !result
					.equals(Constants.Error_SMTP)
					&& !result
							.equals(Constants.ConnectionTimeOut)) {
				try {

				JSONObject jsonObject = new JSONObject(result);
				String status = jsonObject.getString("status");
				String message = jsonObject.getString("message");
				// The local message shadows the activity field and carries the server's text; a
				// status other than failed or success shows nothing.
				if (status.equalsIgnoreCase("failed")) {
					Utils.showAlertDialog(context, message);

				} else if (status.equalsIgnoreCase("success")) {

					if (action.equalsIgnoreCase("reset_password")) {
						showAlert(mActivity, getString(R.string.resetPasswordMessage));
					} else if (action.equalsIgnoreCase("resend_code")) {
						// Expects data.verification_code in a successful resend reply; if it is
						// missing, the exception is printed and no dialog appears.
						verificationCode = jsonObject.getJSONObject("data").getString("verification_code");
						showAlert(mActivity, message);
					}
				}

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
			}
			// Outside the try, so the progress bar is hidden even when parsing fails.
			progress_bar_horiz.setVisibility(View.GONE);
		}
	}
	/**
	 * Shows one modal message at a time; for a reset, the Ok button leads back to the login
	 * screen.
	 */
	public void showAlert(final Activity mActivity, String message) {
		// Closes any earlier dialog first so that myAlertDialog refers to only one dialog at a
		// time.
		if (myAlertDialog != null) {
			if (myAlertDialog.isShowing())
				myAlertDialog.dismiss();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage(message);
		// Not cancelable, so the Back key cannot close it and the user must press Ok, which runs
		// the navigation below.
		builder.setCancelable(false);
		builder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
                                        int which) {
						dialog.dismiss();
						myAlertDialog = null;
						// Reads the activity's action field as it stood when the request was sent;
						// a resend only closes the dialog.
						if (action.equalsIgnoreCase("reset_password")) {
							Intent intent = new Intent(mActivity,
									LoginActivity.class);
							// CLEAR_TASK together with NEW_TASK starts login in a fresh task and
							// removes this screen and earlier ones from the back stack.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
							Utils.finishactivity(mActivity);

						}
					}
				});
		// setOnDismissListener on the builder needs API 17, so on older devices only the Ok and
		// cancel paths clear the reference.
		if (android.os.Build.VERSION.SDK_INT >= 17) {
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
}
