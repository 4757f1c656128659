/*
 * Shows the signed-in user's blocked users in a searchable list and lets them unblock one after a
 * confirmation dialog. One BlockDataAsyncTask class serves both requests: with action blockList it
 * fetches the list into frndzlist, and with unBlock it posts the unblock and removes that user
 * from the rows. After filter runs, the adapter draws from search_frndzlist, so the full list and
 * the shown list are kept apart and both must change together. mAsyncTask holds the latest
 * request; row taps and unblock sends are dropped while it runs, and back press cancels it. An A–Z
 * column built from the names jumps the list to the first shown row for a letter.
 */
package com.fenrino.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.WordUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnBlockUser extends BaseActivity{
    private ListView frndz_listing;
    LinearLayout containText,list_container;
    ButtonAwesome backButtonAwesome;
    private CustomListAdapter adapter;
    /**
     * Full list of blocked-user rows from the last successful load; filter always searches this
     * list, never the shown one.
     */
    ArrayList<JSONObject> frndzlist = new ArrayList<JSONObject>();
    /**
     * Rows matching the current search; filter clears and refills it and hands it to the adapter,
     * so after any filter it is the list on screen.
     */
    ArrayList<JSONObject> search_frndzlist = new ArrayList<JSONObject>();
    /**
     * First names of frndzlist in the same order, used only to build the A–Z index.
     */
    String[] contactsArr;
    TextView no_content,clearTextView;
    ProgressBar progress_bar_horiz;
    EditText search_box;
    WebImageLoader imageLoader;
    private SwipeRefreshLayout swipeContainer;
    LinearLayout search_container,search_icon,no_content_layout;
    /**
     * Maps a letter to the index in contactsArr of the first name starting with it, or to null
     * when no name does.
     */
    Map<String, Integer> mapIndex;
    /**
     * Set to true after a successful unblock and never reset in this class; being static, it
     * outlives this activity instance.
     */
    public static boolean unblockUser = false;
    /**
     * Latest request started; a RUNNING status makes row taps and unblock sends return early, and
     * back press cancels it.
     */
    AsyncTask mAsyncTask;
    int pageNo=1;
    /**
     * Binds the views, starts the first list load and wires search, clear, refresh and back.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_block_user);
        setHeading(getString(R.string.unBlockUsers));
        imageLoader=new WebImageLoader(mActivity);
        backButtonAwesome = (ButtonAwesome) findViewById(R.id.backButtonAwesome);
        progress_bar_horiz=(ProgressBar) findViewById(R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz,mActivity, true);
        imageLoader=new WebImageLoader(mActivity);
        progress_bar_horiz=(ProgressBar) findViewById(R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz,mActivity, true);
        frndz_listing =(ListView)findViewById(R.id.frndz_listing);
        search_container =(LinearLayout)findViewById(R.id.search_container);
        list_container =(LinearLayout)findViewById(R.id.list_container);
        no_content =(TextView)findViewById(R.id.no_content);
        search_box =(EditText)findViewById(R.id.search_box);
        search_icon =(LinearLayout) findViewById(R.id.search_icon);
        no_content_layout =(LinearLayout) findViewById(R.id.no_content_layout);
        clearTextView=(TextView)findViewById(R.id.clear_textView);
        clearTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which already filters with the empty
                // string; the explicit call below gives the same result of showing every row.
                search_box.setText("");
                showHideClearSearch(search_box.getText().toString());
                if (adapter != null)
                    adapter.filter("");
                clearTextView.setVisibility(View.GONE);
                Utils.hideSoftKeyboard(mActivity);

            }
        });
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // The first load starts before containText and the listeners are bound, but its results
        // are handled in onPostExecute, which runs on the main thread only after onCreate returns,
        // so those views are set by then.
        FirstTimeUpdate();
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the whole list; the spinner is stopped in onPostExecute,
                // or in FirstTimeUpdate when there is no network.
                pageNo=1;
                FirstTimeUpdate();
            }
        });
        containText = (LinearLayout) findViewById(R.id.containText);
        search_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing before the first load finishes doesn't filter, as the adapter is still
                // null; that text is applied later because onPostExecute filters with the box's
                // current text.
                if (adapter != null)
                adapter.filter(s.toString().trim());
                showHideClearSearch(s.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        backButtonAwesome.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    void showHideClearSearch(String string)
    {
        // Whitespace-only text counts as empty, matching the trim done before filtering.
        if (string.toString().trim().isEmpty())
        {
            clearTextView.setVisibility(View.GONE);
        }
        else
        {
            clearTextView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The activity finishes first; a running request is then cancelled with interruption, and
     * AsyncTask skips onPostExecute for a cancelled task, so no list or dialog update follows.
     */
    public void onBackPressed() {
        super.onBackPressed();
        if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
            mAsyncTask.cancel(true);
    }

    public void FirstTimeUpdate() {
        // With no network, a spinner started by a pull is stopped and an alert is shown; no
        // request is made.
        if (Utils.checkNetworkConnection(mActivity)) {
            Bundle nam_pr = new Bundle();
            nam_pr.putString("user_id",Utils.getuserid(mActivity));
            // Position -1 marks a list load, which has no row. It runs on the thread-pool executor
            // rather than the serial one used for unblocks, and it replaces mAsyncTask without
            // checking whether another request is running.
            mAsyncTask = new BlockDataAsyncTask(-1,Constants.blockUserList,"blockList").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,nam_pr);
        } else {
            swipeContainer.setRefreshing(false);
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }
    }


    /**
     * Rebuilds the A–Z index column from contactsArr. Every letter gets a view even when no name
     * starts with it; such a letter's map value is null, so taps on it do nothing.
     */
    private void setClickOnAlphabateList() {
        if (contactsArr != null) {
            getIndexList(contactsArr);
            ArrayList<String> mIndexString = new ArrayList<String>(
                    mapIndex.keySet());

            // rebuild the index column instead of appending to the previous one
            containText.removeAllViews();
            for (String s : mIndexString) {
                TextView textView = (TextView) getLayoutInflater().inflate(
                        R.layout.charindex, null);
                textView.setText(s);
                textView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        TextView selectedIndex = (TextView) v;
                        // The jump target is searched among the shown, possibly filtered, rows,
                        // while the null check uses the full list's map, so a tap scrolls only
                        // when the letter has a name in the full list and a match among the shown
                        // rows.
                        int row = firstShownRow(selectedIndex.getText().toString());
                        if (mapIndex.get(selectedIndex.getText()) != null && row >= 0)
                            frndz_listing.setSelection(row);
                    }
                });
                containText.addView(textView);
            }
        }
    }

    /**
     * Fills mapIndex with A to Z in order, all null, then records for each first character the
     * index of its first name in the array. Characters outside A–Z, such as lowercase letters or
     * digits, become extra keys after Z. For names Bob, Ann, bea this gives A→1, B→0 and a new key
     * b→2. Each name needs at least one character, since substring(0, 1) throws on an empty one.
     */
    private void getIndexList(String[] countries) {
        mapIndex = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < "ABCDEFGHIJKLMNOPQRSTUVWXYZ".length(); i++) {
            String index = "" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(i);
            mapIndex.put(index, null);
        }
        Utils.SOP("contactsArr= in getindex list" + mapIndex);

        for (int i = 0; i < countries.length; i++) {
            String index = countries[i].substring(0, 1);

            // Only the first occurrence is kept, so later names with the same letter don't move
            // the jump target.
            if (mapIndex.get(index) == null)
                mapIndex.put(index, i);
        }
    }

    /**
     * Scans the adapter's current list for the first fName starting with the letter and returns
     * its row, or -1. The match is case-sensitive, so a name written alice is not found under A.
     */
    private int firstShownRow(String letter) {
        for (int i = 0; i < adapter.innerJsonArray.size(); i++) {
            if (adapter.innerJsonArray.get(i).optString("fName").startsWith(letter))
                return i;
        }
        return -1;
    }

    /**
     * Walks backward so removing an item doesn't shift the next one past the loop index; every row
     * whose to_user matches is removed, duplicates included.
     */
    private void removeUser(ArrayList<JSONObject> list, String userId) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).optString("to_user").equals(userId))
                list.remove(i);
        }
    }

    /**
     * Both states keep swipeContainer visible so the empty view can also be pulled to refresh.
     * search_container is made visible with content and left as it is otherwise.
     */
    void showHideView(boolean isContent) {
        if (isContent) {
            swipeContainer.setVisibility(View.VISIBLE);
            containText.setVisibility(View.VISIBLE);
            frndz_listing.setVisibility(View.VISIBLE);
            search_container.setVisibility(View.VISIBLE);
            no_content.setVisibility(View.GONE);
            no_content_layout.setVisibility(View.GONE);
            list_container.setVisibility(View.VISIBLE);

        }
        else {
            swipeContainer.setVisibility(View.VISIBLE);
            containText.setVisibility(View.GONE);
            list_container.setVisibility(View.GONE);
            no_content_layout.setVisibility(View.VISIBLE);
            no_content.setVisibility(View.VISIBLE);
            frndz_listing.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation before unblocking. The button sides differ by platform version: from
     * Lollipop on, Yes is the positive button; before it, Yes sits on the negative button and No
     * on the positive. In both cases only Yes calls sendBlockUserData.
     */
    void showBlockPopUp(final String deleteUserId,final int position) {
        AlertDialog.Builder aBuilder = new AlertDialog.Builder(
                mActivity);
        aBuilder.setMessage(getResources().getString(R.string.unblock));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            aBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    dialog.cancel();
                    sendBlockUserData(deleteUserId,position);
                }
            });
            aBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    dialog.cancel();
                }
            });
        }
        else {
            aBuilder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    dialog.cancel();
                }
            });
            aBuilder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int which) {
                    dialog.cancel();
                    sendBlockUserData(deleteUserId,position);
                }
            });
        }
        aBuilder.show();

    }

    /**
     * Builds user_from, user_to and status unblock, then posts them only if a network is
     * available.
     */
    void sendBlockUserData(String userId,int position){
        Utils.hideSoftKeyboard(mActivity);
        Bundle nam_pr = new Bundle();
        nam_pr.putString("user_from",Utils.getuserid(mActivity));
        nam_pr.putString("user_to",userId);
        nam_pr.putString("status","unblock");
        if (Utils.checkNetworkConnection(mActivity)) {
            // The empty branch drops the request while any other request runs, without notice, so
            // the user has to tap again later; otherwise the unblock runs on AsyncTask's default
            // serial executor and becomes the tracked task.
            if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {

            } else
                mAsyncTask = new BlockDataAsyncTask(position,Constants.blockUser,"unBlock").execute(nam_pr);
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }
    }


    /**
     * Shows the server's message with a single Ok button; setCancelable(false) keeps back and
     * outside taps from closing it.
     */
    void blockedResultPopup(String message,int position) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(
                mActivity);
        mBuilder.setMessage(message);
        mBuilder.setCancelable(false);
        mBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                dialog.cancel();
            }
        });
        mBuilder.show();
    }

    /**
     * Adapter over a list it holds by reference, so removing items from that list changes its rows
     * directly; notifyDataSetChanged(list) swaps in another list and redraws.
     */
    public class CustomListAdapter extends BaseAdapter {
        LayoutInflater inflat;
        Context ctx;
        ArrayList<JSONObject> innerJsonArray = new ArrayList<JSONObject>();
        public CustomListAdapter(Context context,ArrayList<JSONObject> jsonArray) {
            super();
            innerJsonArray = jsonArray;
            ctx = context;
            inflat = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void notifyDataSetChanged(ArrayList<JSONObject> jsonArray) {
            innerJsonArray = jsonArray;
            super.notifyDataSetChanged();
        }


        @Override
        public int getCount() {
          return innerJsonArray.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the row; rows are read straight from innerJsonArray.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses the row view and its ViewHolder when convertView is given, and fills name, phone
         * and photo from the JSON row at position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            View v = null;

            if (convertView == null) {
               /** inflating xml layout **/
                convertView = inflat.inflate(R.layout.friend_listing_row, parent,false);

                /** object fot holding all view objects */
                vh = new ViewHolder();

                /** initilizing the object variables */
                vh.name = (TextView) convertView.findViewById(R.id.name);
                vh.phone = (TextView) convertView.findViewById(R.id.phone);
                vh.dob = (TextView) convertView.findViewById(R.id.dob);
                vh.profile =(CircleImageView)convertView.findViewById(R.id.profile);
                vh.birthday_layout =(LinearLayout)convertView.findViewById(R.id.birthday_layout);
                vh.phoneLayout=(LinearLayout)convertView.findViewById(R.id.phoneLayout);

               /** setting visibility of view */
                vh.send_sms_icon = (ImageView) convertView.findViewById(R.id.send_sms_icon);
                vh.send_drink_news = (ImageView) convertView.findViewById(R.id.send_drink_news);
                // The SMS and drink icons in the shared row layout are hidden once at inflation;
                // reused rows keep them hidden since nothing here shows them again.
                vh.send_sms_icon.setVisibility(View.GONE);
                vh.send_drink_news.setVisibility(View.GONE);
                vh.seperator = convertView.findViewById(R.id.seperator);

                /** storing that objects to view that we can reuse them */
                convertView.setTag(vh);
            }
            else {
                /** getting view that is reusable */
                v = convertView;
                vh = (ViewHolder) v.getTag();
            }

            // The divider is hidden only under the last row.
            if ((position+ 1) == innerJsonArray.size()) {
                vh.seperator.setVisibility(View.GONE);
            } else {
                vh.seperator.setVisibility(View.VISIBLE);
            }

            try {
                // getString throws JSONException when a key is missing; the catch below then ends
                // filling of this row.
                vh.name.setText(WordUtils.capitalize(innerJsonArray.get(position).getString("fName")));
                vh.phone.setText(innerJsonArray.get(position).getString("mobile_num"));
                if (TextUtils.isEmpty(innerJsonArray.get(position).getString("mobile_num")))
                    vh.phoneLayout.setVisibility(convertView.GONE);
                else
                    vh.phoneLayout.setVisibility(convertView.VISIBLE);
                // profile_image may be an array of objects holding image_name, or a plain string.
                // Names not starting with http are relative and get Constants.imagesurl plus a
                // thumb_ prefix, so a.jpg loads imagesurl + thumb_a.jpg; names starting with http
                // are loaded as given. An empty array, empty image_name or empty string shows the
                // default circle image.
                JSONArray profileArray = innerJsonArray.get(position).optJSONArray("profile_image");
                if (profileArray != null) {
                    if (profileArray.length() > 0 && !TextUtils.isEmpty(profileArray.getJSONObject(0).getString("image_name"))) {
                        if (!profileArray.getJSONObject(0).getString("image_name").startsWith("http"))
                            imageLoader.DisplayImage(Constants.imagesurl + "thumb_" + profileArray.getJSONObject(0).getString("image_name"), vh.profile);
                        else
                            imageLoader.DisplayImage(profileArray.getJSONObject(0).getString("image_name"), vh.profile);
                    } else {
                        vh.profile.setImageResource(R.drawable.default_user_image_circle);
                    }
                }
                else if (!TextUtils.isEmpty(innerJsonArray.get(position).getString("profile_image"))) {
                    if (!innerJsonArray.get(position).getString("profile_image").startsWith("http"))
                        imageLoader.DisplayImage(Constants.imagesurl + "thumb_" + innerJsonArray.get(position).getString("profile_image"), vh.profile);
                    else
                        imageLoader.DisplayImage(innerJsonArray.get(position).getString("profile_image"), vh.profile);

                } else
                    vh.profile.setImageResource(R.drawable.default_user_image_circle);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            // A new listener per bind captures this position, and the row is read from
            // innerJsonArray at click time. Taps are ignored while any request runs.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        return;
                    }
                    try {
                        showBlockPopUp(innerJsonArray.get(position).getString("to_user"),position);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
            return convertView;
        }




        /**
         * Rebuilds search_frndzlist from frndzlist and makes it the adapter's list. The query is
         * lowercased with the default locale. A name containing a space matches only on its first
         * word and its phone is not checked; a one-word name matches on its start, or else on its
         * mobile number with brackets, dashes and spaces removed. So John Smith matches jo but not
         * sm, and a one-word name with mobile (12) 345-678 matches 12345. An empty query copies
         * all rows.
         */
        public void filter(String charText) {
            String countryText = charText.toLowerCase(Locale.getDefault());
            search_frndzlist.clear();
            if (countryText.length() == 0)
                search_frndzlist.addAll(frndzlist);
            else
            {
                for (JSONObject wp : frndzlist)
                {
                    try {
                        if (wp.getString("fName").contains(" ")) {
                            String [] name = wp.getString("fName").split(" ");
                            if (name[0].toLowerCase(Locale.getDefault())
                                    .startsWith(countryText)) {
                                search_frndzlist.add(wp);
                            }
                        } else {
                            if (wp.getString("fName").toLowerCase(Locale.getDefault())
                                    .startsWith(countryText)) {
                                search_frndzlist.add(wp);
                            } else if (wp.has("mobile_num")) {
                                if (wp.getString("mobile_num").replace("(", "").replace(")", "").replace("-", "").trim().replace(" ", "").toLowerCase(Locale.getDefault())
                                        .startsWith(countryText)) {
                                    search_frndzlist.add(wp);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
            notifyDataSetChanged(search_frndzlist);
            // An empty result hides the list area without showing the no-content view; the checks
            // only change visibility when it differs.
            if (search_frndzlist.size() > 0) {
                if (list_container.getVisibility() == View.GONE)
                    list_container.setVisibility(View.VISIBLE);
            } else {
                if (list_container.getVisibility() == View.VISIBLE)
                    list_container.setVisibility(View.GONE);
            }
        }

        /** Holder object for setting values */
        private class ViewHolder {
            CircleImageView profile;
            TextView name , phone , dob;
            LinearLayout  birthday_layout,phoneLayout;
            ImageView send_sms_icon,send_drink_news;
            View seperator;
        }

    }
    /* Class to get Block Unlock AsyncTask */
    private class BlockDataAsyncTask extends AsyncTask<Bundle, Integer, String> {
        /**
         * Each task sends one POST to URL with the bundle's values and handles the reply on the
         * main thread according to action, blockList or unBlock; position is the tapped row, or -1
         * for a list load.
         */
        String URL ,action;
        int position;
        /**
         * Read from the bundle in doInBackground; null for a list load, which sends no user_to.
         */
        String userTo;
        public BlockDataAsyncTask(int pos,String url,String actionType) {
            this.URL = url;
            this.action = actionType;
            this.position = pos;

        }
        @Override protected void onPreExecute() {
            super.onPreExecute();
            // The bar is shown before the request and hidden in onPostExecute whatever the result.
            progress_bar_horiz.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Bundle... param) {
            String result = null;
            try {
                userTo = param[0].getString("user_to");
                // Spaces in the URL are percent-encoded before sending.
                URL= URL.replace(" ", "%20");
                List<NameValuePair> nameValuePair = new ArrayList<>();
                // Each bundle entry becomes a form field; Integer and Long values are turned into
                // strings and values of any other type are dropped.
                Iterator<String> itr = param[0].keySet().iterator();
                String key = null;
                Object value = null;
                while (itr.hasNext()) {
                    key = itr.next();
                    value = param[0].get(key);
                    if (value instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String
                                .valueOf((Integer) value)));
                    } else if (value instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String
                                .valueOf((Long) value)));
                    } else if (value instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key,
                                (String) value));
                    }
                }
                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
                // After the reply arrives, the loop sleeps DELAY_MS SETMAX + 1 times and publishes
                // 0 up to SETMAX, so the bar fills over a fixed delay; an interrupt from cancel
                // cuts only the current sleep short and the loop goes on.
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }
            } catch (Exception e) {
                // Any exception here is printed and leaves result as it was, null if the POST
                // didn't return, which onPostExecute treats as no reply.
                e.printStackTrace();
            }
            return result;
        }

        @Override protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progress_bar_horiz.setProgress(progress[0]);
        }

        /**
         * A null result or either of the two error strings is ignored without a message; only the
         * bar and refresh spinner are reset. Otherwise status decides: failed shows the server
         * message, success is handled by action, and any other status does nothing. A parse error
         * is printed and handled the same as no reply.
         */
        @Override protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.SOP("result BlockListing >>>>" + result);
            if (result == null || result.equals(Constants.Error_SMTP) || result.equals(Constants.ConnectionTimeOut)){
            }else
            {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equalsIgnoreCase("failed")) {
                        Utils.showAlertDialog(mActivity,message);
                    }else if (status.equalsIgnoreCase("success"))
                    {
                        // The full list is replaced, then the current search text is applied
                        // again, so the adapter ends up showing search_frndzlist rather than
                        // frndzlist.
                        if (action.equalsIgnoreCase("blockList")) {
                            frndzlist.clear();
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            int s_size = jsonArray.length();
                            for (int i = 0; i < s_size; i++) {
                                frndzlist.add(jsonArray.getJSONObject(i));
                            }
                            Utils.SOP("content_size" + frndzlist.size());
                            if (frndzlist.size() > 0) {
                                showHideView(true);
                                // The adapter is created on the first non-empty load and reused on
                                // later ones.
                                if (adapter == null) {
                                    adapter = new CustomListAdapter(mActivity, frndzlist);
                                    frndz_listing.setAdapter(adapter);
                                } else
                                    adapter.notifyDataSetChanged(frndzlist);
                                adapter.filter(search_box.getText().toString().trim());

                                // Names come from the full list, so the index covers every blocked
                                // user regardless of the search.
                                contactsArr = new String[frndzlist.size()];
                                for (int i = 0; i < contactsArr.length; i++) {
                                    contactsArr[i] = frndzlist.get(i).getString("fName").toString();
                                }
                                setClickOnAlphabateList();
                            } else
                                showHideView(false);
                        }
                        else if (action.equalsIgnoreCase("unBlock")) {
                            unblockUser=true;
                            // Removes the row from the list on screen (the filtered one while a
                            // search is active) and from the full list, and redraws. The index is
                            // then rebuilt, or the empty view is shown when no rows remain.
                            removeUser(adapter.innerJsonArray, userTo);
                            removeUser(frndzlist, userTo);
                            // The no-argument notifyDataSetChanged redraws from the same, now
                            // shorter, list.
                            adapter.notifyDataSetChanged();
                            // Emptiness is judged on the full list, so with a search active the
                            // list area stays visible even when no shown row is left.
                            if (frndzlist.size() > 0) {
                                contactsArr = new String[frndzlist.size()];
                                for (int i = 0; i < contactsArr.length; i++) {
                                    try {
                                        contactsArr[i] = frndzlist.get(i).getString("fName").toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                setClickOnAlphabateList();
                                showHideView(true);
                            } else
                                showHideView(false);
                            // The server's message is shown after the rows are updated.
                            blockedResultPopup(message,position);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Runs for every outcome, including null replies and the parse errors caught above.
            progress_bar_horiz.setVisibility(View.GONE);
            swipeContainer.setRefreshing(false);
        }
    }
}
