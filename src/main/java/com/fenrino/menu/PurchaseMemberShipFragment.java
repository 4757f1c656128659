/*
 * Shows the membership plans as a grid and lets the user upgrade, subscribe or unsubscribe, with
 * each server call made through one AsyncTask subclass. When the activity is created, a listing
 * POST fills membership_data, and MemberAdapter draws one row per plan plus a trailing extra row.
 * Row taps lead to confirmation dialogs and then to buyMembership or subscribeMembership, which
 * post to the server. When the stored card flag is empty or "no", they open
 * AddEditDeleteCardActivity instead. Replies from the task or the card screen refill
 * membership_data and rebuild the adapter, while a successful purchase saves counts and membership
 * details and refreshes the host activity.
 */
package com.fenrino.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.NotificationDialogNew;
import com.fenrino.NotificationRedeem;
import com.fenrino.R;
import com.fenrino.card.AddEditDeleteCardActivity;
import com.fenrino.constant.BaseFragment;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseMemberShipFragment extends BaseFragment

{
    View view;
    TextView header_text;
    /**
     * Host activity, set again in onActivityCreated; the adapter, the dialogs and the task use it
     * for preferences, alerts and intents.
     */
    Activity context;
    GridView membership_list;
    MemberAdapter memberAdapter;
    LinearLayout gridLayout;
    TextView package_description;
    TextView final_price;
    /**
     * Listing task started in onActivityCreated; it is the only task that onDestroyView cancels.
     */
    private AsyncTask mAsyncTask;
    /**
     * Subscribe or purchase task; a new one starts only when this is null or no longer RUNNING, so
     * a second tap while one runs is ignored.
     */
    private AsyncTask mAsyncTaskMemberShip;
    /**
     * Set to "membership_listing" for the listing call; each task carries its own action field,
     * and that field is what onPostExecute reads.
     */
    String action;
    /**
     * Id of the plan chosen in the upgrade handler; buyMembership and the card-screen intents send
     * it as membership_id.
     */
    String plan_id;
    /**
     * Monthly cost of the chosen plan, parsed from cost_per_month; every amount sent or shown is
     * this value times membership_month_count.
     */
    double total_amount_val;
    /**
     * Plan rows from the server's data.AllMembership array, in server order; the adapter reads
     * them by position and adds one extra row after them.
     */
    ArrayList<JSONObject> membership_data = new ArrayList<>();
    /**
     * After onCreateView returns, exactly one of these two host references is set; every later
     * caller tests the first for null and otherwise uses the second.
     */
    MainMenuFragmentAcitivity mainMenuFragmentActivity;
    MainMenuFragmentWithBackAcitivity mainMenuFragmentWithBackAcitivity;

    /**
     * Starts at 1 and is sent as num_coupon; nothing in this class raises it, but the upgrade
     * handler may reset it to 1.
     */
    int membership_month_count = 1;
    /**
     * Type string of the plan last chosen in the upgrade handler.
     */
    String current_membership;

    /**
     * Inflates the layout and looks up the grid. On Lollipop and later it also gives the grid
     * wrap-content size with a 10 dp bottom margin and gives the container 10 dp side padding,
     * with each value converted to pixels for the screen density.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_purchase_membership, container, false);
        context = getActivity();
        header_text = (TextView) view.findViewById(R.id.header_text);
        membership_list = (GridView) view.findViewById(R.id.membership_list);
        gridLayout = (LinearLayout) view.findViewById(R.id.gridLayout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, 0, 0, Utils.convertDpToPx(10, context));
            membership_list.setLayoutParams(param);
            gridLayout.setPadding(Utils.convertDpToPx(10, context), 0, Utils.convertDpToPx(10, context), 0);
        }




        // An empty saved activity name means the host is tried as MainMenuFragmentAcitivity first;
        // otherwise the back-button host is tried first. A ClassCastException falls through to the
        // other type, and if neither cast fits, the second cast throws out of this method.
        if (Utils.getsaveActivityCurrentActivity(context).isEmpty()) {
            try {
                mainMenuFragmentActivity = (MainMenuFragmentAcitivity) context;
            } catch (ClassCastException e) {
                e.printStackTrace();

                mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity) context;
            }

        } else {
            try {
                mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity) context;
            } catch (ClassCastException e) {
                e.printStackTrace();
                mainMenuFragmentActivity = (MainMenuFragmentAcitivity) context;

            }

        }

        return view;
    }

    /**
     * Looks up the description and price views in the activity rather than in the fragment view,
     * then starts the listing request. Without a network connection nothing is requested and no
     * message is shown, so the grid stays empty.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();

        package_description = (TextView) context.findViewById(R.id.package_description);
        final_price = (TextView) context.findViewById(R.id.final_price);



        if (Utils.checkNetworkConnection(context)) {
            Bundle bundle = new Bundle();
            bundle.putString("id_user", Utils.getuserid(context));
            bundle.putString("showHtml", "no");

            action = "membership_listing";
            // The thread pool executor lets this task run alongside the subscribe or purchase task
            // instead of queuing behind it.
            mAsyncTask = new MemberShipListingAsyncTask(context, Constants.membershipData, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);

        }


    }


    /**
     * Cancels the listing task if it is still running when the view goes away; cancel(true)
     * interrupts the worker thread, and a cancelled task skips onPostExecute, so it no longer
     * touches the grid.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAsyncTask != null
                && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }

    }

    /**
     * Label of the last subscribe action, such as "Subscribe" or "Unsubscribe"; onPostExecute
     * reads it again when a card is needed, so the card screen gets the same subscribe flag.
     */
    String mSubscribeString = "";

    /**
     * Asks the user to confirm a subscribe or unsubscribe, and any label other than "Subscribe"
     * (ignoring case) gets the "Unsubscribe?" message. On Lollipop and later the action is the
     * positive button and "No" is the negative one; on older versions the two swap, so the action
     * sits on the negative button. In both cases only the action button calls subscribeMembership.
     */
    void showSubscribeDialogue(final String subscribeString) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (subscribeString.equalsIgnoreCase("Subscribe")) {
            builder.setMessage("Subscribe?");
        } else {
            builder.setMessage("Unsubscribe?");

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Do something for lollipop and above versions
            builder.setPositiveButton(subscribeString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    subscribeMembership(subscribeString);

                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                }
            });

        } else {
            // do something for pre lollipop versions
            builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();


                }
            });
            builder.setNegativeButton(subscribeString, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    subscribeMembership(subscribeString);


                }
            });
        }
        builder.show();

    }

    /**
     * Stores the label in mSubscribeString, then posts id_user and subscribe to
     * Constants.updateSubscription under the "UnSubMembership" action. "Unsubscribe" (ignoring
     * case) sends "no" and any other label sends "yes". Without a network it shows the network
     * error alert and sends nothing.
     */
    private void subscribeMembership(String subscribe) {
        mSubscribeString =subscribe;
        if (Utils.checkNetworkConnection(context)) {
            Bundle bundle = new Bundle();
            bundle.putString("id_user", Utils.getuserid(context));

            if (mSubscribeString.equalsIgnoreCase("Unsubscribe")) {
                bundle.putString("subscribe", "no");
            } else {
                bundle.putString("subscribe", "yes");
            }
            if (mAsyncTaskMemberShip == null || mAsyncTaskMemberShip
                    .getStatus() != AsyncTask.Status.RUNNING) {
                mAsyncTaskMemberShip = new MemberShipListingAsyncTask(context, Constants.updateSubscription, "UnSubMembership").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
            }
        } else {
            Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
        }
    }

    /**
     * Builds the purchase prompt from the plan name and the amount; for example, total_amount_val
     * 19.5 with a count of 1 gives "Subscribe to Gold for $19.50 per month?". As in
     * showSubscribeDialogue, the Buy and No buttons swap sides below Lollipop, and only Buy calls
     * buyMembership.
     */
    void showConfirmationDialogue(final String membershipTypeName) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // %,.2f groups thousands and rounds to two decimals in the default locale, so 1234.5 times
        // 1 becomes 1,234.50 where a comma is the grouping separator.
        String membershipPlanValues = "$" + String.format("%,.2f", total_amount_val * membership_month_count);
        builder.setMessage("Subscribe to "+membershipTypeName + " for "+membershipPlanValues+" per month?");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Do something for lollipop and above versions
            builder.setPositiveButton("Buy", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    buyMembership();

                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();

                }
            });

        } else {
            // do something for pre lollipop versions
            builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();


                }
            });
            builder.setNegativeButton("Buy", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    buyMembership();

                }
            });
        }
        builder.show();
    }

    /**
     * When the saved card flag is empty or "no", opens the card screen with the plan, count and
     * amount under request code 1200. Otherwise it posts the same fields with id_user to
     * Constants.makeDifferentPayments under the "buyMembership" action. The amount is the
     * formatted string, so 9.99 times 1 is sent as "9.99".
     */
    void buyMembership() {
        Utils.SOP("===isCard" + Utils.isCard(context));
        if (Utils.isCard(context).isEmpty() || Utils.isCard(context).equalsIgnoreCase("no")) {
            Intent intent = new Intent(context, AddEditDeleteCardActivity.class);
             intent.putExtra("payment", "buyMembership");
            intent.putExtra("membership_id", plan_id);
            intent.putExtra("payment_for", "membership");
            intent.putExtra("num_coupon", String.valueOf(membership_month_count));
            intent.putExtra("amount", String.format("%,.2f", total_amount_val * membership_month_count));
            startActivityForResult(intent, 1200);
        } else {


            if (Utils.checkNetworkConnection(context)) {
                Bundle bundle = new Bundle();
                bundle.putString("id_user", Utils.getuserid(context));
                bundle.putString("membership_id", plan_id);
                bundle.putString("payment_for", "membership");
                bundle.putString("num_coupon", String.valueOf(membership_month_count));
                bundle.putString("amount", String.format("%,.2f", total_amount_val * membership_month_count));
                if (mAsyncTaskMemberShip == null || mAsyncTaskMemberShip
                        .getStatus() != AsyncTask.Status.RUNNING) {
                    mAsyncTaskMemberShip = new MemberShipListingAsyncTask(context, Constants.makeDifferentPayments, "buyMembership").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                }
            } else {
                Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
            }

        }

    }

    /**
     * Calls set_crown on whichever host reference is set, each time the fragment resumes,
     * including after returning from the card screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mainMenuFragmentActivity != null) {

            mainMenuFragmentActivity.set_crown();

        } else {

            mainMenuFragmentWithBackAcitivity.set_crown();
        }
    }

    /**
     * Handles only request code 1201 with RESULT_OK. The "result" extra is parsed as a server
     * reply, and on status "success" data.AllMembership replaces membership_data and a new adapter
     * is set, as onPostExecute does for a listing. With no "result" extra the host activity is
     * finished. A JSONException is printed and the rest of the update is skipped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1201 == requestCode && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("result")) {
                try {
                    JSONObject jsonObject = new JSONObject(data.getStringExtra("result"));
                    if (jsonObject.optString("status").equalsIgnoreCase("success")) {
                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        if (dataJsonObject != null) {
                            membership_data.clear();
                            JSONArray jsonArray = dataJsonObject.getJSONArray("AllMembership");
                            for (int j = 0; j < jsonArray.length(); j++) {
                                membership_data.add(jsonArray.getJSONObject(j));
                            }
                            memberAdapter = new MemberAdapter(context);
                            membership_list.setAdapter(memberAdapter);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                context.finish();
            }
        }
    }

    /**
     * Posts a Bundle of parameters to one URL on a worker thread and handles the JSON reply
     * according to its action: "membership_listing", "UnSubMembership" or "buyMembership". The
     * context argument is not stored; the callbacks use the fragment's context field and host
     * references.
     */
    private class MemberShipListingAsyncTask extends AsyncTask<Bundle, Integer, String> {
        String URL;
        String action;

        public MemberShipListingAsyncTask(Context context, String url,

                                          String action) {
            this.URL = url;
            this.action = action;

        }

        /**
         * Shows the host's horizontal progress bar before the request starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mainMenuFragmentActivity != null) {
                mainMenuFragmentActivity.progress_bar_horiz.setVisibility(View.VISIBLE);
            } else {
                mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows the bar again if it is GONE and sets its progress to the step published by
         * doInBackground.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (mainMenuFragmentActivity != null) {
                if (mainMenuFragmentActivity.progress_bar_horiz.getVisibility() == View.GONE) {
                    mainMenuFragmentActivity.progress_bar_horiz.setVisibility(View.VISIBLE);
                }
                mainMenuFragmentActivity.progress_bar_horiz.setProgress(values[0]);
            } else {
                if (mainMenuFragmentWithBackAcitivity.progress_bar_horiz.getVisibility() == View.GONE) {
                    mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setVisibility(View.VISIBLE);
                }
                mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setProgress(values[0]);
            }
        }

        /**
         * Spaces in the URL become %20 before posting. Only Integer, Long and String bundle values
         * become name-value pairs, and values of other types are dropped without notice. Any
         * exception returns null, which onPostExecute ignores.
         */
        @Override
        protected String doInBackground(Bundle... params) {
            try {
                URL = this.URL.replace(" ", "%20");
                ArrayList nameValuePair = new ArrayList<>();
                Bundle bundle = params[0];
                for (String key : bundle.keySet()) {
                    Object object = bundle.get(key);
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
                String result = SimpleHTTPConnection.sendByPOST(this.URL, nameValuePair);
                // After the reply arrives, this sleeps DELAY_MS and publishes i for each i from 0
                // through SETMAX inclusive; if SETMAX were 10 and DELAY_MS 100, that would be 11
                // steps and about 1.1 seconds before the result is delivered.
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

        /**
         * Hides the bar and resets it to 0 whatever the outcome, then ignores null,
         * Constants.Error_SMTP and Constants.ConnectionTimeOut results. The reply must carry
         * status and message; otherwise getString throws, and the catch below prints the error and
         * nothing else happens.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mainMenuFragmentActivity != null) {
                mainMenuFragmentActivity.progress_bar_horiz.setVisibility(View.GONE);
                mainMenuFragmentActivity.progress_bar_horiz.setProgress(0);
            } else {
                mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setVisibility(View.GONE);
                mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setProgress(0);
            }
            Utils.SOP("result >>>>" + result);
            if (result != null && !result.equals(Constants.Error_SMTP) && !result.equals(Constants.ConnectionTimeOut)) {
                try {

                    JSONObject j = new JSONObject(result);
                    String status = j.getString("status");
                    String message = j.getString("message");

                    if (status.equalsIgnoreCase("failed")) {

                        // For purchase and subscription failures, the server's is_card_added value
                        // is saved as the card flag. When it is "no", the card screen opens with
                        // request code 1201, carrying the subscribe flag for "UnSubMembership" or
                        // the plan, count and amount for "buyMembership". Any other failure shows
                        // the message with its HTML markup turned into plain text.
                        if (action.equalsIgnoreCase("buyMembership") || action.equalsIgnoreCase("UnSubMembership")) {

                            if (j.has("is_card_added") && j.optString("is_card_added") != null) {
                                Utils.isCardSave(context, j.getString("is_card_added"));
                            }
                            if (j.has("is_card_added") && j.optString("is_card_added") != null
                                    && j.getString("is_card_added").equalsIgnoreCase("no")) {


                                Intent intent = new Intent(context, AddEditDeleteCardActivity.class);

                                if (action.equalsIgnoreCase("UnSubMembership")) {

                                    intent.putExtra("payment", "UnSubMembership");
                                    if (mSubscribeString.equalsIgnoreCase("Unsubscribe")) {
                                        intent.putExtra("subscribe", "no");
                                    } else {
                                        intent.putExtra("subscribe", "yes");
                                    }
                                    startActivityForResult(intent, 1201);

                                } else {
                                    intent.putExtra("payment", "buyMembership");
                                    intent.putExtra("membership_id", plan_id);
                                    intent.putExtra("payment_for", "membership");
                                    intent.putExtra("num_coupon", String.valueOf(membership_month_count));
                                    intent.putExtra("amount", String.format("%,.2f", total_amount_val * membership_month_count));
                                    startActivityForResult(intent, 1201);
                                }


                            } else {
                                Utils.showAlertDialog(context, String.valueOf(Html.fromHtml(message)));

                            }


                        } else {

                            Utils.showAlertDialog(context, String.valueOf(Html.fromHtml(message)));


                        }


                    } else if (status.equalsIgnoreCase("success")) {
                        // Clears the plan list on every success, before the action is checked.
                        membership_data.clear();
                        // Listing replies and subscription replies both carry data.AllMembership,
                        // which is copied in order and shown through a new adapter.
                        if (action.equalsIgnoreCase("membership_listing")) {
                            JSONObject data = j.getJSONObject("data");
                            JSONArray arr = data.getJSONArray("AllMembership");

                            for (int i = 0; i < arr.length(); i++) {
                                membership_data.add(arr.getJSONObject(i));
                            }
                            memberAdapter = new MemberAdapter(context);
                            membership_list.setAdapter(memberAdapter);


                        } else if (action.equalsIgnoreCase("UnSubMembership")) {
                            JSONObject data = j.getJSONObject("data");
                            JSONArray arr = data.getJSONArray("AllMembership");

                            for (int i = 0; i < arr.length(); i++) {
                                membership_data.add(arr.getJSONObject(i));
                            }
                            memberAdapter = new MemberAdapter(context);
                            membership_list.setAdapter(memberAdapter);


                        } else if (action.equalsIgnoreCase("buyMembership")) {
                            // A purchase reply's total_coupon is saved as the bottle count, and an
                            // empty string is saved as "0". membership_text supplies the title and
                            // points, plus the membership id when that id is not empty.
                            if (!j.getString("total_coupon").equalsIgnoreCase("")) {
                                Utils.savebottle_count(context, j.getString("total_coupon"));
                            } else {
                                Utils.savebottle_count(context, "0");
                            }

                            Utils.saveLoginMembershipDetail(context, String.valueOf(j.getJSONObject("membership_text").get("membership_title")), String.valueOf(j.getJSONObject("membership_text").get("points")));
                            if (!j.getJSONObject("membership_text").get("membership_id").toString().equalsIgnoreCase("")) {
                                Utils.saveMembershipID(context, String.valueOf(j.getJSONObject("membership_text").get("membership_id")));
                            }
                            // Refreshes the bottle count, the chat count and the crown on the
                            // host.
                            if (mainMenuFragmentActivity != null) {
                                mainMenuFragmentActivity.set_bottle_count();
                                mainMenuFragmentActivity.set_chat_count();
                                mainMenuFragmentActivity.set_crown();
                            } else {
                                mainMenuFragmentWithBackAcitivity.set_bottle_count();
                                mainMenuFragmentWithBackAcitivity.set_chat_count();
                                mainMenuFragmentWithBackAcitivity.set_crown();
                            }
                            // Finishes each activity in Utils.mActivityList except instances of
                            // MainMenuFragmentAcitivity, NotificationRedeem and
                            // NotificationDialogNew.
                            for (int i = 0; i < Utils.mActivityList.size(); i++) {
                                if (!(Utils.mActivityList.get(i) instanceof MainMenuFragmentAcitivity)) {


                                    if (!(Utils.mActivityList.get(i) instanceof NotificationRedeem)) {

                                        if (!(Utils.mActivityList.get(i) instanceof NotificationDialogNew)) {


                                            Utils.mActivityList.get(i).finish();
                                        }
                                    }
                                }
                            }


                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Draws one row per plan and a final extra row, reading membership_data from the enclosing
     * fragment, so a changed list shows only after a new adapter is set or a notify call is made.
     */
    private class MemberAdapter extends BaseAdapter {
        Context context;

        public MemberAdapter(Context context) {
            this.context = context;
        }

        /**
         * Replaces the fragment's list with the given one and then notifies the grid.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> membership_data) {
            PurchaseMemberShipFragment.this.membership_data = membership_data;
            super.notifyDataSetChanged();
        }

        /**
         * Always one more than the plan count: with 5 plans, positions 0 to 4 are plans and
         * position 5 is the extra row, and with no plans only the extra row shows.
         */
        @Override
        public int getCount() {
            return membership_data.size() + 1;
        }

        /**
         * Items are plain positions; rows read membership_data directly.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates and fills a row only when convertView is null; a recycled view is reused with
         * the holder in its tag, and its text and visibility are not set again. Listeners are
         * attached on every call, so they always use the current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = null;
            ViewHolder holder;
            if (convertView == null) {
                inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                holder = new ViewHolder();
                // The position equal to the plan count gets the last-row layout, whose holder
                // stays empty; every holder-based branch below checks this position first.
                if (position == membership_data.size()) {
                    convertView = inflater.inflate(R.layout.fragment_membership_last_row, null);
                } else {
                    convertView = inflater.inflate(R.layout.fragment_membership_package_row, null);


                    holder.showMembershipText = convertView.findViewById(R.id.showMembershipText);
                    holder.earnedLayout = convertView.findViewById(R.id.earnedLayout);
                    holder.earnedText = convertView.findViewById(R.id.earnedText);
                    holder.perMonthTextView = convertView.findViewById(R.id.perMonthTextView);
                    holder.membership_price = convertView.findViewById(R.id.membership_price);
                    holder.membership_coupon_price = convertView.findViewById(R.id.membership_coupon_price);
                    holder.membership_crown = convertView.findViewById(R.id.membership_crown);

                    holder.upgrade_layout = convertView.findViewById(R.id.upgrade_layout);
                    holder.description_layout = convertView.findViewById(R.id.description_layout);
                    holder.description_layout_inner = convertView.findViewById(R.id.description_layout_inner);

                    holder.plan_description = convertView.findViewById(R.id.plan_description);
                    holder.membership_plan_text = convertView.findViewById(R.id.membership_plan_text);
                    holder.add_bucket = convertView.findViewById(R.id.add_bucket);
                    try {

                        // Shows the plan type, the cost and cost_per_month with a dollar sign, and
                        // the description; a missing key throws JSONException, which stops filling
                        // this row.
                        holder.membership_plan_text.setText(membership_data.get(position).getString("type"));

                        holder.membership_coupon_price.setText("$"+membership_data.get(position).getString("cost"));
                        holder.membership_price.setText("$"+membership_data.get(position).getString("cost_per_month"));
                        holder.plan_description.setText(membership_data.get(position).getString("description"));


                        // Plan ids 2 to 6 pick the bronze, silver, gold, ruby and diamond icons;
                        // any other id keeps the layout's own image.
                        if (membership_data.get(position).getString("id").equalsIgnoreCase("2")) {
                            holder.membership_crown.setImageResource(R.drawable.bronze_icon);

                        } else if (membership_data.get(position).getString("id").equalsIgnoreCase("3")) {
                            holder.membership_crown.setImageResource(R.drawable.silver_icon);

                        } else if (membership_data.get(position).getString("id").equalsIgnoreCase("4")) {
                            holder.membership_crown.setImageResource(R.drawable.gold_icon);
                        } else if (membership_data.get(position).getString("id").equalsIgnoreCase("5")) {
                            holder.membership_crown.setImageResource(R.drawable.ruby_icon);

                        } else if (membership_data.get(position).getString("id").equalsIgnoreCase("6")) {
                            holder.membership_crown.setImageResource(R.drawable.diamond_icon);

                        }


                        // An earned value of "current" shows the earned label and hides upgrade.
                        // For manual plans, is_subscribed "yes" gives "Unsubscribe"; otherwise id
                        // 2 gives "Earned" and other ids give "Subscribed". Non-manual current
                        // plans show "Earned". For example, a manual id 3 plan with is_subscribed
                        // "no" reads "Subscribed".
                        if (membership_data.get(position).getString("earned").equalsIgnoreCase("current")) {

                            holder.earnedLayout.setVisibility(View.VISIBLE);
                            holder.upgrade_layout.setVisibility(View.GONE);


                            if (membership_data.get(position).getString("is_manual").equalsIgnoreCase("manual")) {
                                if (membership_data.get(position).getString("id").equalsIgnoreCase("2")) {
                                    if (membership_data.get(position).getString("is_subscribed").equalsIgnoreCase("yes")) {
                                        holder.earnedText.setText("Unsubscribe");
                                    } else {
                                        holder.earnedText.setText("Earned");
                                    }
                                } else {
                                    if (membership_data.get(position).getString("is_subscribed").equalsIgnoreCase("yes")) {
                                        holder.earnedText.setText("Unsubscribe");
                                    } else {
                                        holder.earnedText.setText("Subscribed");
                                    }
                                }
                            } else {
                                holder.earnedText.setText("Earned");
                            }


                        } else {


                            // An earned value of "yes" shows "Earned"; any other value hides the
                            // label and shows the upgrade control.
                            if (membership_data.get(position).getString("earned").equalsIgnoreCase("yes")) {
                                holder.earnedLayout.setVisibility(View.VISIBLE);
                                holder.upgrade_layout.setVisibility(View.GONE);
                                holder.earnedText.setText("Earned");

                            } else {
                                holder.earnedLayout.setVisibility(View.GONE);
                                holder.upgrade_layout.setVisibility(View.VISIBLE);

                            }

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }


            // The earned label acts only when its text is "Unsubscribe" or "Subscribe"; taps on
            // "Earned" or "Subscribed" do nothing.
            if (position != membership_data.size()) {

                final ViewHolder finalHolder = holder;
                holder.earnedText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (finalHolder.earnedText.getText().toString().equalsIgnoreCase("Unsubscribe") ||
                                finalHolder.earnedText.getText().toString().equalsIgnoreCase("Subscribe")) {

                            // Without a saved card, the label is stored in mSubscribeString and
                            // the card screen opens with request code 1201 and the matching
                            // subscribe flag; with a card, the confirmation dialog comes first.
                            if (Utils.isCard(context).isEmpty() || Utils.isCard(context).equalsIgnoreCase("no")) {
                                Intent intent = new Intent(context, AddEditDeleteCardActivity.class);


                                intent.putExtra("payment", "UnSubMembership");
                                mSubscribeString = finalHolder.earnedText.getText().toString();
                                if (mSubscribeString.equalsIgnoreCase("Unsubscribe")) {
                                    intent.putExtra("subscribe", "no");
                                } else {
                                    intent.putExtra("subscribe", "yes");
                                }


                                startActivityForResult(intent, 1201);

                            } else {


                                showSubscribeDialogue(finalHolder.earnedText.getText().toString());
                            }


                        }


                    }
                });
            }

            final ViewHolder finalHolder1 = holder;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // Tapping the extra row opens MainMenuFragmentWithBackAcitivity with the
                    // earn_points extra; tapping a plan row toggles its description between shown
                    // and gone.
                    if (position == membership_data.size()) {
                        Intent intent = new Intent(context, MainMenuFragmentWithBackAcitivity.class);
                        intent.putExtra("earn_points", "earn_points");
                        startActivity(intent);
                    } else {

                        if (finalHolder1.description_layout.getVisibility() == View.VISIBLE) {

                            finalHolder1.description_layout.setVisibility(View.GONE);
                        } else {
                            finalHolder1.description_layout.setVisibility(View.VISIBLE);

                        }

                    }

                }
            });


            if (position != membership_data.size()) {
                // Refuses a plan whose id equals or is below the membership id stored in
                // login_pref, showing a "Select a higher membership." alert. For example, a stored
                // id "3" with a tap on id "5" passes both checks, while a tap on id "2" fails the
                // numeric one. A missing stored id reads as "" in the first check and 0 in the
                // second.
                holder.upgrade_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            SharedPreferences sp = getActivity().getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                            String id = sp.getString("membership_id", "");

                            if (id.equalsIgnoreCase(membership_data.get(position).getString("id"))) {
                                Utils.showAlertDialog(context, "Select a higher membership.");
                            } else {

                                int CurrentMembershipId = Integer.parseInt(getActivity().getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("membership_id", "0"));
                                int NewMembershipId = Integer.parseInt(membership_data.get(position).getString("id"));


                                if (CurrentMembershipId >= NewMembershipId) {

                                    Utils.showAlertDialog(context, "Select a higher membership.");
                                } else {

                                    // Records the chosen plan before any dialog or card screen,
                                    // since buyMembership and the card intents read plan_id,
                                    // current_membership and total_amount_val from the fragment.
                                    plan_id = membership_data.get(position).getString("id");

                                    if (membership_month_count > 1) {
                                        if (current_membership != membership_data.get(position).getString("type")) {
                                            membership_month_count = 1;
                                        }

                                    }

                                    if (membership_month_count == 1) {

                                        current_membership = membership_data.get(position).getString("type");
                                    } else if (membership_month_count > 1) {

                                        current_membership = membership_data.get(position).getString("type");
                                    }

                                    // cost_per_month must parse as a number; a value such as 9.99
                                    // becomes the monthly amount that is later multiplied by the
                                    // month count.
                                    total_amount_val = Double.parseDouble(membership_data.get(position).getString("cost_per_month"));

                                    // Without a saved card, the card screen opens directly with
                                    // request code 1201. With a card, the plan id picks the name
                                    // for the confirmation dialog, and ids outside 2 to 6 show no
                                    // dialog.
                                    if (Utils.isCard(context).isEmpty() || Utils.isCard(context).equalsIgnoreCase("no")) {
                                        Intent intent = new Intent(context, AddEditDeleteCardActivity.class);


                                        intent.putExtra("payment", "buyMembership");

                                        intent.putExtra("membership_id", plan_id);
                                        intent.putExtra("payment_for", "membership");
                                        intent.putExtra("num_coupon", String.valueOf(membership_month_count));
                                        intent.putExtra("amount", String.format("%,.2f", total_amount_val * membership_month_count));


                                        startActivityForResult(intent, 1201);

                                    } else {
                                        if (membership_data.get(position).getString("id").equalsIgnoreCase("2")) {
                                            showConfirmationDialogue("Bronze");

                                        } else if (membership_data.get(position).getString("id").equalsIgnoreCase("3")) {

                                            showConfirmationDialogue("Silver");

                                        } else if (membership_data.get(position).getString("id").equalsIgnoreCase("4")) {

                                            showConfirmationDialogue("Gold");


                                        } else if (membership_data.get(position).getString("id").equalsIgnoreCase("5")) {

                                            showConfirmationDialogue("Ruby");
                                        } else if (membership_data.get(position).getString("id").equalsIgnoreCase("6")) {

                                            showConfirmationDialogue("Diamond");

                                        }
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }


            return convertView;
        }

        /**
         * Holds the row's looked-up views in the row's tag so a recycled row needs no new lookups;
         * in the last row's holder every field is null.
         */
        private class ViewHolder {
            TextView perMonthTextView;
            LinearLayout description_layout, description_layout_inner;
            TextView plan_description;
            TextView membership_plan_text;
            LinearLayout upgrade_layout;
            ImageView add_bucket;
            TextView membership_price, membership_coupon_price;
            ImageView membership_crown;
            TextView showMembershipText;
            LinearLayout earnedLayout;
            TextView earnedText;
        }
    }

}
