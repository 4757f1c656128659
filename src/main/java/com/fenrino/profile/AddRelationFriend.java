/*
 * Shows the signed-in user's friends, loaded from a server, so that one can be picked and given a
 * relationship. FirstTimeUpdate starts RelationDataAsyncTask, which posts the user id. Its
 * onPostExecute refills frndzlist, keeps the relation options, binds or refilters
 * CustomListAdapter and rebuilds the A–Z index strip. Typing in the search box filters frndzlist
 * into search_frndzlist, which the adapter then shows, and tapping a letter scrolls to the first
 * name with that initial. Tapping a row opens SelectRelation for a result, and a successful result
 * is handed back to this screen's caller, which then closes.
 */
package com.fenrino.profile;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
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
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.WordUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRelationFriend extends BaseActivity {

    private CustomListAdapter adapter;
    private ListView frndz_listing;
    private SwipeRefreshLayout swipeContainer;
    ButtonAwesome backButtonAwesome;
    ProgressBar progress_bar_horiz;
    /**
     * Full list from the last successful load; filter always reads from it, and the positions in
     * mapIndex refer to it.
     */
    ArrayList<JSONObject> frndzlist = new ArrayList<>();
    /**
     * Filtered subset; after the first filter call the adapter holds this same list object, so it
     * is cleared and refilled in place rather than replaced.
     */
    ArrayList<JSONObject> search_frndzlist = new ArrayList<>();
    LinearLayout search_container, list_container, no_content_layout, containText;
    /**
     * Latest fetch, kept so onBackPressed can cancel it while it is still running.
     */
    AsyncTask mAsyncTask;
    TextView no_content;
    EditText search_box;
    LinearLayout search_icon;
    TextView clearTextView;
    /**
     * First names in the same order as frndzlist, rebuilt on each successful load and used only to
     * build mapIndex.
     */
    String[] contactsArr;
    /**
     * Maps an initial to the first position in frndzlist whose name starts with it, or to null
     * when no name does.
     */
    Map<String, Integer> mapIndex;
    WebImageLoader imageLoader;
    /**
     * Request code checked in onActivityResult to recognise the SelectRelation result.
     */
    int REQUEST_FOR_SELECT_RELATION = 7110;
    /**
     * The server's relation_options array kept as JSON text and passed to SelectRelation; it stays
     * empty until a load succeeds.
     */
    String relationOptions = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_un_block_user);

        setHeading(getString(R.string.addRelationship));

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

        no_content = (TextView) findViewById(R.id.no_content);

        search_box = (EditText) findViewById(R.id.search_box);
        search_icon = (LinearLayout) findViewById(R.id.search_icon);

        no_content_layout = (LinearLayout) findViewById(R.id.no_content_layout);

        clearTextView = (TextView) findViewById(R.id.clear_textView);

        // The adapter is null until the first load succeeds, so the null check lets the clear
        // button work before any data arrives.
        clearTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_box.setText("");
                showHideClearSearch("");
                if (adapter != null)
                    adapter.filter("");

                clearTextView.setVisibility(View.GONE);
                Utils.hideSoftKeyboard(mActivity);
            }
        });

        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FirstTimeUpdate();
            }
        });

        // The load starts before containText is looked up below; this still works because
        // onPostExecute, which uses it, runs on the main thread only after onCreate returns.
        FirstTimeUpdate();

        containText = (LinearLayout) findViewById(R.id.containText);

        search_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on every keystroke with the trimmed text, so leading and trailing
                // spaces never affect the match.
                if (adapter != null)
                    adapter.filter(s.toString().trim());

                showHideClearSearch(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        backButtonAwesome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Whitespace-only text counts as empty, so for "  " the clear button stays hidden.
     */
    void showHideClearSearch(String text) {

        if (text.toString().trim().isEmpty())
            clearTextView.setVisibility(View.GONE);
        else
            clearTextView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Only a task that is still running is cancelled; cancel(true) also interrupts its
        // background thread.
        if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }

    }

    /**
     * The same fetch serves the first load and every pull-to-refresh.
     */
    public void FirstTimeUpdate() {
        if (Utils.checkNetworkConnection(mActivity)) {
            Bundle bundle = new Bundle();
            bundle.putString("id_user", Utils.getuserid(mActivity));

            // The thread-pool executor lets this fetch run alongside other AsyncTasks instead of
            // queueing behind them on the serial executor.
            mAsyncTask = new RelationDataAsyncTask(-1, Constants.fetchAllRelations, "relationData").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);

        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }
    }


    /**
     * Adds one tappable letter per mapIndex key, in the map's insertion order: A to Z first, then
     * any other initial found in the names. Letters with no matching name still appear but do
     * nothing when tapped.
     */
    private void setClickOnAlphabateList() {

        if (contactsArr != null) {
            getIndexList(contactsArr);

            // drop letters from an earlier load before adding them again
            containText.removeAllViews();

            ArrayList<String> touchSet = new ArrayList<>(mapIndex.keySet());
            for (String letterAlpha : touchSet) {
                View viewTxt = (TextView) getLayoutInflater().inflate(R.layout.charindex, null);
                TextView txtView = (TextView) viewTxt;
                txtView.setText(letterAlpha);
                txtView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View vw) {
                        TextView txtCaption = (TextView) vw;
                        // Clearing the box fires onTextChanged, which filters with an empty query
                        // and restores the full list, so the stored position matches the rows
                        // again.
                        if (mapIndex.get(txtCaption.getText()) != null) {
                            // The index is a position in the full list, so any search filter is
                            // cleared first to show the full list again.
                            if (search_box.length() > 0)
                                search_box.setText("");
                            frndz_listing.setSelection(mapIndex.get(txtCaption.getText()));
                        }
                    }
                });
                containText.addView(viewTxt);
            }

        }
    }


    /**
     * Seeds A to Z with null, then keeps the first index for each initial. For names ["Bob",
     * "Anna", "Ben"] this gives A=1 and B=0. The names are not sorted, and the check is
     * case-sensitive, so "anna" adds a separate key "a" after Z.
     */
    private void getIndexList(String[] contactsArr)

    {
        mapIndex = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < ("ABCDEFGHIJKLMNOPQRSTUVWXYZ").length(); i++) {
            String index = "";
            index = "" + ("ABCDEFGHIJKLMNOPQRSTUVWXYZ").charAt(i);
            mapIndex.put(index, null);
        }

        Utils.SOP("contactsArr= in getindex list" + mapIndex);
        for (int i = 0; i < contactsArr.length; i++) {
            String index = contactsArr[i];
            index = index.substring(0, 1);

            if (mapIndex.get(index) == null)
                mapIndex.put(index, i);
        }

    }


    /**
     * The swipe container stays visible in both states, so pull-to-refresh still works when the
     * list is empty.
     */
    void showHideView(boolean show) {


        if (show) {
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a cancelled result or missing data leaves this screen open.
        if (requestCode == REQUEST_FOR_SELECT_RELATION && resultCode == RESULT_OK && data != null) {
            setResult(RESULT_OK, data);
            finish();
        }

    }

    /**
     * Keeps a reference to the list it shows, not a copy. At first that list is frndzlist, and
     * after any filter call it is search_frndzlist. getItem returns the position, not the JSON
     * row.
     */
    public class CustomListAdapter extends BaseAdapter {
        LayoutInflater inflat;
        Context ctx;
        ArrayList<JSONObject> innerJsonArray = new ArrayList<>();

        public CustomListAdapter(Context ctx, ArrayList<JSONObject> jsonArray) {
            this.innerJsonArray = jsonArray;
            this.ctx = ctx;
            inflat = (LayoutInflater) this.ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * This overload swaps the backing list and then lets BaseAdapter redraw the rows.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> jsonArray) {
            this.innerJsonArray = jsonArray;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return innerJsonArray.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse their ViewHolder. The SMS and drink icons are hidden once, when
            // the row is inflated, and this method never shows them.
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflat.inflate(R.layout.friend_listing_row, parent, false);

                holder = new ViewHolder();

                holder.name = (TextView) convertView.findViewById(R.id.name);

                holder.phone = (TextView) convertView.findViewById(R.id.phone);

                holder.dob = (TextView) convertView.findViewById(R.id.dob);

                holder.profile = (CircleImageView) convertView.findViewById(R.id.profile);

                holder.birthday_layout = (LinearLayout) convertView.findViewById(R.id.birthday_layout);
                holder.phoneLayout = (LinearLayout) convertView.findViewById(R.id.phoneLayout);

                holder.send_sms_icon = (ImageView) convertView.findViewById(R.id.send_sms_icon);
                holder.send_drink_news = (ImageView) convertView.findViewById(R.id.send_drink_news);

                holder.send_sms_icon.setVisibility(View.GONE);
                holder.send_drink_news.setVisibility(View.GONE);
                holder.seperator = convertView.findViewById(R.id.seperator);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // Hides the divider under the last row only.
            if (position + 1 == innerJsonArray.size())
            {
                holder.seperator.setVisibility(View.GONE);
            }
            else
            {
                holder.seperator.setVisibility(View.VISIBLE);
            }

            try {
                // WordUtils.capitalize upper-cases the first letter of each word, so "anna marie"
                // becomes "Anna Marie".
                holder.name.setText(WordUtils.capitalize(innerJsonArray.get(position).getString("fName")));


                holder.phone.setText(innerJsonArray.get(position).getString("mobile_num"));

                // A missing key makes getString throw. The catch below then skips the rest of the
                // binding, and a recycled row keeps the values of its previous item.
                if (TextUtils.isEmpty(innerJsonArray.get(position).getString("mobile_num")))
                    holder.phoneLayout.setVisibility(View.GONE);
                else

                    holder.phoneLayout.setVisibility(View.VISIBLE);


                // profile_image can be an array of image objects or a plain string. Relative names
                // get Constants.imagesurl plus "thumb_" in front, so "abc.jpg" loads the thumbnail
                // at imagesurl + "thumb_abc.jpg". Values that start with "http" are used as they
                // are.
                JSONArray imgJson = innerJsonArray.get(position).optJSONArray("profile_image");

                if (imgJson != null) {
                    if (imgJson.length() > 0 && !TextUtils.isEmpty(imgJson.getJSONObject(0).getString("image_name"))) {

                        if (!imgJson.getJSONObject(0).getString("image_name").startsWith("http"))
                            imageLoader.DisplayImage(Constants.imagesurl + "thumb_" + imgJson.getJSONObject(0).getString("image_name"), holder.profile);
                        else
                            imageLoader.DisplayImage(imgJson.getJSONObject(0).getString("image_name"), holder.profile);
                    } else
                        holder.profile.setImageResource(R.drawable.default_user_image_circle);
                } else {
                    // Reached when profile_image is not an array; it is read as a single name or
                    // URL string.
                    if (!TextUtils.isEmpty(innerJsonArray.get(position).getString("profile_image"))) {
                        if (!innerJsonArray.get(position).getString("profile_image").startsWith("http"))
                            imageLoader.DisplayImage(Constants.imagesurl + "thumb_" + innerJsonArray.get(position).getString("profile_image"), holder.profile);
                        else
                            imageLoader.DisplayImage(innerJsonArray.get(position).getString("profile_image"), holder.profile);
                    } else
                        holder.profile.setImageResource(R.drawable.default_user_image_circle);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // The row is looked up when the click happens. If a key is missing, SelectRelation
            // still starts with whatever extras were set before the error.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent relation = new Intent(mActivity, SelectRelation.class);

                    try {
                        relation.putExtra("relationUserId", innerJsonArray.get(position).getString("id"));
                        relation.putExtra("relationUserName", WordUtils.capitalize(innerJsonArray.get(position).getString("fName")));
                        relation.putExtra("relationOptions", relationOptions);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivityForResult(relation, REQUEST_FOR_SELECT_RELATION);

                }
            });
            return convertView;
        }

        /**
         * Matches are case-insensitive prefix matches in the default locale. For names containing
         * a space, only the first word is compared and the phone number is not checked. So "Ann
         * Lee" matches "an" but not "lee".
         */
        public void filter(String charText) {
            charText = charText.toLowerCase(Locale.getDefault());

            search_frndzlist.clear();
            // An empty query copies every friend, which restores the full list.
            if (charText.length() == 0) {
                search_frndzlist.addAll(frndzlist);
            } else {
                for (JSONObject wp : frndzlist) {
                    try {
                        String fName = wp.getString("fName");

                        if (fName.contains(" ")) {
                            String[] fnArr = fName.split(" ");

                            if (fnArr[0].toLowerCase(Locale.getDefault())
                                    .startsWith(charText)) {
                                search_frndzlist.add(wp);
                            }
                        } else {
                            if (wp.getString("fName")
                                    .toLowerCase(Locale.getDefault())
                                    .startsWith(charText)) {
                                search_frndzlist.add(wp);
                            } else {
                                // Single-word names that don't match fall back to the phone digits
                                // with brackets, dashes and spaces removed. For example, "555"
                                // matches "(555) 123-4567" because that number becomes
                                // "5551234567".
                                if (wp.has("mobile_num") && wp.getString("mobile_num").replace("(", "").replace(")", "").replace("-", "").trim().replace(" ", "")
                                        .toLowerCase(Locale.getDefault())
                                        .startsWith(charText)) {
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

            // When nothing matches, only the list container is hidden; the no-content message is
            // not shown.
            if (search_frndzlist.size() > 0) {
                if (list_container.getVisibility() == View.GONE)
                    list_container.setVisibility(View.VISIBLE);
            } else {
                if (list_container.getVisibility() == View.VISIBLE)
                    list_container.setVisibility(View.GONE);
            }
        }

        private class ViewHolder {
            TextView name, phone, dob;
            CircleImageView profile;
            LinearLayout birthday_layout, phoneLayout;
            ImageView send_sms_icon, send_drink_news;
            View seperator;

        }
    }


    /**
     * Posts a Bundle as form fields and parses the JSON reply on the main thread; the action
     * string selects how onPostExecute handles the reply.
     */
    private class RelationDataAsyncTask extends AsyncTask<Bundle, Integer, String> {

        String URL;
        String action = "";
        int position;

        public RelationDataAsyncTask(int position, String URL, String action) {
            this.URL = URL;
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
                URL = URL.replace(" ", "%20");
                ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

                Bundle bundle = params[0];

                // Only Integer, Long and String values are sent; any other bundle value is
                // silently left out of the request.
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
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

                // After the reply arrives, progress is stepped from 0 to SETMAX inclusive with a
                // sleep before each step, which delays delivery of the result. An interrupted
                // sleep is caught and the loop goes on.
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

            return null;

        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            progress_bar_horiz.setProgress(values[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            Utils.SOP("result AddRelationShipFriend >>>>" + result);

            // A null reply, the SMTP error or a timeout leaves the current list as it is and shows
            // no message.
            if (result == null || result.equals(Constants.Error_SMTP) || (result.equals(Constants.ConnectionTimeOut))) {

            } else {

                try {
                    JSONObject json = new JSONObject(result);

                    String status = json.getString("status");
                    String message = json.getString("message");

                    // For a "failed" status the server's own message is shown in an alert.
                    if (status.equalsIgnoreCase("failed")) {
                        Utils.showAlertDialog(mActivity, message);
                    } else if (status.equalsIgnoreCase("success")) {

                        if (action.equalsIgnoreCase("relationData")) {

                            // frndzlist is cleared before refilling. The first adapter is bound to
                            // this same object, so it sees the new rows at once.
                            frndzlist.clear();

                            relationOptions = json.optJSONObject("data").optJSONArray("relation_options").toString();

                            JSONArray frndz_lists = json.optJSONObject("data").optJSONArray("friend_lists");

                            for (int i = 0; i < frndz_lists.length(); i++) {
                                frndzlist.add(frndz_lists.getJSONObject(i));
                            }
                            Utils.SOP("content_size" + frndzlist.size());
                            if (frndzlist.size() > 0) {

                                showHideView(true);

                                // The first load binds the adapter straight to frndzlist. Later
                                // loads rerun filter with the current search text, so a refresh
                                // keeps the active query.
                                if (adapter == null) {
                                    adapter = new CustomListAdapter(mActivity, frndzlist);
                                    frndz_listing.setAdapter(adapter);
                                } else
                                    adapter.filter(search_box.getText().toString().trim());

                                // The index is rebuilt from server order on each load, because the
                                // letter positions must match the new list.
                                contactsArr = new String[frndzlist.size()];

                                for (int i = 0; i < contactsArr.length; i++)

                                {
                                    contactsArr[i] = frndzlist.get(i).getString("fName").toString();

                                }
                                setClickOnAlphabateList();
                            } else {
                                showHideView(false);
                            }

                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Runs on every path, including errors, so both the progress bar and the
            // pull-to-refresh spinner always stop.
            progress_bar_horiz.setVisibility(View.GONE);
            swipeContainer.setRefreshing(false);

        }
    }

}
