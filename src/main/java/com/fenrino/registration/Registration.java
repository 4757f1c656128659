/*
 * Collects a new account's details and registers it. Tapping plus fetches COUNTRYCODE into mapArr,
 * which is shown by ListingActivityJsonObjectWeb; the picked row comes back in onActivityResult as
 * the code prefix. The footer button runs validate, joins the prefix with the cleaned number, and
 * posts the form, location, device id and push token to REGISTRATION. Both requests run on
 * RegistrationAsyncTask, whose action decides what onPostExecute does, and only one runs at a
 * time.
 */
package com.fenrino.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sign-up form: name, e-mail, phone number with a picked country code, password and gender.
 * Opened empty from Splash and LoginActivity, or prefilled from a Google+ (id, email, gender,
 * gplus_image, user_name) or LinkedIn (id, first_name, last_name, linkedin_image) profile. Posts
 * REGISTRATION; the server sends the SMS code and MobileVerificationNewActivity takes the number.
 */
public class Registration extends BaseActivity implements View.OnClickListener {

	Activity mActivity;
	EditText mFirstName, mLastName, mEmail, mPhoneNumber, mPassword;
	TextView plus, footer_text;
	RadioButton mMale, mFemale;
	ProgressBar progress_bar_horiz;
	AsyncTask mAsyncTask;
	/**
	 * action names the request last started. mMobileNumber keeps the number that was sent, so the
	 * verification screen gets the same one. The social fields stay empty for a plain sign-up.
	 */
	String message = "", action = "", mMobileNumber = "", mSocialId = "", mSocialType = "", mSocialImage = "";
	/**
	 * Country rows from the last COUNTRYCODE reply, each holding only its phone_country_code and
	 * name keys.
	 */
	ArrayList<HashMap<String, String>> mapArr = new ArrayList<HashMap<String, String>>();
	/**
	 * Request code for the country list, matched again in onActivityResult.
	 */
	int countryCodeRequest = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registration);
		mActivity = this;
		setHeading(getString(R.string.registration_heading));
		backclick("");
		setFooterHeading(getString(R.string.footer_registration));
		progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
		CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);

		mFirstName = (EditText) findViewById(R.id.first_name);
		mLastName = (EditText) findViewById(R.id.last_name);
		mEmail = (EditText) findViewById(R.id.email);
		mPhoneNumber = (EditText) findViewById(R.id.phone_number);
		mPassword = (EditText) findViewById(R.id.password);
		mMale = (RadioButton) findViewById(R.id.male);
		mFemale = (RadioButton) findViewById(R.id.female);
		plus = (TextView) findViewById(R.id.plus);
		footer_text = (TextView) findViewById(R.id.footer_text);
		plus.setOnClickListener(this);
		footer_text.setOnClickListener(this);

		// A social profile handed on by LoginActivity prefills the form.
		Intent intent = getIntent();
		if (intent.hasExtra("type")) {
			mSocialType = intent.getStringExtra("type");
			mSocialId = valueOf(intent.getStringExtra("id"));
			// Any type other than googleplus is read with the LinkedIn keys.
			if (mSocialType.equalsIgnoreCase("googleplus")) {
				// The display name splits at the first space only: "Ann Marie Lee" gives first
				// name "Ann" and last name "Marie Lee". A single word leaves the last name empty.
				String[] name = valueOf(intent.getStringExtra("user_name")).trim().split(" ", 2);
				mFirstName.setText(name[0]);
				mLastName.setText(name.length > 1 ? name[1] : "");
				mEmail.setText(valueOf(intent.getStringExtra("email")));
				// At most one button gets checked. Any gender value other than male or female
				// leaves both unchecked, so validate asks for it.
				mMale.setChecked(valueOf(intent.getStringExtra("gender")).equalsIgnoreCase("male"));
				mFemale.setChecked(valueOf(intent.getStringExtra("gender")).equalsIgnoreCase("female"));
				mSocialImage = valueOf(intent.getStringExtra("gplus_image"));
			} else {
				mFirstName.setText(valueOf(intent.getStringExtra("first_name")));
				mLastName.setText(valueOf(intent.getStringExtra("last_name")));
				mSocialImage = valueOf(intent.getStringExtra("linkedin_image"));
			}
		}
	}

	/**
	 * Maps a missing extra (null) to "", so the trims, splits and compares on extras never see
	 * null.
	 */
	private String valueOf(String extra) {
		return extra == null ? "" : extra;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
			mAsyncTask.cancel(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.plus:
				Bundle mBundle2 = new Bundle();
				mBundle2.putString("showHtml", "no");
				action = "country_code";
				if (Utils.checkNetworkConnection(mActivity)) {
					if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
						return;
					}
					// The country list is fetched again on every tap of the plus field.
					mAsyncTask = new RegistrationAsyncTask(mActivity, Constants.COUNTRYCODE, action).execute(mBundle2);
				} else {
					Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
				}
				break;
			case R.id.footer_text:
				Utils.hideSoftKeyboard(mActivity);
				if (validate()) {
					// The picked prefix goes in front of the number with parentheses, dashes and
					// spaces removed: a prefix of "+1" and "(555) 123-4567" give "+15551234567".
					mMobileNumber = plus.getText().toString().trim() + mPhoneNumber.getText().toString().trim().replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
					Bundle mBundle = new Bundle();
					mBundle.putString("fName", mFirstName.getText().toString().trim());
					mBundle.putString("lName", mLastName.getText().toString().trim());
					mBundle.putString("u_email", mEmail.getText().toString().trim());
					mBundle.putString("mobile_num", mMobileNumber);
					mBundle.putString("u_pwd", mPassword.getText().toString().trim());
					// Male is sent only when that button is checked, otherwise Female; validate
					// has already made sure one of them is.
					mBundle.putString("gender", mMale.isChecked() ? "Male" : "Female");
					mBundle.putString("social_type", mSocialType);
					mBundle.putString("aouthId", mSocialId);
					mBundle.putString("profile_image", mSocialImage);
					mBundle.putString("latitude", Utils.getLat(mActivity));
					mBundle.putString("longitude", Utils.getLong(mActivity));
					mBundle.putString("device_id", Utils.getDeviceId(mActivity));
					mBundle.putString("gcm_id", Utils.getToken(mActivity));
					mBundle.putString("device_type", "1");
					mBundle.putString("showHtml", "no");
					action = "register";
					if (Utils.checkNetworkConnection(mActivity)) {
						// A tap while either request is running is dropped silently.
						if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
							return;
						}
						mAsyncTask = new RegistrationAsyncTask(mActivity, Constants.REGISTRATION, action).execute(mBundle);
					} else {
						Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
					}
				} else {
					Utils.showAlertDialog(mActivity, message);
				}
				break;
		}
	}

	/**
	 * Checks the fields in screen order, moves the focus to the first one that fails and leaves its
	 * error text in message.
	 */
	private boolean validate() {
		message = "";
		EditText failed = null;
		// The last name is never checked, so it may be left empty.
		if (TextUtils.isEmpty(mFirstName.getText().toString().trim())) {
			message = getString(R.string.entername);
			failed = mFirstName;
		} else if (TextUtils.isEmpty(mEmail.getText().toString().trim())) {
			message = getString(R.string.enteremail);
			failed = mEmail;
		} else if (!Utils.isEmailValid(mEmail.getText().toString().trim())) {
			message = getString(R.string.entervalidemail);
			failed = mEmail;
		} else if (TextUtils.isEmpty(mPhoneNumber.getText().toString().trim())) {
			message = getString(R.string.enterphone);
			failed = mPhoneNumber;
		} else if (TextUtils.isEmpty(mPassword.getText().toString().trim())) {
			message = getString(R.string.enterpassword);
			failed = mPassword;
		} else if (!mMale.isChecked() && !mFemale.isChecked()) {
			message = getString(R.string.entergender);
		}
		if (failed != null) {
			failed.requestFocus();
		}
		// The result rests on message alone, so every failing branch has to set it.
		return message.isEmpty();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a picked row (RESULT_OK with data) changes the prefix; backing out leaves it as it
		// was.
		if (requestCode == countryCodeRequest && resultCode == Activity.RESULT_OK && data != null) {
			// Spaces are stripped from the chosen code, so "+ 44" becomes "+44".
			plus.setText(data.getStringExtra(Constants.ID).replace(" ", "").trim());
		}
	}

	private class RegistrationAsyncTask extends AsyncTask<Bundle, Integer, String> {
		/**
		 * URL and action belong to each task, so a later tap cannot change what this task does
		 * when it finishes.
		 */
		String URL, action;

		public RegistrationAsyncTask(Context context, String url, String action) {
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
		protected String doInBackground(Bundle... params) {
			try {
				// Only spaces are escaped in the URL.
				URL = URL.replace(" ", "%20");
				List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
				// Only Integer, Long and String values become form fields; any other bundle value
				// is left out.
				for (String key : params[0].keySet()) {
					Object object = params[0].get(key);
					if (object instanceof Integer || object instanceof Long || object instanceof String) {
						nameValuePair.add(new BasicNameValuePair(key, String.valueOf(object)));
					}
				}
				Utils.SOP("nameValuePair" + params[0].keySet());
				Utils.SOP("+ URL" + URL);
				String result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
				// The bar fills only after the response has already arrived. It takes SETMAX + 1
				// steps of DELAY_MS each, so the result reaches onPostExecute about (SETMAX + 1) ×
				// DELAY_MS milliseconds later.
				for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
					try {
						Thread.sleep(CommonUtilities.DELAY_MS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					publishProgress(i);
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
			progress_bar_horiz.setVisibility(View.GONE);
			Utils.SOP("resultRegistration >>>>" + result);
			// Null, SMTP-error and timeout results all show the same network alert.
			if (result == null || result.equals(Constants.Error_SMTP) || result.equals(Constants.ConnectionTimeOut)) {
				Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
				return;
			}
			try {
				JSONObject object = new JSONObject(result);
				String status = object.getString("status");
				String msg = object.getString("message");
				if (status.equalsIgnoreCase("failed")) {
					Utils.showAlertDialog(mActivity, msg);
				} else if (status.equalsIgnoreCase("success")) {
					if (action.equalsIgnoreCase("country_code")) {
						// The list is rebuilt on each reply, so rows do not pile up over repeated
						// taps.
						mapArr.clear();
						JSONArray listJsonArray = object.getJSONArray("data");
						for (int i = 0; i < listJsonArray.length(); i++) {
							HashMap<String, String> map = new HashMap<String, String>();
							Iterator<?> keys = listJsonArray.getJSONObject(i).keys();
							while (keys.hasNext()) {
								String key = (String) keys.next();
								// Keys are matched ignoring case, and every other key is dropped.
								if (key.equalsIgnoreCase("phone_country_code") || key.equalsIgnoreCase("name")) {
									map.put(key, listJsonArray.getJSONObject(i).getString(key));
								}
							}
							mapArr.add(map);
						}
						Intent intent = new Intent(mActivity, ListingActivityJsonObjectWeb.class);
						intent.putExtra("array", mapArr);
						intent.putExtra("length", mapArr.size());
						intent.putExtra("header", getString(R.string.select_country));
						startActivityForResult(intent, countryCodeRequest);
					} else if (action.equalsIgnoreCase("register")) {
						// The new account is inactive until the SMS code is verified.
						Intent intent = new Intent(mActivity, MobileVerificationNewActivity.class);
						intent.putExtra("mobile_num", mMobileNumber);
						startActivity(intent);
						Utils.finishactivity(mActivity);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
