/*
 * Loads the list of users who viewed a media item shown by the host MediaDetails activity, and
 * refreshes that activity's like, comment and view counts from the same reply. The host drives it
 * through refreshScreen, passing a list type, itself and a progress bar. refreshScreen picks the
 * endpoint, builds POST fields from the host's previousPageData and runs GetMediaDetails on the
 * thread pool. On the UI thread, the reply's data object updates previousPageData, the counts and
 * the profile image. The userviews array then replaces what the RecyclerView adapter shows through
 * the shared listComment.
 */
package com.fenrino.profile.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.BaseFragment;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.profile.MediaDetails;
import com.fenrino.profile.adapter.MediaCommentAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaViewFragment extends BaseFragment {
    /**
     * Assigned in onCreateView and again by each refreshScreen call; it is cast to MediaDetails
     * wherever it is used, so the host has to be that activity.
     */
    Activity mActivity;
    /**
     * Holds only the latest task started by refreshScreen; a later call replaces the reference.
     */
    public AsyncTask mAsyncTask;
    ProgressBar progress_bar_horiz;
    /**
     * Owned by this fragment and shared with the adapter, which is why replies refill it in place.
     */
    List<JSONObject> listComment = new ArrayList<>();
    RecyclerView commentList;
    MediaCommentAdapter mediaCommentAdapter;
    LinearLayoutManager mLayoutManager;
    /**
     * Starts as the normal count list endpoint and becomes the venue endpoint when the host's from
     * is "venue".
     */
    String listUrl = Constants.getLikesandComment_Count_List;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mActivity = getActivity();
        return inflater.inflate(R.layout.media_details_fragement, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commentList = (RecyclerView) view.findViewById(R.id.commentList);
        mLayoutManager = new LinearLayoutManager(mActivity);
        commentList.setLayoutManager(mLayoutManager);
        // Until the first successful reply the adapter draws the empty list.
        mediaCommentAdapter = new MediaCommentAdapter(listComment, mActivity);
        commentList.setAdapter(mediaCommentAdapter);
        // refreshScreen repeats the venue check, so a call made before onViewCreated also
        // posts to the venue count list URL.
        if (((MediaDetails) mActivity).from.equalsIgnoreCase("venue"))
            listUrl = Constants.GETR_getLikesandComment_Count_List;
    }

    /**
     * With no network connection, only an alert is shown and no task is started.
     */
    public void refreshScreen(String listtype, Activity mActivity, ProgressBar progress_bar_horiz) {
        this.mActivity = mActivity;
        this.progress_bar_horiz = progress_bar_horiz;
        CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);
        if (Utils.checkNetworkConnection(mActivity)) {
            if (((MediaDetails) mActivity).from.equalsIgnoreCase("venue"))
                listUrl = Constants.GETR_getLikesandComment_Count_List;

            Bundle b = new Bundle();
            try {
                b.putString("user_id", Utils.getuserid(mActivity));
                // If previousPageData has no "id", the exception stops the bundle before
                // list_type, but the POST below still goes out with user_id alone.
                b.putString("file_id", ((MediaDetails) mActivity).previousPageData.getString("id"));
                b.putString("list_type", listtype);
                if (((MediaDetails) mActivity).from.equalsIgnoreCase("venue"))
                    b.putString("user_type", "gitr_user");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The thread-pool executor lets this task run in parallel with other AsyncTasks rather
            // than queueing on the serial default.
            mAsyncTask = new GetMediaDetails(mActivity, listUrl, "GetMediaDetails").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, b);
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }
    }

    /**
     * Background POST plus UI-thread handling of the reply; it writes to the outer fragment's
     * list, adapter and progress bar.
     */
    private class GetMediaDetails extends AsyncTask<Bundle, Integer, String> {
        String URL, action;
        Context context;

        public GetMediaDetails(Context post_forgot_passwordURL, String URL, String action) {
            this.URL = URL;
            this.action = action;
            // The activity is kept as the Context for the alert shown when the server reports
            // failure.
            this.context = post_forgot_passwordURL;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The host may pass a null bar, so every bar update is guarded.
            if (progress_bar_horiz != null)
                progress_bar_horiz.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progress_bar_horiz != null)
                progress_bar_horiz.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(Bundle... params) {
            String response = null;

            try {
                // Blanks in the endpoint become %20 before sending.
                URL = URL.replace(" ", "%20");
                ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                Bundle bundle = params[0];
                // Bundle values of types other than Integer, Long or String are not sent.
                for (String key : bundle.keySet()) {
                    Object object = bundle.get(key);

                    if (object instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(object)));
                    } else if (object instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(object)));
                    } else if (object instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) object));
                    }
                }
                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                // On any exception the catch leaves response null, and onPostExecute then fails to
                // parse it.
                response = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);

                // Once the reply is in, progress 0 through SETMAX is published with a DELAY_MS
                // sleep before each value, so the result reaches the UI about (SETMAX + 1) ×
                // DELAY_MS later.
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            Utils.SOP(action + " MediaDetails Freagment result " + response);
            try {
                JSONObject obj = null;
                // A null or malformed response throws here and skips every update; the bar is
                // still hidden below.
                obj = new JSONObject(response);
                String status = obj.getString("status");
                String message = obj.getString("message");
                // Only "failed" shows the server message; statuses other than "failed" or
                // "success" change nothing.
                if (status.equalsIgnoreCase("failed")) {
                    Utils.showAlertDialog(context, message);
                } else if (status.equalsIgnoreCase("success")) {
                    // A missing count key makes getString throw, which abandons the rest of this
                    // branch, the userviews refresh included.
                    obj = obj.getJSONObject("data");
                    ((MediaDetails) mActivity).previousPageData.put("my_like", obj.getString("my_like"));
                    ((MediaDetails) mActivity).previousPageData.put("likeCount", obj.getString("likeCount"));
                    ((MediaDetails) mActivity).previousPageData.put("commentCount", obj.getString("commentCount"));
                    ((MediaDetails) mActivity).previousPageData.put("viewsCount", obj.getString("viewsCount"));
                    ((MediaDetails) mActivity).refreshCount(((MediaDetails) mActivity).previousPageData);

                    // The optional fields are copied only when present, and refreshCount is called
                    // a second time so the host picks them up.
                    if (obj.has("uploader_id"))
                        ((MediaDetails) mActivity).previousPageData.put("uploader_id", obj.getString("uploader_id"));

                    if (obj.has("is_my_friend"))
                        ((MediaDetails) mActivity).previousPageData.put("is_my_friend", obj.optString("is_my_friend"));
                    ((MediaDetails) mActivity).refreshCount(((MediaDetails) mActivity).previousPageData);

                    if (obj.has("user_profile")) {
                        if (obj.optString("user_profile") != null)
                            ((MediaDetails) mActivity).setProfileImage(obj.getString("user_profile"));
                    }

                    // Clearing first means a reply without userviews empties the list instead of
                    // keeping old rows.
                    listComment.clear();
                    if (obj.has("userviews") && obj.optJSONArray("userviews").length() > 0) {
                        JSONArray jsonArray = obj.getJSONArray("userviews");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            listComment.add(jsonArray.getJSONObject(i));
                        }
                    }
                    Utils.SOP("===listComment View" + listComment.size());
                    // The else branch builds an adapter only if none exists yet, since
                    // onViewCreated normally creates it.
                    if (mediaCommentAdapter != null)
                        mediaCommentAdapter.notifyDataSetChanged(mActivity, listComment);
                    else {
                        mediaCommentAdapter = new MediaCommentAdapter(listComment, mActivity);
                        commentList.setAdapter(mediaCommentAdapter);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Resetting progress to 0 makes the next request's bar start from empty.
            if (progress_bar_horiz != null) {
                progress_bar_horiz.setVisibility(View.GONE);
                progress_bar_horiz.setProgress(0);
            }
        }
    }

}
