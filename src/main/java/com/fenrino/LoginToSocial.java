/*
 * Signs a user in through Facebook and registers them with the app's backend; the intent's "type"
 * extra picks the flow, and a "helpshift" type only opens a support conversation. For Facebook,
 * onCreate sets up the SDK and the CallbackManager, and facebook() starts the login. The login
 * result comes back through onActivityResult, which hands it to the CallbackManager, and that
 * calls the registered callback. On success, a Graph "me" request returns the profile, which
 * becomes a Bundle of form fields for LoginAsyncTask. That task POSTs the fields, then saves the
 * account, cart and membership data and opens the main menu. The finishScreen flag is shared
 * across these steps and blocks Back while signup runs.
 */
package com.fenrino;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.ImageRequest;
import com.facebook.login.DefaultAudience;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.menu.LocationTrace;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.onscreen.OnScreenTip;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.iid.FirebaseInstanceId;
import com.helpshift.Helpshift;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Google connection callbacks act on mGoogleApiClient, and onStart and onStop touch it only
 * for the "google" type and only when it is non-null.
 */
public class LoginToSocial extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Created only for the "facebook" type. For any other type it stays null, so onActivityResult
     * closes the activity on the first result.
     */
    CallbackManager callbackManager;
    Activity con;
    String fname, lname;
    final Activity thisactivity = this;
    ShareDialog shareDialog;

    public static final int FACEBOOK_REQUEST = 2211;
    public static final int HELPSHIFT = 2216;
    public static final int GOOGLE_REQUEST = 2214;
    public static final int LINKEDIN = 2215;
    /**
     * Request code handed to startResolutionForResult when a Google connection error is resolved.
     */
    int RC_SIGN_IN = 101;
    LinearLayout mainFbLayout;
    ProgressBar progress_bar_horiz;
    /**
     * While true, onBackPressed does nothing. The Graph callback sets it, and only a "failed"
     * signup status clears it again.
     */
    boolean finishScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loader_layout);
        con = LoginToSocial.this;


        // Reset on every create, so a recreated activity does not start out with Back blocked.
        finishScreen = false;


        // The root layout is sized to the display's full pixel width and height.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);

        mainFbLayout = (LinearLayout) findViewById(R.id.mainFbLayout);
        Utils.SOP("====width" + width);
        mainFbLayout.getLayoutParams().width = width;
        mainFbLayout.getLayoutParams().height = height;

        // The bar is prepared here and hidden at once; it becomes visible when the Facebook login
        // succeeds and again when the signup task starts.
        CommonUtilities.setProgressDialog(progress_bar_horiz, con, true);
        progress_bar_horiz.setVisibility(View.GONE);


        // A token is fetched only when none is stored yet. The stored value is read back later and
        // sent as gcm_id.
        if (Utils.getToken(LoginToSocial.this).isEmpty()) {
            String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            Utils.saveToken(LoginToSocial.this, refreshedToken);
        }

        // The SDK must be initialized and callbackManager created before facebook() registers its
        // callback on it.
        if ("facebook".equalsIgnoreCase(getIntent().getStringExtra("type"))) {
            FacebookSdk.sdkInitialize(LoginToSocial.this);
            callbackManager = CallbackManager.Factory.create();
            facebook();
        } else if ("helpshift".equalsIgnoreCase(getIntent().getStringExtra("type"))) {
            // No CallbackManager exists in this branch, so any activity result returned here
            // closes the screen.
            Helpshift.showConversation(this);
        }

        // Runs for every type, after the chosen flow has been started.
        GetKeyhash();

    }


    @Override
    public void onBackPressed() {
        // Back is ignored from the moment the profile arrives until the backend answers with
        // "failed".
        if (!finishScreen)
            super.onBackPressed();
    }


    private static final int RESULT_OK = 0;
    private static final int PROFILE_PIC_SIZE = 400;
    private static final String TAG = "MainActivity";

    private GoogleApiClient mGoogleApiClient;
    /**
     * True while a resolution screen is showing. onConnectionFailed does not replace
     * mConnectionResult during that time.
     */
    private boolean mIntentInProgress;

    private boolean mSignInClicked;

    private ConnectionResult mConnectionResult;



    // Google+ sign-in handling
    private void resolveSignInError() {
        // Does nothing if no failed result has been stored or if it has no resolution. If the
        // resolution intent cannot be sent, the flag is cleared and a new connect is started, so a
        // fresh ConnectionResult can arrive.
        try {
            if (mConnectionResult != null) {
                if (mConnectionResult.hasResolution()) {
                    try {
                        mIntentInProgress = true;
                        mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
                    } catch (IntentSender.SendIntentException e) {
                        mIntentInProgress = false;
                        mGoogleApiClient.connect();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Errors with no resolution show the Play services error dialog and are not stored. All
        // others are kept so resolveSignInError can act on them later.
        if (!result.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
                    this, 0).show();
            return;
        }

        if (!mIntentInProgress) {
            // Store the ConnectionResult for later usage
            mConnectionResult = result;
        }

    }

    private void facebook() {

        // Logging out first makes each run start a new login instead of reusing an existing
        // session.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                progress_bar_horiz.setVisibility(View.VISIBLE);
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Set before the profile is parsed, so Back stays blocked while the signup
                        // request runs; it is reset only when the backend reports a failed signup.
                        finishScreen = true;
                        // The profile is read as a JSONObject. Missing "id", "first_name" or
                        // "last_name" (when "name" is absent) throws, and the catch below closes
                        // the screen.
                        LoginBehavior lBehave = LoginManager.getInstance().getLoginBehavior();
                        Intent intent1 = new Intent();
                        try {
                            Bundle parameters = new Bundle();

                            parameters.putString("aouthId", object.getString("id"));

                            // When "name" is present, the whole name goes into fName and no lName
                            // key is added. Otherwise first and last name are joined with a space
                            // and lName is sent empty.
                            if (object.has("name"))
                                parameters.putString("fName", object.getString("name"));
                            else {
                                parameters.putString("fName", object.getString("first_name") + " " + object.getString("last_name"));
                                parameters.putString("lName", "");
                            }

                            if (object.has("email"))
                                parameters.putString("u_email", object.getString("email"));
                            else
                                parameters.putString("u_email", "");

                            if (object.has("gender"))
                                parameters.putString("gender", object.getString("gender"));
                            else
                                parameters.putString("gender", "");


                            // Profile picture URI built from the Graph id for an 800x800 image,
                            // with any spaces stripped out.
                            parameters.putString("profile_image", (ImageRequest.getProfilePictureUri(object.getString("id"), 800, 800)).toString().replace(" ", ""));
                            if (object.has("birthday"))
                                parameters.putString("user_dob", object.getString("birthday"));
                            else
                                parameters.putString("user_dob", "");



                            parameters.putString("mobile_num", "");


                            // Send empty coordinates when no location is known yet
                            if ((Utils.getLat(con).equalsIgnoreCase("") || Utils.getLat(con).equalsIgnoreCase("0.0"))
                                    && (Utils.getLong(con).equalsIgnoreCase("") || Utils.getLong(con).equalsIgnoreCase("0.0"))) {
                                parameters.putString("latitude", "");
                                parameters.putString("longitude", "");
                            } else {
                                parameters.putString("latitude", Utils.getLat(con).toString());
                                parameters.putString("longitude", Utils.getLong(con).toString());
                            }

                            parameters.putString("device_id", Utils.getDeviceId(con));
                            parameters.putString("gcm_id", Utils.getToken(con));
                            // 1 = Android
                            parameters.putString("device_type", "1");
                            parameters.putString("showHtml", "no");

                            // With no network, a toast is shown and the activity closes without
                            // sending the request.
                            if (Utils.checkNetworkConnection(con)) {
                                new LoginAsyncTask(Constants.FacebookSignUp).execute(parameters);

                            } else {
                                Utils.showToastShort(con, Constants.NetworkErrorMessage);
                                finish();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            finish();
                        }
                    }
                });

                // These field names match the keys read in the callback above. The request runs
                // asynchronously, so the callback fires later.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,first_name,last_name,email,birthday,gender");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled or failed login closes the activity with no message to the user.
                Utils.SOP("===onCancel");
                finish();
            }

            @Override
            public void onError(FacebookException e) {
                Utils.SOP("===error" + e.getMessage());
                finish();
            }
        });
        // The login starts only after the callback is registered. NATIVE_WITH_FALLBACK tries the
        // installed app first and falls back to a web dialog.
        LoginManager.getInstance()
                .setDefaultAudience(DefaultAudience.EVERYONE)
                .setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK)
                .logInWithReadPermissions(
                        LoginToSocial.this,
                        Arrays.asList("public_profile", "email", "user_birthday")
                );

    }

    private void signInWithGplus() {

        // If a connect is already in progress, a click does nothing; otherwise it marks the click
        // and tries to resolve the stored error.
        if (!mGoogleApiClient.isConnecting()) {
            mSignInClicked = true;
            resolveSignInError();

        }

    }


    @Override
    public void onConnected(Bundle bundle) {
        mSignInClicked = false;

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Connect and disconnect follow the visible lifetime, but only for the "google" type and
        // only when a client exists.
        if ("google".equalsIgnoreCase(getIntent().getStringExtra("type"))) {
            if (mGoogleApiClient != null) {
                mGoogleApiClient.connect();
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if ("google".equalsIgnoreCase(getIntent().getStringExtra("type"))) {
            if (mGoogleApiClient != null) {
                if (mGoogleApiClient.isConnected()) {
                    mGoogleApiClient.disconnect();
                }
            }
        }

    }


    /**
     * Uses callbackManager, so it must run after that has been created. A successful share closes
     * the screen, while cancel and error leave it open.
     */
    private void FacebookShare() {
        shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {

                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                    }
                });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Logged before any handling, so every result shows up in the output.
        System.out.println("requestCode123456" + requestCode + "resultCode" + resultCode + "data" + data);

        if (callbackManager != null) {
            // Forwarding lets LoginManager or ShareDialog call their registered onSuccess,
            // onCancel or onError.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } else {
            finish();
        }
        // Checked after forwarding, so a result that is not OK closes the screen even though the
        // callbacks have already run.
        if (resultCode != Activity.RESULT_OK) {

            finish();
        }
    }

    private static final String host = "api.linkedin.com";
    private static final String topCardUrl = "https://" + host
            + "/v1/people/~:(id,first-name,last-name,public-profile-url,email-address,picture-urls::(original))";
    private static final String shareUrl = "https://" + host + "/v1/people/~/shares";


    /**
     * Each signing certificate is hashed with SHA-1 and Base64-encoded, then logged under
     * "KeyHash:". Lookup or digest errors are printed and otherwise ignored.
     */
    private void GetKeyhash() {
        try {
            PackageInfo info;
            info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyhash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", keyhash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Each instance posts once to the URL given to its constructor, then processes the JSON reply
     * on the UI thread.
     */
    private class LoginAsyncTask extends AsyncTask<Bundle, Integer, String> {

        String URL;


        public LoginAsyncTask(String url) {
            URL = url;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the bar shows during the POST.
            progress_bar_horiz.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the loop index from doInBackground, used directly as the bar's
            // progress.
            progress_bar_horiz.setProgress(values[0]);
        }


        @Override
        protected String doInBackground(Bundle... params) {
            try {

                // Spaces in the endpoint are encoded as %20 before the request is sent.
                URL = URL.replace(" ", "%20");
                List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
                // Only Integer, Long and String values are copied into the form; any other type is
                // dropped. Every value this activity puts in the Bundle is a String.
                Iterator<String> iterator = params[0].keySet().iterator();

                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = params[0].get(key);

                    if (value instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(((Integer) value).intValue())));
                    } else if (value instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(((Long) value).longValue())));
                    } else if (value instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) value));
                    }
                }
                Utils.SOP("nameValuePair" + nameValuePair);


                Utils.SOP("+ URL" + URL);
                String responseJSON = (SimpleHTTPConnection.sendByPOST(URL, nameValuePair));
                // Runs SETMAX + 1 times (0 through SETMAX) after the response has arrived,
                // sleeping DELAY_MS each time. With SETMAX 10 and DELAY_MS 100, for example, the
                // bar would step 11 times over about 1.1 s.
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    this.publishProgress(i);
                }
                try {
                    JSONObject jsonObjectResponse = new JSONObject(responseJSON);
                    // Tip data is stored only when "data" is an object holding "on_tip_data". A
                    // parse failure here is printed and the raw response is still returned.
                    if (jsonObjectResponse.has("data") && jsonObjectResponse.optJSONObject("data") != null && jsonObjectResponse.getJSONObject("data").has("on_tip_data")) {
                        OnScreenTip.Companion.insertOnScreenData(jsonObjectResponse.getJSONObject("data").optJSONArray("on_tip_data"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return responseJSON;

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Reached only when an exception escaped above, which gives onPostExecute a null
            // result.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Utils.SOP("result Facebook>>>>" + result);

            // result is null when doInBackground threw; that case closes the screen like the
            // error responses do.
            if (result == null || result.equals(Constants.Error_SMTP) || result.equals(Constants.ConnectionTimeOut)) {
                finish();
            } else {

                try {

                    JSONObject jobj_parent = new JSONObject(result);

                    // If "status" or "message" is missing, this throws; the outer catch prints it
                    // and nothing is saved.
                    String statusResultKey = jobj_parent.getString("status");
                    String response = jobj_parent.getString("message");

                    // A failed signup hides the bar, allows Back again and shows the server
                    // message, keeping the screen open. Statuses other than "failed" or "success"
                    // do nothing.
                    if (statusResultKey.equalsIgnoreCase("failed")) {
                        progress_bar_horiz.setVisibility(View.GONE);
                        finishScreen = false;
                        Utils.showAlertDialog(con, response);

                    } else if (statusResultKey.equalsIgnoreCase("success")) {
                        ArrayList<JSONObject> productlist = new ArrayList<>();
                        // A missing or empty cart_data passes an empty list to Utils.calculation.
                        JSONArray jaArrCart = jobj_parent.getJSONObject("data").optJSONArray("cart_data");

                        if (jaArrCart != null && jaArrCart.length() > 0) {
                            productlist.clear();

                            for (int i = 0; i < jaArrCart.length(); i++) {
                                productlist.add(jaArrCart.getJSONObject(i));
                            }
                        }
                        Utils.calculation(con, productlist);
                        if (jobj_parent.has("is_card_added") && jobj_parent.optString("is_card_added") != null) {
                            Utils.isCardSave(con, jobj_parent.getString("is_card_added"));
                        }

                        if (jobj_parent.getJSONObject("data").has("cart_count")) {
                            // cart_count arrives as a string and is parsed to an Integer. A
                            // non-numeric value throws and stops the rest of the save.
                            Utils.saveTotalCartCount(con, Integer.valueOf(jobj_parent.getJSONObject("data").getString("cart_count")));
                        }

                        // Arguments in order: id, email, an empty third value, image,
                        // current_status, status, first name, last name, membership id. Each key
                        // is required; if one is missing, the save stops here.
                        Utils.saveLoginDettails(con,
                                jobj_parent.getJSONObject("data").getString("id"),
                                jobj_parent.getJSONObject("data").getString("u_email"),
                                "",
                                jobj_parent.getJSONObject("data").getString("profile_image"),
                                jobj_parent.getJSONObject("data").getString("current_status"),
                                jobj_parent.getJSONObject("data").getString("status"),
                                jobj_parent.getJSONObject("data").getString("fName"),
                                jobj_parent.getJSONObject("data").getString("lName"),
                                jobj_parent.getJSONObject("data").getString("membership_id")

                        );

                        Utils.saveUserGender(con, jobj_parent.getJSONObject("data").getString("gender"));
                        Utils.saveUserPreference(con, jobj_parent.getJSONObject("data").getString("intrested_in"));
                        // video_duration is optional, unlike the required gender, intrested_in and
                        // membershipText keys around it.
                        if (jobj_parent.getJSONObject("data").has("video_duration"))
                            Utils.saveMediaDuration(con, jobj_parent.getJSONObject("data").getString("video_duration"));
                        Utils.saveLoginMembershipDetail(con, jobj_parent.getJSONObject("data").getJSONObject("membershipText").getString("membership_title"), jobj_parent.getJSONObject("data").getJSONObject("membershipText").getString("points"));

                        // The location service and the main menu start only after every value
                        // above has been saved. finish() keeps this screen out of the back stack.
                        startService(new Intent(con, LocationTrace.class));
                        Intent intent = new Intent(con, MainMenuFragmentAcitivity.class);
                        startActivity(intent);
                        finish();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
