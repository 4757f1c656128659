/*
 * Lets the user enter a phone verification code and acts on it in one of three flows chosen by
 * intent extras. With "forgot_password", the code is checked locally against the
 * "verification_code" extra and the user moves to ResetPassword. With "fromEditProfile", the code
 * is posted to the number-update endpoint and the result goes back to the caller; otherwise it is
 * posted to account activation and the main menu opens. The inner AsyncTask posts the Bundle as
 * form pairs, steps the progress bar, stores any on-screen tip data and then reads the JSON
 * status. One shared mAsyncTask reference keeps a second request from starting while one is
 * running.
 */
package com.fenrino.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.Constants;
import com.fenrino.constant.CustomEditTextKeyBoard;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.login.ResetPassword;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.onscreen.OnScreenTip;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class MobileVerificationNewActivity extends BaseActivity implements View.OnClickListener, CustomEditTextKeyBoard.handleDismissingKeyboard {

	Activity mActivity;
	TextView footer_text, resend;
	ProgressBar progress_bar_horiz;
	AsyncTask mAsyncTask;
	/**
	 * message holds the error text set by validate; action records which button last started a
	 * request ("resend" or "verify").
	 */
	String message = "", action = "";
	EditText verificationEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard open and resizes the layout so the footer button stays visible above
		// it; onResume sets this again when the screen returns.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_mobile_verfication_new);

		mActivity = this;
		setHeading("Verify your phone");

		backclick("");
		progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
		CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);

		setFooterHeading(getString(R.string.verification));
		footer_text = (TextView) findViewById(R.id.footer_text);
		verificationEditText = (EditText) findViewById(R.id.verificationEditText);
		resend = (TextView) findViewById(R.id.resend);

		footer_text.setOnClickListener(this);
		resend.setOnClickListener(this);

		// Resend is offered only in the activation flow, which is also the only flow that hides
		// the back control.
		if (getIntent().hasExtra("forgot_password")) {
			resend.setVisibility(View.GONE);
		} else if (getIntent().hasExtra("fromEditProfile")) {
			resend.setVisibility(View.GONE);
		} else {
			hidebackclick();
			resend.setVisibility(View.VISIBLE);
		}

		verificationEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
					Utils.hideSoftKeyboard(mActivity);
					// Pressing Done on the keyboard runs the same submit path as tapping the
					// footer button.
					footer_text.performClick();
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utils.hideSoftKeyboard(mActivity);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Utils.hideSoftKeyboard(mActivity);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.resend:
				// action is set before the network check, so it changes even when no request is
				// sent.
				action = "resend";
				if (!Utils.checkNetworkConnection(mActivity)) {
					Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
				} else {
					// Taps made while a request is running are ignored, so only one call is in
					// flight at a time.
					if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
						Utils.hideSoftKeyboard(mActivity);
						Bundle bundle = new Bundle();
						// Clears any typed code so the user enters the new one sent after a
						// resend.
						verificationEditText.setText("");
						if (getIntent().hasExtra("mobile_num")) {
							bundle.putString("m_to", getIntent().getStringExtra("mobile_num").toString());
						} else {
							bundle.putString("m_to", "");
						}
						mAsyncTask = new MobileVerificationAsyncTask(mActivity, Constants.RESEND, action).execute(bundle);
					}
				}
				break;

			case R.id.footer_text:
				String verification_code = String.valueOf(verificationEditText.getText().toString().replace(" ", ""));
				// In the password-reset flow no request is sent here; the code goes on to
				// ResetPassword for that screen to use.
				if (getIntent().hasExtra("forgot_password")) {
					if (validate(verification_code)) {
						Utils.hideSoftKeyboard(mActivity);
						Intent intent = new Intent(mActivity, ResetPassword.class);
						intent.putExtra("user_id", getIntent().getStringExtra("user_id"));
						intent.putExtra("verification_code", verification_code);
						startActivity(intent);
						Utils.finishactivity(mActivity);
					} else {
						Utils.showAlertDialog(mActivity, message);
					}
				} else if (!TextUtils.isEmpty(verification_code)) {
					Bundle bundle = new Bundle();
					// The "mobile_num" extra takes priority; the edit-profile number is used only
					// when it is absent.
					if (getIntent().hasExtra("mobile_num")) {
						bundle.putString("mobile_num", getIntent().getStringExtra("mobile_num").toString().replace(" ", ""));
					} else {
						if (getIntent().hasExtra("fromEditProfile")) {
							bundle.putString("id_user", Utils.getuserid(mActivity));
							// The new number gets the country-code resource as a prefix with
							// spaces removed, e.g. extra "98 765 43" becomes countryCode +
							// "9876543".
							bundle.putString("mobile_num", getResources().getString(R.string.countryCode) + getIntent().getStringExtra("fromEditProfile").toString().replace(" ", ""));
						} else {
							bundle.putString("mobile_num", "");
						}
					}
					bundle.putString("verification_code", verification_code);
					action = "verify";
					if (!Utils.checkNetworkConnection(mActivity)) {
						Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
					} else {
						if (getIntent().hasExtra("fromEditProfile")) {
							if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
								mAsyncTask = new MobileVerificationAsyncTask(mActivity,
										Constants.UpdateNumber, action).execute(bundle);
							}
							// This log line runs even when the running-task check skipped starting
							// a new request.
							Utils.SOP("======fromEditProfile" + Constants.UpdateNumber + ": " + bundle.keySet());
						} else {
							Utils.hideSoftKeyboard(mActivity);
							if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
								mAsyncTask = new MobileVerificationAsyncTask(mActivity,
										Constants.ACTIVATE_ACCOUNT, action).execute(bundle);
							}
						}
					}
				} else {
					Utils.showAlertDialog(mActivity, getString(R.string.enterverify));
				}
				break;
		}

	}

	/**
	 * Returns false and sets message when the code is empty or differs from the
	 * "verification_code" extra; an exact string match is needed, and a missing extra never
	 * matches a non-empty code.
	 */
	private boolean validate(String verification_code) {
		message = "";
		if (TextUtils.isEmpty(verification_code)) {
			message = getString(R.string.enterverify);
			return false;
		} else if ((!TextUtils.isEmpty(verification_code)) && !verification_code.equals(getIntent().getStringExtra("verification_code"))) {
			message = getString(R.string.entercorrectverify);
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void onBackPressed() {
		// Back is honoured only in the password-reset flow; in the other flows the press is
		// dropped and the user stays on this screen.
		if (getIntent().hasExtra("forgot_password")) {
			super.onBackPressed();
		}

	}

	@Override
	public void dismissKeyboard() {

	}


	private class MobileVerificationAsyncTask extends AsyncTask<Bundle, Integer, String> {

		/**
		 * URL is the endpoint constant and action is "resend" or "verify"; onPostExecute uses this
		 * copy of action, not the activity field.
		 */
		String URL, action;

		public MobileVerificationAsyncTask(Context context, String Url, String action1) {
			URL = Url;
			action = action1;
		}

		//Before running code in separate thread
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress_bar_horiz.setVisibility(View.VISIBLE);
		}

		//The code to be executed in a background thread.
		@Override
		protected String doInBackground(Bundle... params) {
			try {
				// Encodes spaces in the endpoint so it is a valid request URL.
				URL = URL.replace(" ", "%20");
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				Set<String> keys = params[0].keySet();
				for (String key : keys) {
					Object value = params[0].get(key);
					// Only Integer, Long and String values become form pairs; values of any other
					// type in the Bundle are left out of the request.
					if (value instanceof Integer) {
						nameValuePair.add(new BasicNameValuePair(key, String.valueOf((Integer) value)));
					} else if (value instanceof Long) {
						nameValuePair.add(new BasicNameValuePair(key, String.valueOf((Long) value)));
					} else if (value instanceof String) {
						nameValuePair.add(new BasicNameValuePair(key, (String) value));
					}
				}
				Utils.SOP("nameValuePair" + keys);
				Utils.SOP("+ URL" + URL);
				// The reply is either a JSON body or one of the error constants that onPostExecute
				// filters out before parsing.
				String result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);

				//Initialize an integer (that will act as a counter) to zero
				int counter = 0;
				//While the counter is at most twenty
				while (counter <= CommonUtilities.SETMAX) {
					//Wait 1 millisecond
					try {
						Thread.sleep(CommonUtilities.DELAY_MS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					//Set the current progress.
					//This value is going to be passed to the onProgressUpdate() method.
					publishProgress(counter);
					//Increment the counter
					counter++;
				}
				// The tip-data parse has its own catch, so a reply that is not JSON or has no tips
				// is still returned for onPostExecute to handle.
				try {
					JSONObject json = new JSONObject(result);

					if (json.has("data") && json.optJSONObject("data") != null && json.getJSONObject("data").has("on_tip_data")) {
						OnScreenTip.Companion.insertOnScreenData(json.getJSONObject("data").optJSONArray("on_tip_data"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


				return result;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null is returned when building or sending the request throws; onPostExecute then
			// only hides the progress bar.
			return null;
		}

		//Update the progress
		@Override
		protected void onProgressUpdate(Integer... values) {
			//set the current progress of the progress bar
			super.onProgressUpdate(values);
			progress_bar_horiz.setProgress(values[0]);
		}

		//Result is the String returned from doInBackground
		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			Utils.SOP("result >>>>" + (result == null ? "null" : result.length() + " chars"));
			// Null or error-constant replies skip all handling; no alert is shown for them.
			if (result != null && !result.equals(Constants.Error_SMTP) && !result.equals(Constants.ConnectionTimeOut)) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// getString throws if "status" or "message" is missing; the outer catch then
					// skips every action and only the progress bar is hidden.
					String mStatus = jsonObject.getString("status");
					String mMessage = jsonObject.getString("message");
					if (mStatus.equalsIgnoreCase("failed")) {
						Utils.hideSoftKeyboard(mActivity);
						Utils.showAlertDialog(mActivity, mMessage);
					} else if (mStatus.equalsIgnoreCase("success")) {
						// The card-saved flag is stored whenever the reply includes it, for both
						// resend and verify.
						if (jsonObject.has("is_card_added") && jsonObject.optString("is_card_added") != null) {
							Utils.isCardSave(mActivity, jsonObject.getString("is_card_added"));
						}

						if (action.equalsIgnoreCase("verify")) {
							Utils.hideSoftKeyboard(mActivity);
							// Each field is read with getString, so if any listed key is missing
							// from "data" an exception skips saving the rest and the navigation
							// below.
							Utils.saveLoginDettails(mActivity,
									jsonObject.getJSONObject("data").getString("id"),             //user id
									jsonObject.getJSONObject("data").getString("u_email"),          //EmailId
									jsonObject.getJSONObject("data").getString("u_pwd"),            //Password
									jsonObject.getJSONObject("data").getString("profile_image"),    //ProfileImg
									jsonObject.getJSONObject("data").getString("current_status"),   //current status
									jsonObject.getJSONObject("data").getString("status"),           //status
									jsonObject.getJSONObject("data").getString("fName"),            //first name
									jsonObject.getJSONObject("data").getString("lName"),            //last name
									jsonObject.getJSONObject("data").getString("membership_id")     //membership_id
							);
							Utils.saveUserGender(con, jsonObject.getJSONObject("data").getString("gender"));

							// video_duration is optional and is saved only when present.
							if (jsonObject.getJSONObject("data").has("video_duration")) {
								Utils.saveMediaDuration(con, jsonObject.getJSONObject("data").getString("video_duration"));
							}

							// Edit-profile callers get RESULT_OK with "is_password_updated", or an
							// empty string when the reply lacks it.
							if (getIntent().hasExtra("fromEditProfile")) {
								Intent returnIntent = new Intent();
								String password = null;
								if (jsonObject.has("is_password_updated")) {
									password = jsonObject.optString("is_password_updated");
								}

								if (password != null) {
									returnIntent.putExtra("is_password_updated", password);
								} else {
									returnIntent.putExtra("is_password_updated", "");
								}
								setResult(Activity.RESULT_OK, returnIntent);
								Utils.finishactivity(mActivity);
							} else {
								Utils.hideSoftKeyboard(mActivity);
								// In the activation flow a verified user goes straight to the main
								// menu, and this screen is finished so back does not return to it.
								Intent intent = new Intent(mActivity, MainMenuFragmentAcitivity.class);
								startActivity(intent);
								Utils.finishactivity(mActivity);
							}
						} else if (action.equalsIgnoreCase("resend")) {
							Utils.hideSoftKeyboard(mActivity);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Runs in every outcome, including failed parses and null replies, so the bar never
			// stays visible after a request ends.
			progress_bar_horiz.setVisibility(View.GONE);
		}
	}


}
