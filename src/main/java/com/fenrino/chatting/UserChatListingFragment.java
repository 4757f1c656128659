/*
 * Shows the signed-in user's recent chat partners in a list. The list is loaded by a POST request
 * and narrowed by a search box. onCreate, the refresh broadcast receiver and onActivityResult each
 * build the same request fields and start ChatUserListingAsyncTask. That task posts the fields off
 * the main thread, steps the horizontal progress bar, then refills chat_user_list and creates or
 * refreshes mAdapter in onPostExecute. The search box, the clear button and show_no_content all go
 * through filter, which gives the adapter a matching subset while chat_user_list keeps the full
 * data. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.fenrino.chatting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.swipe.util.Attributes;
import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.imageloader.WebImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserChatListingFragment extends BaseActivity {
    ListView chat_frndz_listing;
    TextView no_content;
    /**
     * The most recently started listing request, kept so onBackPressed and onDestroy can cancel it
     * while it is running.
     */
    private AsyncTask mAsyncTask;
    /**
     * Holds the full, unfiltered rows from the last successful listing. filter only reads it, and
     * this same instance is passed to the adapter constructor.
     */
    ArrayList<JSONObject> chat_user_list = new ArrayList<JSONObject>();
    /**
     * Sent as the page number and never changed here, so onCreate asks for page 1; the refresh
     * paths send a literal 1.
     */
    int pagecount = 1;
    UserChatListingFragment context;
    WebImageLoader imageLoader;
    public ProgressBar progress_bar_horiz;
    String action;
    EditText search;
    TextView clearTextView;
    /**
     * Index into chat_user_list of the row the chatConversation broadcast updates; -1 means no
     * row, and the receiver then does nothing.
     */
    int clickPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_chat_user_listing);

        chat_frndz_listing = (ListView) findViewById(R.id.chat_frndz_listing);
        no_content = (TextView) findViewById(R.id.no_content);
        clearTextView = (TextView) findViewById(R.id.clear_textView);
        context = this;
        progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz, context, true);
        imageLoader = new WebImageLoader(context);

        setHeading("Chats");
        backclick("");

        // call webservice
        Bundle params = new Bundle();
        // Every request path sends these same four fields; only where the page number comes from
        // differs.
        params.putString("showHtml", "no");
        params.putString("from_id", Utils.getuserid(context));
        params.putString("pagecount", Integer.toString(pagecount));
        params.putString("section", "friendList");
        action = "recent_chat_user_listing";

        // With no connection no task starts, so the list stays empty and mAsyncTask stays null
        // until a later refresh succeeds.
        if (Utils.checkNetworkConnection(context)) {
            mAsyncTask = new ChatUserListingAsyncTask(context,
                    Constants.mobile_chat_history_updatedPhase3, action).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
        }

        search = (EditText) findViewById(R.id.search);

        // Each keystroke filters locally. mAdapter is null until the first non-empty listing
        // reply, so typing before then only toggles the clear button.
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                String text = s.toString();
                showHideClearSearch(text);
                if (mAdapter != null)
                    filter(text);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also triggers the watcher above. The adapter is then reset to
                // the full list, and the keyboard is dismissed.
                search.setText("");
                if (mAdapter != null)
                    filter("");
                clearTextView.setVisibility(View.GONE);
                Utils.hideSoftKeyboard(mActivity);
            }
        });


        // Each com.RefreshChat broadcast either marks one row or reloads the whole list, depending
        // on its extras.
        registerReceiver(mBroadcastReceiver, new IntentFilter("com.RefreshChat"));
    }

    /**
     * Text of only whitespace counts as empty, so typing "  " keeps the clear button hidden.
     */
    void showHideClearSearch(String text) {
        if (text.toString().trim().isEmpty()) {
            clearTextView.setVisibility(View.GONE);
        } else {
            clearTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the stored list with the caller's list and toggles the empty message by its size.
     * It then reapplies a non-empty search so the visible rows still match the box.
     */
    public void show_no_content(ArrayList<JSONObject> chat_user_list) {
        this.chat_user_list = chat_user_list;
        if (chat_user_list.size() > 0) {
            no_content.setVisibility(View.GONE);
            chat_frndz_listing.setVisibility(View.VISIBLE);

        } else {
            no_content.setVisibility(View.VISIBLE);
            chat_frndz_listing.setVisibility(View.GONE);
        }
        if (mAdapter != null)
            if (!search.getText().toString().trim().isEmpty()) {
                filter(search.getText().toString().trim());
            }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Only a running task is cancelled. cancel(true) interrupts the worker thread, and a
        // cancelled AsyncTask does not reach onPostExecute, so the list is not updated.
        if (mAsyncTask != null
                && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }

    }

    /**
     * Posts one Bundle of request fields to URL and reads the JSON reply; the action string
     * decides how a success reply is handled.
     */
    private class ChatUserListingAsyncTask extends
            AsyncTask<Bundle, Integer, String> {
        String URL, action;

        public ChatUserListingAsyncTask(Context context, String URL, String action) {
            this.URL = URL;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_horiz.setVisibility(View.VISIBLE);
            progress_bar_horiz.setProgress(0);
        }

        @Override
        protected String doInBackground(Bundle... params) {
            String result = null;
            try {
                // Spaces in the endpoint are percent-encoded, so "a b" becomes "a%20b"; other
                // characters are left as they are.
                URL = URL.replace(" ", "%20");


                List<NameValuePair> nameValuePair = new ArrayList<>();

                // Add key/value pairs from the bundle
                for (String idx : params[0].keySet()) {
                    // Only Integer, Long and String values are sent, and values of any other type
                    // are dropped. Every caller here puts Strings.
                    Object value = params[0].get(idx);
                    if (value instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(idx, String.valueOf((Integer) value)));
                    } else if (value instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(idx, String.valueOf((Long) value)));
                    } else if (value instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(idx, (String) value));
                    }
                }


                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                // Any exception thrown here or earlier leaves result null, which onPostExecute
                // treats as a network error.
                result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);

                // After the reply arrives, the bar steps through SETMAX + 1 values (0 to SETMAX
                // inclusive), sleeping DELAY_MS before each. The result is therefore delivered
                // about (SETMAX + 1) × DELAY_MS later, and an interrupt skips only one sleep.
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progress_bar_horiz.setProgress(values[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Utils.SOP("result Chat Listing>>>>" + result);
            // Error_SMTP and ConnectionTimeOut are sentinel strings returned instead of a body;
            // checking them first keeps them from reaching the JSON parser. A null result (any
            // exception in the background) shows the network error alert before the progress bar
            // is hidden.
            if (result != null && !result.equals(Constants.Error_SMTP)) {
                if (!result.equals(Constants.ConnectionTimeOut)) {
                    try {
                        // Both status and message are required keys. If either is missing,
                        // getString throws, the reply is ignored and the previous list stays on
                        // screen.
                        JSONObject resultjson = new JSONObject(result);
                        String status = resultjson.getString("status");
                        String msg = resultjson.getString("message");
                        // Statuses other than failed and success are ignored without any message.
                        if (status.equalsIgnoreCase("failed")) {
                            Utils.showAlertDialog(context, msg);
                        } else if (status.equalsIgnoreCase("success")) {
                            if (action.equalsIgnoreCase("recent_chat_user_listing")) {
                                JSONArray data = resultjson.getJSONArray("data");

                                // The list is cleared and refilled in place rather than replaced,
                                // keeping the instance that was passed to the adapter constructor.
                                chat_user_list.clear();
                                // chat_count is stored only when the reply includes it.
                                if (resultjson.has("chat_count")) {
                                    Utils.savechat_count(context, resultjson.getString("chat_count"));
                                }
                                for (int i = 0; i < data.length(); i++) {
                                    chat_user_list.add(data.getJSONObject(i));
                                }
                                if (data.length() > 0) {
                                    no_content.setVisibility(View.GONE);
                                    chat_frndz_listing.setVisibility(View.VISIBLE);

                                    // The adapter is created once, on the first non-empty reply,
                                    // in Attributes.Mode.Single. Later replies only notify it.
                                    if (mAdapter == null) {
                                        mAdapter = new ListViewAdapter(context, chat_user_list);
                                        chat_frndz_listing.setAdapter(mAdapter);
                                        mAdapter.setMode(Attributes.Mode.Single);

                                    } else {
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } else {
                                    no_content.setVisibility(View.VISIBLE);
                                    chat_frndz_listing.setVisibility(View.GONE);
                                }
                                // Reapplies the current search text so a refresh keeps the user's
                                // filter.
                                filter(search.getText().toString().trim());
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (result == null) {
                Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
            }
            // Reached on every path through onPostExecute, including parse failures, so the bar is
            // always hidden afterwards.
            progress_bar_horiz.setVisibility(View.GONE);
        }

    }


    // Filters the chat list by first name
    public void filter(String charText) {
        // Builds a new list on each call. Matching is a case-insensitive substring test on fName
        // under the default locale, so "an" matches both "Daniel" and "ANNA". An empty query keeps
        // every row, and a row without fName throws inside the try and is skipped.
        ArrayList<JSONObject> contactJsonList = new ArrayList<>();
        charText = charText.toLowerCase(Locale.getDefault());
        contactJsonList.clear();
        Utils.SOP("length====" + charText.length());
        if (charText.length() == 0) {
            contactJsonList.addAll(chat_user_list);
            Utils.SOP("contactJsonList====" + chat_user_list.size());
        } else {
            for (int i = 0; i < chat_user_list.size(); i++) {
                try {
                    JSONObject jobj = chat_user_list.get(i);
                    String name = jobj.getString("fName");
                    if (name.toLowerCase(Locale.getDefault()).contains(charText)) {
                        contactJsonList.add(jobj);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The empty message follows the filtered count, so a search with no matches shows it even
        // when chat_user_list has rows.
        if (contactJsonList.size() > 0) {
            no_content.setVisibility(View.GONE);
            chat_frndz_listing.setVisibility(View.VISIBLE);
        } else {
            no_content.setVisibility(View.VISIBLE);
            chat_frndz_listing.setVisibility(View.GONE);
        }
        // Passes the subset through the adapter's list-taking notifyDataSetChanged overload;
        // mAdapter must already exist when this runs.
        mAdapter.notifyDataSetChanged(contactJsonList);

    }

    /**
     * Null until the first non-empty listing reply; the watcher, the clear button and
     * show_no_content check it before filtering.
     */
    private ListViewAdapter mAdapter;

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAsyncTask != null
                && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(mBroadcastReceiver);
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // With a chatConversation extra, the row at clickPosition gets is_message set to
            // "coupon", and the whole unfiltered list is passed to the adapter, replacing any
            // search subset. Without that extra, the list is reloaded from page 1.
            if (intent.hasExtra("chatConversation")) {
                if (clickPosition != -1)
                    try {
                        chat_user_list.get(clickPosition).put("is_message", "coupon");
                        mAdapter.notifyDataSetChanged(chat_user_list);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


            } else {
                Utils.SOP("====onReceiveUserChat");
                Bundle params = new Bundle();
                params.putString("showHtml", "no");
                params.putString("from_id", Utils.getuserid(context));
                // Always page 1 here, not the pagecount field.
                params.putString("pagecount", Integer.toString(1));
                params.putString("section", "friendList");
                action = "recent_chat_user_listing";

                if (Utils.checkNetworkConnection(context)) {
                    context.sendBroadcast(new Intent(
                            "com.MainActivityBroadCastLocalDataRefresh"));
                    mAsyncTask = new ChatUserListingAsyncTask(context,
                            Constants.mobile_chat_history_updatedPhase3, action)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    params);
                } else {
                    Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
                }
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads page 1 after any returned activity, whatever the request or result code, using
        // the same steps as the receiver's reload path.
        super.onActivityResult(requestCode, resultCode, data);

        Bundle params = new Bundle();
        params.putString("showHtml", "no");
        params.putString("from_id", Utils.getuserid(context));
        params.putString("pagecount", Integer.toString(1));
        params.putString("section", "friendList");
        action = "recent_chat_user_listing";

        if (Utils.checkNetworkConnection(context)) {
            context.sendBroadcast(new Intent("com.MainActivityBroadCastLocalDataRefresh"));
            mAsyncTask = new ChatUserListingAsyncTask(context,
                    Constants.mobile_chat_history_updatedPhase3, action).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
        }

    }


}
