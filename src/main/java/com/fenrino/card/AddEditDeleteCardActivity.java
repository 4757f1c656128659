/*
 * Runs a screen that either adds a payment card or works on one saved card passed in as JSON in
 * the "editCard" extra; for that card it can change the expiry, delete it or make it primary. A
 * save or confirmation first checks the form and network. It then puts String fields into a Bundle
 * that AddCardAsyncTask posts to a URL from Constants, and the JSON reply decides whether an alert
 * is shown or a result Intent is returned before finishing. When the launching intent's "payment"
 * extra is "buyMembership", "UnSubMembership" or "buyCoupon", a MemberShipListingAsyncTask sends a
 * payment or subscription request and stores the returned counts and membership details through
 * Utils. A new request from a click or confirmation starts only when mAsyncTask is null or not
 * running. Expiry comes from a month-and-year picker, and a TextWatcher groups typed card digits
 * in fours.
 */
package com.fenrino.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that the one onClick method handles every view registered
 * with this, choosing the action by view id.
 */
public class AddEditDeleteCardActivity extends BaseActivity implements View.OnClickListener {

    //    ========================================  Layout ============================================
    Activity mActivity;
    /**
     * cardNumberEditText holds the full number in add mode and the card's last four digits in edit
     * mode; the other three number fields are made visible and disabled only in edit mode.
     */
    EditText cardNumberEditText, cardNumberEditText1, cardNumberEditText2, cardNumberEditText3, cvvText;
    TextView expiryText, primaryCardText, deleteCardText, saveCardText;
    LinearLayout scrollChildLayout, cvvLayout, deleteCardLayout, primaryCardLayout, expiryLayout;

    //    ======================================= Non_Layout ============================================
    String msg = "";
    /**
     * Set to the kind of request just before a task starts; each task also keeps its own copy,
     * which is what its reply handling reads.
     */
    String action = "";
    ProgressBar progress_bar_horiz;
    /**
     * The most recently started task; its status is checked for RUNNING before another request
     * starts.
     */
    AsyncTask mAsyncTask;

    /**
     * Card digits with all whitespace removed, recomputed by Validation and again when the add
     * request is built.
     */
    String cardNum = "";
    /**
     * Text seen on the previous onTextChanged call, used to tell whether the field grew.
     */
    private String mPreviousText = "";
    /**
     * Kept as one instance so addSeparatorToText can remove and re-add the same listener around
     * its own setText.
     */
    CardTextWatcher mCardTextWatcher = new CardTextWatcher();

    //    ========================================  Date related variable =======================================
    private int year;
    /**
     * Zero-based month, as Calendar and DatePickerDialog use it; year, month and day seed the
     * picker.
     */
    private int month;
    private int day;
    private Calendar calendar;

    /**
     * Id passed to showDialog and matched in onCreateDialog.
     */
    static final int DATE_PICKER_ID = 1111;
    /**
     * A single space; addSeparatorToText inserts its first character between digit groups.
     */
    private static final String SEPARATOR = " ";

    // On activity create==============================
    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The soft input mode is set before super.onCreate and setContentView, so the keyboard
        // stays hidden when the edit screen opens with its number fields disabled.
        if (getIntent() != null && getIntent().hasExtra("editCard")) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_card_layout);

        mActivity = AddEditDeleteCardActivity.this;
        // The progress bar id is taken from a camera library's R class, not from this app's R.
        progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);

        // The picker defaults to today; in edit mode the card's own month and year replace these.
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

//        ========================================= Finding layout ===================================================
        scrollChildLayout = (LinearLayout) findViewById(R.id.scrollChildLayout);
        // A tap on the empty scroll area only hides the keyboard.
        scrollChildLayout.setOnClickListener(this);

        deleteCardLayout = (LinearLayout) findViewById(R.id.deleteCardLayout);
        primaryCardLayout = (LinearLayout) findViewById(R.id.primaryCardLayout);
        cvvLayout = (LinearLayout) findViewById(R.id.cvvLayout);
        expiryLayout = (LinearLayout) findViewById(R.id.expiryLayout);
        expiryLayout.setOnClickListener(this);


        cardNumberEditText = (EditText) findViewById(R.id.cardNumberEditText);
        expiryText = (TextView) findViewById(R.id.expiryText);
        expiryText.setOnClickListener(this);
        primaryCardText = (TextView) findViewById(R.id.primaryCardText);
        primaryCardText.setOnClickListener(this);
        deleteCardText = (TextView) findViewById(R.id.deleteCardText);
        deleteCardText.setOnClickListener(this);
        cvvText = (EditText) findViewById(R.id.cvvText);
        cardNumberEditText1 = (EditText) findViewById(R.id.cardNumberEditText1);
        cardNumberEditText2 = (EditText) findViewById(R.id.cardNumberEditText2);
        cardNumberEditText3 = (EditText) findViewById(R.id.cardNumberEditText3);
        saveCardText = (TextView) findViewById(R.id.saveCardText);
        saveCardText.setOnClickListener(this);
//        ====================================== check layout =============================================
        if (getIntent().hasExtra("editCard")) {      // Edit card Case data Set
            setHeading("Edit card");
            primaryCardLayout.setVisibility(View.VISIBLE);
            deleteCardLayout.setVisibility(View.VISIBLE);
            // CVV is hidden because an edit request sends only the ids and the expiry.
            cvvLayout.setVisibility(View.GONE);

            try {

                // The parsed card stays in jsonObject for the id_card and is_primary lookups in
                // onClick and delete. If parsing or any getString fails, the catch keeps whatever
                // views were already set and skips the rest.
                jsonObject = new JSONObject(getIntent().getStringExtra("editCard"));
                cardNumberEditText.setText(jsonObject.getString("last4"));

                cardNumberEditText1.setVisibility(View.VISIBLE);
                cardNumberEditText2.setVisibility(View.VISIBLE);
                cardNumberEditText3.setVisibility(View.VISIBLE);

                cardNumberEditText1.setEnabled(false);
                cardNumberEditText2.setEnabled(false);
                cardNumberEditText3.setEnabled(false);
                cardNumberEditText.setEnabled(false);

                expiryText.setText(jsonObject.getString("expiration"));

                // A card that is already primary hides the make-primary option.
                if (jsonObject.getString("is_primary").equalsIgnoreCase("yes")) {
                    primaryCardLayout.setVisibility(View.GONE);
                } else {
                    primaryCardLayout.setVisibility(View.VISIBLE);
                }

                // The server month is one-based and the picker's is zero-based, so "03" becomes 2
                // and the picker opens on March.
                month = Integer.parseInt(jsonObject.getString("expirationMonth"));
                month = month - 1;
                year = Integer.parseInt(jsonObject.getString("expirationYear"));

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {       // Add Card form
            // Add mode shows the CVV field and hides the primary and delete actions.
            setHeading("Add card");
            primaryCardLayout.setVisibility(View.GONE);
            deleteCardLayout.setVisibility(View.GONE);
        }

        backclick("");
        // The watcher is attached after the edit-mode setText, so the last four digits shown there
        // are never regrouped.
        cardNumberEditText.addTextChangedListener(mCardTextWatcher);

        cardNumberEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key down opens the expiry picker when it is visible. Returning true
                // consumes Enter even when the picker is hidden, while other keys pass through.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (expiryText.getVisibility() == View.VISIBLE){
                        expiryText.performClick();
                    }
                    return true;
                }
                return false;
            }
        });

        cvvText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers an Enter key that arrives without an IME action, so either way
                // triggers the save.
                if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL){
                    //perform action on key press
                    saveCardText.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Only delegates; back behaves as the default.
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.expiryLayout:
            case R.id.expiryText:
                // An Activity-managed dialog: onCreateDialog builds it on the first showDialog,
                // and later calls reuse that same dialog.
                showDialog(DATE_PICKER_ID);
                break;

            case R.id.scrollChildLayout:
                Utils.hideSoftKeyboard(mActivity);
                break;
            case R.id.primaryCardText:
                Utils.hideSoftKeyboard(mActivity);
                Utils.SOP("---primaryCardLayout");
                showConfirmationDialogue("primary");

                break;
            case R.id.deleteCardText:
                Utils.hideSoftKeyboard(mActivity);
                Utils.SOP("---deleteCardLayout");
                showConfirmationDialogue("delete");

                break;

            case R.id.saveCardText:
                // On failure Validation leaves the reason in msg, which the else branch below
                // shows.
                if (Validation()) {

                    if (Utils.checkNetworkConnection(mActivity)) {
                        // A tap while a request is still running is ignored without any message.
                        if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {

                            Utils.hideSoftKeyboard(mActivity);

                            final Bundle bundle = new Bundle();
                            // Expiry is sent as displayed, in the MM/yy form written by
                            // pickerListener.
                            bundle.putString("expiration", expiryText.getText().toString().trim());

                            // Editing sends only id_user, id_card and expiration, with no card
                            // number or CVV.
                            if (getIntent().hasExtra("editCard")) {  // edit Card data
                                action = "editCard";

                                try {
                                    bundle.putString("id_user", Utils.getuserid(mActivity));
                                    bundle.putString("id_card", jsonObject.getString("id_card"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                mAsyncTask = new AddCardAsyncTask(Constants.updateSavedCard, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);

                            } else {  // Add Card data
                                cardNum = cardNumberEditText.getText().toString().trim();
                                // Spaces added by the watcher are removed, so "1234 5678 9012
                                // 3456" is sent as "1234567890123456".
                                cardNum = cardNum.replaceAll("\\s+", "");
                                bundle.putString("card_num", cardNum);
                                bundle.putString("cvv", cvvText.getText().toString().trim());
                                action = "addCard";

                                // For a membership purchase, one request carries the card and the
                                // payment; note the "user_id" key here instead of "id_user", and
                                // num_month filled from the "num_coupon" extra.
                                if (getIntent().hasExtra("payment") && getIntent().getStringExtra("payment").equalsIgnoreCase("buyMembership")) {
                                    bundle.putString("user_id", Utils.getuserid(mActivity));
                                    bundle.putString("membership_id", getIntent().getStringExtra("membership_id"));
                                    bundle.putString("num_month", getIntent().getStringExtra("num_coupon"));
                                    bundle.putString("amount", getIntent().getStringExtra("amount"));

                                    if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                                        mAsyncTask = new MemberShipListingAsyncTask(mActivity, Constants.cardAddMembershipPay, "buyMembership").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);

                                    }
                                } else {
                                    bundle.putString("id_user", Utils.getuserid(mActivity));
                                    // Plain add: the card is saved through addNewCard, and the
                                    // reply is handled in AddCardAsyncTask.onPostExecute.
                                    mAsyncTask = new AddCardAsyncTask(Constants.addNewCard, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                                }
                            }
                        }
                    } else {
                        // Without a connection nothing is sent and a network alert is shown.
                        Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
                    }
                } else {
                    Utils.showAlertDialog(AddEditDeleteCardActivity.this, msg);
                }
                break;
        }
    }

    // Alert Dialog when delete or Primary card =====================
    void showConfirmationDialogue(final String primary) {
        // "delete" chooses the delete message and request; any other value is treated as the
        // make-primary request.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        if (primary.equalsIgnoreCase("delete")) {
            builder.setMessage(getResources().getString(R.string.deleteCardHeader));
        } else {
            builder.setMessage(getResources().getString(R.string.primaryCardHeader));
        }
        // From Lollipop on, "Yes" is the positive button; before it, the two are swapped so that
        // "No" is positive. In both layouts only "Yes" calls delete.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    delete(primary);

                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        } else {
            builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    delete(primary);
                }
            });
        }
        builder.show();
    }

    // Delete card or Primary card ==========================
    void delete(String type) {

        // Re-enables the save button before the request is sent.
        saveCardText.setEnabled(true);

        Bundle bundle = new Bundle();
        bundle.putString("id_user", Utils.getuserid(mActivity));
        try {
            bundle.putString("id_card", jsonObject.getString("id_card"));
            if (type.equalsIgnoreCase("delete")) {
                // is_primary is sent only with a delete request.
                bundle.putString("is_primary", jsonObject.getString("is_primary"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (Utils.checkNetworkConnection(mActivity)) {
            // Like the save path, a confirmation while a task is running is ignored.
            if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                if (type.equalsIgnoreCase("delete")) {
                    action = "deleteCard";
                    mAsyncTask = new AddCardAsyncTask(Constants.deleteSavedCard, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                } else {
                    action = "primaryCard";
                    mAsyncTask = new AddCardAsyncTask(Constants.setPrimarySavedCard, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                }
            }
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }
    }

    // Add Card Async Task ===========================================
    private class AddCardAsyncTask extends AsyncTask<Bundle, Integer, String> {
        /**
         * The URL is rewritten in doInBackground, so it is kept as a field rather than a constant.
         */
        String URL;
        /**
         * This field hides the activity's action field, so onPostExecute routes by the value given
         * at construction.
         */
        String action;

        public AddCardAsyncTask(String url, String action) {
            URL = url;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so the bar is visible while the request is
            // in progress.
            progress_bar_horiz.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progress_bar_horiz.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(Bundle... params) {

            try {
                // Spaces in the URL are encoded as %20 before posting.
                URL = URL.replace(" ", "%20");


                List<NameValuePair> nameValuePair;
                nameValuePair = new ArrayList<>();

                // Only Integer, Long and String values become form pairs; any other type in the
                // Bundle is silently dropped. Every Bundle built in this class holds Strings only.
                for (String key : params[0].keySet()) {
                    Object obj = params[0].get(key);
                    if (obj instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(((Integer) obj))));
                    } else if (obj instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(((Long) obj))));
                    } else if (obj instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, ((String) obj)));
                    }
                }

                Utils.SOP("+ URL" + URL);
                // The reply body comes back as a String and is checked in onPostExecute against
                // the Constants.Error_SMTP and ConnectionTimeOut values.
                String f = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);

                // After the reply arrives, the loop sleeps DELAY_MS a total of SETMAX + 1 times,
                // since i runs from 0 through SETMAX, and publishes each i so the bar advances.
                // Delivery of the result is delayed by that much.
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }

                // The raw response is returned. null means an exception occurred, and
                // onPostExecute then shows a network error.
                return f;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.SOP("result >>>>" + result);
            progress_bar_horiz.setVisibility(View.GONE);
            // Resets the bar so the next request starts from zero.
            progress_bar_horiz.setProgress(0);

            // A null result and the SMTP-error and timeout sentinels show a network error.
            // The screen stays open and the bar is hidden.
            if (result != null && !result.equals(Constants.Error_SMTP) && !result.equals(Constants.ConnectionTimeOut)) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");
                    // The server's CVV rule message is shortened to the same text that Validation
                    // uses.
                    if (status.equalsIgnoreCase("failed")) {
                        Utils.hideSoftKeyboard(mActivity);
                        if (message.equalsIgnoreCase("CVV must be 4 digits for American Express and 3 digits for other card types.")) {
                            message = "Incorrect CVV.";
                        }
                        Utils.showAlertDialog(mActivity, message);
                    } else if (status.equalsIgnoreCase("success")) {
                        Intent intent = new Intent();

                        if (action.equalsIgnoreCase("addCard") || action.equalsIgnoreCase("editCard")) {
                            // The whole reply is returned so the caller can read the updated card
                            // list.
                            intent.putExtra("result", result);

                            // With a "from" extra, the last element of "data" is passed back as
                            // the new payment card.
                            if (getIntent().hasExtra("from")) {
                                JSONArray jsonArray = jsonObj.optJSONArray("data");
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    intent.putExtra("newlyPayment", jsonArray.getJSONObject((jsonArray.length() - 1)).toString());
                                }
                            }
                        } else if (action.equalsIgnoreCase("primaryCard")) {
                            intent.putExtra("primaryUpdate", "primaryUpdate");
                        } else if (action.equalsIgnoreCase("deleteCard")) {
                            intent.putExtra("deleteCard", "deleteCard");
                        }

                        // After an add, the card-saved flag is "yes" when the reply's "data" array
                        // has at least one entry, otherwise "no".
                        if (action.equalsIgnoreCase("addCard")) {
                            JSONArray jsonArray = jsonObj.optJSONArray("data");
                            if (jsonArray != null && jsonArray.length() > 0) {
                                Utils.isCardSave(mActivity, "yes");
                            } else {
                                Utils.isCardSave(mActivity, "no");
                            }
                        }

                        // For an unsubscribe flow a second request follows. The Intent built above
                        // is not delivered here; MemberShipListingAsyncTask sets the result and
                        // finishes.
                        if (getIntent().hasExtra("payment") && getIntent().getStringExtra("payment").equalsIgnoreCase("UnSubMembership")) {
                            if (Utils.checkNetworkConnection(mActivity)) {
                                final Bundle bundle = new Bundle();
                                bundle.putString("id_user", Utils.getuserid(mActivity));
                                bundle.putString("subscribe", getIntent().getStringExtra("subscribe"));

                                // The bar reappears at 3 straight away, before the next task's
                                // onPreExecute runs.
                                progress_bar_horiz.setVisibility(View.VISIBLE);
                                progress_bar_horiz.setProgress(3);

                                mAsyncTask = new MemberShipListingAsyncTask(mActivity, Constants.updateSubscription, "UnSubMembership").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);

                            } else {
                                // -1 is Activity.RESULT_OK, so with no connection the caller still
                                // gets a success result, without the unsubscribe.
                                setResult(-1, intent);
                                Utils.finishactivity(mActivity);
                            }

                        } else if (getIntent().hasExtra("payment") && getIntent().getStringExtra("payment").equalsIgnoreCase("buyCoupon")) {
                            // A coupon purchase follows the card save as a separate payment
                            // request using the intent's count, points and amount.
                            if (Utils.checkNetworkConnection(mActivity)) {
                                final Bundle bundle = new Bundle();
                                bundle.putString("id_user", Utils.getuserid(mActivity));
                                bundle.putString("payment_for", "coupon");
                                bundle.putString("num_coupon", getIntent().getStringExtra("num_coupon"));
                                bundle.putString("earn_points", getIntent().getStringExtra("earn_points"));
                                bundle.putString("amount", getIntent().getStringExtra("amount"));

                                progress_bar_horiz.setVisibility(View.VISIBLE);
                                progress_bar_horiz.setProgress(3);

                                // The action is "buyCoupons", with an s, which is the spelling
                                // MemberShipListingAsyncTask matches.
                                mAsyncTask = new MemberShipListingAsyncTask(mActivity, Constants.makeDifferentPayments, "buyCoupons").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);

                            } else {
                                setResult(-1, intent);
                                Utils.finishactivity(mActivity);
                            }

                        } else {
                            // Any other flow returns the Intent with RESULT_OK and closes the
                            // screen.
                            setResult(-1, intent);
                            Utils.finishactivity(mActivity);
                        }

                    }
                } catch (Exception e) {
                    // A malformed reply is only printed; the screen stays open with the bar
                    // hidden.
                    e.printStackTrace();
                }
            } else {
                Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
            }
        }
    }

    // Membership Listing AsyncTask ================================
    private class MemberShipListingAsyncTask extends AsyncTask<Bundle, Integer, String> {

        String URL, action;

        public MemberShipListingAsyncTask(Context mContext, String Url, String action) {
            this.URL = Url;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_horiz.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progress_bar_horiz.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(Bundle... params) {

            try {
                // Same request path as AddCardAsyncTask: spaces in the URL are encoded, and the
                // Bundle is converted to form pairs.
                URL = URL.replace(" ", "%20");

                List<NameValuePair> nameValuePair = new ArrayList<>();

                for (String key : params[0].keySet()) {
                    Object obj = params[0].get(key);
                    if (obj instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(((Integer) obj))));
                    } else if (obj instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(((Long) obj))));
                    } else if (obj instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, ((String) obj)));
                    }
                }

                Utils.SOP("+ URL" + URL);
                String f = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);

                // Same pacing after the reply: SETMAX + 1 sleeps of DELAY_MS, each one publishing
                // progress.
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }

                return f;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            progress_bar_horiz.setVisibility(View.GONE);
            progress_bar_horiz.setProgress(0);
            Utils.SOP("result >>>>" + result);

            // A null reply or either Constants error value shows the network alert, and the screen
            // stays open.
            if (result != null && !result.equals(Constants.Error_SMTP) && !result.equals(Constants.ConnectionTimeOut)) {

                try {

                    JSONObject jsonObj = new JSONObject(result);
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");
                    if (status.equalsIgnoreCase("failed")) {
                        if (message.equalsIgnoreCase("CVV must be 4 digits for American Express and 3 digits for other card types.")) {
                            message = "Incorrect CVV.";
                        }
                        // Html.fromHtml turns any markup in the server message into plain text,
                        // and + "" turns the Spanned into a String for the alert.
                        Utils.showAlertDialog(mActivity, Html.fromHtml(message) + "");
                    } else if (status.equalsIgnoreCase("success")) {

                        if (action.equalsIgnoreCase("buyMembership")) {

                            // total_coupon must be present: getString throws when it is missing,
                            // the catch below only logs, and the screen stays open. An empty value
                            // is stored as "0".
                            if (!jsonObj.getString("total_coupon").equalsIgnoreCase("")) {
                                Utils.savebottle_count(mActivity, jsonObj.getString("total_coupon"));
                            } else {
                                Utils.savebottle_count(mActivity, "0");
                            }

                            // The membership_text values are concatenated with "", so numbers or
                            // other JSON types are stored as text.
                            Utils.saveLoginMembershipDetail(mActivity, jsonObj.getJSONObject("membership_text").get("membership_title") + "", jsonObj.getJSONObject("membership_text").get("points") + "");
                            if (!jsonObj.getJSONObject("membership_text").get("membership_id").toString().equalsIgnoreCase("")) {
                                Utils.saveMembershipID(mActivity, jsonObj.getJSONObject("membership_text").get("membership_id") + "");
                            }

                            // Without an is_card_added key, the flag defaults to "yes" because
                            // this request carried a card.
                            if (jsonObj.has("is_card_added")) {
                                Utils.isCardSave(mActivity, jsonObj.getString("is_card_added"));
                            } else {
                                Utils.isCardSave(mActivity, "yes");
                            }
                            // Returns RESULT_OK with no Intent and calls finish() directly rather
                            // than Utils.finishactivity.
                            setResult(RESULT_OK);
                            finish();

                        } else if (action.equalsIgnoreCase("UnSubMembership")) {

                            // The unsubscribe reply is handed back whole, with a marker extra
                            // naming the flow.
                            Intent mIntent = new Intent();
                            mIntent.putExtra("result", result);
                            mIntent.putExtra("UnSubMembership", "UnSubMembership");
                            setResult(RESULT_OK, mIntent);
                            Utils.finishactivity(mActivity);

                        } else if (action.equalsIgnoreCase("buyCoupons")) {

                            // Unlike buyMembership, total_coupon and membership_id are optional
                            // here. membership_text itself must exist, or getJSONObject throws
                            // into the catch.
                            if (jsonObj.has("total_coupon")) {
                                if (!jsonObj.getString("total_coupon").equalsIgnoreCase("")) {
                                    Utils.savebottle_count(mActivity, jsonObj.getString("total_coupon"));
                                } else {
                                    Utils.savebottle_count(mActivity, "0");
                                }
                            }
                            if (jsonObj.has("membership_id")) {
                                Utils.saveMembershipID(mActivity, jsonObj.getString("membership_id"));
                            }
                            if (jsonObj.getJSONObject("membership_text").has("membership_title") && jsonObj.getJSONObject("membership_text").has("points")) {
                                Utils.saveLoginMembershipDetail(mActivity, jsonObj.getJSONObject("membership_text").getString("membership_title"), jsonObj.getJSONObject("membership_text").getString("points"));
                            }

                            setResult(RESULT_OK);
                            finish();

                        }
                    }

                } catch (Exception ex) {
                    // Any parsing failure is only logged through Utils.SOP, with no alert and no
                    // finish.
                    Utils.SOP("===Exception" + Log.getStackTraceString(ex));
                }

            } else {
                Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
            }


        }
    }

    // Validation Check for EditText ===============
    private boolean Validation() {

        // Rules are checked in order, and the first one that fails sets msg and returns false.
        cardNum = cardNumberEditText.getText().toString().trim();
        cardNum = cardNum.replaceAll("\\s+", "");


        // Edit mode skips the card number and CVV rules, because those fields are disabled or
        // hidden there.
        if ((!getIntent().hasExtra("editCard")) && TextUtils.isEmpty(cardNum)) {
            msg = "Enter card number.";
            return false;
        } else if ((!getIntent().hasExtra("editCard")) && (cardNum.length() <= 13)) {
            msg = "Enter valid card number.";
            return false;
        } else if (TextUtils.isEmpty(expiryText.getText().toString().trim())) {
            msg = "Enter expiration date.";
            return false;
        } else if ((!getIntent().hasExtra("editCard")) && TextUtils.isEmpty(cvvText.getText().toString().trim())) {
            msg = "Enter CVV.";
            return false;
        } else if ((!getIntent().hasExtra("editCard")) && (cvvText.getText().toString().trim().length() <= 2)) {
            // A CVV of two characters or fewer is rejected: 2 fails and 3 passes.
            msg = "Incorrect CVV.";
            return false;
        }

        return true;
    }

    // Date picker ===============================================
    JSONObject jsonObject = null;
    /**
     * Stores the chosen date in the fields, so the picker reopens on it, and writes MM/yy into
     * expiryText.
     */
    private DatePickerDialog.OnDateSetListener pickerListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;

            // The zero-based month is shifted and zero-padded: selectedMonth 2 gives "03", and 11
            // gives "12".
            String sdf = (month + 1) + "";
            if (month + 1 < 10) {
                sdf = "0" + (month + 1);
            }

            //        for year  =========================================
            String strDate = String.valueOf(year);
            // A four-digit year keeps its last two characters; any other length leaves the year
            // part empty, so the text ends in "/".
            if (strDate.length() == 4) {
                strDate = strDate.substring(2, 4);
            } else {
                strDate = "";
            }

            expiryText.setText(sdf + "/" + strDate);
        }
    };

    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_PICKER_ID:
                // The dialog is built from the stored year, month and day, which are either today
                // or the edited card's expiry.
                DatePickerDialog dataonly = new DatePickerDialog(this, pickerListener, year, month, day);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    // From Lollipop on, the dialog is rebuilt with the custom style. The day
                    // passed here is still the field, because the local int day is declared on the
                    // next line.
                    dataonly = new DatePickerDialog(this, R.style.PickerDialogCustom, pickerListener, year, month, day);
                    // This local day hides the field and holds the id of the system "day" spinner.
                    // getIdentifier returns 0 when there is no such view, and hiding the spinner
                    // leaves only month and year.
                    int day = Resources.getSystem().getIdentifier("day", "id", "android");
                    if (day != 0) {
                        View dayPickerView = dataonly.getDatePicker().findViewById(day);
                        if (dayPickerView != null) {
                            dayPickerView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    int day = Resources.getSystem().getIdentifier("day", "id", "android");
                    // Below Lollipop, the lookup result is used without the zero and null checks
                    // made above.
                    dataonly.getDatePicker().findViewById(day).setVisibility(View.GONE);
                }

                // The minimum date is one second before now, so months that have already passed
                // cannot be picked.
                dataonly.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
                // An empty title stops the dialog from showing the selected date as its heading.
                dataonly.setTitle("");
                return dataonly;
        }
        return null;
    }

    public SimpleDateFormat getFormat() {
        // Builds a new formatter on each call, with the pattern "MM, yy".
        return new SimpleDateFormat("MM, yy");
    }

    // Inserts a separator after every four digits of the card number
    private void addSeparatorToText() {
        // Works on the bare digits with every separator removed, then rebuilds the groups from
        // scratch.
        String number = cardNumberEditText.getText().toString().replace(SEPARATOR, "");

        // At 16 or more digits the text is left as it is, with no regrouping.
        if (number.length() >= 16) return;
        char separator = SEPARATOR.charAt(0);
        StringBuilder stringBuilder = new StringBuilder(number);
        // One separator per full group of four: "12345" gets 1 and becomes "1234 5".
        int amountOfSeparatorsToBeEntered = number.length() / 4;

        for (int i = 0; i < amountOfSeparatorsToBeEntered; i++) {
            // Each insert index adds i for the separators already inserted. For "12345678", i=0
            // inserts at 4, giving "1234 5678", and i=1 inserts at 9, adding a trailing space:
            // "1234 5678 ".
            stringBuilder.insert((i + 1) * 4 + i, separator);
        }
        // The watcher is detached so this setText does not call onTextChanged again and recurse.
        cardNumberEditText.removeTextChangedListener(mCardTextWatcher);
        cardNumberEditText.setText(stringBuilder.toString());
        // Moves the cursor to the end, because setText would otherwise put it at the start.
        cardNumberEditText.setSelection(cardNumberEditText.getText().toString().length());
        cardNumberEditText.addTextChangedListener(mCardTextWatcher);
    }

    // Text Watcher
    public class CardTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // StringUtil.difference compares the new text with the text from the last call.
            String difference = StringUtil.difference(s.toString(), mPreviousText);
            // Regrouping runs only when the text grew and the change is not just a separator, so
            // deletions never trigger it.
            if (s.toString().length() > mPreviousText.length() && !difference.equals(SEPARATOR))
                addSeparatorToText();
            // Updated on every call, whether or not regrouping ran.
            mPreviousText = s.toString();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
