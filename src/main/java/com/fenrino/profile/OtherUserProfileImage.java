/*
 * Shows another user's uploaded media as a grid, with a bottom bar for chatting, gifting coupons,
 * sending a friend request, calling, and sending a camera or gallery item as a chat message.
 * onCreate works out the other user's id from the intent, then starts two requests: a profile
 * fetch ("friends_detail") and a last-seen record. ProfileAsyncTask.onPostExecute branches on the
 * action string fixed when each task was built. On a profile success it fills the name, mobile,
 * favourite flag, presence icon, phone visibility and grid list, and rebuilds the drawer fragment.
 * Media follows its own path: addchat opens the camera, onActivityResult may route the pick
 * through a crop screen, then sendImageDataToServer stages paths in shared fields, sendData hands
 * them to ProfileImageAsynTask for a multipart upload, and success opens the chat screen.
 */
package com.fenrino.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.desmond.squarecamera.CameraActivity;
import com.melsafen.customgallery.utils.utils.ImageUtility;
import com.fenrino.ApplicationData;
import com.fenrino.CommonUtilities;
import com.fenrino.NotificationRedeem;
import com.fenrino.R;
import com.fenrino.RunTimePermission.PermissionCheck;
import com.fenrino.card.AddEditDeleteCardActivity;
import com.fenrino.chatting.ChatActivityPhase3;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.ButtonAwesome;
import com.fenrino.constant.Constants;
import com.desmond.squarecamera.CustomTextView;
import com.fenrino.constant.ImagecropingActivity;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.onscreen.OnScreenTip;
import com.fenrino.profile.adapter.OtherUserGridAdapter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As the OnClickListener for the header and bottom-bar buttons, every click lands in onClick,
 * which dispatches on the view id.
 */
public class OtherUserProfileImage extends BaseActivity implements View.OnClickListener {
    /**
     * Rebuilt from scratch by setGridAdapter each time profile data arrives; the span lookup reads
     * it to give header rows the full width.
     */
    private OtherUserGridAdapter gridAdapter;
    /**
     * Holds the last request started through it: the profile fetch, coupon send, friend request
     * and text chat send. The last three are skipped while it is RUNNING, and
     * onDestroy/onBackPressed cancel it. Favourite, block, last-seen and media-upload tasks are
     * never stored here, so they are neither guarded nor cancelled.
     */
    private AsyncTask mAsyncTask;
    /* ================ Declared UI variable =========================== */
    PermissionCheck mPermissionCheck;
    CustomTextView userFavStatus;
    RecyclerView recyclerView;
    /* ================ For grid view =========================== */
    int numberOfColumns = 3;
    /**
     * One JSONObject per element of the response's upload_data array. It is cleared and refilled
     * on every successful friends_detail response and handed to the adapter by reference.
     */
    List<JSONObject> imageArrayList = new ArrayList<>();

    ImageView userStatus;
    /* ================ Header button ============= */
    ButtonAwesome mEllipsis;
    TextView heading;
    DrawerLayout mDrawerLayout;
    /* ================ Bottom chat view =========================== */
    ButtonAwesome chat_button, send_drink, send_request, phone;
    EditText message_box;
    ButtonAwesome addchat;
    /* ================ Other required variable =========================== */
    String action = "";
    /**
     * Stays "" when none of the three intent extras yields an id; every request then sends an
     * empty user id.
     */
    public String otherUserId = "";
    String otherUserName = "";
    /**
     * Filled from the profile response with parentheses, spaces and dashes stripped, so "(555)
     * 123-4567" becomes "5551234567". openPhoneDialer puts the countryCode string in front of it.
     */
    String otherUserMobile = "";
    /**
     * Holds the server's "yes"/"no" text. sendFavoriteStatus adds a favourite when this equals
     * "no" ignoring case, and deletes one for any other value.
     */
    String otherUserFav = "no";
    /**
     * False until a profile response shows the phone may be shown. The drawer fragment receives it
     * only when constructed, which is why initializeDrawer is run again after it changes.
     */
    boolean otherUserPhonePrivacy;
    String message;
    final int REQUEST_FOR_MEDIA = 600;

    /**
     * Staging fields for the next media send. sendImageDataToServer or the capture task sets them,
     * sendData reads them, and both sendData and the text chat path reset them to "" so a later
     * send never reuses an old path.
     */
    String filepath = "";
    String videothumbnail = "";
    String videoDuration = "";
    String socialFilePath = "";
    String socialFileSource = "";
    String userType = "";

    private ProgressBar progress_bar_horiz;

    /**
     * Camera recording limit in milliseconds, passed to CameraActivity. setMediaTimeDuration
     * replaces it when a stored duration parses.
     */
    private int mediaTimeDuration = 60000;// one minute by default
    /**
     * Request code for ImagecropingActivity; onActivityResult sends the cropped file when it comes
     * back under this code.
     */
    final int REQUEST_FOR_SELECT_CROP = 902;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_profile_image);

        OnScreenTip.Companion.onScreenTutorial(getString(R.string.onScreenUserProfileGallery), (LinearLayout) findViewById(R.id.onScreenView));
        mPermissionCheck = new PermissionCheck(mActivity);
        // findViews must run first, because clickListener and textListener attach to the views it
        // looks up. initializeDrawer builds the drawer with the defaults "no" and false; the
        // profile response rebuilds it with real values.
        findViews();
        clickListener();
        backclick("");
        textListener();
        initializeDrawer();
        setMediaTimeDuration();

        // Id lookup order: a plain "friend_id" string, else the "id" of the JSON in
        // "local_details", else the "id" of the JSON in "friend_detail". For example friend_detail
        // {"id":"42"} gives "42". A parse failure is only logged and leaves the id as "".
        if (getIntent().hasExtra("friend_id")) {
            otherUserId = getIntent().getStringExtra("friend_id");
        } else if (getIntent().hasExtra("local_details")) {
            try {
                otherUserId = new JSONObject(getIntent().getStringExtra("local_details")).getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                otherUserId = new JSONObject(getIntent().getStringExtra("friend_detail")).getString("id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The "section" extra is required, because equalsIgnoreCase is called on it directly. It
        // also decides later which phone-privacy rule applies.
        userType = getIntent().getStringExtra("section");
        // Only a "local" section shows the send-request button; it stays disabled until the
        // profile loads.
        if (userType.equalsIgnoreCase("local")) {
            send_request.setVisibility(View.VISIBLE);
        } else {
            send_request.setVisibility(View.GONE);
        }
        // The profile fetch names the viewed user and the signed-in user; showHtml "no" goes to
        // the server as a plain field.
        Bundle bundle = new Bundle();
        bundle.putString("showHtml", "no");
        bundle.putString("id_user", otherUserId);
        bundle.putString("current_user_id", Utils.getuserid(mActivity));
        action = "friends_detail";
        if (Utils.checkNetworkConnection(mActivity)) {
            // The thread-pool executor lets this fetch run alongside the last-seen request,
            // instead of queuing behind it on the default serial executor. Storing it in
            // mAsyncTask lets onDestroy and onBackPressed cancel it.
            mAsyncTask = new ProfileAsyncTask(mActivity, Constants.listAllProfileImage, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }


        // Records that the signed-in user viewed this profile. Its result is only logged, and with
        // no network it is skipped without an alert.
        Bundle b = new Bundle();
        b.putString("showHtml", "no");
        b.putString("seen_by", Utils.getuserid(mActivity));
        b.putString("seen_to", otherUserId);
        action = "last_seen";
        if (Utils.checkNetworkConnection(mActivity)) {
            new LastSeenAsyncTask(mActivity, Constants.SAVELASTSEEN, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, b);
        }
    }


    /**
     * This method is used to get the reference of view
     */
    void findViews() {
        userStatus = (ImageView) findViewById(R.id.user_status);
        userFavStatus = (CustomTextView) findViewById(R.id.user_fav_status);
        recyclerView = (RecyclerView) findViewById(R.id.send_list_recycler);
        heading = (TextView) findViewById(R.id.heading);
        progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
        // The horizontal bar is shared by ProfileAsyncTask and ProfileImageAsynTask, which show it
        // at the start and hide it in onPostExecute.
        CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);

        mEllipsis = (ButtonAwesome) findViewById(R.id.headerProfile);
        // The ellipsis glyph opens the right-hand drawer; the profile success branch enables the
        // button explicitly.
        mEllipsis.setVisibility(View.VISIBLE);
        mEllipsis.setText(getString(R.string.fa_ellipsis_h));
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        chat_button = (ButtonAwesome) findViewById(R.id.chat_button);
        send_drink = (ButtonAwesome) findViewById(R.id.send_drink);
        send_request = (ButtonAwesome) findViewById(R.id.send_request);
        message_box = (EditText) findViewById(R.id.message_box);
        addchat = (ButtonAwesome) findViewById(R.id.addchat);
        phone = (ButtonAwesome) findViewById(R.id.phoneIcon);
    }

    /**
     * This method is used to set the click listener on view
     */
    void clickListener() {
        mEllipsis.setOnClickListener(this);
        chat_button.setOnClickListener(this);
        send_drink.setOnClickListener(this);
        addchat.setOnClickListener(this);
        phone.setOnClickListener(this);
        send_request.setOnClickListener(this);
        // Gift and request stay disabled until friends_detail succeeds, so neither can start
        // before the other user's name is known.
        send_drink.setEnabled(false);
        send_request.setEnabled(false);
    }

    /**
     * This method is used to set the action listener of editText view
     */
    void textListener() {
        message_box.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Treats the keyboard's Send action, or an unspecified action such as a plain
                // Enter, as a tap on the chat button, so the same empty-text check and request
                // path run.
                if (actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
                    chat_button.performClick();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * This method is used to initialize right drawer for ellipseBtn
     */

    void initializeDrawer() {
        // Each call replaces the right drawer with a new ProfileDrawerFragment built from the
        // current otherUserFav and otherUserPhonePrivacy. It is called again whenever either value
        // changes so the drawer's options match. The callback gets the chosen label and compares
        // it, ignoring case, with the string resources.
        getSupportFragmentManager().beginTransaction().replace(R.id.drawer_frame_right, new ProfileDrawerFragment(otherUserFav, otherUserPhonePrivacy, new CallBackProfileDrawer() {
            @Override
            public void refreshType(String selectedEllipse) {
                Utils.SOP("====Friend");
                // The drawer is closed before acting, so any chooser, dialog or new screen is not
                // covered by it.
                mDrawerLayout.closeDrawer(Gravity.END);
                if (selectedEllipse.equalsIgnoreCase(getString(R.string.report))) {
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "help@mail.example", null));
                    // Report opens a mail chooser whose subject names the signed-in user from the
                    // first and last name stored in login_pref; the body is empty.
                    intent.putExtra(Intent.EXTRA_SUBJECT, "New message from " + getSharedPreferences("login_pref", 0).getString("first_name", "") + " " + getSharedPreferences("login_pref", 0).getString("last_name", ""));
                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(intent, "Choose Mail Composer"));
                } else if (selectedEllipse.equalsIgnoreCase(getString(R.string.block))) {
                    showBlockPopUp();
                } else if (selectedEllipse.equalsIgnoreCase(getString(R.string.about))) {
                    // About opens OtherUserProfile with the id and section this screen was opened
                    // with.
                    Intent intent = new Intent(mActivity, OtherUserProfile.class);
                    intent.putExtra("friendId", otherUserId);
                    intent.putExtra("userType", userType);
                    startActivity(intent);
                } else if (selectedEllipse.equalsIgnoreCase(getString(R.string.call))) {
                    // When requestPermissions returns true the dialer opens right away. Otherwise
                    // a grant delivered to onRequestPermissionsResult under CallPhoneRequestCode
                    // opens it.
                    if (mPermissionCheck.requestPermissions(null, mPermissionCheck.CALL_PHONE, PermissionCheck.CallPhoneRequestCode)) {
                        openPhoneDialer();
                    }
                } else if (selectedEllipse.equalsIgnoreCase(getString(R.string.favorite))) {
                    sendFavoriteStatus();
                }

            }
        })).commit();
    }

    /**
     * API calling for Favorite Status update
     */
    void sendFavoriteStatus() {
        // Toggles the favourite on the server. Success updates otherUserFav, the badge and the
        // drawer in ProfileAsyncTask.onPostExecute. This task uses the serial executor and is not
        // stored in mAsyncTask.
        Utils.hideSoftKeyboard(mActivity);
        Bundle bundle = new Bundle();
        bundle.putString("from_user", Utils.getuserid(mActivity));
        bundle.putString("to_user", otherUserId);
        if (Utils.checkNetworkConnection(mActivity)) {
            if ("no".equalsIgnoreCase(otherUserFav)) {
                action = "add_favourite";
                new ProfileAsyncTask(mActivity, Constants.add_favourite, action).execute(bundle);
            } else {
                action = "delete_favourite";
                new ProfileAsyncTask(mActivity, Constants.delete_favourite, action).execute(bundle);
            }

        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }
    }

    /**
     * This method to make a call in user phone
     */
    void openPhoneDialer() {
        TelephonyManager telephonyManager = ((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE));
        // Only an absent SIM is refused; any other SIM state goes on to the call. ACTION_CALL
        // dials directly, so both callers request CALL_PHONE first.
        if (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            // The number is the countryCode resource followed by the digits-only mobile from the
            // profile response.
            intent.setData(Uri.parse("tel:" + getString(R.string.countryCode) + otherUserMobile));
            startActivity(intent);
        } else {
            Utils.showAlertDialog(mActivity, getString(R.string.errorSimMessage));
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Utils.SOP("====onRequestPermissionsResultscanGIA_fragement");
        // Each case acts only on a non-empty result whose first entry is granted; denial does
        // nothing further.
        switch (requestCode) {
            // The camera permission is asked for in launch, and on approval the camera is opened
            // again.
            case PermissionCheck.CameraRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Sets the same single-selection flag as the addchat button before relaunching
                    // the camera after the grant.
                    ImageUtility.CLICKED_FOR_SINGLE = 1;
                    launch(ImageUtility.PROFILE_IMAGE);
                }
                return;
            }
            case PermissionCheck.CallPhoneRequestCode: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openPhoneDialer();
                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a RUNNING task is cancelled. cancel(true) interrupts its worker thread, and a
        // cancelled AsyncTask does not run onPostExecute, so no response is handled after the
        // screen closes.
        if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The same cancellation as onDestroy, done right after the default back handling.
        if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
    }

    // Show block pop up
    void showBlockPopUp() {
        // Both branches wire "Yes" to sendBlockUserData and "No" to a plain cancel. Only the slot
        // each label takes depends on the SDK level: Yes is the positive button from Lollipop on
        // and the negative button below it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Here we set the message of our alert dialog
        builder.setMessage(getResources().getString(R.string.blockHeader));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    sendBlockUserData();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();

                }
            });
        } else {
            builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    sendBlockUserData();
                }
            });
        }
        builder.show();
    }

    /**
     * API calling for block user
     */

    void sendBlockUserData() {
        // A block success opens NotificationRedeem and closes the listed screens. This request is
        // not stored in mAsyncTask, so a second confirmation can start another one.
        Utils.hideSoftKeyboard(mActivity);
        Bundle b = new Bundle();
        b.putString("user_from", Utils.getuserid(mActivity));
        b.putString("user_to", otherUserId);
        b.putString("status", "block");
        action = "block_user";
        if (Utils.checkNetworkConnection(mActivity)) {
            new ProfileAsyncTask(mActivity, Constants.blockUser, action).execute(b);
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }
    }

    /**
     * This method is used to show coupon dialog
     */

    void showCouponDialog() {
        // Keeps the window from resizing while the coupon dialog is open; both button handlers
        // restore ADJUST_RESIZE with a hidden keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        final EditText input = new EditText(mActivity);
        // A numeric, decimal keypad is paired with DecimalDigitsInputFilter(9, 2), so the text
        // stays within 9 digits before the dot and 2 after.
        input.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        input.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9, 2)});

        // The buttons are created with null listeners and rewired in onShow, so a tap does not
        // auto-dismiss the dialog; the chosen handler dismisses it. As with the block dialog,
        // "Send" is the positive button from Lollipop on and the negative one below.
        final AlertDialog alertDialog = new AlertDialog.Builder(mActivity).setMessage(R.string.how_many_coupons).setView(input).setCancelable(false).setPositiveButton((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? "Send" : "Cancel", null).setNegativeButton((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? "Cancel" : "Send", null).create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                // getButton returns the buttons only after the dialog is shown, which is why the
                // listeners are attached inside OnShowListener.
                Button button_positive = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                button_positive.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Re-checks the SDK level so that whichever button is labelled "Send"
                        // validates and the one labelled "Cancel" only hides the keyboard and
                        // closes.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            validationCoupon(input, dialog);
                        } else {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            dialog.dismiss();
                        }
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                });
                Button button_negative = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                button_negative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            dialog.dismiss();
                        } else {
                            validationCoupon(input, dialog);
                        }
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    }
                });
            }
        });
        alertDialog.show();

        // Focus and a forced keyboard are requested after show(), so the input is already attached
        // to the dialog window.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * This method is used to validate Dialog coupon box
     */
    void validationCoupon(EditText ed, DialogInterface dialog) {
        // The balance comes from the stored bottle count; "" or "0" mean no balance. Then the
        // entry is checked: empty text alerts "Enter amount.", zero or unparseable text such as
        // "." alerts "Enter valid amount.", more than the balance with no saved card ("" or "no")
        // opens the card dialog, and anything else is sent as typed. For example, balance "5" with
        // entry "7.5" and card "no" shows the card dialog; with card "yes" it sends "7.5".
        if (!Utils.getbottel_count(mActivity).equalsIgnoreCase("") && !Utils.getbottel_count(mActivity).equalsIgnoreCase("0")) {
            userCoupon = Double.parseDouble(Utils.getbottel_count(mActivity));
        } else {
            userCoupon = 0;
        }
        // The trimmed text is parsed for the comparison, and this same string is what sendCoupon
        // sends.
        String couponText = ed.getText().toString().trim();
        double value = 0.00;
        try {
            if (couponText.length() > 0) {
                value = Double.valueOf(couponText);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            value = 0.00;
        }
        if (couponText.length() == 0) {
            Utils.showAlertDialog(mActivity, "Enter amount.");
        } else if (value == 0.00) {
            Utils.showAlertDialog(mActivity, "Enter valid amount.");
        } else if (value > userCoupon && (Utils.isCard(mActivity).isEmpty() || Utils.isCard(mActivity).equalsIgnoreCase("no"))) {
            showCouponAndCardDialogue();
        } else {
            sendCoupon(couponText);
        }
        // Whatever branch ran, the keyboard is hidden and the coupon dialog dismissed; only the
        // alert or card dialog stays.
        InputMethodManager imm = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ed.getWindowToken(), 0);
        dialog.dismiss();
    }

    /**
     * Recomputed at the start of each validation; it holds no value between dialogs.
     */
    double userCoupon = 0;

    /**
     * This method is used to show coupon and card dialog
     */
    void showCouponAndCardDialogue() {

        // Shown either before sending, when the amount exceeds the balance with no card, or after
        // a failed send_coupon whose response says no card is added. Add Card opens
        // AddEditDeleteCardActivity with the "payment" extra under request code 1200.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // Here we set the message of our alert dialog
        builder.setMessage(getResources().getString(R.string.inSufficientUserCredit));
        // The same SDK-based swap as the other dialogs: "Add Card" is positive from Lollipop on
        // and negative below; both bindings start the same card screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setPositiveButton("Add Card", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent i = new Intent(mActivity, AddEditDeleteCardActivity.class);
                    i.putExtra("payment", "payment");
                    startActivityForResult(i, 1200);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();

                }
            });
        } else {
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("Add Card", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Intent i = new Intent(mActivity, AddEditDeleteCardActivity.class);
                    i.putExtra("payment", "payment");
                    startActivityForResult(i, 1200);

                }
            });
        }

        builder.show();
    }

    /**
     * API calling for send coupon to other user
     */

    void sendCoupon(String couponText) {
        Utils.hideSoftKeyboard(mActivity);
        // num_coupon carries the amount exactly as typed after trimming, e.g. "2.50", not the
        // parsed double.
        Bundle b = new Bundle();
        b.putString("sender_id", Utils.getuserid(mActivity));
        b.putString("receiver_id", otherUserId);
        b.putString("num_coupon", couponText);
        action = "send_coupon";
        if (Utils.checkNetworkConnection(mActivity)) {
            // While another stored task is RUNNING the coupon is not sent and no message is shown.
            if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                mAsyncTask = new ProfileAsyncTask(mActivity, Constants.redeemCreditGitrUser, action).execute(b);
            }
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }
    }


    /**
     * API calling for send request to other user.
     */
    void sendFriendRequest() {
        Utils.hideSoftKeyboard(mActivity);
        // A success only shows the server's message; nothing on this screen changes.
        Bundle b = new Bundle();

        b.putString("sender_id", Utils.getuserid(mActivity));
        b.putString("receiver_id", otherUserId);
        action = "send_request";
        if (Utils.checkNetworkConnection(mActivity)) {
            // As with coupons, the request is dropped without notice while a stored task is
            // running.
            if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                mAsyncTask = new ProfileAsyncTask(mActivity, Constants.sendFriendshipRequest, action).execute(b);
            }
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }
    }

    /**
     * This method is used to set grid adapter
     */

    public void setGridAdapter() {
        // A fresh layout manager and adapter are made on each call, so a refreshed list replaces
        // the old grid entirely.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, numberOfColumns); // (Context context, num of cols.
        gridAdapter = new OtherUserGridAdapter(imageArrayList, mActivity);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(gridAdapter);
        // Header positions take all spanCount columns and other items one column each. With 3
        // columns, a header at position 0 followed by 5 items lays out as one full-width row, then
        // 3 items, then 2.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return (gridAdapter.isHeader(position)) ? mLayoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerProfile:
                Utils.hideSoftKeyboard(mActivity);
                // The drawer opens from the END edge, the same side initializeDrawer fills and
                // refreshType closes.
                mDrawerLayout.openDrawer(Gravity.END);
                break;
            case R.id.chat_button:
                Utils.hideSoftKeyboard(mActivity);
                // Whitespace-only text counts as empty and shows the enter_message alert instead
                // of sending.
                if (!message_box.getText().toString().trim().equalsIgnoreCase("")) {
                    Bundle b = new Bundle();
                    b.putString("showHtml", "no");
                    b.putString("from_id", Utils.getuserid(mActivity));
                    b.putString("to_id", otherUserId);
                    b.putString("message", StringEscapeUtils.escapeJava(message_box.getText().toString().trim()).replace("\uFFFC", ""));
                    b.putString("video_duration", "");
                    b.putString("source_url", "");
                    b.putString("source_type", "");
                    action = "chat_send";
                    if (Utils.checkNetworkConnection(mActivity)) {
                        // The button is disabled before the running-task check. If a stored task
                        // is still RUNNING the send is skipped, and the button stays disabled
                        // until that task's onPostExecute re-enables it.
                        chat_button.setEnabled(false);
                        if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                            mAsyncTask = new ProfileAsyncTask(mActivity, Constants.CHAT_SEND_PHASE3, action).execute(b);
                            // A text send clears the staged media fields, so a later sendData
                            // never uploads an old path.
                            filepath = "";
                            videothumbnail = "";
                            videoDuration = "";
                            socialFilePath = "";
                            socialFileSource = "";
                        }
                    } else {
                        Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
                    }
                } else {
                    message = getResources().getString(R.string.enter_message);
                    Utils.showAlertDialog(mActivity, message);
                }
                break;
            case R.id.phoneIcon:
                Utils.hideSoftKeyboard(mActivity);
                if (mPermissionCheck.requestPermissions(null, mPermissionCheck.CALL_PHONE, PermissionCheck.CallPhoneRequestCode)) {
                    openPhoneDialer();
                }
                break;
            case R.id.send_drink:
                // Records an analytics event before opening the gift dialog.
                ApplicationData.getInstance().trackEvent("Gift", "Click", "Gift Button clicked from Other user profile.");
                showCouponDialog();
                break;
            case R.id.send_request:
                Utils.hideSoftKeyboard(mActivity);
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                // Here we set the message of our alert dialog
                builder.setMessage("Send " + otherUserName + " a friend request?");
                // The same SDK-based label swap as the other dialogs: Yes is positive from
                // Lollipop on and negative below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            sendFriendRequest();

                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            Utils.hideSoftKeyboard(mActivity);
                            dialog.cancel();

                        }
                    });
                } else {
                    builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Utils.hideSoftKeyboard(mActivity);
                        }
                    });
                    builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            sendFriendRequest();
                        }
                    });
                }
                builder.show();


                break;
            case R.id.addchat:
                Utils.hideSoftKeyboard(mActivity);
                // The single-selection flag is set before launching the camera; the
                // camera-permission branch of onRequestPermissionsResult sets it the same way.
                ImageUtility.CLICKED_FOR_SINGLE = 1;

                // The result comes back under PROFILE_IMAGE and is handled in onActivityResult.
                launch(ImageUtility.PROFILE_IMAGE);


                break;
            default:
                break;
        }
    }

    /**
     * This method is used handle camera intent
     */
    private void launch(int requestCode) {
        // The camera opens only when requestPermissions returns true; otherwise a later
        // CameraRequestCode grant relaunches it. The recording limit goes along as
        // "mediaTimeDuration".
        if (mPermissionCheck.requestPermissions(null, mPermissionCheck.CAMERA_PERMISSION, PermissionCheck.CameraRequestCode)) {
            Intent intent = new Intent(OtherUserProfileImage.this, CameraActivity.class);
            intent.putExtra("mediaTimeDuration",mediaTimeDuration);
            startActivityForResult(intent, requestCode);
        }
    }


    /**
     * This method is used to set media time duration
     */

    void setMediaTimeDuration() {
        try {
            // Converts a stored "hh:mm:ss" value to milliseconds: "00:02:30" gives (0*3600 + 2*60
            // + 30) * 1000 = 150000. An empty, "null" or colon-free value keeps the 60000 default.
            // "1:30" has no third part, so the indexing throws before the assignment and the
            // default also stays.
            String mediaDuration = Utils.getMediaDuration(mActivity);
            if (!TextUtils.isEmpty(mediaDuration) && !"null".equalsIgnoreCase(mediaDuration) && mediaDuration.contains(":")) {
                String[] timeSplit = mediaDuration.split(":");// [hh:mm:ss]
                // Input Should be in this format only
                mediaTimeDuration = (Integer.parseInt(timeSplit[0]) * 60 * 60 + Integer.parseInt(timeSplit[1]) * 60 + Integer.parseInt(timeSplit[2])) * 1000;
                Utils.SOP("===mediaTimeDuration Chat" + mediaTimeDuration);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * This method call after media selection compledted
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Utils.SOP("requestCode======: " + requestCode);
        // Only an OK result with data is handled; cancelled pickers and other request codes are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (requestCode == REQUEST_FOR_SELECT_CROP) {
                    try {
                        Utils.SOP("==222=Chat=saveimage_crop" +data.getStringExtra("filepath"));
                        // Wraps the single cropped path in the same extras the media picker
                        // returns: an "images" list, a "type" list of [1] and folder_type 2. With
                        // no "picturecaptured" extra, sendImageDataToServer treats it as a local
                        // file and fills filepath.
                        ArrayList<Integer> list = new ArrayList<>();
                        list.add(1);
                        ArrayList<String> filePaths = new ArrayList<String>();
                        filePaths.add(data.getStringExtra("filepath"));
                        Intent intent = new Intent();
                        intent.putStringArrayListExtra("images", filePaths);
                        intent.putIntegerArrayListExtra("type", list);
                        intent.putExtra("folder_type",2);
                        sendImageDataToServer(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == ImageUtility.PROFILE_IMAGE) {
                    // A pick goes through cropping first when its first type is not 3, it was not
                    // captured by the camera, and folder_type is 2 (the default when absent). Any
                    // other pick is sent as returned. For example, type [1] with folder_type 2 is
                    // cropped, while folder_type 0 goes straight to sendImageDataToServer. The
                    // "type" list must be present, since its first element is read directly.
                    if (data.getIntegerArrayListExtra("type").get(0)!=3 && !data.hasExtra("picturecaptured") && data.getIntExtra("folder_type",2) == 2) {
                        Intent intent = new Intent(mActivity, ImagecropingActivity.class);
                        intent.putExtra("filepath", data.getStringArrayListExtra("images").get(0));
                        startActivityForResult(intent, REQUEST_FOR_SELECT_CROP);
                    } else {
                        sendImageDataToServer(data);
                    }

                }
            }
        }

    }

    /**
     * This method is used to get file path for camera capture image path
     */

    void getCameraCaptureImageFilePath(final Intent data) {
        // Turns the camera's capture into a file off the main thread: decodes
        // ImageUtility.pictureTaken, cuts a centred square, rotates it, saves it at quality 100,
        // then sets filepath and calls sendData on the main thread.
        new AsyncTask<SharedPreferences, Object, Boolean>() {
            File mediaFile = null;


            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Boolean doInBackground(final SharedPreferences... params) {
                try {

                    Bitmap bitmap = BitmapFactory.decodeByteArray(ImageUtility.pictureTaken, 0,ImageUtility.pictureTaken.length);
                    Log.d("ChatActivityPhase3", "original bitmap width " + bitmap.getWidth() + " height " + bitmap.getHeight());
                    int rotationAngle = data.getIntExtra("rotation", 0);
                    Bitmap rotatedBitmap = null;
                    // A non-zero "rotation" extra is applied through the matrix while cropping, so
                    // the saved square is already turned; with 0 the square is cut unrotated.
                    if (rotationAngle != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotationAngle);
                        // The square's side is the shorter edge, centred on the longer one. A
                        // 4000x3000 frame gives an x offset of 4000/2 - 3000/2 = 500 and a
                        // 3000x3000 square; a 3000x4000 frame gives a y offset of 500 instead.
                        if (bitmap.getWidth() >= bitmap.getHeight()) {
                            Log.d("ChatActivityPhase3", "original bitmap width 1");
                            rotatedBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight(), matrix, false);

                        } else {
                            Log.d("ChatActivityPhase3", "original bitmap width 2");
                            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth(), matrix, false);
                        }
                    } else {
                        if (bitmap.getWidth() >= bitmap.getHeight()) {
                            Log.d("ChatActivityPhase3", "original bitmap width 1");
                            rotatedBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(), bitmap.getHeight());

                        } else {
                            Log.d("ChatActivityPhase3", "original bitmap width 2");
                            rotatedBitmap = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 2 - bitmap.getWidth() / 2, bitmap.getWidth(), bitmap.getWidth());
                        }
                    }

                    Log.d("ChatActivityPhase3", "original bitmap width " + rotatedBitmap.getWidth() + " height " + rotatedBitmap.getHeight());
                    // savePicture's File is kept in mediaFile so onPostExecute can read its path;
                    // a null file makes the result false.
                    mediaFile = ImageUtility.savePicture(mActivity, rotatedBitmap, 100);


                    // Any failure in decoding, cropping or saving returns false, so onPostExecute
                    // sends nothing and shows no message.
                    return mediaFile != null;
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(final Boolean result) {
                // mediaFile was written in doInBackground; AsyncTask makes that write visible here
                // on the main thread.
                if (result) {
                    filepath = mediaFile.getAbsolutePath();
                    Log.d("ChatActivityPhase3", " filePath 1 " + filepath);
                    sendData();
                }
            }
        }.execute();
    }

    /**
     * This method is to get file path of image.
     */

    void sendImageDataToServer(Intent data) {

        // A camera capture is processed asynchronously, and that task calls sendData when the file
        // is saved. Every other pick calls sendData directly below.
        if (data.hasExtra("picturecaptured")) {
            getCameraCaptureImageFilePath(data);
        } else {
            // folder_type 0 and 1 stage the first path as a source_url with source "Facebook" or
            // "Instagram", and no file is uploaded. Any other value, 2 by default, stages a local
            // file for upload.
            if (data.getIntExtra("folder_type",2) == 0) {
                socialFilePath = data.getStringArrayListExtra("images").get(0);
                socialFileSource = "Facebook";
                Log.d("ChatActivityPhase3", " filePath 2 " + socialFilePath);
            } else if (data.getIntExtra("folder_type",2) == 1) {
                socialFilePath = data.getStringArrayListExtra("images").get(0);
                Log.d("ChatActivityPhase3", " filePath 3 " + socialFilePath);
                socialFileSource = "Instagram";
            } else {
                filepath = data.getStringArrayListExtra("images").get(0);
                Log.d("ChatActivityPhase3", " filePath 4 " + filepath);
                // A video thumbnail, when present, makes the upload task send the file as
                // video/mp4 with the thumbnail as its own part. Only the first "duration" entry is
                // kept.
                if (data.hasExtra("videoThumb")) {
                    videothumbnail = data.getStringExtra("videoThumb");
                    Log.d("ChatActivityPhase3", " filePath video thumb " + videothumbnail);
                }
                if (data.hasExtra("duration")) {
                    videoDuration = data.getStringArrayListExtra("duration").get(0);
                    Log.d("ChatActivityPhase3", " filePath video duration " + videoDuration);
                }
            }
            sendData();
        }

    }

    /**
     * This method to  AsyncTask for send image/file from gallery and camera
     */

    private void sendData() {
        // Sends whatever text is in the message box as typed, not trimmed or escaped, alongside
        // the staged media fields.
        Utils.hideSoftKeyboard(mActivity);
        Bundle b = new Bundle();
        b.putString("showHtml", "no");
        b.putString("from_id", Utils.getuserid(mActivity));
        b.putString("to_id", otherUserId);
        b.putString("message", message_box.getText().toString());
        b.putString("video_duration", videoDuration);
        b.putString("source_url", socialFilePath);
        b.putString("source_type", socialFileSource);
        action = "send_images";
        if (Utils.checkNetworkConnection(mActivity)) {
            // The task keeps its own references to filepath and videothumbnail, so resetting the
            // fields right after does not change what it uploads. This task is not stored in
            // mAsyncTask, so repeated sends are not blocked.
            new ProfileImageAsynTask(mActivity, Constants.CHAT_SEND_PHASE3, action, filepath, videothumbnail).execute(b);
            filepath = "";
            videothumbnail = "";
            videoDuration = "";
            socialFilePath = "";
            socialFileSource = "";
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }
    }


    /**
     * Reads the MediaStore DATA column for the uri. Any exception, such as a null cursor or
     * missing column, falls back to the uri's own path.
     */
    public String getRealPathFromURI(Uri contentUri) {
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return contentUri.getPath();
        }
    }

    /**
     * This class is used to get handle all API request and response
     */

    private class ProfileAsyncTask extends AsyncTask<Bundle, Integer, String> {
        String URL;
        String action;

        /**
         * The Context argument is not stored; the task uses the outer activity's fields.
         */
        public ProfileAsyncTask(Context activity, String URL, String action) {
            this.URL = URL;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The shared bar is shown from zero as soon as the task starts.
            progress_bar_horiz.setVisibility(View.VISIBLE);
            progress_bar_horiz.setProgress(0);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progress_bar_horiz.getVisibility() == View.GONE) {
                progress_bar_horiz.setVisibility(View.VISIBLE);
            }
            progress_bar_horiz.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(Bundle... bundle) {
            try {
                // Only spaces are percent-encoded; every other character in the URL is left as is.
                URL = URL.replace(" ", "%20");
                ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                Bundle bun = bundle[0];
                // Integer, Long and String values become form fields; values of any other type are
                // dropped. Every bundle built on this screen holds only strings.
                for (String key : bun.keySet()) {
                    Object value = bun.get(key);
                    if (value instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(((Integer) value).intValue())));
                    } else if (value instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(((Long) value).longValue())));
                    } else if (value instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) value));
                    }
                }
                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                // The request has already finished here; the loop after it only animates the bar.
                String result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
                // After the response, the loop publishes 0 through SETMAX, sleeping DELAY_MS
                // before each step. That adds (SETMAX + 1) * DELAY_MS to every request before
                // onPostExecute runs.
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

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Re-enabled after every ProfileAsyncTask, whatever its action, which undoes the
            // disable set in the chat-send path.
            chat_button.setEnabled(true);
            Utils.SOP("result >>>>" + result);
            // ProfileAsyncTask returns null when the request throws; that result is skipped like
            // the error results.
            if (result != null && !result.equals(Constants.Error_SMTP) && !result.equals(Constants.ConnectionTimeOut)) {
                try {
                    String status, message = "";
                    JSONObject jObj = new JSONObject(result);
                    // Both "status" and "message" must be present; a missing key throws into the
                    // catch below, and nothing is shown.
                    status = jObj.getString("status");
                    message = jObj.getString("message");
                    if (status.equalsIgnoreCase("failed")) {
                        if (action.equalsIgnoreCase("send_coupon")) {
                            // A failed coupon send saves the server's is_card_added value. "no"
                            // opens the card dialog; any other value shows the server's message.
                            if (jObj.has("is_card_added") && jObj.optString("is_card_added") != null) {
                                Utils.isCardSave(mActivity, jObj.getString("is_card_added"));
                            }
                            if (jObj.has("is_card_added") && jObj.optString("is_card_added") != null && jObj.getString("is_card_added").equalsIgnoreCase("no")) {
                                showCouponAndCardDialogue();
                            } else {
                                Utils.showAlertDialog(mActivity, message);
                            }
                        } else {
                            Utils.showAlertDialog(mActivity, message);
                        }
                    } else if (status.equalsIgnoreCase("success")) {
                        // A successful text send clears the box and opens the chat screen under
                        // request code 1234.
                        if (action.equalsIgnoreCase("chat_send")) {
                            message_box.setText("");
                            Intent intent = new Intent(mActivity, ChatActivityPhase3.class);
                            intent.putExtra("to_id", otherUserId);
                            intent.putExtra("name", otherUserName);
                            startActivityForResult(intent, (int) 1234);
                        } else if (action.equalsIgnoreCase("friends_detail")) {
                            // These three controls become usable only once the profile has loaded.
                            mEllipsis.setEnabled(true);
                            send_drink.setEnabled(true);
                            send_request.setEnabled(true);
                            // Both data.userdata and data.privacydata must exist; if either is
                            // absent the exception skips all the UI updates below.
                            JSONObject subObject = jObj.getJSONObject("data").getJSONObject("userdata");
                            JSONObject objPrivacyData = jObj.getJSONObject("data").getJSONObject("privacydata");
                            otherUserName = subObject.getString("fName");
                            otherUserMobile = subObject.getString("mobile_num").replace("(", "").replace(")", "").replace(" ", "").replace("-", "");
                            heading.setText(otherUserName);
                            // The drawer is rebuilt so its favourite option matches the value just
                            // received.
                            if (subObject.has("is_favourited")) {
                                otherUserFav = subObject.getString("is_favourited");
                                initializeDrawer();
                            }
                            if ("yes".equalsIgnoreCase(otherUserFav)) {
                                userFavStatus.setVisibility(View.VISIBLE);
                            }
                            // "idle" shows the happy-hour circle, "offline" the closed circle, and
                            // any other value the open circle; the icon stays hidden when the key
                            // is absent.
                            if (subObject.has("current_status")) {
                                userStatus.setVisibility(View.VISIBLE);
                                if (subObject.getString("current_status").equalsIgnoreCase("idle")) {
                                    userStatus.setImageResource(R.drawable.status_circle_happy_hour);
                                } else if (subObject.getString("current_status").equalsIgnoreCase("offline")) {
                                    userStatus.setImageResource(R.drawable.status_circle_closed);
                                } else {
                                    userStatus.setImageResource(R.drawable.status_circle_open);
                                }
                            }

                            // Shows the phone icon only with a non-empty mobile. For a "local"
                            // section the privacy value must equal "E"; otherwise any value except
                            // "N" allows it. For example "F" shows the icon for a non-local user
                            // but not for a local one.
                            if ("local".equalsIgnoreCase(userType)) {
                                if ("E".equalsIgnoreCase(objPrivacyData.getString("phone")) && !subObject.getString("mobile_num").isEmpty()) {
                                    phone.setVisibility(View.VISIBLE);
                                    otherUserPhonePrivacy = true;
                                    initializeDrawer();
                                }
                            } else {
                                if (!"N".equalsIgnoreCase(objPrivacyData.getString("phone")) && !subObject.getString("mobile_num").isEmpty()) {
                                    phone.setVisibility(View.VISIBLE);
                                    otherUserPhonePrivacy = true;
                                    initializeDrawer();
                                }
                            }
                            // The list is cleared before refilling, so a repeated fetch replaces
                            // the grid rather than appending to it.
                            imageArrayList.clear();
                            if (jObj.getJSONObject("data").getJSONArray("upload_data").length() > 0) {
                                for (int i = 0; i < jObj.getJSONObject("data").getJSONArray("upload_data").length(); i++) {
                                    imageArrayList.add(jObj.getJSONObject("data").getJSONArray("upload_data").getJSONObject(i));
                                }
                            }
                            setGridAdapter();
                        } else if (action.equalsIgnoreCase("send_coupon")) {
                            // A non-empty total_coupon becomes the stored balance that the next
                            // validationCoupon compares against.
                            if (jObj.has("total_coupon") && !jObj.getString("total_coupon").equalsIgnoreCase("")) {
                                Utils.savebottle_count(mActivity, jObj.getString("total_coupon"));
                            }
                            Utils.showAlertDialog(mActivity, message);
                        } else if (action.equalsIgnoreCase("last_seen")) {

                        } else if (action.equalsIgnoreCase("send_request")) {
                            Utils.showAlertDialog(mActivity, message);
                        } else if (action.equalsIgnoreCase("block_user")) {
                            // A block opens NotificationRedeem with the server's message and a
                            // "block" flag. It then walks Utils.mActivityList, refreshing each
                            // MainMenuFragmentAcitivity with refreshLocalData and finishing every
                            // other listed activity, and finally finishes this one.
                            Intent intent1 = new Intent(mActivity, NotificationRedeem.class);
                            intent1.putExtra("message", message);
                            intent1.putExtra("block", "block");
                            startActivity(intent1);
                            for (int i = 0; i < Utils.mActivityList.size(); i++) {
                                if (Utils.mActivityList.get(i) instanceof MainMenuFragmentAcitivity) {
                                    ((MainMenuFragmentAcitivity) Utils.mActivityList.get(i)).refreshLocalData();
                                } else {
                                    Utils.mActivityList.get(i).finish();
                                }
                            }
                            finish();
                        } else if (action.equalsIgnoreCase("add_favourite")) {
                            // Updates the flag and badge locally, rebuilds the drawer, and
                            // refreshes only the first MainMenuFragmentAcitivity in the list (the
                            // loop breaks after it).
                            otherUserFav = "yes";
                            userFavStatus.setVisibility(View.VISIBLE);
                            initializeDrawer();
                            for (int j = 0; j < Utils.mActivityList.size(); j++) {
                                if (Utils.mActivityList.get(j) instanceof MainMenuFragmentAcitivity) {
                                    ((MainMenuFragmentAcitivity) Utils.mActivityList.get(j)).refreshLocalData();
                                    break;
                                }
                            }
                        } else if (action.equalsIgnoreCase("delete_favourite")) {
                            // Mirrors the add case, except the main menu is refreshed with
                            // refreshData rather than refreshLocalData.
                            otherUserFav = "no";
                            userFavStatus.setVisibility(View.GONE);
                            initializeDrawer();
                            for (int j = 0; j < Utils.mActivityList.size(); j++) {
                                if (Utils.mActivityList.get(j) instanceof MainMenuFragmentAcitivity) {
                                    ((MainMenuFragmentAcitivity) Utils.mActivityList.get(j)).refreshData();
                                    break;
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    // Any parse or lookup error is logged only; the progress bar below is still
                    // hidden.
                    e.printStackTrace();
                }


            }
            // Reached on every path through onPostExecute, including null and error results.
            progress_bar_horiz.setVisibility(View.GONE);
        }
    }

    /**
     * This class is used to get handle all request and response of last api
     */

    private class LastSeenAsyncTask extends AsyncTask<Bundle, Integer, String> {
        String URL;
        String action;
        boolean completed = false;

        public LastSeenAsyncTask(Context activity, String URL, String action) {
            this.URL = URL;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Bundle... bundle) {
            try {
                URL = URL.replace(" ", "%20");
                ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                Bundle bun = bundle[0];
                for (String key : bun.keySet()) {
                    Object value = bun.get(key);
                    if (value instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(((Integer) value).intValue())));
                    } else if (value instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(((Long) value).longValue())));
                    } else if (value instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) value));
                    }
                }
                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                // Like ProfileAsyncTask, the progress loop runs after the response, so this task
                // still takes the extra (SETMAX + 1) * DELAY_MS before finishing.
                String result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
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

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.SOP("result LastSeen>>>>" + result);

        }
    }

    /**
     * This class is used to handle image uploading
     */

    private class ProfileImageAsynTask extends AsyncTask<Bundle, Integer, String> {
        String filepath = "";
        String videothumbnail = "";
        String URL;
        String action;

        public ProfileImageAsynTask(Context activity, String URL, String action, String filepath, String videothumbnail) {
            this.URL = URL;
            this.action = action;
            this.filepath = filepath;
            this.videothumbnail = videothumbnail;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_horiz.setVisibility(View.VISIBLE);
            progress_bar_horiz.setProgress(0);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progress_bar_horiz.getVisibility() == View.GONE) {
                progress_bar_horiz.setVisibility(View.VISIBLE);
            }
            progress_bar_horiz.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(Bundle... bundle) {

            URL = URL.replace(" ", "%20");
            HttpPost httppost = new HttpPost(URL);

            try {
                // Each Bundle entry becomes a UTF-8 text part; the file parts are added after the
                // loop.
                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                Bundle bun = bundle[0];
                // Integer and String values become parts; Long and other values are dropped.
                for (String key : bun.keySet()) {
                    Object value = bun.get(key);
                    if (value instanceof Integer) {
                        multipartEntity.addPart(key, new StringBody(String.valueOf(((Integer) value).intValue()), "text/plain",
                                Charset.forName("UTF-8")));
                        Utils.SOP("key " + key + " value " + value);
                    } else if (value instanceof String) {
                        multipartEntity.addPart(key, new StringBody((String) value, "text/plain",
                                Charset.forName("UTF-8")));
                        Utils.SOP("key " + key + " value " + value);
                    }
                }


                try {
                    Utils.SOP("Image Path===================0:" + filepath);
                    // With no local file, only the text parts go out, as for a Facebook or
                    // Instagram source_url.
                    if (!TextUtils.isEmpty(filepath)) {
                        Utils.SOP("Image Path===================1:" + filepath);
                        // With a thumbnail, the thumbnail goes as "video_thumb" (image/jpeg) and
                        // the file as "chat_files" with type video/mp4. Without one, the file goes
                        // as image/jpeg, and an empty "message" part is added alongside the one
                        // from the bundle.
                        if (!TextUtils.isEmpty(videothumbnail)) {
                            Utils.SOP("Image Path===================2:" + filepath + ":"
                                    + videothumbnail);
                            ContentBody videoThumb = null;
                            videoThumb = new FileBody(new File(videothumbnail), "image/jpeg");
                            multipartEntity.addPart("video_thumb", videoThumb);
                            Utils.SOP("video_thumb" + videothumbnail);
                            ContentBody imagebody = null;
                            Utils.SOP("Image Path===================4:" + filepath);
                            imagebody = new FileBody(new File(filepath), "video/mp4");
                            multipartEntity.addPart("chat_files", imagebody);
                            Utils.SOP("chat_files" + filepath);
                        } else {
                            Utils.SOP("Image Path===================5:" + filepath);
                            ContentBody imagebody = null;
                            imagebody = new FileBody(new File(filepath), "image/jpeg");
                            multipartEntity.addPart("chat_files", imagebody);
                            multipartEntity.addPart("message", new StringBody("", "text/plain",
                                    Charset.forName("UTF-8")));
                            Utils.SOP("chat_files" + filepath);
                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                httppost.setEntity(multipartEntity);
                // Posts the prepared HttpPost; the progress loop that follows runs after the
                // response, as in ProfileAsyncTask.
                String result = SimpleHTTPConnection.sendByPOST(httppost);
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }
                return result;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            return Constants.Error_SMTP;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Re-enables the chat button just as ProfileAsyncTask does.
            chat_button.setEnabled(true);
            Utils.SOP("result >>>>" + result);
            // A null result is skipped like the error results.
            if (result != null && !result.equals(Constants.Error_SMTP) && !result.equals(Constants.ConnectionTimeOut)) {
                try {
                    String status, message = "";
                    JSONObject jObj = new JSONObject(result);
                    status = jObj.getString("status");
                    message = jObj.getString("message");
                    // On success the chat screen opens with a "local" extra under request code
                    // 1234; a "failed" status shows nothing.
                    if (status.equalsIgnoreCase("success")) {
                        Intent intent = new Intent(mActivity, ChatActivityPhase3.class);
                        intent.putExtra("to_id", otherUserId);
                        intent.putExtra("name", otherUserName);
                        intent.putExtra("local", "local");
                        startActivityForResult(intent, (int) 1234);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            progress_bar_horiz.setVisibility(View.GONE);
        }
    }

    /**
     * Limits the coupon field's text as it is typed; showCouponDialog installs it with 9 digits
     * before the dot and 2 after.
     */
    class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;


        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
            // The pattern is checked against the text the field would hold after the edit. With 9
            // and 2 it allows up to 9 digits before the dot and up to 2 after. The "||" adds an
            // empty alternative, which lets an empty field match.
            mPattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
        }


        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // Builds the text the field would hold after the edit by splicing the new characters
            // between the kept head and tail. With "12.3", typing "4" at the end gives "12.34",
            // which matches; typing "5" next would give "12.345", so it is dropped.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            Matcher matcher = mPattern.matcher(result);
            // Returning "" drops the incoming characters, while returning null keeps them as
            // typed. The check runs on the text as it would be after the edit.
            if (!matcher.matches())
                return "";
            return null;
        }

    }
}
