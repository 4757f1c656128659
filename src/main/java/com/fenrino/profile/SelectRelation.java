/*
 * Shows a searchable list of relationship options handed in as a JSON string on the launching
 * intent, and lets the user assign one of them to another user. FirstTimeUpdate parses the options
 * into frndzlist and binds CustomListAdapter. Typing in the search box calls filter, which copies
 * prefix matches into search_frndzlist and points the adapter at that list. Tapping a row asks for
 * confirmation, then sendRelation starts RelationDataAsyncTask, which POSTs the user, friend and
 * relation ids. On a success reply the activity returns the server's relationships array as its
 * result and finishes; while the task runs, back presses and row taps are ignored.
 */
package com.fenrino.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.ButtonAwesome;
import com.fenrino.constant.CircleImageView;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.imageloader.WebImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectRelation extends BaseActivity {
    ButtonAwesome backButtonAwesome;
    private ListView frndz_listing;
    WebImageLoader imageLoader;
    EditText search_box;
    /**
     * Full option list from the intent. It is the source every filter pass reads from, and
     * filtering never changes it.
     */
    ArrayList<JSONObject> frndzlist = new ArrayList<JSONObject>();
    /**
     * Result buffer for filter. It is cleared and refilled in place on each pass, and after the
     * first pass the adapter holds this same list, so the rows always show the latest filter
     * result.
     */
    ArrayList<JSONObject> search_frndzlist = new ArrayList<JSONObject>();
    String[] contactsArr;
    LinearLayout search_icon;
    LinearLayout search_container;
    LinearLayout list_container;
    TextView clearTextView;

    LinearLayout no_content_layout;
    TextView no_content;
    private CustomListAdapter adapter;
    private SwipeRefreshLayout swipeContainer;
    LinearLayout containText;

    ProgressBar progress_bar_horiz;

    AlertDialog.Builder alertDialog;
    /**
     * Handle to the last started request. Its RUNNING status gates both back presses and row taps,
     * so only one assignment runs at a time and the screen cannot close mid-request.
     */
    AsyncTask mAsyncTask;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_block_user);
        setHeading(getString(R.string.selectRelationship));

        imageLoader = new WebImageLoader(mActivity);

        backButtonAwesome = (ButtonAwesome) findViewById(R.id.backButtonAwesome);

        progress_bar_horiz = (ProgressBar) findViewById(R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);

        imageLoader = new WebImageLoader(mActivity);

        progress_bar_horiz = (ProgressBar) findViewById(R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);

        frndz_listing = (ListView) findViewById(R.id.frndz_listing);
        search_container = (LinearLayout) findViewById(R.id.search_container);
        list_container = (LinearLayout) findViewById(R.id.list_container);

        findViewById(R.id.slide_bar).setVisibility(View.GONE);

        no_content = (TextView) findViewById(R.id.no_content);
        no_content.setText(getResources().getString(R.string.noRecordRelation));

        search_box = (EditText) findViewById(R.id.search_box);
        search_icon = (LinearLayout) findViewById(R.id.search_icon);

        no_content_layout = (LinearLayout) findViewById(R.id.no_content_layout);

        clearTextView = (TextView) findViewById(R.id.clear_textView);
        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the query to empty, which restores the full list through filter, hides
                // the clear button and closes the keyboard.
                search_box.setText("");
                showHideClearSearch("");
                if (adapter != null) {
                    adapter.filter("");
                }

                clearTextView.setVisibility(View.GONE);
                Utils.hideSoftKeyboard(mActivity);
            }
        });

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Pull-to-refresh is turned off; the container only wraps the content, and showHideView
        // sets its visibility.
        swipeContainer.setEnabled(false);
        containText = (LinearLayout) findViewById(R.id.containText);


        search_box.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    // Whitespace-only text filters as an empty query and keeps the clear button
                    // hidden, because both this path and showHideClearSearch trim.
                    adapter.filter(s.toString().trim());
                }
                showHideClearSearch(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }

        });

        backButtonAwesome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Options come only from the intent, so the list is built once here with no network call.
        FirstTimeUpdate();
    }

    /**
     * The clear button shows only when the text has a non-blank character; for example "  " hides
     * it and " a" shows it.
     */
    void showHideClearSearch(String text) {
        if (text.toString().trim().isEmpty()) {
            clearTextView.setVisibility(View.GONE);
        } else {
            clearTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // While the assignment request is RUNNING the back press is swallowed. Once the request
        // has finished or been cancelled, or if none was ever started, normal back handling runs.
        if (mAsyncTask == null || (
                mAsyncTask != null && !(mAsyncTask.getStatus() == AsyncTask.Status.RUNNING))) {
            super.onBackPressed();
        }
    }

    public void FirstTimeUpdate() {
        try {
            // A malformed "relationOptions" extra throws JSONException and a missing one throws
            // NullPointerException; both are caught below, so the list stays empty and no
            // adapter is set.
            JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("relationOptions"));

            // Each array element must be a JSON object. One that isn't makes getJSONObject throw,
            // which stops the loop before the adapter is bound.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                frndzlist.add(jsonObject);
            }

            Utils.SOP("content_size" + frndzlist.size());

            // An empty array shows the no-content message instead of the list. The first call
            // creates the adapter over frndzlist itself, not a copy.
            if (frndzlist.size() > 0) {
                showHideView(true);
                if (adapter == null) {
                    adapter = new CustomListAdapter(mActivity, frndzlist);
                    frndz_listing.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged(frndzlist);
                }
            } else {
                showHideView(false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    private void setClickOnAlphabateList() {
        if (contactsArr != null) {
            getIndexList(contactsArr);


            List<String> alphabetList = new ArrayList<String>(mapIndex.keySet());
            for (String alphabet : alphabetList) {
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.charindex, null);
                tv.setText(alphabet);
                tv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        TextView tv = (TextView) arg0;
                        if (mapIndex.get(tv.getText()) != null) {
                            frndz_listing.setSelection(mapIndex.get(tv.getText()).intValue());
                        }

                    }
                });
                containText.addView(tv);
            }
        }
    }

    Map<String, Integer> mapIndex;

    private void getIndexList(String[] srArray) {
        mapIndex = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < "ABCDEFGHIJKLMNOPQRSTUVWXYZ".length(); i++) {
            mapIndex.put("" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i), null);

        }
        Utils.SOP("contactsArr= in getindex list" + mapIndex);
        for (int i = 0; i < srArray.length; i++) {
            String fruit = srArray[i];
            String ch = fruit.substring(0, 1);
            if (mapIndex.get(ch) == null)
                mapIndex.put(ch, i);
        }
    }

    /**
     * true shows the search bar, index strip and list and hides the empty message. false does the
     * reverse, but leaves the search bar's visibility as it was.
     */
    void showHideView(boolean status) {
        if (status) {
            swipeContainer.setVisibility(View.VISIBLE);
            containText.setVisibility(View.VISIBLE);
            frndz_listing.setVisibility(View.VISIBLE);
            search_container.setVisibility(View.VISIBLE);
            no_content.setVisibility(View.GONE);
            no_content_layout.setVisibility(View.GONE);
            list_container.setVisibility(View.VISIBLE);

        } else {
            swipeContainer.setVisibility(View.VISIBLE);
            containText.setVisibility(View.GONE);
            list_container.setVisibility(View.GONE);
            no_content_layout.setVisibility(View.VISIBLE);
            no_content.setVisibility(View.VISIBLE);
            frndz_listing.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter over a list of relation JSON objects, where each row shows only relation_name. The
     * list it reads can be swapped by notifyDataSetChanged(ArrayList) or by filter.
     */
    public class CustomListAdapter extends BaseAdapter {
        ArrayList<JSONObject> innerJsonArray = new ArrayList<JSONObject>();
        Context ctx;
        LayoutInflater inflater;

        public CustomListAdapter(Context context, ArrayList<JSONObject> array) {

            this.innerJsonArray = array;

            this.ctx = context;
            inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        /**
         * Replaces the backing list reference and then redraws. Passing the same list after
         * changing it in place also refreshes the rows.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> array) {
            this.innerJsonArray = array;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return innerJsonArray.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns the position itself rather than the JSON object; row clicks read innerJsonArray
         * directly instead.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public View getView(int position, final View arg1, ViewGroup arg2) {

            View view = arg1;
            ViewHolder holder;
            // Row parts this screen does not use are hidden once, at inflation. Recycled rows keep
            // those settings because nothing here shows them again.
            if (arg1 == null) {
                view = inflater.inflate(R.layout.friend_listing_row, arg2, false);
                holder = new ViewHolder();

                holder.name = (TextView) view.findViewById(R.id.name);
                holder.phone = (TextView) view.findViewById(R.id.phone);
                holder.dob = (TextView) view.findViewById(R.id.dob);
                holder.profile = (CircleImageView) view.findViewById(R.id.profile);
                holder.birthday_layout = (LinearLayout) view.findViewById(R.id.birthday_layout);

                holder.phoneLayout = (LinearLayout) view.findViewById(R.id.phoneLayout);

                holder.send_sms_icon = (ImageView) view.findViewById(R.id.send_sms_icon);
                holder.send_drink_news = (ImageView) view.findViewById(R.id.send_drink_news);

                holder.send_sms_icon.setVisibility(View.GONE);
                holder.send_drink_news.setVisibility(View.GONE);

                holder.seperator = view.findViewById(R.id.seperator);

                holder.imageFrameLayout = (FrameLayout) view.findViewById(R.id.image_frame);
                holder.imageFrameLayout.setVisibility(View.GONE);

                holder.phoneLayout.setVisibility(View.GONE);

                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }
            // The divider is hidden on the last row only. For example, with 3 rows, positions 0
            // and 1 show it and position 2 doesn't. It is set on every bind because views are
            // recycled.
            if ((position + 1) == innerJsonArray.size()) {
                holder.seperator.setVisibility(View.GONE);
            } else {
                holder.seperator.setVisibility(View.VISIBLE);
            }

            // If relation_name is missing, the exception is logged and the name text is left as it
            // was.
            try {
                holder.name.setText(innerJsonArray.get(position).getString("relation_name"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // A tap while a request is running does nothing. Otherwise a confirmation is
                    // built naming the target user (the relationUserName extra) and the chosen
                    // relation, looked up in the list shown at tap time.
                    if (!(mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING)) {
                        alertDialog = new AlertDialog.Builder(mActivity);
                        alertDialog.setMessage("Assign " + getIntent().getStringExtra("relationUserName") + " as " + innerJsonArray.get(position).optString("relation_name") + "?");
                        // From Lollipop on, OK is the positive button. Below it the labels are
                        // swapped, so Cancel takes the positive slot and OK the negative one. In
                        // both cases only OK sends id_relation.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    sendRelation(innerJsonArray.get(position).optString("id_relation"));
                                }
                            });

                            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                        } else {
                            alertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    sendRelation(innerJsonArray.get(position).optString("id_relation"));
                                }
                            });
                        }

                        alertDialog.show();
                    }
                }
            });
            return view;
        }

        /**
         * Sends the current user, the chosen relation and the friend from the relationUserId
         * extra. With no connection it only shows the network error alert. The started task is
         * stored in mAsyncTask so the tap and back guards see it as RUNNING.
         */
        void sendRelation(String id_relation) {
            if (Utils.checkNetworkConnection(mActivity)) {
                Bundle params = new Bundle();
                params.putString("id_user", Utils.getuserid(mActivity));
                params.putString("id_relation", id_relation);
                params.putString("id_friend", getIntent().getStringExtra("relationUserId"));

                // The thread-pool executor runs this alongside other AsyncTasks instead of
                // queueing it on the default serial executor.
                mAsyncTask = new RelationDataAsyncTask(-1, Constants.addRelationShip, "addRelation")
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } else {
                Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
            }
        }

        /**
         * Matching is a case-insensitive prefix test on the first word of relation_name only. For
         * example, with "Elder Brother" and "Brother", the query "br" keeps only "Brother",
         * because the first is tested as "Elder"; the query "" keeps both.
         */
        public void filter(final String charText) {
            String searchtext = charText.toLowerCase(Locale.getDefault());
            search_frndzlist.clear();
            if (searchtext.length() == 0) {
                search_frndzlist.addAll(frndzlist);
            } else {
                for (JSONObject wp : frndzlist) {
                    try {
                        String tempwp = wp.getString("relation_name");
                        if (tempwp.contains(" ")) {

                            // Multi-word names match on their first word only
                            String[] sub = tempwp.split(" ");
                            tempwp = sub[0];
                            if (tempwp.toLowerCase(Locale.getDefault()).startsWith(searchtext)) {
                                search_frndzlist.add(wp);
                            }

                        } else {
                            if (wp.getString("relation_name").toLowerCase(Locale.getDefault()).startsWith(searchtext)) {
                                search_frndzlist.add(wp);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The adapter now points at search_frndzlist. When nothing matches, the list container
            // is hidden while the search bar stays, so the user can edit the query.
            notifyDataSetChanged(search_frndzlist);
            if (search_frndzlist.size() > 0) {
                if (list_container.getVisibility() == View.GONE) {
                    list_container.setVisibility(View.VISIBLE);
                }
            } else {
                if (list_container.getVisibility() == View.VISIBLE) {
                    list_container.setVisibility(View.GONE);
                }
            }

        }

        private class ViewHolder {
            TextView name, phone, dob;
            CircleImageView profile;
            ImageView send_sms_icon;
            ImageView send_drink_news;
            LinearLayout birthday_layout;
            LinearLayout phoneLayout;
            View seperator;
            FrameLayout imageFrameLayout;
        }
    }

    /**
     * Posts the assignment and handles the reply. action selects what a success does, and only
     * "addRelation" is handled.
     */
    private class RelationDataAsyncTask extends AsyncTask<Bundle, Integer, String> {

        String URL, action;
        int position;

        public RelationDataAsyncTask(int position, String url, String action) {
            URL = url;
            this.action = action;
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_horiz.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Bundle... params) {
            try {
                // Only spaces are percent-encoded; the rest of the URL is sent as given.
                URL = URL.replace(" ", "%20");

                ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                // Only Integer, Long and String bundle values become form fields; any other type
                // is skipped. Here all three params are strings.
                for (String key : params[0].keySet()) {
                    Object value = params[0].get(key);
                    if (value instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf((Integer) value)));
                    } else if (value instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf((Long) value)));
                    } else if (value instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) value));
                    }
                }

                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                String result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);

                // After the reply arrives, the task sleeps DELAY_MS SETMAX+1 times and publishes 0
                // through SETMAX. The bar therefore fills before onPostExecute runs, and the task
                // takes at least that long.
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
            // Any exception, including a failed POST, yields null, which onPostExecute treats as
            // no reply.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progress_bar_horiz.setProgress(values[0].intValue());

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.SOP("result addRelationShip >>>>" + result);
            // A null result, or one equal to the connection helper's SMTP-error or timeout
            // markers, skips parsing and only hides the bar.
            if (result != null && !result.equals(Constants.Error_SMTP) && !result.equals(Constants.ConnectionTimeOut)) {
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    String message = object.getString("message");
                    // A reply missing status or message throws, and the exception is only logged.
                    // "failed" shows the server message and keeps the screen open. "success" for
                    // addRelation returns data.relationships as a string under relationFriendData
                    // with RESULT_OK. If data or relationships is absent, the toString call
                    // throws, the exception is logged and the activity stays open.
                    if (status.equalsIgnoreCase("failed")) {
                        Utils.showAlertDialog(mActivity, message);
                    } else if (status.equalsIgnoreCase("success")) {
                        if (action.equalsIgnoreCase("addRelation")) {
                            setResult(RESULT_OK, new Intent().putExtra("relationFriendData", object.optJSONObject("data").optJSONArray("relationships").toString()));
                            finish();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
            // Reached on every outcome, so the bar is hidden even after finish has been called.
            progress_bar_horiz.setVisibility(View.GONE);
        }
    }

}
