/*
 * Runs the sign-in screen: phone-and-password login, social sign-in through LoginToSocial, a
 * country code picker, and links to registration and password recovery. Each request is packed
 * into a Bundle and posted as form fields by LoginAsyncTask. Its onPostExecute picks a branch by
 * the task's action string, saves the returned user data through Utils and then opens the main
 * menu. The mAsyncTask field is shared by all requests, and a login by an inactive user chains a
 * resend request whose success opens mobile verification. Picker and social results come back
 * through onActivityResult by request code.
 */
package com.fenrino.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.LoginToSocial;
import com.fenrino.R;
import com.fenrino.constant.Constants;
import com.fenrino.constant.ListingActivityJsonObjectWeb;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.firebase.FirebaseEvent;
import com.fenrino.menu.LocationTrace;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.onscreen.OnScreenTip;
import com.fenrino.registration.MobileVerificationNewActivity;
import com.fenrino.registration.Registration;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the click listener for every tappable view, so onClick tells them apart by
 * view id.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    EditText phone_number, password;
    TextView login, forgot_password, plus;
    LinearLayout register, facebook_signup, login_action;
    ProgressBar progress_bar_horiz;
    ImageView gplus_signup, linkedin_signup;
    /**
     * Holds this same activity; dialogs, Utils calls and the network check all take it as their
     * Context.
     */
    Activity context;
    /**
     * action names the request being started from onClick or onActivityResult, and each task keeps
     * its own copy, which onPostExecute reads. message is filled by validate and shown by onClick
     * when validation fails. phone_number_text and country_code are captured at login and reused
     * later to rebuild the number for the resend and verification steps.
     */
    String action, message = "", phone_number_text, password_text, country_code;
    /**
     * The request in flight. The button and Facebook start points check that it is not RUNNING
     * before replacing it, and onDestroy cancels it.
     */
    AsyncTask mAsyncTask;
    /**
     * Country list rows built from the country_code response, each holding just the
     * phone_country_code and name keys found in an entry; cleared before each rebuild.
     */
    ArrayList<HashMap<String, String>> mapArr = new ArrayList<HashMap<String, String>>();
    /**
     * Request code for the country list screen; onActivityResult compares against it to apply the
     * picked code.
     */
    int countryCodeRequest = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        context = LoginActivity.this;
        // Looked up by an id from the com.desmond.squarecamera resource class rather than this
        // app's R. onPreExecute shows it, onProgressUpdate advances it and onPostExecute hides it.
        progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz, context, true);

        phone_number = (EditText) findViewById(R.id.phone_number);
        forgot_password = (TextView) findViewById(R.id.forgot_password);
        password = (EditText) findViewById(R.id.password);
        facebook_signup = (LinearLayout) findViewById(R.id.facebook_signup);
        gplus_signup = (ImageView) findViewById(R.id.gplus_signup);
        linkedin_signup = (ImageView) findViewById(R.id.linkedin_signup);
        login = (TextView) findViewById(R.id.login);
        login_action = (LinearLayout) findViewById(R.id.login_action);
        plus = (TextView) findViewById(R.id.plus);

        // Stores the Firebase instance token only when no token is saved yet. It is later sent as
        // gcm_id with phone login and Facebook sign-up.
        if (Utils.getToken(LoginActivity.this).isEmpty()){
            Utils.saveToken(LoginActivity.this,FirebaseInstanceId.getInstance().getToken());
        }

        plus.setOnClickListener(this);
        login.setOnClickListener(this);
        forgot_password.setOnClickListener(this);
        register = (LinearLayout) findViewById(R.id.register);
        register.setOnClickListener(this);
        facebook_signup.setOnClickListener(this);
        gplus_signup.setOnClickListener(this);
        linkedin_signup.setOnClickListener(this);
        login_action.setOnClickListener(this);
        Utils.SOP("lattt" + Utils.getLat(context) + "longg" + Utils.getLong(context));
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager
                .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // With neither GPS nor network location on, the user is offered the settings screen and
        // LocationTrace is not started here. It is started again after a successful login.
        if (!isGPSEnabled && !isNetworkEnabled) {
            showSettingsAlert();
        } else {
            Intent intent = new Intent(LoginActivity.this, LocationTrace.class);
            startService(intent);
        }

        // Formats the typed number as (XXX) XXX-XXXX
        phone_number.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            // Text length captured in beforeTextChanged, so the other two callbacks can tell a
            // growing edit, from typing or paste, from a deletion. Deletions get no formatting.
            int len;

            // Inserts the fixed characters when the text reaches certain lengths while growing.
            // Each setText replaces the whole text, which calls this watcher again and resets the
            // cursor, so afterTextChanged repositions it.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > len) {
                    // First character typed: '5' becomes '(5'.
                    if (s.length() == 1) {

                        s = "(" + s;
                        phone_number.setText(s);
                    } else if (s.length() == 4) {
                        s = s + ") ";
                        phone_number.setText(s);
                    } else if (s.length() == 9) {
                        s = s + "-";
                        phone_number.setText(s);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                len = s.length();
            }

            // Repairs layout and cursor after growth. It truncates to 14 characters, the length of
            // '(555) 123-4567'. It re-inserts a missing ')', space or dash when the text reaches
            // the length at which that character should already be present, as when a digit is
            // typed after the formatting was deleted. Otherwise the cursor goes to the end.
            public void afterTextChanged(Editable s) {
                if (s.length() > len) {

                    if (s.length() == 1) {
                        // Puts the cursor after '(' and the first digit.
                        phone_number.setSelection(2);
                    } else if (s.length() > 14) {
                        // Input past 14 characters, for example a fifteenth digit, is cut off and
                        // the cursor parked at the end.
                        phone_number.setText(phone_number.getText().subSequence(0, 14));
                        phone_number.setSelection(14);
                    } else if (s.length() == 5 && !phone_number.getText().toString().contains(")")) {
                        // Example: '(5551' with no ')' becomes '(555) 1', with the cursor after
                        // the space at index 6.
                        phone_number.setText(phone_number.getText().subSequence(0, 4) + ") " + phone_number.getText().subSequence(4, s.length()));
                        phone_number.setSelection(6);
                    } else if (s.length() == 6 && !phone_number.getText().toString().contains(" ")) {
                        // Example: '(555)1' has ')' but no space, so it becomes '(555) 1', cursor
                        // at 7.
                        phone_number.setText(phone_number.getText().subSequence(0, 5) + " " + phone_number.getText().subSequence(5, s.length()));
                        phone_number.setSelection(7);
                    } else if (s.length() == 10 && !phone_number.getText().toString().contains("-")) {
                        // Example: '(555) 1234', ten characters with no dash, becomes '(555)
                        // 123-4', cursor at 11.
                        phone_number.setText(phone_number.getText().subSequence(0, 9) + "-" + phone_number.getText().subSequence(9, s.length()));
                        phone_number.setSelection(11);
                    } else {
                        phone_number.setSelection(s.length());
                    }
                }
            }


        });

        // Done on the keyboard, or Enter reported as IME_NULL, runs the same path as tapping
        // login. Returning true consumes the event, while other actions fall through to default
        // handling.
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        actionId == EditorInfo.IME_NULL) {
                    login.performClick();
                    return true;
                }
                return false;
            }
        });

        // Called on every creation of this screen, before any sign-in, to clear folders and images
        // through Utils.
        Utils.deleteAllFolderAndImages(this);
    }

    /**
     * Checks that the formatting characters sit at their expected indexes: 0 for '(', 4 for ')', 5
     * for the space and 9 for the dash. The checks run in that order and stop at the first
     * mismatch. On a mismatch it strips all formatting, rewrites the field through setBracket and
     * returns true; otherwise the field is left alone and false is returned.
     */
    boolean setAgainData(String str) {
        boolean flag = false;
        if ((str.length() >= 1 && !Character.toString(str.charAt(0)).equalsIgnoreCase("("))) {
            flag = true;
            Utils.SOP("====----1");
        } else if ((str.length() >= 4 && !Character.toString(str.charAt(4)).equalsIgnoreCase(")"))) {
            flag = true;
            Utils.SOP("====----4");
        } else if (str.length() >= 5 && !Character.toString(str.charAt(5)).equalsIgnoreCase(" ")) {
            flag = true;
            Utils.SOP("====----6");
        } else if (str.length() >= 9 && !Character.toString(str.charAt(9)).equalsIgnoreCase("-")) {
            flag = true;
            Utils.SOP("====----9");
        }
        if (flag) {
            // Example: '555)123' fails the first check and is stripped to '555123', which
            // setBracket turns into '(555) 123-'.
            phone_number.setText(setBracket(str.toString().trim().replace("(", "").replace(")", "").replace("-", "").replace(" ", "")));
        }
        return flag;
    }

    /**
     * Returns true as soon as any character left after removing '(', ')', '-' and spaces is not a
     * digit. Empty input, or input made only of formatting, returns false. Example: '(555) 12a'
     * reduces to '55512a' and returns true on 'a'.
     */
    public final boolean containsNotDigit(String string) {
        String str = string.replace("(", "").replace(")", "").replace("-", "").replace(" ", "");
        Utils.SOP("===containsDigitS" + str.replace("(", "").replace(")", "").replace("-", ""));
        boolean containsDigit = false;
        if (str != null && !str.isEmpty()) {
            for (char c : str.toCharArray()) {
                containsDigit = !Character.isDigit(c);
                if (containsDigit) {
                    Utils.SOP("===containsDigit" + (true));
                    return true;
                }
            }
        }
        Utils.SOP("===containsDigit" + (containsDigit));
        return containsDigit;
    }

    /**
     * Builds the display form from bare digits by counting characters: '(' before the first, ') '
     * after the third and '-' after the sixth. Example: '5551234567' gives '(555) 123-4567'. Null
     * or empty input gives an empty string, and characters beyond the tenth are appended after the
     * last group unchanged.
     */
    public final String setBracket(String string) {
        String str = "";
        Utils.SOP("===containsDigitB" + string);
        if (string != null && !string.isEmpty()) {
            int i = 0;
            for (char c : string.toCharArray()) {
                i = i + 1;
                if (i == 1) {
                    str = "(" + c;
                } else if (i == 3) {
                    str = str + c + ") ";
                } else if (i == 6) {
                    str = str + c + "-";
                } else {
                    str = str + c;
                }
            }
        }
        Utils.SOP("===containsDigit" + (str));
        return str;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A running request is cancelled with interruption. AsyncTask then calls onCancelled
        // instead of onPostExecute, so no result handling or navigation runs after the screen is
        // gone.
        if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Social buttons return through onActivityResult, and the country code and login buttons
        // start LoginAsyncTask. Register and forgot password simply open their screens.
        switch (v.getId()) {
            case R.id.plus:
                // The country list request sends just the showHtml field.
                Bundle mBundle2 = new Bundle();
                mBundle2.putString("showHtml", "no");
                action = "country_code";
                if (Utils.checkNetworkConnection(context)) {
                    // A tap while another request is still running is ignored without any message.
                    if ((mAsyncTask != null) && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        return;
                    }
                    // The response is handled in onPostExecute's country_code branch, which opens
                    // the list screen.
                    mAsyncTask = new LoginAsyncTask(context, Constants.COUNTRYCODE, action).execute(mBundle2);
                } else {
                    Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
                }
                break;
            case R.id.register:
                Intent register = new Intent(LoginActivity.this, Registration.class);
                startActivity(register);
                break;
            case R.id.facebook_signup:
                Intent intents = new Intent(LoginActivity.this,
                        LoginToSocial.class).putExtra("type",
                        "facebook");
                // The request codes for Facebook, Google and LinkedIn pick the branch
                // in onActivityResult that handles the returned profile.
                startActivityForResult(intents, LoginToSocial.FACEBOOK_REQUEST);
                break;
            case R.id.gplus_signup:
                Intent gplus_signup = new Intent(LoginActivity.this,
                        LoginToSocial.class).putExtra("type", "google");
                startActivityForResult(gplus_signup, LoginToSocial.GOOGLE_REQUEST);
                break;
            case R.id.linkedin_signup:
                Intent linkedin_signup = new Intent(LoginActivity.this,
                        LoginToSocial.class).putExtra("type", "linkedin");
                startActivityForResult(linkedin_signup, LoginToSocial.LINKEDIN);
                break;
            case R.id.forgot_password:
                Intent forgot_password = new Intent(LoginActivity.this,
                        ForgotPasswordActivity.class);
                startActivity(forgot_password);
                break;
            case R.id.login:
                phone_number_text = phone_number.getText().toString().trim();
                password_text = password.getText().toString().trim();
                // The plus view's text is the country code, replaced when a country is picked in
                // onActivityResult.
                country_code = plus.getText().toString().trim();
                // validate checks only that both fields are non-empty; the number's format is not
                // checked here.
                if (validate(phone_number_text, password_text)) {

                    Utils.hideSoftKeyboard(LoginActivity.this);
                    Bundle mBundle = new Bundle();
                    // The number sent is the picked country code followed by the digits
                    // with all formatting removed. For example "(555) 123-4567" becomes the prefix
                    // plus "5551234567". The same form is rebuilt for the resend and verification
                    // steps, so changes must be made in all three places.
                    mBundle.putString("mobile_num", country_code + phone_number_text.replace("(", "").replace(")", "").replace("-", "").replace(" ", ""));
                    mBundle.putString("u_pwd", password_text);
                    mBundle.putString("device_id", Utils.getDeviceId(context));
                    mBundle.putString("gcm_id", Utils.getToken(LoginActivity.this));
                    mBundle.putString("device_type", "1");
                    mBundle.putString("showHtml", "no");
                    action = "login";
                    if (Utils.checkNetworkConnection(context)) {
                        if ((mAsyncTask != null) && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                            return;
                        }
                        // Handled by the login branch of onPostExecute. A failed status clears the
                        // password and shows the server's message.
                        mAsyncTask = new LoginAsyncTask(context, Constants.LOGIN, action).execute(mBundle);
                    } else {
                        Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
                    }
                } else {
                    Utils.hideSoftKeyboard(LoginActivity.this);
                    // message was set by validate just before this call.
                    Utils.showAlertDialog(context, message);
                }
                break;
        }
    }

    /**
     * Phone is checked before password, so with both empty only the phone prompt appears and the
     * phone field takes focus. message is reset on each call and holds the prompt for the first
     * empty field.
     */
    private boolean validate(String phone_number2, String password2) {
        message = "";
        if (TextUtils.isEmpty(phone_number2)) {
            message = getString(R.string.enterphone);
            phone_number.requestFocus();
            return false;
        }
        if (TextUtils.isEmpty(password2)) {
            message = getString(R.string.enterpassword);
            password.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int response, Intent data) {
        super.onActivityResult(requestCode, response, data);
        Utils.SOP("requestCode"+requestCode+"response"+response+"data"+data);
        if (requestCode == LoginToSocial.FACEBOOK_REQUEST && response == Activity.RESULT_OK
                && data != null) {
            Bundle mBundle = new Bundle();
            mBundle.putString("aouthId", data.getStringExtra("social_id"));
            // With a non-empty name it is sent as fName and no lName is put. Otherwise fName is
            // built from first and last name joined by a space, and lName is sent empty.
            if (!data.getStringExtra("name").isEmpty()) {
                mBundle.putString("fName", data.getStringExtra("name"));
            } else {
                mBundle.putString("fName",
                        data.getStringExtra("first_name") + " "
                                + data.getStringExtra("last_name"));
                mBundle.putString("lName", "");
            }
            mBundle.putString("u_email", data.getStringExtra("email"));
            mBundle.putString("gender", data.getStringExtra("gender"));
            mBundle.putString("profile_image",
                    data.getStringExtra("profile_image"));
            mBundle.putString("user_dob", data.getStringExtra("user_dob"));
            mBundle.putString("mobile_num", "");
            // Location is sent blank only when both stored values are empty or '0.0'. If just one
            // is, both are sent unchanged, for example latitude '0.0' with longitude '12.5'.
            if ((Utils.getLat(context).equalsIgnoreCase("")
                    || Utils.getLat(context).equalsIgnoreCase("0.0"))
                    && (Utils.getLong(context).equalsIgnoreCase("") || Utils
                    .getLong(context).equalsIgnoreCase("0.0"))) {
                mBundle.putString("latitude", "");
                mBundle.putString("longitude", "");
            } else {
                mBundle.putString("latitude", Utils.getLat(context).toString());
                mBundle.putString("longitude",
                        Utils.getLong(context).toString());
            }

            mBundle.putString("device_id", Utils.getDeviceId(context));
            // The saved Firebase token and device id go with the Facebook sign-up just as with
            // phone login.
            mBundle.putString("gcm_id", Utils.getToken(LoginActivity.this));
            mBundle.putString("device_type", "1");
            mBundle.putString("showHtml", "no");
            action = "signup_facebook";
            // Same one-request guard as the buttons; a result arriving while a request runs is
            // dropped.
            if (Utils.checkNetworkConnection(context)) {
                if ((mAsyncTask != null)
                        && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    return;
                }
                mAsyncTask = new LoginAsyncTask(context,
                        Constants.FacebookSignUp, action).execute(mBundle);
            } else {
                Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
            }
        }

        // Google sign-in makes no request here; the profile is handed to Registration with type
        // 'googleplus'.
        if (requestCode == LoginToSocial.GOOGLE_REQUEST && response == Activity.RESULT_OK
                && data != null) {
            Intent register = new Intent(LoginActivity.this, Registration.class);
            register.putExtra("id", data.getStringExtra("social_id"));
            register.putExtra("email", data.getStringExtra("email"));
            register.putExtra("gender", data.getStringExtra("gender"));
            register.putExtra("gplus_image", data.getStringExtra("gplus_image"));
            register.putExtra("user_name", data.getStringExtra("user_name"));
            register.putExtra("type", "googleplus");
            startActivity(register);
        }

        // LinkedIn likewise goes to Registration, with its own extra names and type 'linkedin'.
        if (requestCode == LoginToSocial.LINKEDIN && response == Activity.RESULT_OK
                && data != null) {
            Utils.SOP("datalinekdin");
            Intent register = new Intent(LoginActivity.this, Registration.class);
            register.putExtra("first_name", data.getStringExtra("first_name"));
            register.putExtra("last_name", data.getStringExtra("last_name"));
            register.putExtra("type", "linkedin");
            register.putExtra("id", data.getStringExtra("id"));
            register.putExtra("linkedin_image",
                    data.getStringExtra("linkedin_image"));
            startActivity(register);
        }

        // The picked id, with all spaces removed, becomes the prefix that login puts in front of
        // the digits.
        if (requestCode == countryCodeRequest && response == Activity.RESULT_OK && data != null) {
            String id = data.getStringExtra(Constants.ID);
            data.getStringExtra(Constants.NAME);
            plus.setText(id.replace(" ", "").trim());
        }


    }

    /**
     * Has no negative button; dismissing it leaves location off and the screen usable. The
     * positive button opens the system location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog
                .setMessage("Some functionalities of our app require location services. To turn location services back on.");
        alertDialog.setPositiveButton("Settings",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                });
        alertDialog.show();
    }


    /**
     * Posts a Bundle's fields to one URL on a background thread and hands the raw response string
     * to onPostExecute, which acts on it according to action. It uses the outer activity's views
     * and fields, so it must finish or be cancelled with the activity, as onDestroy does.
     */
    private class LoginAsyncTask extends AsyncTask<Bundle, Integer, String> {
        String URL, action;

        /**
         * The context argument is not kept; the task works with the outer activity directly.
         */
        public LoginAsyncTask(Context context, String url, String action) {
            this.URL = url;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before the request starts; onPostExecute hides it again.
            progress_bar_horiz.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Receives the counter published after the response, from 0 up to SETMAX.
            progress_bar_horiz.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(Bundle... params) {
            try {
                // Only spaces are encoded; any other reserved character in the URL is sent as it
                // is.
                URL = URL.replace(" ", "%20");
                ArrayList nameValuePair = new ArrayList();

                // Integer, Long and String values become form fields; any other type in the Bundle
                // is skipped without notice.
                for (String key : params[0].keySet()) {
                    Object object = params[0].get(key);
                    if (object instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key,
                                String.valueOf((Integer) object)));
                    } else if (object instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key,
                                String.valueOf((Long) object)));
                    } else if (object instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key,
                                (String) object));
                    }
                }

                Utils.SOP("nameValuePair" + params[0].keySet());
                Utils.SOP("+ URL" + URL);
                // Blocking call; any exception it throws lands in the outer catch and a null
                // result.
                String result = SimpleHTTPConnection.sendByPOST(URL,
                        nameValuePair);
                // Runs after the response has arrived: SETMAX + 1 waits of DELAY_MS each,
                // publishing 0 through SETMAX. Every request therefore takes at least (SETMAX + 1)
                // × DELAY_MS longer; with SETMAX 10 and DELAY_MS 50 that is 11 waits adding 550
                // ms.
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {

                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }
                try{
                    JSONObject jObj = new JSONObject(result);
                    // On-screen tip data is stored whenever a response's data object carries
                    // on_tip_data, whatever the action. A response that is not JSON is caught here
                    // and still returned.
                    if (jObj.has("data") && jObj.optJSONObject("data")!=null && jObj.getJSONObject("data").has("on_tip_data")) {
                        JSONArray tipArray = jObj.getJSONObject("data").optJSONArray("on_tip_data");
                        OnScreenTip.Companion.insertOnScreenData(tipArray);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached only when the URL handling or the request threw.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progress_bar_horiz.setVisibility(View.GONE);
            Utils.SOP("resultLogin >>>>" + result);

            // These two constant results, or a null result, end the request with only the progress
            // bar hidden and no message.
            if (result == null || result.equals(Constants.Error_SMTP)
                    || result.equals(Constants.ConnectionTimeOut)) {

            } else {

                try {
                    JSONObject object = new JSONObject(result);
                    String respone_status = object.getString("status");
                    String message = object.getString("message");
                    // A failed status clears the password for every action. Only the
                    // verify_exist_number action goes to Registration; any other shows the
                    // server's message.
                    if (respone_status.equalsIgnoreCase("failed")) {
                        password.setText("");
                        if (action
                                .equalsIgnoreCase("verify_exist_number")) {
                            Intent intent1 = new Intent(LoginActivity.this,
                                    Registration.class);
                            startActivity(intent1);

                        } else {
                            Utils.hideSoftKeyboard(LoginActivity.this);
                            Utils.showAlertDialog(context, message);
                        }
                    } else if (respone_status.equalsIgnoreCase("success")) {
                        // Saved for any successful action whose response has the key.
                        if(object.has("is_card_added") && object.optString("is_card_added") != null){
                            Utils.isCardSave(context,object.getString("is_card_added"));
                        }
                        // Login success: counts, membership cost and cart are saved first, then
                        // the user's status inside data picks the next step.
                        if (action.equalsIgnoreCase("login")) {
                            JSONArray cart_array = object.getJSONObject("data").optJSONArray("cart_data");
                            Utils.SOP("====cart_data" + object.getJSONObject("data").optJSONArray("cart_data"));
                            if (object.getJSONObject("data").has("cart_count")) {
                                // cart_count must be a whole-number string. Anything else throws
                                // NumberFormatException, and the catch below skips the rest of the
                                // login handling.
                                Utils.saveTotalCartCount(LoginActivity.this, Integer.valueOf(object.getJSONObject("data").getString("cart_count")));
                            }
                            if (object.getJSONObject("data").has("total_coupon")) {
                                Utils.savebottle_count(LoginActivity.this, object.getJSONObject("data").getString("total_coupon"));
                            }

                            // membership_data is read at the top level of the response, not inside
                            // data.
                            if (object.optJSONObject("membership_data") != null) {
                                if (object.getJSONObject("membership_data").has("cost")) {
                                    Utils.saveMembershipCost(LoginActivity.this, object.getJSONObject("membership_data").getString("cost"));
                                }
                            }
                            // Utils.calculation is given an empty list when there is no cart_data,
                            // so it runs for every login.
                            ArrayList<JSONObject> arrData = new ArrayList<JSONObject>();
                            if (cart_array != null && cart_array.length() > 0) {
                                arrData.clear();
                                for (int i = 0; i < cart_array.length(); i++) {
                                    arrData.add(cart_array.getJSONObject(i));
                                }
                            }
                            Utils.calculation(LoginActivity.this, arrData);

                            // Status values other than 'inactive' or 'active' match neither
                            // branch, so nothing more happens and the screen stays open.
                            String user_status = object.getJSONObject("data")
                                    .getString("status");

                            if (user_status.equalsIgnoreCase("inactive")) {
                                Utils.hideSoftKeyboard(LoginActivity.this);
                                // The literal 'inactive' is passed in the slot that the active
                                // branch fills from current_status.
                                Utils.saveLoginDettails(context, object
                                                .getJSONObject("data").getString("id"),
                                        object.getJSONObject("data").getString(
                                                "u_email"), object.getJSONObject(
                                                "data").getString("u_pwd"), object
                                                .getJSONObject("data").getString(
                                                "profile_image"), object
                                                .getJSONObject("data").getString(
                                                "status"), "inactive",
                                        object.getJSONObject("data").getString(
                                                "fName"), object.getJSONObject(
                                                "data").getString("lName"), object
                                                .getJSONObject("data").getString(
                                                "membership_id"));
                                Utils.saveUserGender(
                                        context,
                                        object.getJSONObject("data").getString(
                                                "gender"));

                                Utils.saveUserPreference(
                                        context,
                                        object.getJSONObject("data").getString(
                                                "intrested_in"));

                                // video_duration is optional here, while the other fields read
                                // above are required.
                                if (object.getJSONObject("data").has("video_duration")) {
                                    Utils.saveMediaDuration(
                                            context,
                                            object.getJSONObject("data").getString(
                                                    "video_duration"));
                                }

                                // Sends m_to in the same country-code-plus-digits form used for
                                // login, so the resend targets the number just entered.
                                Bundle mBundle2 = new Bundle();
                                mBundle2.putString("m_to", country_code + phone_number_text.replace("(", "").replace(")", "").replace("-", "").replace(" ", ""));
                                mBundle2.putString("showHtml", "no");
                                // This assigns the task's own action field, not the activity's;
                                // the new task carries 'resend' separately.
                                action = "resend";
                                if (Utils.checkNetworkConnection(context)) {
                                    // No RUNNING check here: this task still reports RUNNING while
                                    // onPostExecute runs, so such a check would always refuse the
                                    // resend.
                                    mAsyncTask = new LoginAsyncTask(context, Constants.RESEND, action).execute(mBundle2);
                                } else {
                                    Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
                                }

                            } else if (user_status.equalsIgnoreCase("active")) {
                                FirebaseEvent.Companion.sendUserDetails(object.getJSONObject("data"));
                                Utils.saveLoginDettails(context, object
                                                .getJSONObject("data").getString("id"),
                                        object.getJSONObject("data").getString(
                                                "u_email"), object.getJSONObject(
                                                "data").getString("u_pwd"), object
                                                .getJSONObject("data").getString(
                                                "profile_image"), object
                                                .getJSONObject("data").getString(
                                                "current_status"), object
                                                .getJSONObject("data").getString(
                                                "status"), object.getJSONObject(
                                                "data").getString("fName"), object
                                                .getJSONObject("data").getString("lName"),
                                        object.getJSONObject("data").getString(
                                                "membership_id"));

                                Utils.saveUserGender(
                                        context,
                                        object.getJSONObject("data").getString(
                                                "gender"));

                                Utils.saveUserPreference(
                                        context,
                                        object.getJSONObject("data").getString(
                                                "intrested_in"));

                                if (object.getJSONObject("data").has("video_duration")) {
                                    Utils.saveMediaDuration(
                                            context,
                                            object.getJSONObject("data").getString(
                                                    "video_duration"));
                                }

                                // data.membershipText with both membership_title and points is
                                // required. If it is missing, the throw skips starting the service
                                // and opening the main menu.
                                Utils.saveLoginMembershipDetail(context,
                                        object.getJSONObject("data").getJSONObject("membershipText").getString(
                                                "membership_title"),
                                        object.getJSONObject("data").getJSONObject("membershipText").getString(
                                                "points"));

                                Intent locationService = new Intent(LoginActivity.this,
                                        LocationTrace.class);
                                startService(locationService);
                                Intent intent2 = new Intent(LoginActivity.this,
                                        MainMenuFragmentAcitivity.class);
                                startActivity(intent2);
                                Utils.finishactivity(LoginActivity.this);
                            }

                        } else if (action.equalsIgnoreCase("resend")) {
                            Intent intent1 = new Intent(LoginActivity.this,
                                    MobileVerificationNewActivity.class);
                            intent1.putExtra(
                                    "mobile_num",
                                    country_code + phone_number_text.replace("(", "").replace(")", "").replace("-", "").replace(" ", ""));
                            startActivity(intent1);
                        } else if (action.equalsIgnoreCase("country_code")) {
                            mapArr.clear();
                            JSONArray listJsonArray = object.getJSONArray("data");

                            for (int i = 0; i < listJsonArray.length(); i++) {
                                HashMap<String, String> map = new HashMap<String, String>();
                                Iterator<?> keys = listJsonArray.getJSONObject(i).keys();
                                while (keys.hasNext()) {
                                    String key = (String) keys.next();
                                    if (key.equalsIgnoreCase("phone_country_code") || key.equalsIgnoreCase("name")) {
                                        map.put(key, listJsonArray.getJSONObject(i).getString(key));
                                    }
                                }
                                mapArr.add(map);
                            }
                            Intent intent = new Intent(context, ListingActivityJsonObjectWeb.class);
                            intent.putExtra("array", mapArr);
                            intent.putExtra("length", mapArr.size());
                            intent.putExtra("header", getString(R.string.select_country));
                            startActivityForResult(intent, countryCodeRequest);
                        } else if (action.equalsIgnoreCase("signup_facebook")) {
                            // Facebook sign-up has no password, so an empty string is saved in its
                            // place.
                            Utils.saveLoginDettails(context, object
                                            .getJSONObject("data").getString("id"),
                                    object.getJSONObject("data").getString(
                                            "u_email"), "", object
                                            .getJSONObject("data").getString(
                                            "profile_image"), object
                                            .getJSONObject("data").getString(
                                            "current_status"), object
                                            .getJSONObject("data").getString(
                                            "status"), object
                                            .getJSONObject("data").getString(
                                            "fName"), object
                                            .getJSONObject("data").getString(
                                            "lName"), object
                                            .getJSONObject("data").getString(
                                            "membership_id"));

                            Utils.saveUserGender(
                                    context,
                                    object.getJSONObject("data").getString(
                                            "gender"));

                            Utils.saveUserPreference(
                                    context,
                                    object.getJSONObject("data").getString(
                                            "intrested_in"));
                            
                            // Same counts, cost and cart handling as login, including the
                            // whole-number format needed for cart_count.
                            if (object.getJSONObject("data").has("cart_count")) {
                                Utils.saveTotalCartCount(LoginActivity.this, Integer.valueOf(object.getJSONObject("data").getString("cart_count")));
                            }
                            if(object.getJSONObject("data").has("total_coupon")){
                                Utils.savebottle_count(LoginActivity.this, object.getJSONObject("data").getString("total_coupon"));
                            }
                            if(object.optJSONObject("membership_data") != null && object.getJSONObject("membership_data").has("cost")){
                                Utils.saveMembershipCost(LoginActivity.this,object.getJSONObject("membership_data").getString("cost"));
                            }
                            
                            // Cart rows are copied into a list; a missing or empty cart_data gives
                            // an empty list, which calculation still receives.
                            JSONArray cart_array = object.getJSONObject("data").optJSONArray("cart_data");
                            ArrayList<JSONObject> arrData = new ArrayList<JSONObject>();
                            if (cart_array != null && cart_array.length() > 0) {
                                arrData.clear();
                                for (int i = 0; i < cart_array.length(); i++) {
                                    arrData.add(cart_array.getJSONObject(i));
                                }
                            }
                            Utils.calculation(LoginActivity.this, arrData);

                            if (object.getJSONObject("data").has("video_duration")) {
                                Utils.saveMediaDuration(
                                        context,
                                        object.getJSONObject("data").getString(
                                                "video_duration"));
                            }

                            // As with login, missing membershipText skips the navigation below.
                            Utils.saveLoginMembershipDetail(context,
                                    object.getJSONObject("data").getJSONObject("membershipText").getString(
                                            "membership_title"),
                                    object.getJSONObject("data").getJSONObject("membershipText").getString(
                                            "points"));

                            // The location service starts here even when onCreate skipped it
                            // because location was off.
                            Intent locationService = new Intent(LoginActivity.this,
                                    LocationTrace.class);
                            startService(locationService);
                            Intent intent2 = new Intent(LoginActivity.this,
                                    MainMenuFragmentAcitivity.class);
                            startActivity(intent2);
                            Utils.finishactivity(LoginActivity.this);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        }
    }
}
