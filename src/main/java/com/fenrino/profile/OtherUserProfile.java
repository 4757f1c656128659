/*
 * Shows another user's profile as a read-only screen. onCreate reads the user id and type from the
 * launching intent, hides every detail row, and starts a single POST request on a background task.
 * When the JSON reply arrives, onPostExecute fills the fields and reveals each row only if its
 * value is non-empty and its privacy flag allows it: for userType "local" the flag must be "E",
 * otherwise any flag but "N" passes. Relationship and mutual-friend arrays are copied into lists
 * that back recycler adapters, and the running task is kept in a field so onDestroy can cancel it.
 */
package com.fenrino.profile;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.CircleImageView;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.imageloader.WebImageLoader;
import com.fenrino.onscreen.OnScreenTip;
import com.fenrino.profile.adapter.MutualFriendsAdapter;
import com.fenrino.profile.adapter.RelationUserAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OtherUserProfile extends BaseActivity {

    ImageView profileImageView;
    WebImageLoader imageLoader;
    ProgressBar progress_bar_horiz;

    EditText nameEditText, aboutEditText, emailEditText, phoneEditText;
    AutoCompleteTextView workView, schoolView, hometownView;
    LinearLayout interestedIn, birthdayLayout, genderLayout, nameLayout, aboutLayout, workLayout, schoolLayout, hometownLayout,
        emailLayout, phoneLayout, relationLayout, mutualFriendLayout;

    TextView birthdayView, genderView, interestedInView;
    /**
     * Holds the one request started in onCreate so onDestroy can cancel it. It is null when no
     * request was started or after cancellation.
     */
    AsyncTask mAsyncTask;

    RecyclerView relationRecycler, mutualFriendsRecycler;
    /**
     * The same list instance is handed to the adapter and is cleared and refilled in place by
     * displayRelationShipData. mutualFriendsList below works the same way with
     * displayMutualFriendData.
     */
    List<JSONObject> relationUserList = new ArrayList<>();
    RelationUserAdapter mRelationUserAdapter;
    List<JSONObject> mutualFriendsList = new ArrayList<>();
    MutualFriendsAdapter mutualFriendsAdapter;

    /**
     * Both values are overwritten in onCreate from the intent extras "userType" and "friendId".
     * userType then picks the birthday format and the privacy rule applied in onPostExecute.
     */
    String otherUserId = "", userType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_profile);
        OnScreenTip.Companion.onScreenTutorial(getString(R.string.onScreenUserAbout),
            (LinearLayout) findViewById(R.id.onScreenView));

        imageLoader = new WebImageLoader(mActivity);
        // The progress bar id is resolved through the camera library's R class rather than the
        // app's own.
        progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);

        // Views must be bound before the task starts, because onPreExecute runs synchronously
        // inside executeOnExecutor. findViews also hides every row first, so that only rows
        // allowed by the reply become visible.
        findViews();

        backclick("");
        userType = getIntent().getStringExtra("userType");
        otherUserId = getIntent().getStringExtra("friendId");
        // With no connection, no request is sent and an alert is shown instead, so every detail
        // row stays hidden.
        if (Utils.checkNetworkConnection(mActivity)) {
            Bundle param = new Bundle();
            param.putString("id_user", otherUserId);
            param.putString("current_user_id", Utils.getuserid(mActivity));

            // id_user is the profile being viewed and current_user_id is the signed-in user. The
            // thread pool executor runs this task in parallel rather than on AsyncTask's default
            // serial executor. "details" is the only action onPostExecute acts on.
            mAsyncTask = new ProfileWebservice(Constants.fetchProfileDetails, "details").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param);
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background thread, and AsyncTask then skips onPostExecute,
        // so no views are touched after the activity is gone.
        if (mAsyncTask != null) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }
        super.onDestroy();
    }

    void findViews() {
        // The view is cast to CircleImageView once to make it visible, then fetched again as a
        // plain ImageView. Both lookups return the same view object.
        profileImageView = (CircleImageView) findViewById(R.id.profile_image);
        profileImageView.setVisibility(View.VISIBLE);
        profileImageView = (ImageView) findViewById(R.id.profile_image);

        // Every input is disabled, so the screen only displays another user's data and cannot edit
        // it.
        nameEditText = (EditText) findViewById(R.id.name_edit);
        nameEditText.setEnabled(false);
        aboutEditText = (EditText) findViewById(R.id.about_edit);
        aboutEditText.setEnabled(false);
        workView = (AutoCompleteTextView) findViewById(R.id.work_auto);
        workView.setEnabled(false);
        schoolView = (AutoCompleteTextView) findViewById(R.id.school_auto);
        schoolView.setEnabled(false);
        hometownView = (AutoCompleteTextView) findViewById(R.id.hometown_auto);
        hometownView.setEnabled(false);

        emailEditText = (EditText) findViewById(R.id.email_edit);
        emailEditText.setEnabled(false);
        phoneEditText = (EditText) findViewById(R.id.phone_edit);
        phoneEditText.setEnabled(false);

        birthdayView = (TextView) findViewById(R.id.birthday_text);
        genderView = (TextView) findViewById(R.id.gender_text);
        genderView.setTag("");
        interestedInView = (TextView) findViewById(R.id.interested_in_text);
        interestedInView.setTag("");
        interestedIn = (LinearLayout) findViewById(R.id.interested_in_layout);
        interestedIn.setVisibility(View.GONE);

        // Every row layout starts GONE. onPostExecute turns rows VISIBLE one at a time and never
        // hides them again.
        birthdayLayout = (LinearLayout) findViewById(R.id.birthday_layout);
        birthdayLayout.setVisibility(View.GONE);
        genderLayout = (LinearLayout) findViewById(R.id.gender_layout);
        genderLayout.setVisibility(View.GONE);
        nameLayout = (LinearLayout) findViewById(R.id.name_layout);
        nameLayout.setVisibility(View.GONE);
        aboutLayout = (LinearLayout) findViewById(R.id.about_layout);
        aboutLayout.setVisibility(View.GONE);
        workLayout = (LinearLayout) findViewById(R.id.work_layout);
        workLayout.setVisibility(View.GONE);
        schoolLayout = (LinearLayout) findViewById(R.id.school_layout);
        schoolLayout.setVisibility(View.GONE);
        hometownLayout = (LinearLayout) findViewById(R.id.hometown_layout);
        hometownLayout.setVisibility(View.GONE);
        emailLayout = (LinearLayout) findViewById(R.id.email_layout);
        emailLayout.setVisibility(View.GONE);
        phoneLayout = (LinearLayout) findViewById(R.id.phone_layout);
        phoneLayout.setVisibility(View.GONE);
        relationLayout = (LinearLayout) findViewById(R.id.relation_layout);
        relationLayout.setVisibility(View.GONE);
        mutualFriendLayout = (LinearLayout) findViewById(R.id.mutual_friend_layout);
        mutualFriendLayout.setVisibility(View.GONE);

        relationRecycler = (RecyclerView) findViewById(R.id.relation_recycler);
        relationRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        // Nested scrolling is turned off for both lists so they do not run their own nested-scroll
        // handling inside the page.
        relationRecycler.setNestedScrollingEnabled(false);

        mutualFriendsRecycler = (RecyclerView) findViewById(R.id.mutual_friends_recycler);
        mutualFriendsRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        mutualFriendsRecycler.setNestedScrollingEnabled(false);
    }

    /**
     * A value that does not start with "http" is treated as a file name on the image server:
     * "abc.jpg" becomes Constants.imagesurl + "thumb_abc.jpg". A full URL is passed through
     * unchanged.
     */
    public void setProfileImage(String profileImage) {
        if (!profileImage.startsWith("http")) {
            imageLoader.DisplayImageBlackCircle(Constants.imagesurl + "thumb_"
                + profileImage, profileImageView);
        } else {
            imageLoader.DisplayImageBlackCircle(profileImage, profileImageView);
        }
    }


    /**
     * Acts only on a non-empty array, so null or empty input leaves the previous list and adapter
     * untouched. optJSONObject yields null for any element that is not an object, and that null is
     * added as is. The first call creates and binds the adapter; later calls pass the refilled
     * list to the adapter's notifyDataSetChanged(List).
     */
    void displayRelationShipData(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            relationUserList.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                relationUserList.add(jsonArray.optJSONObject(i));
            }

            if (mRelationUserAdapter == null) {
                mRelationUserAdapter = new RelationUserAdapter(mActivity, relationUserList, false);
                relationRecycler.setAdapter(mRelationUserAdapter);
            } else {
                mRelationUserAdapter.notifyDataSetChanged(relationUserList);
            }
        }
    }

    /**
     * Mirrors displayRelationShipData: non-empty input only, the list is refilled in place, and
     * the adapter is created once and then notified.
     */
    void displayMutualFriendData(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            mutualFriendsList.clear();

            for (int i = 0; i < jsonArray.length(); i++) {
                mutualFriendsList.add(jsonArray.optJSONObject(i));
            }

            if (mutualFriendsAdapter == null) {
                mutualFriendsAdapter = new MutualFriendsAdapter(mActivity, mutualFriendsList);
                mutualFriendsRecycler.setAdapter(mutualFriendsAdapter);
            } else {
                mutualFriendsAdapter.notifyDataSetChanged(mutualFriendsList);
            }
        }
    }

    /**
     * Sends the Bundle's entries as form fields in one POST to URL, animates the progress bar,
     * then parses the JSON reply on the UI thread. action selects which success handler runs.
     */
    private class ProfileWebservice extends AsyncTask<Bundle, Integer, String> {
        String URL, action;

        public ProfileWebservice(String mURL, String action) {
            URL = mURL;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts, so the bar is visible for the
            // whole request.
            progress_bar_horiz.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progress_bar_horiz.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(Bundle... bundle) {
            String result = null;

            try {
                // Only spaces are encoded; any other character in the URL is sent unchanged.
                URL = URL.replace(" ", "%20");
                ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

                // Only Integer, Long and String values become form pairs, and values of any other
                // type are skipped. Here both parameters are Strings, for example id_user and
                // current_user_id.
                for (String key : bundle[0].keySet()) {
                    Object value = bundle[0].get(key);
                    if (value instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(value)));
                    } else if (value instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(value)));
                    } else if (value instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) value));
                    }
                }
                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                // The reply string, or null, is what onPostExecute compares against the error and
                // timeout markers.
                result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
                // step the progress bar through after the response arrives
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        // The loop publishes 0 through SETMAX, which is SETMAX+1 steps each
                        // preceded by a DELAY_MS sleep. Delivery of the result is therefore
                        // delayed by roughly (SETMAX+1) times DELAY_MS. An interrupt is caught
                        // inside the loop, so the loop keeps going.
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    this.publishProgress(i);
                }

            } catch (Exception e) {
                // An exception thrown before the POST returns leaves result null, which
                // onPostExecute treats as an error.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Utils.SOP("result OtherUserProfile>>>>" + result);
            // Resetting the bar to 0 lets the next run start from empty.
            progress_bar_horiz.setVisibility(View.GONE);
            progress_bar_horiz.setProgress(0);

            // A null reply, the SMTP error marker and the timeout marker all fall into empty
            // branches. The screen stays as it was, with every row hidden and no message shown.
            if (result == null || result.equals(Constants.Error_SMTP)) {

            } else if (result.equals(Constants.ConnectionTimeOut)) {

            } else {
                try {
                    JSONObject json = new JSONObject(result);

                    // getString throws when "status" or "message" is missing, and the catch at the
                    // end then ends processing silently. A status other than "failed" or "success"
                    // is ignored.
                    String status = json.getString("status");
                    String message = json.getString("message");

                    if (status.equalsIgnoreCase("failed")) {
                        Utils.hideSoftKeyboard(mActivity);
                        Utils.showAlertDialog(mActivity, message);

                    } else if (status.equalsIgnoreCase("success")) {
                        if (action.equalsIgnoreCase("details")) {
                            // If "data" or "userdata" is missing, the chained call or the next
                            // getString throws. Each getString below also throws on a missing key,
                            // so the fill stops at the first absent field and later rows keep
                            // their hidden state.
                            JSONObject profileData = json.optJSONObject("data").optJSONObject("userdata");

                            setProfileImage(profileData.getString("profile_image"));

                            // Text is written into every field regardless of privacy. Only the row
                            // visibility decides what the user actually sees.
                            emailEditText.setText(profileData.getString("email"));
                            phoneEditText.setText(profileData.getString("mobile_num"));
                            nameEditText.setText(profileData.getString("fullName"));

                            // Adds a space after each comma for display, so "men,women" becomes
                            // "men, women".
                            interestedInView.setText(profileData.getString("intrested_in").toString().replace(",", ", "));

                            // The name, about and gender rows depend only on a non-empty value,
                            // with no privacy check.
                            if (!profileData.getString("fullName").isEmpty()) {
                                nameLayout.setVisibility(View.VISIBLE);
                            }

                            aboutEditText.setText(profileData.getString("about_me"));

                            if (!profileData.getString("about_me").isEmpty()) {
                                aboutLayout.setVisibility(View.VISIBLE);
                            }

                            workView.setText(profileData.getString("work"));
                            schoolView.setText(profileData.getString("school"));
                            hometownView.setText(profileData.getString("hometown"));

                            genderView.setText(profileData.getString("gender"));

                            if (!profileData.getString("gender").isEmpty()) {
                                genderLayout.setVisibility(View.VISIBLE);
                            }

                            // "0000-00-00" means no birthday and clears the text. The birthday
                            // visibility checks below read this text rather than the JSON, so that
                            // row stays hidden. Otherwise "local" users get format_local_dob and
                            // all others get format_dob.
                            if (profileData.getString("user_dob").equalsIgnoreCase("0000-00-00")) {
                                birthdayView.setText("");
                            } else {
                                if (userType.equalsIgnoreCase("local")) {
                                    birthdayView.setText(profileData.getString("format_local_dob"));
                                } else {
                                    birthdayView.setText(profileData.getString("format_dob"));
                                }
                            }

                            // privacydata holds one flag per field, and those flags decide the
                            // rows below.
                            JSONObject privacyData = json.optJSONObject("data").optJSONObject("privacydata");

                            // For userType "local", a row appears only when its flag equals "E"
                            // (case-insensitive) and its value is non-empty. For example, phone
                            // flag "E" with a non-empty mobile_num shows the phone row, while any
                            // other flag keeps it hidden.
                            if ("local".equalsIgnoreCase(userType)) {
                                if ("E".equalsIgnoreCase(privacyData.getString("phone"))
                                    && !profileData.getString("mobile_num").isEmpty()) {
                                    phoneLayout.setVisibility(View.VISIBLE);
                                }

                                if ("E".equalsIgnoreCase(privacyData.getString("email"))
                                    && !profileData.getString("email").isEmpty()) {
                                    emailLayout.setVisibility(View.VISIBLE);
                                }

                                if ("E".equalsIgnoreCase(privacyData.getString("sexual_preference"))
                                    && !profileData.getString("intrested_in").isEmpty()) {
                                    interestedIn.setVisibility(View.VISIBLE);
                                }

                                // The relationships array is looked up three times. The row is
                                // shown and filled only when the array exists and has at least one
                                // entry.
                                if ("E".equalsIgnoreCase(privacyData.getString("relationships"))
                                    && json.optJSONObject("data").optJSONArray("relationships") != null
                                    && json.optJSONObject("data").optJSONArray("relationships").length() > 0) {

                                    relationLayout.setVisibility(View.VISIBLE);

                                    displayRelationShipData(json.optJSONObject("data").optJSONArray("relationships"));
                                }

                                if ("E".equalsIgnoreCase(privacyData.getString("occupation"))
                                    && !profileData.getString("work").isEmpty()) {
                                    workLayout.setVisibility(View.VISIBLE);
                                }

                                if ("E".equalsIgnoreCase(privacyData.getString("school"))
                                    && !profileData.getString("school").isEmpty()) {
                                    schoolLayout.setVisibility(View.VISIBLE);
                                }

                                if ("E".equalsIgnoreCase(privacyData.getString("hometown"))
                                    && !profileData.getString("hometown").isEmpty()) {
                                    hometownLayout.setVisibility(View.VISIBLE);
                                }

                                // Uses the text already placed in birthdayView, so a cleared
                                // placeholder date keeps this row hidden even when the flag allows
                                // it.
                                if ("E".equalsIgnoreCase(privacyData.getString("dob"))
                                    && !birthdayView.getText().toString().isEmpty()) {
                                    birthdayLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // For any other userType the rule is looser: every flag except "N"
                                // or "n" counts as allowed, including "E" and a blank flag, as
                                // long as the value is non-empty.
                                if (!"N".equalsIgnoreCase(privacyData.getString("phone"))
                                    && !profileData.getString("mobile_num").isEmpty()) {
                                    phoneLayout.setVisibility(View.VISIBLE);
                                }

                                if (!"N".equalsIgnoreCase(privacyData.getString("email"))
                                    && !profileData.getString("email").isEmpty()) {
                                    emailLayout.setVisibility(View.VISIBLE);
                                }

                                if (!"N".equalsIgnoreCase(privacyData.getString("sexual_preference"))
                                    && !profileData.getString("intrested_in").isEmpty()) {
                                    interestedIn.setVisibility(View.VISIBLE);
                                }

                                // Same three-part check as the local branch, with the relaxed flag
                                // rule.
                                if (!"N".equalsIgnoreCase(privacyData.getString("relationships"))
                                    && json.optJSONObject("data").optJSONArray("relationships") != null
                                    && json.optJSONObject("data").optJSONArray("relationships").length() > 0) {

                                    relationLayout.setVisibility(View.VISIBLE);

                                    displayRelationShipData(json.optJSONObject("data").optJSONArray("relationships"));
                                }

                                if (!"N".equalsIgnoreCase(privacyData.getString("occupation"))
                                    && !profileData.getString("work").isEmpty()) {
                                    workLayout.setVisibility(View.VISIBLE);
                                }

                                if (!"N".equalsIgnoreCase(privacyData.getString("school"))
                                    && !profileData.getString("school").isEmpty()) {
                                    schoolLayout.setVisibility(View.VISIBLE);
                                }

                                if (!"N".equalsIgnoreCase(privacyData.getString("hometown"))
                                    && !profileData.getString("hometown").isEmpty()) {
                                    hometownLayout.setVisibility(View.VISIBLE);
                                }

                                // As in the local branch, the birthday row depends on the
                                // displayed text, not on the raw user_dob.
                                if (!"N".equalsIgnoreCase(privacyData.getString("dob"))
                                    && !birthdayView.getText().toString().isEmpty()) {
                                    birthdayLayout.setVisibility(View.VISIBLE);
                                }
                            }

                            // Mutual friends are shown whenever the array is non-empty, with no
                            // privacy flag and no userType check.
                            JSONArray mutualFriendsArray = json.optJSONObject("data").optJSONArray("mutual_friends");
                            if (mutualFriendsArray != null && mutualFriendsArray.length() > 0) {
                                mutualFriendLayout.setVisibility(View.VISIBLE);

                                displayMutualFriendData(mutualFriendsArray);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any parsing failure is only printed. Rows made visible before the failure
                    // stay visible, and later rows stay hidden.
                    e.printStackTrace();
                }
            }
        }
    }
}
