/*
 * Shows the signed-in user's membership status and upgrade history, loaded from the server.
 * onCreate binds the views, then, if Utils.checkNetworkConnection reports a connection, starts
 * MemberListingAsyncTask, which POSTs the user id to Constants.MEMBERNOTIFICATION. The task's
 * onPostExecute parses the JSON reply on the UI thread: it fills the header, the current and next
 * membership texts and progress bars, and the downgrade notice, and appends each "upgradelog"
 * entry to jsonObjectList. UserAccountAdapter then renders that list as rows, whose clicks open a
 * receipt or a profile screen. The running task is kept in mAsyncTask so that onDestroy can cancel
 * it.
 */
package com.fenrino.myAccount;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.cart.ItemReceipt;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.imageloader.WebImageLoader;
import com.fenrino.onscreen.OnScreenTip;
import com.fenrino.profile.OtherUserProfileImage;
import com.fenrino.venueProfilePhase3.VenueProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount extends BaseActivity {

    TextView membershipHeader, membershipTitle, currentMembership, currentMembershipDetails, currentMembershipPoints, downgradeTextView, nextMembership, nextMembershipDetails, nextMembershipPoints, transactions;
    ProgressBar currentProgressBar, nextProgressBar, progress_bar_horiz;
    LinearLayout currentMembershipLayout, nextMembershipLayout;
    View currentView, nextView;
    UserAccountAdapter mUserAccountAdapter;
    RecyclerView mRecyclerView;
    /**
     * Set to "membership_listing" in onCreate and handed to the task. onPostExecute fills the
     * screen only when the status is success and this action matches.
     */
    String action;
    /**
     * Holds the only task this screen starts, so that onDestroy can cancel it.
     */
    AsyncTask mAsyncTask;
    /**
     * Shared by every adapter row to load profile and venue thumbnails.
     */
    WebImageLoader imageLoader;
    /**
     * Upgrade-log entries in server order. Only onPostExecute adds to it, on the UI thread. The
     * adapter reads it for row count, binding and clicks, so row position equals list index.
     */
    List<JSONObject> jsonObjectList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);
        setHeading("My account");
        OnScreenTip.Companion.onScreenTutorial(getString(R.string.onScreenMyAccount), (LinearLayout) findViewById(R.id.onScreenView));
        backclick("");
        imageLoader = new WebImageLoader(mActivity);
        // Must run before the task starts, because onPreExecute and onPostExecute use the fields
        // assigned here.
        findViews();

        if (Utils.checkNetworkConnection(mActivity)) {
            action = "membership_listing";
            Bundle bundle = new Bundle();
            bundle.putString("id_user", Utils.getuserid(mActivity));
            bundle.putString("showHtml", "no");
            // executeOnExecutor with THREAD_POOL_EXECUTOR runs this task in parallel with other
            // AsyncTasks instead of queueing it on the default serial executor. The Bundle's two
            // string values become the POST fields.
            mAsyncTask = (new MemberListingAsyncTask(mActivity, Constants.MEMBERNOTIFICATION, action)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);

        } else {
            // With no connection, no request is made and the views keep their layout defaults.
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }
    }

    @Override
    protected void onDestroy() {
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a finished
        // request no longer touches this activity's views. Passing true interrupts the worker
        // thread.
        if (mAsyncTask != null)
            mAsyncTask.cancel(true);
        super.onDestroy();
    }

    void findViews() {
        progress_bar_horiz = (ProgressBar) findViewById(R.id.progress_bar_horiz);
        // Prepares the horizontal bar that the task shows, steps and hides.
        CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);
        membershipHeader = (TextView) findViewById(R.id.membership_header);
        membershipTitle = (TextView) findViewById(R.id.membership_title);

        currentMembership = (TextView) findViewById(R.id.current_membership);
        currentMembershipDetails = (TextView) findViewById(R.id.current_membership_details);
        currentMembershipPoints = (TextView) findViewById(R.id.current_membership_points);
        downgradeTextView = (TextView) findViewById(R.id.downgrade_text);
        nextMembership = (TextView) findViewById(R.id.next_membership);
        nextMembershipDetails = (TextView) findViewById(R.id.next_membership_details);
        nextMembershipPoints = (TextView) findViewById(R.id.next_membership_points);
        currentView = findViewById(R.id.current_view);
        nextView = findViewById(R.id.next_view);

        currentProgressBar = (ProgressBar) findViewById(R.id.current_progress_bar);
        nextProgressBar = (ProgressBar) findViewById(R.id.next_progress_bar);
        currentMembershipLayout = (LinearLayout) findViewById(R.id.current_membership_layout);
        nextMembershipLayout = (LinearLayout) findViewById(R.id.next_membership_layout);

        transactions = (TextView) findViewById(R.id.transactions);
        // Hidden until onPostExecute finds a non-empty "upgradelog".
        transactions.setVisibility(View.GONE);
        mRecyclerView = (RecyclerView) findViewById(R.id.list);
        // The vertical LinearLayoutManager is set here; the adapter is attached only after data
        // arrives.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Posts the bundle's fields as a form, animates progress_bar_horiz and, on success, populates
     * the views. The result is the raw response string, or null on any exception.
     */
    private class MemberListingAsyncTask extends AsyncTask<Bundle, Integer, String> {
        String URL, action;

        public MemberListingAsyncTask(Context mcontext, String URL, String action) {
            this.URL = URL;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_horiz.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(Bundle... bundle) {
            try {
                // Spaces in the endpoint are escaped before use. Other characters are left as they
                // are.
                this.URL = this.URL.replace(" ", "%20");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                Bundle bundle2 = bundle[0];
                // Only Integer, Long and String values become form fields; values of any other
                // type are skipped without notice.
                for (String key : bundle2.keySet()) {
                    Object object = bundle2.get(key);
                    if (object instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf((Integer) object)));
                    } else if (object instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf((Long) object)));
                    } else if (object instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) object));
                    }
                }
                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                String resultString = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
                // Steps the progress bar through to the end once the response is in
                for (int j = 0; j <= CommonUtilities.SETMAX; j++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(j);
                }
                return resultString;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... intArgs) {
            super.onProgressUpdate(intArgs);
            // Runs on the UI thread with the j values published by doInBackground.
            progress_bar_horiz.setProgress(intArgs[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.SOP("result >>>>" + result);
            // Error_SMTP and ConnectionTimeOut are compared as whole-string results, so a response
            // equal to either is treated like a missing one.
            if (result != null && !result.equals(Constants.Error_SMTP) && !result.equals(Constants.ConnectionTimeOut)) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws when "status" or "message" is absent. The catch below then
                    // logs it, no alert appears, and the views stay unchanged.
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equalsIgnoreCase("failed")) {
                        Utils.showAlertDialog(mActivity, message);
                    } else if (status.equalsIgnoreCase("success") && action.equalsIgnoreCase("membership_listing")) {
                        membershipHeader.setText(jsonObject.getJSONObject("data").optString("header_title"));
                        membershipTitle.setText(jsonObject.getJSONObject("data").optString("subtitle"));
                        // Visibility of both header and title follows the subtitle alone, so a
                        // header with an empty subtitle is also hidden.
                        if (membershipTitle.getText().toString().isEmpty()) {
                            membershipHeader.setVisibility(View.GONE);
                            membershipTitle.setVisibility(View.GONE);
                        } else {
                            membershipHeader.setVisibility(View.VISIBLE);
                            membershipTitle.setVisibility(View.VISIBLE);
                        }
                        currentMembership.setText(jsonObject.getJSONObject("data").getJSONObject("CurrentMemberShip").optString("description"));
                        // This only ever hides the view; it is never set back to visible here.
                        if (currentMembership.getText().toString().isEmpty()) {
                            currentMembership.setVisibility(View.GONE);
                        }
                        currentMembershipDetails.setText(jsonObject.getJSONObject("data").getJSONObject("CurrentMemberShip").optString("text"));
                        currentMembershipPoints.setText(jsonObject.getJSONObject("data").getJSONObject("CurrentMemberShip").optString("points"));
                        // DowngradeText is read with getJSONObject and getString, so if it is
                        // missing the exception skips every step after this one, including the
                        // upgrade log.
                        if (!(jsonObject.getJSONObject("data").getJSONObject("DowngradeText").getString("text")).equalsIgnoreCase("")) {
                            downgradeTextView.setText(jsonObject.getJSONObject("data").getJSONObject("DowngradeText").getString("text"));
                            downgradeTextView.setVisibility(View.VISIBLE);
                        } else {
                            downgradeTextView.setVisibility(View.GONE);
                        }

                        // Points come as "earned/total". For example, "1,250/5,000" splits into
                        // "1,250" and "5,000"; after the commas are removed, max becomes 5000 and
                        // progress 1250. A value without "/" makes str[1] throw, and the catch
                        // skips the rest.
                        if (jsonObject.getJSONObject("data").getJSONObject("CurrentMemberShip").optString("points").length() > 0) {
                            String[] str = jsonObject.getJSONObject("data").getJSONObject("CurrentMemberShip").optString("points").split("/");
                            // Max is set before progress because ProgressBar clamps progress to
                            // its current max. With the default max of 100, setting 1250 first
                            // would store 100.
                            currentProgressBar.setMax(Integer.parseInt(str[1].replaceAll(",", "")));
                            currentProgressBar.setProgress(Integer.parseInt(str[0].replaceAll(",", "")));
                            currentMembershipLayout.setVisibility(View.VISIBLE);
                            currentView.setVisibility(View.VISIBLE);
                        } else {
                            currentMembershipLayout.setVisibility(View.GONE);
                            currentView.setVisibility(View.GONE);
                        }

                        nextMembership.setText(jsonObject.getJSONObject("data").getJSONObject("nextMembership").optString("description"));
                        if (nextMembership.getText().toString().isEmpty()) {
                            nextMembership.setVisibility(View.GONE);
                        }
                        nextMembershipDetails.setText(jsonObject.getJSONObject("data").getJSONObject("nextMembership").optString("text"));
                        // Unlike the current tier, this uses getString, so a missing "points" key
                        // throws instead of hiding the section.
                        if (jsonObject.getJSONObject("data").getJSONObject("nextMembership").getString("points").length() > 0) {
                            String[] str2 = jsonObject.getJSONObject("data").getJSONObject("nextMembership").getString("points").split("/");
                            nextProgressBar.setMax(Integer.parseInt(str2[1].replaceAll(",", "")));
                            nextProgressBar.setProgress(Integer.parseInt(str2[0].replaceAll(",", "")));
                            // The next-tier points text is set only when points exist. The
                            // current-tier text is set unconditionally above.
                            nextMembershipPoints.setText(jsonObject.getJSONObject("data").getJSONObject("nextMembership").getString("points"));
                            nextMembershipLayout.setVisibility(View.VISIBLE);
                            nextView.setVisibility(View.VISIBLE);
                        } else {
                            nextMembershipLayout.setVisibility(View.GONE);
                            nextView.setVisibility(View.GONE);
                        }

                        // optJSONArray returns null when the key is absent or is not an array;
                        // both cases leave the list and the transactions label untouched.
                        JSONArray jupgradelog = jsonObject.getJSONObject("data").optJSONArray("upgradelog");
                        if (jupgradelog != null && jupgradelog.length() > 0) {
                            transactions.setVisibility(View.VISIBLE);
                            for (int j = 0; j < jupgradelog.length(); j++) {
                                jsonObjectList.add(jupgradelog.getJSONObject(j));
                            }
                        }
                        Utils.SOP("==jsonObjectList" + jsonObjectList);
                        // The adapter is attached even when the log is empty, which shows zero
                        // rows.
                        mUserAccountAdapter = new UserAccountAdapter();
                        mRecyclerView.setAdapter(mUserAccountAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
            }
            // Reached on every path, including caught parse errors, so the bar never stays visible
            // after the task finishes.
            progress_bar_horiz.setVisibility(View.GONE);
        }
    }

    /**
     * Binds jsonObjectList entries to row_user_account rows. Gift entries and purchase entries
     * differ in title, summary and image base URL.
     */
    private class UserAccountAdapter extends RecyclerView.Adapter<UserAccountAdapter.ItemViewHolder> {

        /**
         * Click listeners are attached once per holder. They look up the row through
         * getAdapterPosition at click time, so a recycled holder acts on the row it currently
         * shows.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            TextView venueName, orderDate;
            ImageView profile;
            TextView receiptTextView;
            View divider;

            public ItemViewHolder(View view) {
                super(view);
                receiptTextView = (TextView) view.findViewById(R.id.receipt_text);
                profile = (ImageView) view.findViewById(R.id.profile);
                venueName = (TextView) view.findViewById(R.id.venueName);
                orderDate = (TextView) view.findViewById(R.id.orderDate);
                divider = view.findViewById(R.id.divider);
                receiptTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both branches open ItemReceipt with id_purchase. Here, a missing
                        // id_purchase throws before startActivity, so nothing opens.
                        if ("item_purchase".equalsIgnoreCase(jsonObjectList.get(getAdapterPosition()).optString("redemption_type"))) {
                            try {
                                Intent loginIntent = new Intent(mActivity, ItemReceipt.class);
                                loginIntent.putExtra("id_purchase", jsonObjectList.get(getAdapterPosition()).getString("id_purchase"));
                                startActivity(loginIntent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // For every other redemption type, the screen opens even if
                            // id_purchase is missing, carrying the extra "type".
                            Intent booking = new Intent(mActivity, com.fenrino.cart.ItemReceipt.class);
                            try {
                                booking.putExtra("id_purchase", jsonObjectList.get(getAdapterPosition()).getString("id_purchase"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            booking.putExtra("type", "type");
                            startActivity(booking);
                        }
                    }
                });
                profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // "is_friend" is checked first, so a row with both keys opens the user
                            // profile. "yes" selects the friend section; any other value selects
                            // local. A row with neither key does nothing.
                            if (jsonObjectList.get(getAdapterPosition()).has("is_friend")) {
                                Intent it = new Intent(mActivity, OtherUserProfileImage.class);
                                if ("yes".equalsIgnoreCase(jsonObjectList.get(getAdapterPosition()).optString("is_friend")))
                                    it.putExtra("section", "friend");
                                else
                                    it.putExtra("section", "local");
                                it.putExtra("friend_id", jsonObjectList.get(getAdapterPosition()).optString("id_user"));
                                startActivity(it);
                            } else if (jsonObjectList.get(getAdapterPosition()).has("venue_id")) {
                                Intent it = new Intent(mActivity, VenueProfile.class);
                                it.putExtra("venue_id", jsonObjectList.get(getAdapterPosition()).getString("venue_id"));
                                startActivity(it);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_account, parent, false);
            return new ItemViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ItemViewHolder holder, int position) {
            // Only the last row shows its divider. Visibility is reset on every bind because
            // holders are reused.
            if (position == jsonObjectList.size() - 1)
                holder.divider.setVisibility(View.VISIBLE);
            else
                holder.divider.setVisibility(View.GONE);
            // Gift rows name the receiver and have no receipt. All other rows show the venue and
            // receipt number.
            if (jsonObjectList.get(position).optString("redemption_type").equalsIgnoreCase("gift")) {
                // Cleared explicitly because a recycled holder may still show an earlier row's
                // receipt.
                holder.receiptTextView.setText("");
                holder.venueName.setText("Gift to " + jsonObjectList.get(position).optString("receiver_name"));
                // For example, earn_point "1,200" parses as 1200 > 0, giving "<date> -
                // $<total_coupon>, +1,200 points". An empty or zero value drops the points suffix.
                if (!jsonObjectList.get(position).optString("earn_point").isEmpty() && Integer.parseInt(jsonObjectList.get(position).optString("earn_point").replace(",", "")) > 0) {
                    holder.orderDate.setText(jsonObjectList.get(position).optString("new_redeemDate") + " - $" + jsonObjectList.get(position).optString("total_coupon") + ", +" + jsonObjectList.get(position).optString("earn_point") + " points");
                } else
                    holder.orderDate.setText(jsonObjectList.get(position).optString("new_redeemDate") + " - $" + jsonObjectList.get(position).optString("total_coupon"));
                try {
                    // getString throws when profile_image is missing; the catch then leaves the
                    // image as it was.
                    if (!jsonObjectList.get(position).getString("profile_image").equalsIgnoreCase("")) {
                        Utils.SOP("image= " + jsonObjectList.get(position).getString("profile_image"));
                        // Bare file names are turned into a thumbnail URL by prefixing
                        // Constants.imagesurl and "thumb_"; values starting with "http" are used
                        // as they are.
                        if (!jsonObjectList.get(position).getString("profile_image").startsWith("http"))
                            imageLoader.DisplayImageVenue(Constants.imagesurl + "thumb_" + jsonObjectList.get(position).getString("profile_image"), holder.profile);
                        else
                            imageLoader.DisplayImageVenue(jsonObjectList.get(position).getString("profile_image"), holder.profile);
                    } else
                        holder.profile.setImageResource(R.drawable.default_venu);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                holder.venueName.setText(jsonObjectList.get(position).optString("venueName"));
                // For example, "Order #1042" is shown as "O#1042".
                holder.receiptTextView.setText(jsonObjectList.get(position).optString("receipt_no").replace("Order #", "O#"));
                // The points suffix needs non-empty credits and earnpoints > 0. Otherwise
                // total_amount has its commas removed and goes through getFormatedAmount; for
                // example, "1,234.5" becomes 1234.5 before formatting.
                if (!jsonObjectList.get(position).optString("credits").isEmpty() && !jsonObjectList.get(position).optString("earnpoints").isEmpty() && Integer.parseInt(jsonObjectList.get(position).optString("earnpoints").replace(",", "")) > 0) {
                    holder.orderDate.setText(jsonObjectList.get(position).optString("new_redeemDate") + " - $" + jsonObjectList.get(position).optString("total_amount") + ", +" + jsonObjectList.get(position).optString("earnpoints") + " points");
                } else
                    holder.orderDate.setText(jsonObjectList.get(position).optString("new_redeemDate") + " - $" + Utils.getFormatedAmount(Double.parseDouble(jsonObjectList.get(position).optString("total_amount").replace(",", ""))));

                try {
                    if (!jsonObjectList.get(position).getString("profile_image").equalsIgnoreCase("")) {
                        Utils.SOP("image= " + jsonObjectList.get(position).getString("profile_image"));
                        // Non-gift thumbnails use Constants.venue_imagesurl as their base, unlike
                        // gift rows.
                        if (!jsonObjectList.get(position).getString("profile_image").startsWith("http"))
                            imageLoader.DisplayImageVenue(Constants.venue_imagesurl + "thumb_" + jsonObjectList.get(position).getString("profile_image"), holder.profile);
                        else
                            imageLoader.DisplayImageVenue(jsonObjectList.get(position).getString("profile_image"), holder.profile);
                    } else
                        holder.profile.setImageResource(R.drawable.default_venu);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            // The count is read live from jsonObjectList, so it always matches the entries
            // onPostExecute has added.
            return jsonObjectList.size();
        }
    }
}
