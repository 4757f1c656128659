/*
 * An AsyncTask that starts itself from its constructor and posts a bundle of form fields to a URL.
 * For the "school" and "work" actions it stores the reply's JSON data array in the local database
 * inside one transaction. Afterwards it calls the listener only on success and hides the optional
 * progress bar. A "school" run then starts a silent "work" run against Constants.fetchWork, so the
 * two syncs run in sequence. The "UPDATETIMEZONE" action only posts and logs, never touching the
 * database or setting success.
 */
package com.fenrino.background;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.fenrino.CommonUtilities;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.database.DatabaseController;
import com.fenrino.database.Table;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class General extends AsyncTask<Bundle, Integer, Boolean> {
    ContentValues mContentValues;
    ProgressBar mProgressBar;
    private Activity mContext;
    private String url, action;
    private GeneraInterFace mGeneraInterFace;
    /**
     * Set on the worker thread and read in onPostExecute, which checks this field rather than its
     * parameter; both hold the same value.
     */
    private Boolean success = false;

    public General(Activity mContext, GeneraInterFace mGeneraInterFace, ProgressBar mProgressBar, String url, String action, Bundle bundle) {
        this.mContext = mContext;
        this.mGeneraInterFace = mGeneraInterFace;
        this.mProgressBar = mProgressBar;
        this.url = url;
        this.action = action;
        // Constructing the object runs it at once on the shared thread pool, in parallel with
        // other tasks, so an instance cannot be executed again.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
    }

    /**
     * Runs with no url, action or bundle, so the request fails and no callback fires.
     */
    public General(Activity activity) {
        mContext = activity;
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Boolean doInBackground(Bundle... params) {
        // The constant is the receiver, so a null action is not an NPE here; it takes the sync
        // branch.
        if (!"UPDATETIMEZONE".equalsIgnoreCase(action)) {
            try {
                url = url.replace(" ", "%20");
                List<NameValuePair> nameValuePair = new ArrayList<>();
                for (String key : params[0].keySet()) {
                    Object object = params[0].get(key);
                    if (object instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(object)));
                    } else if (object instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(object)));
                    } else if (object instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) object));
                    }
                }
                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + url);
                String result = SimpleHTTPConnection.sendByPOST(url, nameValuePair);
                // A null or non-JSON reply throws here, which skips the database work and the
                // delay loop and leaves success false.
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                    JSONArray data = jsonObject.optJSONArray("data");
                    // A missing or empty data array leaves success false, so no callback fires.
                    if ((data != null) && (data.length() > 0)) {
                        try {
                            // All rows for one run commit together. If any getString throws, the
                            // finally block ends the transaction without marking it successful,
                            // the rows roll back, and success stays false because it is set only
                            // after the loops.
                            com.fenrino.database.DatabaseController.myDataBase.beginTransaction();
                            if (action.equalsIgnoreCase("school")) {
                                Utils.saveSchoolCount(mContext, data.length());
                                Utils.SOP("result General school");
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject object = data.getJSONObject(i);
                                    mContentValues = new ContentValues();
                                    mContentValues.put(Table.schoolColumn.id_city.toString(), object.getString("id_city"));
                                    mContentValues.put(Table.schoolColumn.id_state.toString(), object.getString("id_state"));
                                    mContentValues.put(Table.schoolColumn.id_university.toString(), object.getString("id_university"));
                                    mContentValues.put(Table.schoolColumn.city_name.toString(), object.getString("city_name"));
                                    mContentValues.put(Table.schoolColumn.state_name.toString(), object.getString("state_name"));
                                    mContentValues.put(Table.schoolColumn.university.toString(), object.getString("university"));
                                    // Passes id_university as both the key column and its value
                                    // for each school row.
                                    com.fenrino.database.DatabaseController.insertUpdateData(mContentValues, "school", Table.schoolColumn.id_university.toString(), object.getString("id_university"));
                                }
                            } else if (action.equalsIgnoreCase("work")) {
                                // The count is saved before the comparison below. If getWorkCount
                                // returns that value, the table is rebuilt only when its row count
                                // differs from the server's array length: 12 stored against 15
                                // received clears the table and inserts 15, while 15 against 15
                                // leaves it as is.
                                Utils.saveWorkCount(mContext, data.length());
                                Utils.SOP("result General work out");
                                if (com.fenrino.database.DatabaseController.getCount("work") != Utils.getWorkCount(mContext)) {
                                    com.fenrino.database.DatabaseController.removeTable("work");
                                    Utils.SOP("result General work inside");
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject object = data.getJSONObject(i);
                                        mContentValues = new ContentValues();
                                        mContentValues.put(Table.workColumn.organisation_name.toString(), object.getString("organisation_name").trim());
                                        com.fenrino.database.DatabaseController.insertData(mContentValues, "work");
                                    }
                                }
                            }
                            // Reached for any action with a non-empty array, not only school or
                            // work, so other actions also count as success.
                            success = true;
                            com.fenrino.database.DatabaseController.myDataBase.setTransactionSuccessful();
                        } finally {
                            com.fenrino.database.DatabaseController.myDataBase.endTransaction();
                        }
                    }
                }
                Utils.SOP("result General " + result);
                // Same delay loop as the detail task: SETMAX+1 sleeps of DELAY_MS, each publishing
                // its index.
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }
            } catch (Exception e) {
                // Failures are only logged; success keeps whatever value it had, so it is true
                // only if the transaction had already committed.
                e.printStackTrace();
            }
        } else {
            // This branch only posts and logs the reply; success stays false, so no listener is
            // called.
            url = url.replace(" ", "%20");
            List<NameValuePair> nameValuePair = new ArrayList<>();
            for (String key : params[0].keySet()) {
                Object object = params[0].get(key);
                if (object instanceof Integer) {
                    nameValuePair.add(new BasicNameValuePair(key, String.valueOf(object)));
                } else if (object instanceof Long) {
                    nameValuePair.add(new BasicNameValuePair(key, String.valueOf(object)));
                } else if (object instanceof String) {
                    nameValuePair.add(new BasicNameValuePair(key, (String) object));
                }
            }
            Utils.SOP("nameValuePair" + nameValuePair);
            Utils.SOP("+ URL" + url);
            String result = SimpleHTTPConnection.sendByPOST(url, nameValuePair);
            Utils.SOP("result123" + result);

        }
        return success;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        Utils.SOP("===GeneralResult" + aBoolean + action);
        // The listener is notified only after a successful store, never for the timezone action.
        if (success && (mGeneraInterFace != null)) {
            mGeneraInterFace.getGeneralSettingData();
        }
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        if ("school".equalsIgnoreCase(action)) {
            // The follow-up run has no listener or progress bar and starts whether or not the
            // school run succeeded.
            new General(mContext, null, null, Constants.fetchWork, "work", new Bundle());
        }
    }
}
