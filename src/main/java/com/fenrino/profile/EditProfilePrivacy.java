/*
 * Lets the user pick, for each of nine profile fields, who may see it (Friends "F", Everyone "E"
 * or No One "N"), and saves the choices when leaving the screen. Settings arrive either as a JSON
 * string in the "privacyData" intent extra or from a POST with action "details".
 * displayPrivacyData then fills two parallel lists: one that row taps edit, and one kept as the
 * loaded snapshot. On back, the two lists are compared as strings. If they differ, an "update"
 * POST is sent, and on success the server's data is returned to the caller as RESULT_OK before the
 * activity finishes. One AsyncTask class serves both requests and branches on its action string.
 */
package com.fenrino.profile;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.ButtonAwesome;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfilePrivacy extends BaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private MyRecyclerAdapter myRecyclerAdapter;
    /**
     * Rows the user edits, each holding "title" and "currentPrivacy"; the order set in
     * displayPrivacyData is relied on by the fixed indices 0 to 8 in onBackPressed.
     */
    private List<JSONObject> mJsonObjectList = new ArrayList<>();
    /**
     * Snapshot of the loaded values that no tap touches; it gets its own objects from
     * getJsonObject, so edits to mJsonObjectList never show up here and the string comparison in
     * onBackPressed can see them.
     */
    private List<JSONObject> compareJsonObjectList = new ArrayList<>();

    ButtonAwesome backButtonAwesome;
    JSONObject mJsonObject, privacyJsonObject;
    ProgressBar progress_bar_horiz;
    /**
     * JSON text of the current settings; after a successful update it is replaced by the server's
     * data and handed back through the result intent.
     */
    String privacyData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_privacy);
        setHeading(getString(R.string.privacySetting));
        // findViews must come before any displayPrivacyData call, since that call sets the adapter
        // on mRecyclerView and the web task uses progress_bar_horiz.
        findViews();
        clickListener();

        // A non-empty extra is parsed and shown with no network call; if parsing fails, only the
        // stack trace is printed and the lists stay empty, so only the footer row appears.
        if (!getIntent().getStringExtra("privacyData").isEmpty()) {
            privacyData = getIntent().getStringExtra("privacyData");
            try {
                privacyJsonObject = new JSONObject(privacyData);
                displayPrivacyData(privacyJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (Utils.checkNetworkConnection(mActivity)) {
                Bundle bundle = new Bundle();
                bundle.putString("id_user", Utils.getuserid(mActivity));
                // The "details" action makes onPostExecute read data.privacydata and render it.
                ProfileWebservice profileWebservice = new ProfileWebservice(Constants.fetchProfileDetails, "details");
                profileWebservice.execute(bundle);
            } else {
                // Offline with no extra, the alert is shown and the list stays empty.
                Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
            }
        }
    }


    void findViews() {
        progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);
        backButtonAwesome = (ButtonAwesome) findViewById(R.id.heading_back_btn);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // A vertical linear layout, so rows appear in list order with the footer last.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    void clickListener() {
        backButtonAwesome.setOnClickListener(this);
    }

    /**
     * Each call appends nine rows to both lists, so it is meant to run once per screen. optString
     * yields "" for a missing key, and that value is then shown through the per-title defaults in
     * onBindViewHolder. For example, {"profile_view":"E","email":"N"} gives row 0 "E", row 4 "N"
     * and "" for the other seven rows.
     */
    void displayPrivacyData(JSONObject privacyJsonObject) {
        Utils.SOP("==privacyJsonObject" + privacyJsonObject);
        mJsonObjectList.add(getJsonObject(getString(R.string.privacyTagLineProfile), privacyJsonObject.optString("profile_view")));
        mJsonObjectList.add(getJsonObject(getString(R.string.occupationTagLineRelationship), privacyJsonObject.optString("occupation")));
        mJsonObjectList.add(getJsonObject(getString(R.string.schoolTagLineRelationship), privacyJsonObject.optString("school")));
        mJsonObjectList.add(getJsonObject(getString(R.string.hometownTagLineRelationship), privacyJsonObject.optString("hometown")));
        mJsonObjectList.add(getJsonObject(getString(R.string.privacyTagLineEmail), privacyJsonObject.optString("email")));
        mJsonObjectList.add(getJsonObject(getString(R.string.privacyTagLinePhone), privacyJsonObject.optString("phone")));
        mJsonObjectList.add(getJsonObject(getString(R.string.birthdayTagLineRelationship), privacyJsonObject.optString("dob")));
        mJsonObjectList.add(getJsonObject(getString(R.string.privacyTagLineSexual), privacyJsonObject.optString("sexual_preference")));
        mJsonObjectList.add(getJsonObject(getString(R.string.privacyTagLineRelationship), privacyJsonObject.optString("relationships")));

        // The same nine rows again, built as separate objects so later edits stay out of the
        // snapshot.
        compareJsonObjectList.add(getJsonObject(getString(R.string.privacyTagLineProfile), privacyJsonObject.optString("profile_view")));
        compareJsonObjectList.add(getJsonObject(getString(R.string.occupationTagLineRelationship), privacyJsonObject.optString("occupation")));
        compareJsonObjectList.add(getJsonObject(getString(R.string.schoolTagLineRelationship), privacyJsonObject.optString("school")));
        compareJsonObjectList.add(getJsonObject(getString(R.string.hometownTagLineRelationship), privacyJsonObject.optString("hometown")));
        compareJsonObjectList.add(getJsonObject(getString(R.string.privacyTagLineEmail), privacyJsonObject.optString("email")));
        compareJsonObjectList.add(getJsonObject(getString(R.string.privacyTagLinePhone), privacyJsonObject.optString("phone")));
        compareJsonObjectList.add(getJsonObject(getString(R.string.birthdayTagLineRelationship), privacyJsonObject.optString("dob")));
        compareJsonObjectList.add(getJsonObject(getString(R.string.privacyTagLineSexual), privacyJsonObject.optString("sexual_preference")));
        compareJsonObjectList.add(getJsonObject(getString(R.string.privacyTagLineRelationship), privacyJsonObject.optString("relationships")));
        Utils.SOP("==compareJsonObjectList" + compareJsonObjectList);
        Utils.SOP("==mJsonObjectList" + mJsonObjectList);
        // The adapter reads mJsonObjectList directly, so it is created only after both lists are
        // filled.
        myRecyclerAdapter = new MyRecyclerAdapter();
        mRecyclerView.setAdapter(myRecyclerAdapter);
    }

    @Override
    public void onClick(View v) {
        // The heading button goes through onBackPressed, so it saves changes in the same way as
        // the system back key.
        if (v.getId() == R.id.heading_back_btn) {
            onBackPressed();
        }
    }

    /**
     * The size check means that if nothing was loaded, the activity just finishes. Both lists are
     * compared through their JSON text, ignoring case. For example, tapping Everyone on a row
     * stored as "F" makes the texts differ and sends an update. Tapping it back to Friends makes
     * them equal again, and the activity closes with no request. Tapping the option that is only
     * ticked as a default (stored "") still stores a letter and so counts as a change.
     */
    @Override
    public void onBackPressed() {
        Utils.SOP("==compareJsonObjectList" + compareJsonObjectList);
        Utils.SOP("==mJsonObjectList" + mJsonObjectList);
        if (compareJsonObjectList.size() > 0 && !compareJsonObjectList.toString().equalsIgnoreCase(mJsonObjectList.toString())) {
            // With no network, the alert is shown and the activity stays open, so the user can
            // press back again to retry.
            if (Utils.checkNetworkConnection(mActivity)) {
                Bundle bundle = new Bundle();
                bundle.putString("id_user", Utils.getuserid(mActivity));
                // Row 0 was loaded from "profile_view" but is posted under the key "aboutme"; the
                // other keys match the names they were read from.
                bundle.putString("aboutme", mJsonObjectList.get(0).optString("currentPrivacy"));
                bundle.putString("occupation", mJsonObjectList.get(1).optString("currentPrivacy"));
                bundle.putString("school", mJsonObjectList.get(2).optString("currentPrivacy"));
                bundle.putString("hometown", mJsonObjectList.get(3).optString("currentPrivacy"));
                bundle.putString("email", mJsonObjectList.get(4).optString("currentPrivacy"));
                bundle.putString("phone", mJsonObjectList.get(5).optString("currentPrivacy"));
                bundle.putString("dob", mJsonObjectList.get(6).optString("currentPrivacy"));
                bundle.putString("sexual_preference", mJsonObjectList.get(7).optString("currentPrivacy"));
                bundle.putString("relationships", mJsonObjectList.get(8).optString("currentPrivacy"));
                ProfileWebservice profileWebservice = new ProfileWebservice(Constants.updatePrivacyData, "update");
                profileWebservice.execute(bundle);
            } else {
                Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
            }
        } else {
            // Nothing changed, so no result is set and the activity just closes.
            Utils.finishactivity(mActivity);
        }
    }

    /**
     * Builds a new object on every call and also leaves it in the mJsonObject field. A failed put
     * is only logged, and the object is returned as far as it was filled.
     */
    JSONObject getJsonObject(String title, String currentPrivacy) {
        mJsonObject = new JSONObject();
        try {
            mJsonObject.put("title", title);
            mJsonObject.put("currentPrivacy", currentPrivacy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonObject;
    }

    /**
     * Shows one row per entry in mJsonObjectList, followed by a single footer.
     */
    public class MyRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 1 is returned by getItemViewType only for the position just past the last
            // row.
            if (viewType == 1) {
                View footerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_edit_privacy_settings_footer, parent, false);
                return new FooterHolder(footerView);
            } else {
                View rowView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_edit_privacy_settings, parent, false);
                return new RowHolder(rowView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof RowHolder) {

                RowHolder rowHolder = (RowHolder) holder;
                // The first row (the profile row) hides the No One option, so it offers only
                // Friends and Everyone.
                if (position == 0) {
                    rowHolder.noOneLayout.setVisibility(View.GONE);
                } else {
                    rowHolder.noOneLayout.setVisibility(View.VISIBLE);
                }
                try {
                    rowHolder.privacyTitle.setText(mJsonObjectList.get(position).getString("title"));
                    // All three boxes are cleared first because holders are recycled; without
                    // this, a tick from a row bound earlier could stay visible.
                    rowHolder.friendBox.setText(getResources().getString(R.string.fa_square));
                    rowHolder.everyoneBox.setText(getResources().getString(R.string.fa_square));
                    rowHolder.noOneBox.setText(getResources().getString(R.string.fa_square));
                    // A stored "F", "E" or "N" (any case) decides the tick. Any other value, such
                    // as "", falls through to a default based on the row title: Everyone for the
                    // profile row, No One for sexual preference, and Friends for the rest. These
                    // defaults are only displayed and are never written to currentPrivacy.
                    if ("F".equalsIgnoreCase(mJsonObjectList.get(position).getString("currentPrivacy"))) {
                        rowHolder.friendBox.setText(getResources().getString(R.string.fa_check_square));
                    } else if
                            ("E".equalsIgnoreCase(mJsonObjectList.get(position).getString("currentPrivacy"))) {
                        rowHolder.everyoneBox.setText(getResources().getString(R.string.fa_check_square));
                    } else if
                            ("N".equalsIgnoreCase(mJsonObjectList.get(position).getString("currentPrivacy"))) {
                        rowHolder.noOneBox.setText(getResources().getString(R.string.fa_check_square));
                    } else if (mJsonObjectList.get(position).getString("title").equalsIgnoreCase(getString(R.string.privacyTagLineProfile))) {
                        rowHolder.everyoneBox.setText(getResources().getString(R.string.fa_check_square));
                    } else if (mJsonObjectList.get(position).getString("title").equalsIgnoreCase(getString(R.string.occupationTagLineRelationship))) {
                        rowHolder.friendBox.setText(getResources().getString(R.string.fa_check_square));
                    } else if (mJsonObjectList.get(position).getString("title").equalsIgnoreCase(getString(R.string.schoolTagLineRelationship))) {
                        rowHolder.friendBox.setText(getResources().getString(R.string.fa_check_square));
                    } else if (mJsonObjectList.get(position).getString("title").equalsIgnoreCase(getString(R.string.hometownTagLineRelationship))) {
                        rowHolder.friendBox.setText(getResources().getString(R.string.fa_check_square));
                    } else if (mJsonObjectList.get(position).getString("title").equalsIgnoreCase(getString(R.string.privacyTagLineEmail))) {
                        rowHolder.friendBox.setText(getResources().getString(R.string.fa_check_square));
                    } else if (mJsonObjectList.get(position).getString("title").equalsIgnoreCase(getString(R.string.privacyTagLinePhone))) {
                        rowHolder.friendBox.setText(getResources().getString(R.string.fa_check_square));
                    } else if (mJsonObjectList.get(position).getString("title").equalsIgnoreCase(getString(R.string.birthdayTagLineRelationship))) {
                        rowHolder.friendBox.setText(getResources().getString(R.string.fa_check_square));
                    } else if (mJsonObjectList.get(position).getString("title").equalsIgnoreCase(getString(R.string.privacyTagLineSexual))) {
                        rowHolder.noOneBox.setText(getResources().getString(R.string.fa_check_square));
                    } else if (mJsonObjectList.get(position).getString("title").equalsIgnoreCase(getString(R.string.privacyTagLineRelationship))) {
                        rowHolder.friendBox.setText(getResources().getString(R.string.fa_check_square));
                    }
                } catch (JSONException e) {
                    // A row without "title" or "currentPrivacy" throws here, and the boxes stay as
                    // set before the throw.
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The footer sits at index size(); other positions get the base class's default type
            // of 0, which selects RowHolder.
            if (position == mJsonObjectList.size()) {
                return 1;
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot for the footer, so an empty list still shows the footer.
            return mJsonObjectList.size() + 1;
        }

        class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView privacyTitle;
            LinearLayout friendsLayout, everyoneLayout, noOneLayout;
            TextView friendBox, everyoneBox, noOneBox;

            public RowHolder(View itemView) {
                super(itemView);
                privacyTitle = (TextView) itemView.findViewById(R.id.privacy_title);
                friendsLayout = (LinearLayout) itemView.findViewById(R.id.friends_layout);
                everyoneLayout = (LinearLayout) itemView.findViewById(R.id.everyone_layout);
                noOneLayout = (LinearLayout) itemView.findViewById(R.id.no_one_layout);
                friendBox = (TextView) itemView.findViewById(R.id.friend_check);
                everyoneBox = (TextView) itemView.findViewById(R.id.everyone_check);
                noOneBox = (TextView) itemView.findViewById(R.id.no_one_check);

                // Each of the three option areas uses this holder's onClick, which tells them
                // apart by view id.
                friendsLayout.setOnClickListener(this);
                everyoneLayout.setOnClickListener(this);
                noOneLayout.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Each case writes its letter into the row's JSONObject only when the row doesn't
                // already hold it, and then rebinds every row so the tick moves. The snapshot list
                // is left alone, which is how onBackPressed later detects the edit.
                switch (v.getId()) {
                    case R.id.friends_layout:
                        try {
                            if (!("F".equalsIgnoreCase(mJsonObjectList.get(getAdapterPosition()).getString("currentPrivacy")))) {
                                mJsonObjectList.get(getAdapterPosition()).put("currentPrivacy", "F");
                                MyRecyclerAdapter.this.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.everyone_layout:
                        try {
                            if (!("E".equalsIgnoreCase(mJsonObjectList.get(getAdapterPosition()).getString("currentPrivacy")))) {
                                mJsonObjectList.get(getAdapterPosition()).put("currentPrivacy", "E");
                                MyRecyclerAdapter.this.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.no_one_layout:
                        try {
                            if (!("N".equalsIgnoreCase(mJsonObjectList.get(getAdapterPosition()).getString("currentPrivacy")))) {
                                mJsonObjectList.get(getAdapterPosition()).put("currentPrivacy", "N");
                                MyRecyclerAdapter.this.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }

        /**
         * The footer row opens the UnBlockUser screen and expects no result.
         */
        class FooterHolder extends RecyclerView.ViewHolder {
            public FooterHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, UnBlockUser.class);
                        startActivity(intent);

                    }
                });
            }
        }

    }

    /**
     * Posts the bundle's values to URL on a background thread and handles the reply on the UI
     * thread. The action string ("details" or "update") picks what happens on success.
     */
    private class ProfileWebservice extends AsyncTask<Bundle, Integer, String> {
        String URL, action;

        public ProfileWebservice(String URL, String action) {
            this.URL = URL;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar is shown before the request and hidden again in onPostExecute,
            // whatever the outcome.
            progress_bar_horiz.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Receives the step counts published by the loop in doInBackground.
            progress_bar_horiz.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(Bundle... params) {
            try {
                // Spaces in the URL are encoded as %20 before sending.
                URL = URL.replace(" ", "%20");
                String response;
                List<BasicNameValuePair> nameValuePair = new ArrayList<>();
                // Only Integer, Long and String values become form fields, and any other type is
                // skipped; every bundle built in this class holds only strings.
                for (String key : params[0].keySet()) {
                    Object obj = params[0].get(key);
                    if (obj instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(obj)));
                    } else if (obj instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(obj)));
                    } else if (obj instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) obj));
                    }
                }
                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                response = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
                int i;
                // Runs after the response has arrived. It sleeps DELAY_MS and publishes each step
                // from 0 to SETMAX, so the bar fills in SETMAX + 1 steps and the result is delayed
                // by (SETMAX + 1) × DELAY_MS.
                for (i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }
                return response;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            super.onPostExecute(jsonResponse);
            Utils.SOP("result EditPrivacy>>>>" + jsonResponse);
            progress_bar_horiz.setVisibility(View.GONE);
            progress_bar_horiz.setProgress(0);
            // Null, Error_SMTP and ConnectionTimeOut replies are dropped without a message, and
            // the screen stays open; after a failed update, back will send it again because the
            // lists still differ.
            if (jsonResponse != null && !jsonResponse.equals(Constants.Error_SMTP) && !jsonResponse.equals(Constants.ConnectionTimeOut)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResponse);
                    // If "status" or "message" is missing, getString throws, the outer catch logs
                    // it, and nothing else happens.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // A "failed" status hides the keyboard and shows the server's message, and the
                    // activity stays open.
                    if (status.equalsIgnoreCase("failed")) {
                        Utils.hideSoftKeyboard(mActivity);
                        Utils.showAlertDialog(mActivity, message);
                    } else if (status.equalsIgnoreCase("success")) {
                        if (action.equalsIgnoreCase("update")) {
                            // On a successful update, the server's "data" object, as a string,
                            // becomes the result extra "privacyData", so the caller gets the saved
                            // settings.
                            privacyData = jsonObject.optJSONObject("data").toString();
                            setResult(RESULT_OK, new Intent().putExtra("privacyData", privacyData));
                            Utils.finishactivity(mActivity);
                        } else if (action.equalsIgnoreCase("details")) {
                            // On a successful fetch, the settings sit one level deeper under
                            // data.privacydata, and they are rendered through the same path as the
                            // intent extra.
                            privacyData = jsonObject.optJSONObject("data").optJSONObject("privacydata").toString();
                            try {
                                privacyJsonObject = new JSONObject(privacyData);
                                displayPrivacyData(privacyJsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
