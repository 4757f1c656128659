/*
 * Loads and shows the like, comment and view counts and the comment list for one media item, and
 * posts, edits and deletes comments. Every request builds a Bundle of form fields and runs the
 * same GetMediaDetails task on the thread pool. The task's result handler writes the counts into
 * the hosting MediaDetails activity's previousPageData, refreshes that activity's display, and
 * refills the comment list shown by the adapter. The host must be a MediaDetails, since its from,
 * previousPageData, editCommentJson and message_box fields are read and written directly. When
 * from is "venue", a second set of endpoint URLs is used and user_type "gitr_user" is sent with
 * each request.
 */
package com.fenrino.profile.fragments;

import android.annotation.SuppressLint;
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
import android.widget.EditText;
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
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MediaCommentFragement extends BaseFragment {

    /**
     * Holds the last started request. deleteCommentFromServer and addEditComment drop their call
     * while its status is RUNNING; refreshScreen does not check it.
     */
    public AsyncTask mAsyncTask;
    RecyclerView commentList;
    LinearLayoutManager mLayoutManager;
    Activity mActivity;
    List<JSONObject> listComment = new ArrayList<JSONObject>();
    MediaCommentAdapter mediaCommentAdapter;
    /**
     * Default endpoints. onViewCreated replaces all four with the venue variants before the first
     * load when the host came from a venue.
     */
    String listUrl = Constants.getLikesandComment_Count_List, deleteComment = Constants.DELETE_COMMENT,
            editComment = Constants.EDIT_COMMENT, postComment = Constants.POST_COMMENT;
    ProgressBar progress_bar_horiz;

    /**
     * Leaves progress_bar_horiz null. Every use of the bar checks for null, so loading then runs
     * without a progress display.
     */
    public MediaCommentFragement() {
    }

    @SuppressLint("ValidFragment")
    public MediaCommentFragement(ProgressBar progress_bar_horiz) {
        this.progress_bar_horiz = progress_bar_horiz;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Captured here because onViewCreated needs it for the layout manager and the adapter.
        mActivity = getActivity();
        return inflater.inflate(R.layout.media_details_fragement, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        commentList = (RecyclerView) view.findViewById(R.id.commentList);
        mLayoutManager = new LinearLayoutManager(mActivity);
        commentList.setLayoutManager(mLayoutManager);

        mediaCommentAdapter = new MediaCommentAdapter(listComment, mActivity);
        commentList.setAdapter(mediaCommentAdapter);

        // Must run before refreshScreen below, so that the first load already uses the venue list
        // URL.
        if (((MediaDetails) mActivity).from.equalsIgnoreCase("venue")) {
            listUrl = Constants.GETR_getLikesandComment_Count_List;
            deleteComment = Constants.GETR_DELETE_COMMENT;
            editComment = Constants.GETR_EDIT_COMMENT;
            postComment = Constants.GETR_POST_COMMENT;
        }

        refreshScreen("comment", getActivity(), progress_bar_horiz);
    }


    /**
     * Loads the media details of the given list type.
     */
    public void refreshScreen(String listType, Activity mActivity, ProgressBar progress_bar_horiz) {
        // Stores the given activity and bar for every later request. It also clears
        // editCommentJson, so a reload drops any edit in progress.
        this.mActivity = mActivity;
        this.progress_bar_horiz = progress_bar_horiz;
        ((MediaDetails)mActivity).editCommentJson = null;
        if (Utils.checkNetworkConnection(mActivity)) {
            Bundle bundle = new Bundle();
            // A missing "id" in previousPageData throws before list_type is put, and the request
            // is still sent with only user_id.
            try {
                bundle.putString("user_id", Utils.getuserid(mActivity));
                bundle.putString("file_id", ((MediaDetails)mActivity).previousPageData.getString("id"));
                bundle.putString("list_type", listType);
                if (((MediaDetails)mActivity).from.equalsIgnoreCase("venue")) {
                    bundle.putString("user_type", "gitr_user");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // executeOnExecutor with the thread pool lets this task run alongside other AsyncTasks
            // instead of waiting in the default serial queue.
            mAsyncTask = new GetMediaDetails(mActivity, listUrl, "GetMediaDetails").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }
    }

    /**
     * Background task which posts the bundle to the URL and refreshes the counts and the comment list.
     */
    private class GetMediaDetails extends AsyncTask<Bundle, Integer, String> {
        Context context;
        /**
         * action only labels the result log line; URL decides which endpoint receives the POST.
         */
        String URL, action;

        public GetMediaDetails(Context context, String URL, String action) {
            this.URL = URL;
            this.action = action;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (progress_bar_horiz != null) {
                progress_bar_horiz.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            if (progress_bar_horiz != null) {
                progress_bar_horiz.setProgress(values[0]);
            }
        }

        @Override
        protected String doInBackground(Bundle... datas) {
            try {
                // Only spaces are encoded, as %20; all other characters in the URL are left as
                // they are.
                String String_Url = URL.replace(" ", "%20");
                String responce;
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

                Bundle dataBundle = datas[0];
                Set<String> key = dataBundle.keySet();

                // Only Integer, Long and String values become form fields, and any other value
                // type is dropped. Every caller here puts only strings.
                for (String string : key) {
                    Object value = dataBundle.get(string);
                    if (value instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(string, String.valueOf(value)));
                    } else if (value instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(string, String.valueOf(value)));
                    } else if (value instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(string, (String) value));
                    }
                }

                Utils.SOP("nameValuePair" + nameValuePair);

                Utils.SOP("+ URL" + String_Url);

                responce = SimpleHTTPConnection.sendByPOST(String_Url, nameValuePair);

                // After the response arrives, the loop sleeps DELAY_MS and publishes i for each i
                // from 0 to SETMAX inclusive, so the bar steps up to SETMAX. If SETMAX were 10 and
                // DELAY_MS 50, this would add about 550 ms.
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        // delay so we can see progress bar
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                    publishProgress(i);
                }
                return responce;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.SOP(action + " MediaDetails Freagment result " + result);

            try {
                // The response must have status and message. "failed" shows the message in an
                // alert, "success" updates the screen, and any other status changes nothing except
                // hiding the bar.
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("message");
                if (status.equalsIgnoreCase("failed")) {

                    Utils.showAlertDialog(context, msg);
                } else if (status.equalsIgnoreCase("success")) {

                    // my_like, likeCount, commentCount and viewsCount are required: a missing one
                    // throws into the catch before the list is touched. uploader_id and
                    // is_my_friend are copied only when present.
                    JSONObject dataObj = jsonObject.getJSONObject("data");

                    ((MediaDetails)mActivity).previousPageData.put("my_like", dataObj.getString("my_like"));
                    ((MediaDetails)mActivity).previousPageData.put("likeCount", dataObj.getString("likeCount"));
                    ((MediaDetails)mActivity).previousPageData.put("commentCount", dataObj.getString("commentCount"));
                    ((MediaDetails)mActivity).previousPageData.put("viewsCount", dataObj.getString("viewsCount"));

                    if (dataObj.has("uploader_id")) {
                        ((MediaDetails)mActivity).previousPageData.put("uploader_id", dataObj.getString("uploader_id"));
                    }
                    if (dataObj.has("is_my_friend")) {
                        ((MediaDetails)mActivity).previousPageData.put("is_my_friend", dataObj.optString("is_my_friend"));
                    }

                    ((MediaDetails)mActivity).refreshCount(((MediaDetails)mActivity).previousPageData);

                    // Only the presence of user_profile decides whether the activity's profile
                    // image is set.
                    if (dataObj.has("user_profile") && dataObj.optString("user_profile") != null) {
                        ((MediaDetails)mActivity).setProfileImage(dataObj.getString("user_profile"));
                    }

                    // The list is cleared and refilled in place, and the adapter receives this
                    // same list. When both arrays are present, usercomment is read and comments is
                    // ignored. A missing or empty array leaves the list empty.
                    listComment.clear();
                    if (dataObj.has("usercomment") && dataObj.optJSONArray("usercomment").length() > 0) {
                        JSONArray jsonArray = dataObj.getJSONArray("usercomment");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            listComment.add(jsonArray.getJSONObject(i));
                        }
                    } else if (dataObj.has("comments") && dataObj.optJSONArray("comments").length() > 0) {
                        JSONArray jsonArray = dataObj.getJSONArray("comments");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            listComment.add(jsonArray.getJSONObject(i));
                        }
                    }
                    Utils.SOP("===listComment Comment" + listComment.size());

                    // The adapter is normally created in onViewCreated. The else branch builds and
                    // attaches one if it is still null.
                    if (mediaCommentAdapter != null) {
                        mediaCommentAdapter.notifyDataSetChanged(mActivity, listComment);
                    } else {
                        mediaCommentAdapter = new MediaCommentAdapter(listComment, mActivity);
                        commentList.setAdapter(mediaCommentAdapter);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after success or any failure, hiding the bar and resetting it to zero for the
            // next request.
            if (progress_bar_horiz != null) {
                progress_bar_horiz.setVisibility(View.GONE);
                progress_bar_horiz.setProgress(0);
            }
        }
    }

    /**
     * Sends the comment's id_comment to the delete endpoint. The response goes through the same
     * handler, so the counts and the list reload from it.
     */
    public void deleteCommentFromServer(JSONObject data, Activity mActivity) {
        this.mActivity = mActivity;
        if (Utils.checkNetworkConnection(mActivity)) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", Utils.getuserid(mActivity));
                bundle.putString("file_id", ((MediaDetails)mActivity).previousPageData.getString("id"));
                bundle.putString("comment_id", data.getString("id_comment"));

                if (((MediaDetails)mActivity).from.equalsIgnoreCase("venue")) {
                    bundle.putString("user_type", "gitr_user");
                }

                // While a request runs, the delete is dropped with only a log line. The pending
                // edit and the message box are cleared only when the request actually starts.
                if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    Utils.SOP("==mAsyncTask" + mAsyncTask);
                } else {
                    mAsyncTask = new GetMediaDetails(mActivity, deleteComment, "MediaDelete").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                    ((MediaDetails)mActivity).editCommentJson = null;
                    ((MediaDetails)mActivity).message_box.setText("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }
    }

    /**
     * Has three outcomes. Editing with text unchanged apart from case and surrounding spaces
     * cancels the edit locally without a request: editing "Nice" and submitting " nice " cancels.
     * Editing with changed text sends to the edit endpoint with comment_id. A null jsonObject
     * posts a new comment.
     */
    public void addEditComment(JSONObject jsonObject, EditText message_box) {
        try {
            if (jsonObject != null && message_box.getText().toString().trim().equalsIgnoreCase(jsonObject.getString("comments"))) {
                message_box.setText("");
                ((MediaDetails)mActivity).editCommentJson = null;
                if (mediaCommentAdapter != null) {
                    mediaCommentAdapter.notifyDataSetChanged(mActivity, listComment);
                } else {
                    mediaCommentAdapter = new MediaCommentAdapter(listComment, mActivity);
                    commentList.setAdapter(mediaCommentAdapter);
                }
            } else {
                if (Utils.checkNetworkConnection(mActivity)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", Utils.getuserid(mActivity));
                    bundle.putString("file_id", ((MediaDetails)mActivity).previousPageData.getString("id"));

                    if (((MediaDetails)mActivity).from.equalsIgnoreCase("venue")) {
                        bundle.putString("user_type", "gitr_user");
                    }
                    String URL = postComment;
                    // Reaching this branch with a non-null jsonObject means the text differs from
                    // the stored comment, so the edit URL and comment_id are used.
                    if (jsonObject != null && !message_box.getText().toString().trim().equalsIgnoreCase(jsonObject.getString("comments"))) {
                        URL = editComment;
                        bundle.putString("comment_id", jsonObject.getString("id_comment"));
                    }

                    // U+FFFC object-replacement characters are removed, the text is trimmed, then
                    // Java-escaped, so a newline is sent as backslash-n and a double quote as
                    // backslash-quote.
                    String comment = StringEscapeUtils.escapeJava(message_box.getText().toString().replace("\uFFFC", "").trim());
                    bundle.putString("comment", comment);

                    // While a request runs, the submit is dropped and the typed text stays in the
                    // box. The keyboard is hidden and the box cleared only when a request starts.
                    if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        Utils.SOP("==mAsyncTask" + mAsyncTask);
                    } else {
                        Utils.hideSoftKeyboard(mActivity);
                        mAsyncTask = new GetMediaDetails(mActivity, URL, "PostComment").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                        ((MediaDetails)mActivity).editCommentJson = null;
                        message_box.setText("");
                    }
                } else {
                    Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
                }
            }
        } catch (Exception e) {
            // A missing comments or id_comment field in the edited JSON, or a missing id in
            // previousPageData, ends here with nothing sent.
            e.printStackTrace();
        }
    }
}
