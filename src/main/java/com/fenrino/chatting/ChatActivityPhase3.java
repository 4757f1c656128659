/*
 * Runs a one-to-one chat screen: it loads message history, sends text, image, video and
 * social-media items, sends coupons and friend requests, and polls for new incoming messages.
 * Every server call goes through ChatAsyncTask or ChatautoRefreshrListingAsyncTask, and their
 * results are merged on the main thread into chat_list_data, which MessageListAdapter renders
 * directly while jsonArrayDate drives its date-header flags. Chat_id_previous marks the oldest
 * loaded message for swipe-to-load-older, and Chat_id_recent marks the newest for polling. The
 * first successful history load calls updateUI, which RefreshHandler then re-runs every
 * TempsetTimeOut milliseconds until its pending message is removed on back or destroy.
 */
package com.fenrino.chatting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.desmond.squarecamera.CameraActivity;
import com.melsafen.customgallery.utils.utils.ImageUtility;
import com.fenrino.ApplicationData;
import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.RunTimePermission.PermissionCheck;
import com.fenrino.card.AddEditDeleteCardActivity;
import com.fenrino.constant.BaseFragmentActivity;
import com.fenrino.constant.ButtonAwesome;
import com.fenrino.constant.CircleImageView;
import com.fenrino.constant.Constants;
import com.fenrino.constant.ImagecropingActivity;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.imageloader.WebImageLoader;
import com.fenrino.menu.MainMenuFragmentWithBackAcitivity;
import com.fenrino.onscreen.OnScreenTip;
import com.fenrino.profile.OtherUserProfileImage;
import com.zalderel.android.simple_videoview.SimpleVideoView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivityPhase3 extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Loads the other user's profile picture into receiver rows in MessageListAdapter.getView;
     * relative names are turned into thumb URLs there.
     */
    WebImageLoader webImageLoader;
    RelativeLayout parentLayout;
    TextView heading;
    ListView message_listing;
    SwipeRefreshLayout swipeContainer;
    /**
     * Holds the groupby date label of each message and is meant to line up index for index with
     * chat_list_data; MessageListAdapter walks it to decide which rows start a new date group.
     * History pages prepend labels, while coupon replies and polls append them.
     */
    ArrayList<String> jsonArrayDate = new ArrayList<>();
    /**
     * Backing list shared by reference with MessageListAdapter, so changes here appear after one
     * of the adapter's notify overloads is called. It is kept oldest first: history pages are
     * inserted at index 0, while sends, coupon replies and polls add at the end.
     */
    ArrayList<JSONObject> chat_list_data = new ArrayList<JSONObject>();
    MessageListAdapter messageListAdapter;
    /**
     * True while the last row is on screen, as set by the scroll listener. When it is true, newly
     * appended messages trigger notifyDataSetChanged plus a jump to the bottom. Otherwise the list
     * is only invalidated, so a reader scrolled up keeps their position.
     */
    boolean notify_data = true;
    /**
     * Static flag that is true from onCreate or onResume until pause, stop, destroy or back.
     * updateUI checks it before polling, so no poll request is made while the screen is hidden,
     * even though the handler keeps rescheduling itself.
     */
    public static boolean isOnChatActivity = false;
    EditText message_box;
    /**
     * Pending local media for the next send, either an image or a video file path. It is read by
     * setMessageInList and passed to ChatAsyncTask as mediapath, then reset to empty right after
     * the task is created.
     */
    String filepath = "";
    /**
     * Set only when a video is picked. A non-empty videoThumbnail is what makes both
     * setMessageInList and ChatAsyncTask treat the pending file as a video instead of an image.
     */
    String videoThumbnail = "", videoDuration = "";
    /**
     * Remote Facebook or Instagram item chosen in the picker. It is sent as source_url and
     * source_type rather than as a file part, and it is reset after each send.
     */
    String socialFilePath = "", socialFileSource = "";

    /**
     * Set to the id of the last element of each history page, which the code treats as the oldest.
     * The swipe refresh sends it as id so the next page continues from there.
     */
    String Chat_id_previous = "";// to append at top;
    /**
     * Polling cursor sent by updateUI with section recentChat. It is taken from element 0 of the
     * first history page and then advanced by every message returned from a coupon reply or a
     * poll.
     */
    String Chat_id_recent = "";// to append at bottom;
    RefreshHandler refreshHandler = null;
    boolean chatDestroyed = false;

    /**
     * Last action chosen by a caller. Each ChatAsyncTask copies the value into its own field at
     * construction, so a later overwrite here does not change a task that is already running.
     */
    String action;
    /**
     * Polling period in milliseconds passed to RefreshHandler.sleep, so a new poll is attempted
     * about every 3 seconds.
     */
    int TempsetTimeOut = 3000;
    /**
     * Lets only the first history load that returns data jump to the last row. Later pages,
     * prepended by the swipe refresh, leave the selection alone.
     */
    boolean firstTime = true;
    String message;
    /**
     * Set before a poll task starts and cleared at the end of its onPostExecute, so at most one
     * poll request is in flight at a time.
     */
    boolean alreadyRunnng = false;
    PermissionCheck mPermissionCheck;

    ButtonAwesome backbtn , send_drink , send_request;
    Button media_option;
    ProgressBar progress_bar_horiz;
    ButtonAwesome chat_button;
    Activity context;
    String to_id = "";
    public AlertDialog myAlertDialog;
    /**
     * Request code used when starting the coupon purchase screen from showBuyCouponFragment.
     */
    int buyCouponCode = 890;
    /**
     * Balance read in validationCoupon from Utils.getbottel_count, with an empty or "0" stored
     * value taken as 0.0.
     */
    double userCoupon = 0;

    /**
     * Maximum capture length in milliseconds handed to CameraActivity. It stays at 60000 (60 s)
     * unless setMediaTimeDuration parses a stored hh:mm:ss value.
     */
    private int mediaTimeDuration = 60 * 1000;
    /**
     * Request code for ImagecropingActivity; its result is turned back into a single-image send in
     * onActivityResult.
     */
    final int REQUEST_FOR_SELECT_CROP = 902;

    /**
     * Builds the screen, starts the first history request and wires up the swipe and scroll
     * listeners. The adapter is attached after the task starts, which works because onPostExecute
     * runs later on the main thread and also creates the adapter if it is still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_phase3);

        OnScreenTip.Companion.onScreenTutorial(getString(R.string.onScreenChatConversation),(LinearLayout) findViewById(R.id.onScreenView));

        context = ChatActivityPhase3.this;
        mPermissionCheck = new PermissionCheck(this);

        // Must run after context is assigned, because it reads the stored duration through
        // context.
        setMediaTimeDuration();

        webImageLoader = new WebImageLoader(mActivity);

        isOnChatActivity = true;

        progress_bar_horiz = (ProgressBar) findViewById(R.id.progress_bar_horiz);

        CommonUtilities.setProgressDialog(progress_bar_horiz, ChatActivityPhase3.this, true);

        chat_button = (ButtonAwesome) findViewById(R.id.chat_button);
        send_request = (ButtonAwesome) findViewById(R.id.send_request);
        send_request.setOnClickListener(this);

        send_drink =(ButtonAwesome) findViewById(R.id.send_drink);
        message_box = (EditText) findViewById(R.id.message_box);
        media_option = (Button) findViewById(R.id.media_option);
        media_option.setOnClickListener(this);
        heading = (TextView) findViewById(R.id.heading);
        backbtn = (ButtonAwesome) findViewById(R.id.backbtn);
        backbtn.setOnClickListener(this);
        heading.setText(getIntent().getStringExtra("name"));
        send_drink.setOnClickListener(this);
        parentLayout = (RelativeLayout) findViewById(R.id.parentLayout);
        message_listing = (ListView) findViewById(R.id.message_listing);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        chat_button.setOnClickListener(this);

        // The friend-request button appears only when the launching intent carries a "local"
        // extra, whatever its value. The same extra also picks the section passed to the profile
        // screen from a receiver row.
        if (getIntent().hasExtra("local")) {
            send_request.setVisibility(View.VISIBLE);
        } else {
            send_request.setVisibility(View.GONE);
        }

        // to_id is used by coupon, friend-request and profile calls, while the history, send and
        // poll requests read the to_id extra from the intent again.
        if (getIntent().hasExtra("to_id")) {
            to_id = getIntent().getStringExtra("to_id");
        }


        // First history page: section is chathistory and id is Chat_id_previous, which is still
        // empty at this point. The task is created with showProgressBar true, so the horizontal
        // bar is shown during this load.
        Bundle params = new Bundle();
        params.putString("showHtml", "no");
        params.putString("from_id", Utils.getuserid(context));
        params.putString("to_id", getIntent().getStringExtra("to_id"));
        params.putString("id", Chat_id_previous);
        params.putString("section", "chathistory");

        action = "chat_listing";

        if (Utils.checkNetworkConnection(context)) {
            new ChatAsyncTask(true, Constants.CHAT_LISTING_PHASE3, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
        }

        messageListAdapter = new MessageListAdapter(chat_list_data);
        message_listing.setAdapter(messageListAdapter);

        // Pull-to-refresh loads the page older than Chat_id_previous. Without a connection, or on
        // an exception, the spinner is stopped at once, because otherwise only
        // ChatAsyncTask.onPostExecute would stop it.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {

                    if (Utils.checkNetworkConnection(context)) {
                        action = "chat_listing";
                        Bundle params = new Bundle();
                        params.putString("showHtml", "no");
                        params.putString("from_id", Utils.getuserid(context));
                        params.putString("to_id", getIntent().getStringExtra("to_id"));
                        params.putString("id", Chat_id_previous);
                        params.putString("section", "chathistory");
                        // Passes false for showProgressBar, so only the swipe spinner shows
                        // progress. onPostExecute stops the spinner for every reply.
                        new ChatAsyncTask(false, Constants.CHAT_LISTING_PHASE3, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                    } else {
                        swipeContainer.setRefreshing(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    swipeContainer.setRefreshing(false);
                }
            }
        });

        message_listing.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Example: with 15 rows, where the first visible row is 8 and 7 rows are visible,
                // 8 + 7 equals 15, so the bottom row is on screen and notify_data becomes true. An
                // empty list always gives false.
                if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0) {
                    notify_data = true;
                } else {
                    notify_data = false;
                }
            }
        });
    }

    /**
     * Clears the flag and removes pending message 0, so RefreshHandler stops calling updateUI once
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        chatDestroyed = true;
        isOnChatActivity = false;
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        isOnChatActivity = true;
    }

    @Override
    protected void onPause() {

        super.onPause();
        isOnChatActivity = false;
    }

    @Override
    protected void onStop() {

        isOnChatActivity = false;
        super.onStop();
    }

    /**
     * Stops polling, hides the keyboard, returns RESULT_OK to the caller and finishes. The header
     * back button does the same steps but sets no result.
     */
    @Override
    public void onBackPressed() {
        isOnChatActivity = false;
        if (refreshHandler != null) {
            refreshHandler.removeMessages(0);
        }
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(message_box.getWindowToken(), 0);

        setResult(RESULT_OK);
        mActivity.finish();
    }

    /**
     * Dispatches the input-bar and header buttons by view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.chat_button:

                // Blank or whitespace-only input shows the enter_message alert and sends nothing.
                if (!message_box.getText().toString().trim().equalsIgnoreCase("")) {

                    // The media fields are sent empty for a text message. The body itself is added
                    // as the message part by ChatAsyncTask from its message argument.
                    Bundle params = new Bundle();
                    params.putString("showHtml", "no");
                    params.putString("from_id", Utils.getuserid(context));
                    params.putString("to_id", getIntent().getStringExtra("to_id"));
                    params.putString("video_duration", "");
                    params.putString("source_url", "");
                    params.putString("source_type", "");

                    action = "chat_send";

                    if (Utils.checkNetworkConnection(context)) {

                        // The placeholder row must be added before the task is built.
                        // setMessageInList reads message_box and the pending media fields, and the
                        // size passed next then includes the placeholder. Example: with 10 rows
                        // the placeholder lands at index 10, size 11 is passed, and onPostExecute
                        // replaces the row that was at index 11 - 1 = 10.
                        setMessageInList(chat_list_data.size());

                        new ChatAsyncTask(false, Constants.CHAT_SEND_PHASE3, action, filepath, message_box.getText().toString().trim(), videoThumbnail, chat_list_data.size()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                        // Pending media and the input box are reset only after both
                        // setMessageInList and the task constructor have read them, so the next
                        // send starts empty.
                        filepath = "";
                        videoThumbnail = "";
                        videoDuration = "";
                        socialFilePath = "";
                        socialFileSource = "";
                        message_box.setText("");
                    } else {
                        Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
                    }
                } else {
                    message = getResources().getString(R.string.enter_message);

                    Utils.showAlertDialog(context, message);
                }

                break;

            // Same as onBackPressed, except that no result is set before finishing.
            case R.id.backbtn:

                isOnChatActivity = false;
                if (refreshHandler != null) {
                    refreshHandler.removeMessages(0);
                }
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(message_box.getWindowToken(), 0);
                mActivity.finish();

                break;

            // Flags single selection for the camera library and opens CameraActivity, provided the
            // camera permission is granted; the picked item returns to onActivityResult under
            // PROFILE_IMAGE.
            case R.id.media_option:

                ImageUtility.CLICKED_FOR_SINGLE = 1;
                launch(ImageUtility.PROFILE_IMAGE);
                break;

        case R.id.send_drink:

            // Records the gift click through ApplicationData and then opens the coupon amount
            // prompt.
            ApplicationData.getInstance().trackEvent("Gift", "Click", "Gift Button clicked from chat.");
            showCouponDialog();

                   break;
         case R.id.send_request:

            // Asks for confirmation before sendFriendRequest posts the request.
            AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
            builder1.setMessage("Send " + getIntent().getStringExtra("name") + " a friend request?");

            // From API 21 "Yes" sits on the positive button. Below it the labels swap slots, so
            // "Yes" is the negative button, and each label keeps its own action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder1.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                sendFriendRequest();
                            }
                        });

                builder1.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Utils.hideSoftKeyboard(mActivity);
                                dialog.cancel();
                            }
                        });
            } else {

                builder1.setPositiveButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                Utils.hideSoftKeyboard(mActivity);
                            }
                        });

                builder1.setNegativeButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sendFriendRequest();
                            }
                        });
            }

            AlertDialog alert11 = builder1.create();
            alert11.show();
            break;
}
    }
    /**
     * Shows a non-cancelable dialog whose Ok button leads to buyCoupon. myAlertDialog is cleared
     * on Ok, dismiss or cancel, so the field only refers to a dialog that is still on screen.
     */
    public void showAlertDialog(Context context, String message) {
        // Closing dialog if open one.
        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false); // dialog box will not close when touched outside
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        myAlertDialog = null;
                        buyCoupon();
                    }
                });

        // The dismiss listener needs API 17. Below that level the field is reset only through the
        // Ok and cancel paths.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    myAlertDialog = null;
                }
            });
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                myAlertDialog = null;
            }
        });

        myAlertDialog = builder.create();
        myAlertDialog.show();
    }

    /**
     * Asks whether to buy coupons. "Yes" opens the purchase screen and "No" only closes the
     * dialog. Below API 21 the two labels are placed on the opposite buttons.
     */
    void buyCoupon() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setMessage("Buy coupon?");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder1.setPositiveButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            showBuyCouponFragment();

                        }
                    });

            builder1.setNegativeButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        } else {

            builder1.setPositiveButton(
                    "No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            builder1.setNegativeButton(
                    "Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            showBuyCouponFragment();
                        }
                    });
        }

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Opens the menu container activity in coupon purchase mode, passing the
     * purchase_coupon_package extra, for a result under buyCouponCode.
     */
    void showBuyCouponFragment() {
        Intent intent = new Intent(context, MainMenuFragmentWithBackAcitivity.class);
        intent.putExtra("purchase_coupon_package", "yes");
        startActivityForResult(intent, buyCouponCode);
    }

    /**
     * Posts sender, receiver and the amount exactly as typed, for example "2.5", to
     * Constants.redeemCreditGitrUser. The reply is handled in the send_coupon branches of
     * ChatAsyncTask.onPostExecute.
     */
    void sendCoupon(String coupon) {

        Utils.hideSoftKeyboard(mActivity);

        Bundle params = new Bundle();
        params.putString("sender_id", Utils.getuserid(context));
        params.putString("receiver_id", to_id);
        params.putString("num_coupon", coupon);

        action = "send_coupon";

        if (Utils.checkNetworkConnection(context)) {
            // The horizontal bar is shown only if it isn't already visible. Either way, this task
            // hides it in its onPostExecute.
            new ChatAsyncTask((progress_bar_horiz.getVisibility() != View.VISIBLE), Constants.redeemCreditGitrUser, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
        }
    }

    /**
     * Prompts for a decimal coupon count. Both buttons are built with null listeners and given
     * real ones in onShow; listeners set directly on the Button views replace the dialog's own
     * click handling, so the dialog stays open until validationCoupon or the cancel path dismisses
     * it.
     */
    void showCouponDialog() {

        // Keeps the window from resizing behind the dialog. Only the successful send path in
        // validationCoupon switches it back to ADJUST_RESIZE with the keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        final EditText input = new EditText(context);
        input.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Numeric input with a decimal point. DecimalDigitsInputFilter(9, 2) allows up to 9 integer
        // digits and at most 2 decimal digits.
        input.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9, 2)});

        // The labels depend on SDK level: "Send" is positive from API 21 and negative below it.
        // The onShow handlers check the same level, so each label always triggers its own action.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(R.string.how_many_coupons)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(Build.VERSION.SDK_INT >= 21 ? "Send" : "Cancel", null)
                .setNegativeButton(Build.VERSION.SDK_INT >= 21 ? "Cancel" : "Send", null)
                .create();

        // Buttons can only be looked up with getButton after the dialog is shown, which is why the
        // listeners are attached here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            //So will Send
                            validationCoupon(input, dialog);
                        } else {
                            //So will Cancel
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            dialog.dismiss();

                        }
                    }
                });

                Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            //So will Cancel
                            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                            dialog.dismiss();

                        } else {
                            //So will Send
                            validationCoupon(input, dialog);
                        }
                    }
                });
            }
        });

        dialog.show();
        // Focuses the amount field and forces the soft keyboard up. Every exit path hides it again
        // with hideSoftInputFromWindow.
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Checks the typed amount against the stored balance and the card flag, then either alerts,
     * opens the add-card prompt or sends the coupon. The input dialog is dismissed on every path.
     */
    void validationCoupon(EditText et, DialogInterface dialog) {

        // The stored count is parsed as a double. An empty or "0" value skips parsing and gives
        // 0.0.
        if (!Utils.getbottel_count(context).equalsIgnoreCase("") && !Utils.getbottel_count(context).equalsIgnoreCase("0")) {
            userCoupon = Double.parseDouble(Utils.getbottel_count(context));
        } else {
            userCoupon = 0.0;
        }
        String sCoupon = et.getText().toString().trim();
        double iCoupon = 0.0;

        // An unparsable value such as "." is only logged and leaves iCoupon at 0.0, which ends in
        // the "Enter valid amount." alert.
        try {
            if (sCoupon.length() > 0)
                iCoupon = Double.valueOf(sCoupon);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Example: with a stored balance of "5", the input "7.5" and a card flag of "no" or empty,
        // the user gets the add-card prompt. With the flag "yes", "7.5" is sent and the server
        // decides.
        if (sCoupon.length() == 0) {
            Utils.showAlertDialog(context, "Enter amount.");
        } else if (iCoupon == 0.0) {
            Utils.showAlertDialog(context, "Enter valid amount.");
        } else if ((iCoupon > userCoupon) && (Utils.isCard(context).isEmpty() || Utils.isCard(context).equalsIgnoreCase("no"))) {
            showCouponAndCardDialogue();
        } else {
            sendCoupon(sCoupon);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        }
        // The keyboard is hidden and the amount dialog dismissed even after an error alert, so
        // retrying means opening the gift dialog again.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
        dialog.dismiss();

    }

    /**
     * Offers to add a card when the balance can't cover the amount. "Add Card" starts
     * AddEditDeleteCardActivity with the payment extra under request code 1200, and "Cancel" only
     * closes the dialog.
     */
    void showCouponAndCardDialogue() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setMessage(getResources().getString(R.string.inSufficientUserCredit));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder1.setPositiveButton(
                    "Add Card",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            Intent intent = new Intent(context, AddEditDeleteCardActivity.class);
                            intent.putExtra("payment", "payment");
                            startActivityForResult(intent, 1200);

                        }
                    });

            builder1.setNegativeButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });
        } else {

            builder1.setPositiveButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();

                        }
                    });

            builder1.setNegativeButton(
                    "Add Card",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                            Intent intent = new Intent(context, AddEditDeleteCardActivity.class);
                            intent.putExtra("payment", "payment");
                            startActivityForResult(intent, 1200);

                        }
                    });
        }

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Posts sender and receiver ids to Constants.sendFriendshipRequest. The reply's message is
     * shown by the send_request branch of ChatAsyncTask.onPostExecute.
     */
    void sendFriendRequest() {

        Utils.hideSoftKeyboard(context);
        Bundle params = new Bundle();
        params.putString("sender_id", Utils.getuserid(context));
        params.putString("receiver_id", to_id);

        action = "send_request";

        if (Utils.checkNetworkConnection(context)) {
            new ChatAsyncTask((progress_bar_horiz.getVisibility() != View.VISIBLE), Constants.sendFriendshipRequest, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
        }
    }

    /**
     * Runs one multipart POST for a history load, a send, a coupon or a friend request, then
     * applies the JSON reply on the main thread according to its own action copy. Progress
     * reported from the background feeds progress_bar_horiz.
     */
    private class ChatAsyncTask extends AsyncTask<Bundle, Integer, String> {

        String mediapath = "";
        String message = "";
        String Video_image = "";
        String URL, action;
        int size = 0;
        boolean showProgressBar;
        JSONObject placeholder;

        /**
         * Short constructor for the non-send actions: mediapath, message and Video_image stay
         * empty and size stays 0.
         */
        public ChatAsyncTask(boolean showProgressBar, String URL, String action) {
            this.URL = URL;
            this.action = action;
            this.showProgressBar = showProgressBar;
        }

        /**
         * Send constructor. size must be the list length after setMessageInList added the
         * placeholder, because the row at index size - 1 is kept as the placeholder that
         * onPostExecute replaces with the server record.
         */
        public ChatAsyncTask(boolean showProgressBar, String URL, String action, String mediapath, String message, String Video_image, int size) {
            this.URL = URL;
            this.action = action;
            this.mediapath = mediapath;
            this.message = message;
            this.Video_image = Video_image;
            this.size = size;
            this.placeholder = size > 0 ? chat_list_data.get(size - 1) : null;
            this.showProgressBar = showProgressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A task created with showProgressBar false leaves the bar alone here and in
            // onProgressUpdate.
            if (showProgressBar) {
                progress_bar_horiz.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Makes the bar visible again if another task's onPostExecute hid it, then sets its
         * progress to the step published by doInBackground.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            if (showProgressBar) {
                if (!(progress_bar_horiz.getVisibility() == View.VISIBLE)) {
                    progress_bar_horiz.setVisibility(View.VISIBLE);
                }
                progress_bar_horiz.setProgress(progress[0]);
            }
        }

        @Override
        protected String doInBackground(Bundle... params) {
            String json_response = null;

            // Spaces become %20 because HttpPost parses its argument as a URI, and raw spaces are
            // not allowed in a URI.
            URL = URL.replace(" ", "%20");
            HttpPost hpPost = new HttpPost(URL);
            Utils.SOP("+ URL " + URL);

            try {
                MultipartEntity multipartEntity = null;
                multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                // Each Integer or String bundle value becomes a UTF-8 text/plain part under its
                // key. Values of other types are skipped.
                for (String key : params[0].keySet()) {
                    Object obj = params[0].get(key);
                    if (obj instanceof Integer) {

                        multipartEntity.addPart(key, new StringBody(String.valueOf(obj), "text/plain", Charset.forName("UTF-8")));
                        Utils.SOP("key " + key + " " + obj);

                    } else if (obj instanceof String) {

                        multipartEntity.addPart(key, new StringBody((String) obj, "text/plain", Charset.forName("UTF-8")));
                        Utils.SOP("key " + key + " " + obj);
                    }

                }

                // Coupon and friend-request posts carry only the bundle fields. All other actions
                // get a file part or a message part added below.
                if (action.equalsIgnoreCase("send_coupon") || action.equalsIgnoreCase("send_request")) {
                    hpPost.setEntity(multipartEntity);
                } else {
                    try {
                        if (!TextUtils.isEmpty(mediapath)) {
                            /* for video*/
                            if (!TextUtils.isEmpty(Video_image)) {
                                // A non-empty Video_image marks a video: the thumbnail goes as
                                // video_thumb (image/jpeg), the file as chat_files (video/mp4),
                                // and an empty message part is added.
                                multipartEntity.addPart("video_thumb", new FileBody(new File(Video_image), "image/jpeg"));
                                Utils.SOP("video_thumb " + Video_image);
                                multipartEntity.addPart("chat_files", new FileBody(new File(mediapath), "video/mp4"));
                                Utils.SOP("chat_files " + mediapath);
                                multipartEntity.addPart("message", new StringBody("", "text/plain", Charset.forName("UTF-8")));
                            } else {/*Image*/
                                multipartEntity.addPart("chat_files", new FileBody(new File(mediapath), "image/jpeg"));
                                Utils.SOP("chat_files " + mediapath);
                                multipartEntity.addPart("message", new StringBody("", "text/plain", Charset.forName("UTF-8")));
                            }
                        } else {/* for normal message*/
                            // Text is escaped with escapeJava, so a newline travels as a
                            // backslash-n pair and characters outside ASCII as backslash-u
                            // sequences. getView reverses this with unescapeJava before rendering.
                            multipartEntity.addPart("message", new StringBody(StringEscapeUtils.escapeJava(message).replace("\uFFFC", ""), "text/plain", Charset.forName("UTF-8")));
                            Utils.SOP("message " + message);
                        }
                        hpPost.setEntity(multipartEntity);


                    } catch (Exception e) {
                        // A failure while adding these parts is only logged, and the request below
                        // is still sent.
                        e.printStackTrace();
                    }
                }
                // The 21 publishProgress calls with 1 ms sleeps run only after the response has
                // arrived, so the bar steps through values 0 to 20 quickly and does not track the
                // upload.
                json_response = SimpleHTTPConnection.sendByPOST(hpPost);
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }

            } catch (UnsupportedEncodingException e) {
                // Only UnsupportedEncodingException is turned into Constants.Error_SMTP, which
                // onPostExecute treats as a failed call.
                e.printStackTrace();
                return Constants.Error_SMTP;
            }

            return json_response;
        }

        /**
         * A "failed" status shows the server message, except that a failed coupon send with
         * is_card_added "no" opens the add-card prompt. A "success" status merges data according
         * to action. The swipe spinner is stopped and the horizontal bar is hidden after every
         * reply.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            Utils.SOP("result Chat >>>>" + result);

            if (!result.equals(Constants.Error_SMTP) && !result.equals(Constants.ConnectionTimeOut)) {

                try {
                    JSONObject jsonObject = new JSONObject(result);

                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("message");
                    if (status.equalsIgnoreCase("failed")) {

                        if (action.equalsIgnoreCase("send_coupon")) {

                            // The server's card flag is stored before the prompt is chosen, so the
                            // next validationCoupon reads it through Utils.isCard.
                            if (jsonObject.has("is_card_added") && jsonObject.optString("is_card_added") != null) {
                                Utils.isCardSave(context, jsonObject.getString("is_card_added"));
                            }

                            if ((jsonObject.has("is_card_added") && (jsonObject.optString("is_card_added") != null))
                                    && jsonObject.getString("is_card_added").equalsIgnoreCase("no")) {
                                showCouponAndCardDialogue();
                            } else {
                                Utils.showAlertDialog(context, msg);
                            }
                        } else {
                            Utils.showAlertDialog(context, msg);
                        }

                    } else if (status
                            .equalsIgnoreCase("success")) {

                        // The server returns the stored message. It overwrites the placeholder
                        // row wherever it now sits, so the "Sending" entry and its date label
                        // become the server record's. Chat_id_recent is left to the poll, which
                        // skips own messages.
                        if (action.equalsIgnoreCase("chat_send")) {

                            try {
                                JSONObject resultObject = new JSONObject(result);
                                JSONArray jsonArray = resultObject.getJSONArray("data");

                                if (jsonArray.length() > 0) {

                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        String sentId = jsonArray.getJSONObject(i).getString("id");
                                        Utils.SOP("Chat_id_recent_send" + sentId);
                                        try {
                                            int index = chat_list_data.indexOf(placeholder);
                                            chat_list_data.set(index, jsonArray.getJSONObject(i));
                                            placeholder = jsonArray.getJSONObject(i);
                                            jsonArrayDate.set(index, placeholder.getString("groupby"));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                if (messageListAdapter != null) {
                                    messageListAdapter.notifyDataSetChanged(chat_list_data);
                                } else {
                                    messageListAdapter = new MessageListAdapter(chat_list_data);
                                    message_listing.setAdapter(messageListAdapter);
                                    message_listing.setSelection(chat_list_data.size());
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (action.equalsIgnoreCase("chat_listing")) { // chat_listing
                            // Handles both the first load and the older pages fetched by swipe
                            // refresh. An empty data array adds nothing, but polling is still
                            // (re)started below.
                            JSONObject resultObject = new JSONObject(result);
                            JSONArray jsonArray = resultObject.getJSONArray("data");

                            // Stores the chat_count value sent with the page.
                            if (jsonObject.has("chat_count")) {
                                Utils.savechat_count(context, resultObject.getString("chat_count"));
                            }

                            if (jsonArray.length() > 0) {
                                ArrayList<JSONObject> tempObjectList = new ArrayList<>();
                                ArrayList<String> temphead = new ArrayList<>();
                                tempObjectList.clear();
                                temphead.clear();

                                // Only the first page sets the polling cursor, taking element 0 as
                                // the newest. Later pages are older and must not move
                                // Chat_id_recent.
                                if (TextUtils.isEmpty(Chat_id_previous) && jsonArray.length() > 0) {
                                    Chat_id_recent = jsonArray.getJSONObject(0).getString("id");
                                    Utils.SOP("Chat_id_recent_first" + Chat_id_recent);
                                }

                                // Example: a page with ids 30, 29, 28 sets Chat_id_previous to 28.
                                // Both temp lists are then reversed to 28, 29, 30 and inserted at
                                // index 0, so the list stays oldest first with the labels still
                                // aligned.
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    Chat_id_previous = jsonArray.getJSONObject(i).getString("id");
                                    tempObjectList.add(jsonArray.getJSONObject(i));
                                    temphead.add(jsonArray.getJSONObject(i).getString("groupby"));
                                }
                                Collections.reverse(tempObjectList);
                                Collections.reverse(temphead);
                                Utils.SOP("Chat_id_previous" + Chat_id_previous);

                                if (tempObjectList.size() > 0) {
                                    chat_list_data.addAll(0, tempObjectList);
                                    jsonArrayDate.addAll(0, temphead);
                                }

                                // notifyDataSetInvalidated rebuilds the header flags from
                                // jsonArrayDate. Only the first loaded page jumps to the last row.
                                if (messageListAdapter != null) {
                                    messageListAdapter.notifyDataSetInvalidated(chat_list_data);
                                    if (firstTime) {
                                        firstTime = false;
                                        message_listing.setSelection(chat_list_data.size());
                                    }
                                } else {
                                    messageListAdapter = new MessageListAdapter(chat_list_data);
                                    message_listing.setAdapter(messageListAdapter);
                                    if (firstTime) {
                                        firstTime = false;
                                        message_listing.setSelection(chat_list_data.size());
                                    }
                                }
                            }

                            // Starts or restarts polling after every successful history load,
                            // unless the activity is already destroyed.
                            // updateUI reschedules itself through RefreshHandler from then on.
                            if (!chatDestroyed) {
                                updateUI();
                            }

                        } else if (action.equalsIgnoreCase("send_coupon")) {
                            // A successful coupon reply stores the new balance and chat count,
                            // saving "0" when a value is empty, and appends any chat messages it
                            // returns, with their date labels, at the bottom.
                            Utils.showAlertDialog(context, msg);

                            JSONObject resultObject = new JSONObject(result);
                            JSONArray jsonArray = resultObject.getJSONArray("data");
                            try {
                                if (jsonObject.has("total_coupon")) {
                                    if (!resultObject.getString("total_coupon").equalsIgnoreCase("")) {
                                        Utils.savebottle_count(context, resultObject.getString("total_coupon"));
                                    } else {
                                        Utils.savebottle_count(context, "0");
                                    }
                                }
                                if (jsonObject.has("chat_count")) {
                                    if (!resultObject.getString("chat_count").equalsIgnoreCase("")) {
                                        Utils.savechat_count(context, resultObject.getString("chat_count"));
                                    } else {
                                        Utils.savechat_count(context, "0");
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (jsonArray.length() > 0) {

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    chat_list_data.add(jsonArray.getJSONObject(i));
                                    jsonArrayDate.add(jsonArray.getJSONObject(i).getString("groupby"));

                                    Chat_id_recent = jsonArray.getJSONObject(i).getString("id");
                                }

                                // Same rule as the poll: jump to the bottom only if the user was
                                // already there.
                                if (notify_data) {
                                    messageListAdapter.notifyDataSetChanged(chat_list_data);
                                    message_listing.setSelection(chat_list_data.size());
                                } else {
                                    messageListAdapter.notifyDataSetInvalidated(chat_list_data);
                                }
                            }
                        } else if (action.equalsIgnoreCase("send_request")) {
                            Utils.showAlertDialog(context, msg);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // Stops the swipe spinner for every reply, including failed statuses, parse errors
            // and error markers.
            swipeContainer.setRefreshing(false);
            progress_bar_horiz.setVisibility(View.GONE);
        }
    }

    /**
     * Renders chat_list_data with two row layouts: own messages are type 0 and messages from
     * others are type 1. jsonHeader holds one flag per jsonArrayDate entry and is rebuilt by the
     * constructor and by both notify overloads, so callers must use those overloads rather than
     * the plain BaseAdapter ones for the date headers to stay current.
     */
    private class MessageListAdapter extends BaseAdapter {

        ArrayList<JSONObject> jsonArrayInner = new ArrayList<>();
        ArrayList<Boolean> jsonHeader = new ArrayList<>();

        public MessageListAdapter(ArrayList<JSONObject> jsonArray) {
            super();

            this.jsonArrayInner = jsonArray;

            jsonHeader = new ArrayList<>();

            // A flag is true where a label differs, ignoring case, from the one before it.
            // Example: labels A, A, B give true, false, true, so only the first row of each label
            // shows date_group.
            String tempHead = "";

            for (int i = 0; i < jsonArrayDate.size(); i++) {
                if (!jsonArrayDate.get(i).equalsIgnoreCase(tempHead)) {
                    jsonHeader.add(true);
                } else {
                    jsonHeader.add(false);
                }
                tempHead = jsonArrayDate.get(i);

            }
        }

        public void notifyDataSetInvalidated(ArrayList<JSONObject> jsonArray) {
            this.jsonArrayInner = jsonArray;

            jsonHeader = new ArrayList<>();

            String tempHead = "";

            for (int i = 0; i < jsonArrayDate.size(); i++) {
                if (!jsonArrayDate.get(i).equalsIgnoreCase(tempHead)) {
                    jsonHeader.add(true);
                } else {
                    jsonHeader.add(false);
                }
                tempHead = jsonArrayDate.get(i);

            }

            super.notifyDataSetInvalidated();
        }

        public void notifyDataSetChanged(ArrayList<JSONObject> jsonArray) {
            this.jsonArrayInner = jsonArray;

            jsonHeader = new ArrayList<>();

            String tempHead = "";

            for (int i = 0; i < jsonArrayDate.size(); i++) {
                if (!jsonArrayDate.get(i).equalsIgnoreCase(tempHead)) {
                    jsonHeader.add(true);
                } else {
                    jsonHeader.add(false);
                }
                tempHead = jsonArrayDate.get(i);

            }

            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return jsonArrayInner.size();
        }

        /**
         * Returns the position rather than the JSON object. getView reads jsonArrayInner directly.
         */
        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * A row is type 0 when its from_id equals the current user id, ignoring case. A missing
         * from_id falls back to the BaseAdapter default of 0, so that row uses the sender layout.
         */
        @Override
        public int getItemViewType(int position) {

            boolean myMessage = false;

            try {
                myMessage = jsonArrayInner.get(position).getString("from_id").equalsIgnoreCase(Utils.getuserid(context));
            } catch (JSONException e) {
                e.printStackTrace();
                return super.getItemViewType(position);
            }

            if (myMessage == true) {

                return 0;
            } else {

                return 1;
            }
        }

        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {

            // from and to mirror the values returned by getItemViewType, which keeps each recycled
            // view tied to the layout it was inflated with.
            final int from = 0;
            final int to = 1;
            if (getItemViewType(pos) == from) {
                ViewHolder holder;


                // The holder caches the row's views, and the recycled row's visibilities are reset
                // below for each message kind.
                if (convertView == null) {
                    convertView = View.inflate(mActivity, R.layout.sender_chat_layout_phase3, null);
                    holder = new ViewHolder();

                    holder.latest_message = (TextView) convertView.findViewById(R.id.latest_message);
                    holder.date = (TextView) convertView.findViewById(R.id.date);
                    holder.date_group = (TextView) convertView.findViewById(R.id.date_group);
                    holder.sendImag = (ImageView) convertView.findViewById(R.id.sendImag);
                    holder.show_media = (FrameLayout) convertView.findViewById(R.id.show_media);
                    holder.play = (TextView) convertView.findViewById(R.id.play);
                    holder.textLayout = (LinearLayout) convertView.findViewById(R.id.text_layout);
                    holder.bottomSpace = convertView.findViewById(R.id.bottom_space);
                    holder.videoDuration = (TextView) convertView.findViewById(R.id.video_duration_text);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // bottom space only under the last item
                if (pos == jsonArrayInner.size() - 1) {
                    holder.bottomSpace.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomSpace.setVisibility(View.GONE);
                }

                // The listener is replaced on every bind so it captures the current pos. Otherwise
                // a recycled row would open the media of the message it showed before.
                holder.show_media.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            // Media opens in this order: source_url first, then the image field
                            // for images or videos. The image field may be a marked local path, an
                            // http URL, or a name longer than 4 characters appended to
                            // Constants.chatimagesurl.
                            if (!TextUtils.isEmpty(jsonArrayInner.get(pos).optString("source_url"))) {
                                Intent in = new Intent(context, ViewImage.class);
                                in.putExtra("image_chat", jsonArrayInner.get(pos).getString("source_url"));
                                startActivity(in);
                            } else if ("image".equalsIgnoreCase(jsonArrayInner.get(pos).getString("file_type"))) {
                                Intent in = new Intent(context, ViewImage.class);
                                // The local marker prefix is added by setMessageInList. For an
                                // image it is passed to ViewImage unchanged, while the video
                                // branch below strips it before handing over the file path.
                                if (jsonArrayInner.get(pos).getString("image").contains("com.fenrino.sdcard.image")) {
                                    in.putExtra("image_chat", jsonArrayInner.get(pos).getString("image"));

                                } else if (jsonArrayInner.get(pos).getString("image").startsWith("http")) {
                                    in.putExtra("image_chat", jsonArrayInner.get(pos).getString("image"));

                                } else if (jsonArrayInner.get(pos).getString("image").length() > 4) {
                                    in.putExtra("image_chat", Constants.chatimagesurl + jsonArrayInner.get(pos).getString("image"));

                                }
                                startActivity(in);
                            } else if ("video".equalsIgnoreCase(jsonArrayInner.get(pos).getString("file_type"))) {
                                Intent in = new Intent(context, MediaVideoViewPlay.class);
                                if (jsonArrayInner.get(pos).getString("image").contains("com.fenrino.sdcard.image")) {
                                    in.putExtra("videoFile", jsonArrayInner.get(pos).getString("image").replace("com.fenrino.sdcard.image", ""));

                                } else if (jsonArrayInner.get(pos).getString("image").startsWith("http")) {
                                    in.putExtra("videoFile", jsonArrayInner.get(pos).getString("image"));

                                } else if (jsonArrayInner.get(pos).getString("image").length() > 4) {
                                    in.putExtra("videoFile", Constants.chatimagesurl + jsonArrayInner.get(pos).getString("image"));

                                }
                                startActivity(in);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });

                try {

                    // Only rows with a message key are bound. date_group is hidden first so a
                    // recycled header row drops its label unless jsonHeader marks this position.
                    if (jsonArrayInner.get(pos).has("message")) {

                        holder.date_group.setVisibility(View.GONE);

                        // Social items, which have a non-empty source_url, render like images even
                        // when file_type is empty.
                        if ("image".equalsIgnoreCase(jsonArrayInner.get(pos).getString("file_type")) || !TextUtils.isEmpty(jsonArrayInner.get(pos).optString("source_url"))) {
                            holder.show_media.setVisibility(View.VISIBLE);
                            holder.play.setVisibility(View.GONE);
                            holder.textLayout.setVisibility(View.GONE);
                            holder.latest_message.setVisibility(View.GONE);
                            holder.videoDuration.setVisibility(View.GONE);
                            try {
                                // A marked local file is shown straight from its path with the
                                // marker removed, so the sender sees the picture before the upload
                                // finishes. Otherwise Glide loads source_url, an http URL, or a
                                // name longer than 4 characters appended to
                                // Constants.chatimagesurl, with black_bg as the placeholder.
                                if (jsonArrayInner.get(pos).getString("image").contains("com.fenrino.sdcard.image")) {
                                    holder.sendImag.setImageURI(Uri.parse(jsonArrayInner.get(pos).getString("image").replace("com.fenrino.sdcard.image", "")));
                                } else if (!TextUtils.isEmpty(jsonArrayInner.get(pos).optString("source_url"))) {
                                    Glide.with(mActivity).load(jsonArrayInner.get(pos).getString("source_url")).apply(new RequestOptions().placeholder(R.drawable.black_bg)).into(holder.sendImag);
                                } else if (jsonArrayInner.get(pos).getString("image").startsWith("http")) {
                                    Glide.with(mActivity).load(jsonArrayInner.get(pos).getString("image")).apply(new RequestOptions().placeholder(R.drawable.black_bg)).into(holder.sendImag);

                                } else if (jsonArrayInner.get(pos).getString("image").length() > 4) {
                                    Glide.with(mActivity).load(Constants.chatimagesurl + jsonArrayInner.get(pos).getString("image")).apply(new RequestOptions().placeholder(R.drawable.black_bg)).into(holder.sendImag);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("video".equalsIgnoreCase(jsonArrayInner.get(pos).getString("file_type"))) {
                            holder.show_media.setVisibility(View.VISIBLE);
                            holder.play.setVisibility(View.VISIBLE);
                            holder.latest_message.setVisibility(View.GONE);
                            holder.textLayout.setVisibility(View.GONE);
                            // The duration label appears only for values longer than 3 characters.
                            // For example "999" is hidden, while "45000" is parsed as an int and
                            // formatted by SimpleVideoView.mediaDuration.
                            if (jsonArrayInner.get(pos).has("video_duration") && !TextUtils.isEmpty(jsonArrayInner.get(pos).getString("video_duration")) && jsonArrayInner.get(pos).getString("video_duration").length() > 3) {
                                holder.videoDuration.setVisibility(View.VISIBLE);
                                holder.videoDuration.setText(SimpleVideoView.mediaDuration(Integer.valueOf(jsonArrayInner.get(pos).getString("video_duration"))));
                            } else {
                                holder.videoDuration.setVisibility(View.GONE);
                            }
                            try {
                                if (jsonArrayInner.get(pos).getString("video_thumb").contains("com.fenrino.sdcard.image")) {
                                    holder.sendImag.setImageURI(Uri.parse(jsonArrayInner.get(pos).getString("video_thumb").replace("com.fenrino.sdcard.image", "")));
                                } else if (jsonArrayInner.get(pos).getString("video_thumb").startsWith("http")) {
                                    Glide.with(mActivity).load(jsonArrayInner.get(pos).getString("video_thumb")).apply(new RequestOptions().placeholder(R.drawable.black_bg)).into(holder.sendImag);

                                } else if (jsonArrayInner.get(pos).getString("video_thumb").length() > 4) {
                                    Glide.with(mActivity).load(Constants.chatimagesurl + jsonArrayInner.get(pos).getString("video_thumb")).apply(new RequestOptions().placeholder(R.drawable.black_bg)).into(holder.sendImag);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            holder.show_media.setVisibility(View.GONE);
                            holder.textLayout.setVisibility(View.VISIBLE);
                            holder.latest_message.setVisibility(View.VISIBLE);
                            holder.latest_message.measure(0, 0);
                            // unescapeJava reverses the escaping applied when sending, then
                            // Html.fromHtml renders any markup in the text.
                            holder.latest_message.setText(Html.fromHtml(StringEscapeUtils.unescapeJava(jsonArrayInner.get(pos).getString("message"))));
                        }

                        // addedon is "Sending" for placeholder rows until the server record
                        // replaces them.
                        if (jsonArrayInner.get(pos).has("addedon")) {
                            holder.date.setText(jsonArrayInner.get(pos).getString("addedon"));
                        }
                        if (jsonArrayInner.get(pos).has("groupby")) {
                            if (!jsonArrayInner.get(pos).getString("groupby").equalsIgnoreCase("")) {
                                holder.date_group.setText(jsonArrayInner.get(pos).getString("groupby"));
                            }
                        }

                    }

                    // The size check covers rows that have no matching jsonArrayDate entry.
                    if ((pos < jsonHeader.size()) && jsonHeader.get(pos)) {
                        holder.date_group.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (getItemViewType(pos) == to) {

                // Receiver rows follow the same steps as sender rows, plus the profile picture.
                // They have no local-marker branch, because only rows built by setMessageInList
                // carry that prefix.
                ViewHolder holder;
                if (convertView == null) {
                    convertView = View.inflate(mActivity, R.layout.receiver_chat_layout_phase3, null);
                    holder = new ViewHolder();

                    holder.latest_message = (TextView) convertView.findViewById(R.id.latest_message);
                    holder.sendImag = (ImageView) convertView.findViewById(R.id.sendImag);
                    holder.date = (TextView) convertView.findViewById(R.id.date);
                    holder.date_group = (TextView) convertView.findViewById(R.id.date_group);
                    holder.receiver_user_image = (CircleImageView) convertView.findViewById(R.id.receiver_user_image);
                    holder.show_media = (FrameLayout) convertView.findViewById(R.id.show_media);
                    holder.play = (TextView) convertView.findViewById(R.id.play);
                    holder.textLayout = (LinearLayout) convertView.findViewById(R.id.text_layout);
                    holder.receiverUserImageMedia = (ImageView) convertView.findViewById(R.id.receiver_user_image_media);
                    holder.bottomSpace = convertView.findViewById(R.id.bottom_space);
                    holder.videoDuration = (TextView) convertView.findViewById(R.id.video_duration_text);

                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // bottom space only under the last item
                if (pos == jsonArrayInner.size() - 1) {
                    holder.bottomSpace.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomSpace.setVisibility(View.GONE);
                }

                holder.show_media.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        try {
                            if (!TextUtils.isEmpty(jsonArrayInner.get(pos).optString("source_url"))) {
                                Intent in = new Intent(context, ViewImage.class);
                                in.putExtra("image_chat", jsonArrayInner.get(pos).getString("source_url"));
                                startActivity(in);
                            } else if ("image".equalsIgnoreCase(jsonArrayInner.get(pos).getString("file_type"))) {
                                Intent in = new Intent(context, ViewImage.class);

                                if (jsonArrayInner.get(pos).getString("image").startsWith("http")) {
                                    in.putExtra("image_chat", jsonArrayInner.get(pos).getString("image"));

                                } else if (jsonArrayInner.get(pos).getString("image").length() > 4) {
                                    in.putExtra("image_chat", Constants.chatimagesurl + jsonArrayInner.get(pos).getString("image"));

                                }
                                startActivity(in);
                            } else if ("video".equalsIgnoreCase(jsonArrayInner.get(pos).getString("file_type"))) {
                                Intent in = new Intent(context, MediaVideoViewPlay.class);

                                if (jsonArrayInner.get(pos).getString("image").startsWith("http")) {
                                    in.putExtra("videoFile", jsonArrayInner.get(pos).getString("image"));

                                } else if (jsonArrayInner.get(pos).getString("image").length() > 4) {
                                    in.putExtra("videoFile", Constants.chatimagesurl + jsonArrayInner.get(pos).getString("image"));

                                }
                                startActivity(in);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                try {
                    holder.date_group.setVisibility(View.GONE);
                    // The default circle image is set before any asynchronous load, so a recycled
                    // row doesn't keep showing the previous picture.
                    holder.receiver_user_image.setImageResource(R.drawable.default_user_image_circle);

                    if (jsonArrayInner.get(pos).has("message")) {
                        holder.latest_message.setVisibility(View.VISIBLE);

                        if ("image".equalsIgnoreCase(jsonArrayInner.get(pos).getString("file_type")) || !TextUtils.isEmpty(jsonArrayInner.get(pos).optString("source_url"))) {
                            holder.show_media.setVisibility(View.VISIBLE);
                            holder.play.setVisibility(View.GONE);
                            holder.latest_message.setVisibility(View.GONE);
                            holder.textLayout.setVisibility(View.GONE);
                            holder.videoDuration.setVisibility(View.GONE);
                            try {

                                if (!TextUtils.isEmpty(jsonArrayInner.get(pos).optString("source_url"))) {
                                    Glide.with(mActivity).load(jsonArrayInner.get(pos).getString("source_url")).apply(new RequestOptions().placeholder(R.drawable.black_bg)).into(holder.sendImag);
                                } else if (jsonArrayInner.get(pos).getString("image").startsWith("http")) {
                                    Glide.with(mActivity).load(jsonArrayInner.get(pos).getString("image")).apply(new RequestOptions().placeholder(R.drawable.black_bg)).into(holder.sendImag);

                                } else if (jsonArrayInner.get(pos).getString("image").length() > 4) {
                                    Glide.with(mActivity).load(Constants.chatimagesurl + jsonArrayInner.get(pos).getString("image")).apply(new RequestOptions().placeholder(R.drawable.black_bg)).into(holder.sendImag);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if ("video".equalsIgnoreCase(jsonArrayInner.get(pos).getString("file_type"))) {
                            holder.show_media.setVisibility(View.VISIBLE);
                            holder.play.setVisibility(View.VISIBLE);
                            holder.latest_message.setVisibility(View.GONE);
                            holder.textLayout.setVisibility(View.GONE);
                            if (jsonArrayInner.get(pos).has("video_duration") && !TextUtils.isEmpty(jsonArrayInner.get(pos).getString("video_duration")) && jsonArrayInner.get(pos).getString("video_duration").length() > 3) {
                                holder.videoDuration.setVisibility(View.VISIBLE);
                                holder.videoDuration.setText(SimpleVideoView.mediaDuration(Integer.valueOf(jsonArrayInner.get(pos).getString("video_duration"))));
                            } else {
                                holder.videoDuration.setVisibility(View.GONE);
                            }
                            try {
                                if (jsonArrayInner.get(pos).getString("video_thumb").startsWith("http")) {
                                    Glide.with(mActivity).load(jsonArrayInner.get(pos).getString("video_thumb")).apply(new RequestOptions().placeholder(R.drawable.black_bg)).into(holder.sendImag);

                                } else if (jsonArrayInner.get(pos).getString("video_thumb").length() > 4) {
                                    Glide.with(mActivity).load(Constants.chatimagesurl + jsonArrayInner.get(pos).getString("video_thumb")).apply(new RequestOptions().placeholder(R.drawable.black_bg)).into(holder.sendImag);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            holder.show_media.setVisibility(View.GONE);
                            holder.textLayout.setVisibility(View.VISIBLE);
                            holder.latest_message.setVisibility(View.VISIBLE);
                            holder.latest_message.setText(Html.fromHtml(StringEscapeUtils.unescapeJava(jsonArrayInner.get(pos).getString("message"))));
                        }
                        if (jsonArrayInner.get(pos).has("addedon")) {
                            holder.date.setText(jsonArrayInner.get(pos).getString("addedon"));
                        }
                        if (!jsonArrayInner.get(pos).getString("groupby").equalsIgnoreCase("")) {
                            holder.date_group.setText(jsonArrayInner.get(pos).getString("groupby"));
                        }
                    }

                    if ((pos < jsonHeader.size()) && jsonHeader.get(pos)) {
                        holder.date_group.setVisibility(View.VISIBLE);
                    }

                    // Media rows draw the avatar into receiverUserImageMedia with
                    // DisplayImageEmptyCircle, and text rows into receiver_user_image with
                    // DisplayImageBlackCircle. A relative name becomes Constants.imagesurl +
                    // "thumb_" + name.
                    if (jsonArrayInner.get(pos).has("profile_image")) {

                        if ("image".equalsIgnoreCase(jsonArrayInner.get(pos).getString("file_type")) ||
                                "video".equalsIgnoreCase(jsonArrayInner.get(pos).getString("file_type")) ||
                                !TextUtils.isEmpty(jsonArrayInner.get(pos).optString("source_url"))) {
                            if (jsonArrayInner.get(pos).getString("profile_image").startsWith("http")) {
                                webImageLoader.DisplayImageEmptyCircle(jsonArrayInner.get(pos).getString("profile_image"), holder.receiverUserImageMedia);
                            } else if (jsonArrayInner.get(pos).getString("profile_image").length() > 4) {
                                webImageLoader.DisplayImageEmptyCircle(Constants.imagesurl + "thumb_" + jsonArrayInner.get(pos).getString("profile_image"), holder.receiverUserImageMedia);
                            }
                        } else {
                            if (jsonArrayInner.get(pos).getString("profile_image").startsWith("http")) {
                                webImageLoader.DisplayImageBlackCircle(jsonArrayInner.get(pos).getString("profile_image"), holder.receiver_user_image);
                            } else if (jsonArrayInner.get(pos).getString("profile_image").length() > 4) {
                                webImageLoader.DisplayImageBlackCircle(Constants.imagesurl + "thumb_" + jsonArrayInner.get(pos).getString("profile_image"), holder.receiver_user_image);
                            }
                        }
                    }

                    // Opens the other user's profile for to_id. The section is "local" (not a
                    // friend) when the intent has the "local" extra and "friend" when it doesn't.
                    holder.receiver_user_image.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent in = new Intent(mActivity, OtherUserProfileImage.class);

                            if (getIntent().hasExtra("local")) {
                                in.putExtra("section", "local");
                            } else {
                                in.putExtra("section", "friend");
                            }

                            in.putExtra("friend_id", to_id);
                            startActivity(in);
                        }
                    });
                    final ViewHolder finalHolder = holder;
                    // The avatar on media rows forwards its tap to receiver_user_image, so both
                    // avatars open the same profile.
                    holder.receiverUserImageMedia.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            finalHolder.receiver_user_image.performClick();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return convertView;
        }
    }

    /**
     * Accepts an edit only while dest, which is the field text before the edit, matches the
     * pattern. Returning null keeps the typed characters, and returning "" replaces them with
     * nothing.
     */
    class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {

            // The trailing + after the first bound makes that quantifier possessive. The empty
            // alternative between the two bars matches an empty field, and the last alternative
            // matches a lone point.
            mPattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            Matcher matcher = mPattern.matcher(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if (!matcher.matches()) {
                return "";
            }
            return null;
        }
    }

    /**
     * Opens the camera only when PermissionCheck reports the permission as granted. Otherwise the
     * request uses code 5, and onRequestPermissionsResult calls launch again once the permission
     * is granted.
     */
    private void launch(int requestCode) {
        if (mPermissionCheck.requestPermissions(null, mPermissionCheck.CAMERA_PERMISSION, PermissionCheck.CameraRequestCode)) {

            Intent in = new Intent(this, CameraActivity.class);
            in.putExtra("mediaTimeDuration", mediaTimeDuration);
            startActivityForResult(in, requestCode);
        }
    }

    /**
     * Only request code 5 is handled, and only when the first result is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Utils.SOP("====onRequestPermissionsResultscanGIA_fragement");

        switch (requestCode) {
            case PermissionCheck.CameraRequestCode: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ImageUtility.CLICKED_FOR_SINGLE = 1;
                    launch(ImageUtility.PROFILE_IMAGE);
                }
            }
        }
    }

    /**
     * Parses a stored "hh:mm:ss" limit into milliseconds. Example: "00:01:30" gives (0 * 3600 + 1
     * * 60 + 30) * 1000 = 90000. A value without three numeric parts throws, and the exception is
     * caught here, so the 60000 default stays.
     */
    void setMediaTimeDuration() {
        try {
            String time = Utils.getMediaDuration(context);

            if (!TextUtils.isEmpty(time) && !"null".equalsIgnoreCase(time) && time.contains(":")) {

                String[] parts = time.split(":");
                mediaTimeDuration = ((Integer.parseInt(parts[0]) * 60 * 60) + (Integer.parseInt(parts[1]) * 60) + Integer.parseInt(parts[2])) * 1000;
                Utils.SOP("===mediaTimeDuration Chat" + mediaTimeDuration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only RESULT_OK with non-null data is handled. A crop result and a camera or picker result
     * both end in sendImageDataToServer.
     */
    @Override
    public void onActivityResult(int requestcode, int resultcode, Intent data) {
        super.onActivityResult(requestcode, resultcode, data);

        Utils.SOP("requestCode======: " + requestcode);
        if (resultcode == RESULT_OK && data != null) {
            if (requestcode == REQUEST_FOR_SELECT_CROP) {
                try {
                    Utils.SOP("==222=Chat=saveimage_crop" + data.getStringExtra("filepath"));
                    // The cropped file is wrapped in a new intent with type 1 and folder_type 2,
                    // so sendImageDataToServer takes its local-file branch.
                    ArrayList<Integer> mimageTypeList = new ArrayList<>();
                    mimageTypeList.add(1);//image
                    ArrayList<String> mimageListPath = new ArrayList<>();
                    mimageListPath.add(data.getStringExtra("filepath"));

                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("images", mimageListPath);
                    intent.putIntegerArrayListExtra("type", mimageTypeList);
                    intent.putExtra("folder_type", 2);
                    sendImageDataToServer(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestcode == ImageUtility.PROFILE_IMAGE) {
                // Goes to cropping only when the first type is not 3, the item is not a fresh
                // capture, and folder_type is 2 (the default). Everything else is sent as it is.
                if (data.getIntegerArrayListExtra("type").get(0) != 3 && !data.hasExtra("picturecaptured") && (data.getIntExtra("folder_type", 2) == 2)) {
                    Intent in = new Intent(mActivity, ImagecropingActivity.class);
                    in.putExtra("filepath", data.getStringArrayListExtra("images").get(0));
                    startActivityForResult(in, REQUEST_FOR_SELECT_CROP);
                } else {
                    sendImageDataToServer(data);
                }
            }
        }
    }

    /**
     * A fresh capture is processed asynchronously before sending. Picker results fill the pending
     * fields from the intent and call Confirm_Media at once.
     */
    void sendImageDataToServer(Intent data) {

        if (data.hasExtra("picturecaptured")) {
            getCameraCaptureImageFilePath(data);
        } else {

            // folder_type 0 is treated as a Facebook item and 1 as an Instagram item, and both are
            // kept as a remote path. Any other value is a local file, with an optional thumbnail
            // and duration for videos.
            if (data.getIntExtra("folder_type", 2) == 0) {
                socialFilePath = data.getStringArrayListExtra("images").get(0);
                socialFileSource = "Facebook";
                Log.d("ChatActivityPhase3", " filePath 2 " + socialFilePath);
            } else if (data.getIntExtra("folder_type", 2) == 1) {
                socialFilePath = data.getStringArrayListExtra("images").get(0);
                Log.d("ChatActivityPhase3", " filePath 3 " + socialFilePath);
                socialFileSource = "Instagram";
            } else {
                filepath = data.getStringArrayListExtra("images").get(0);
                Log.d("ChatActivityPhase3", " filePath 4 " + filepath);
                if (data.hasExtra("videoThumb")) {
                    videoThumbnail = data.getStringExtra("videoThumb");
                    Log.d("ChatActivityPhase3", " filePath video thumb " + videoThumbnail);
                }
                if (data.hasExtra("duration")) {
                    videoDuration = data.getStringArrayListExtra("duration").get(0);
                    Log.d("ChatActivityPhase3", " filePath video duration " + videoDuration);
                }
            }
            Confirm_Media();
        }
    }

    /**
     * Decodes the captured bytes from ImageUtility.pictureTaken on a worker thread, crops them to
     * a centered square with the requested rotation, saves the result and then sends it on the
     * main thread.
     */
    void getCameraCaptureImageFilePath(final Intent data) {

        new AsyncTask<SharedPreferences, Object, Boolean>() {

            File fileLoc = null;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected Boolean doInBackground(SharedPreferences... params) {
                Boolean success = false;
                try {

                    // A null bitmap from decoding makes the next line throw, which is caught
                    // below, so success stays false.
                    Bitmap bit = BitmapFactory.decodeByteArray(ImageUtility.pictureTaken, 0, ImageUtility.pictureTaken.length);

                    Log.d("ChatActivityPhase3", "original bitmap width " + bit.getWidth() + " height " + bit.getHeight());

                    int rotation = data.getIntExtra("rotation", 0);
                    Bitmap currentBitmap;
                    if (rotation != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        if (data.hasExtra("frontCamera")) {
                            if (data.getBooleanExtra("frontCamera", false)) {
                                // preScale is applied before the rotation, so a front-camera image
                                // is flipped vertically and then rotated.
                                matrix.preScale(1.0f, -1.0f);
                            }
                        }
                        // Crops the centered square on the longer side. Example: 1920 x 1080 gives
                        // x = 960 - 540 = 420 and a 1080 x 1080 square; 1080 x 1920 gives y = 420
                        // instead.
                        if (bit.getWidth() >= bit.getHeight()) {
                            Log.d("ChatActivityPhase3", "original bitmap width 1");
                            currentBitmap = Bitmap.createBitmap(bit, bit.getWidth() / 2 - bit.getHeight() / 2, 0, bit.getHeight(), bit.getHeight(), matrix, false);
                        } else {
                            Log.d("ChatActivityPhase3", "original bitmap width 2");
                            currentBitmap = Bitmap.createBitmap(bit, 0, bit.getHeight() / 2 - bit.getWidth() / 2, bit.getWidth(), bit.getWidth(), matrix, false);
                        }
                    } else {
                        if (bit.getWidth() >= bit.getHeight()) {
                            Log.d("ChatActivityPhase3", "original bitmap width 1");
                            currentBitmap = Bitmap.createBitmap(bit, bit.getWidth() / 2 - bit.getHeight() / 2, 0, bit.getHeight(), bit.getHeight());
                        } else {
                            Log.d("ChatActivityPhase3", "original bitmap width 2");
                            currentBitmap = Bitmap.createBitmap(bit, 0, bit.getHeight() / 2 - bit.getWidth() / 2, bit.getWidth(), bit.getWidth());
                        }
                    }

                    Log.d("ChatActivityPhase3", "original bitmap width " + currentBitmap.getWidth() + " height " + currentBitmap.getHeight());
                    // Saves the square at quality 100 through ImageUtility.savePicture, and the
                    // returned file supplies filepath.
                    fileLoc = ImageUtility.savePicture(mActivity, currentBitmap, 100);

                    success = fileLoc != null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return success;
            }

            @Override
            protected void onPostExecute(Boolean success) {

                // On failure nothing is sent and no message is shown.
                if (success) {
                    filepath = fileLoc.getAbsolutePath();

                    Log.d("ChatActivityPhase3", " filePath 1 " + filepath);

                    Confirm_Media();
                }
            }

        }.execute();
    }

    /**
     * Sends the pending media the same way a text message is sent: a placeholder row first, then a
     * chat_send task with an empty message, then the pending fields are reset.
     */
    private void Confirm_Media() {
        try {
            if (Utils.checkNetworkConnection(mActivity)) {
                Bundle params = new Bundle();
                params.putString("showHtml", "no");
                params.putString("from_id", Utils.getuserid(context));
                params.putString("to_id", getIntent().getStringExtra("to_id"));
                params.putString("video_duration", videoDuration);
                params.putString("source_url", socialFilePath);
                params.putString("source_type", socialFileSource);

                action = "chat_send";

                if (Utils.checkNetworkConnection(context)) {

                    // As with text, the placeholder is added before the task so the size passed
                    // includes it.
                    setMessageInList(chat_list_data.size());

                    ChatAsyncTask asyncTask = new ChatAsyncTask((progress_bar_horiz.getVisibility() != View.VISIBLE), Constants.CHAT_SEND_PHASE3, action, filepath, "", videoThumbnail, chat_list_data.size());
                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                    filepath = "";
                    videoThumbnail = "";
                    videoDuration = "";
                    socialFilePath = "";
                    socialFileSource = "";
                } else {
                    Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
                }
            } else {
                Utils.showAlertDialog(mActivity, "Check Your Internet Connection.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a local "Sending" row for the message about to be sent, shaped like a server record so
     * getView can render it. A non-empty videoThumbnail is checked first, then filepath; otherwise
     * the row is text taken from message_box.
     */
    private void setMessageInList(int size) {
        try {
            JSONObject object = new JSONObject();
            if (!TextUtils.isEmpty(videoThumbnail)) {
                object.put("image", "com.fenrino.sdcard.image" + filepath);
                object.put("file_type", "video");
                object.put("message", "");
                object.put("video_thumb", "com.fenrino.sdcard.image" + videoThumbnail);
            } else if (!TextUtils.isEmpty(filepath)) {
                object.put("image", "com.fenrino.sdcard.image" + filepath);
                object.put("file_type", "image");
                object.put("message", "");
                object.put("video_thumb", "");
            } else {
                object.put("message", message_box.getText().toString().trim());
                object.put("file_type", "");
                object.put("image", "");
                object.put("video_thumb", "");
            }
            Date d = new Date();
            // The label is today's date in the device's default locale. It is also added to
            // jsonArrayDate, so the labels stay aligned with the rows.
            CharSequence s = new SimpleDateFormat("MMMM dd, yyyy").format(d);
            object.put("addedon", "Sending");
            object.put("groupby", s);
            object.put("profile_image", "");
            object.put("from_id", Utils.getuserid(context));
            object.put("to_id", getIntent().getStringExtra("to_id"));
            // The temporary id is "A" plus the list size before the add; with 10 rows it is "A10".
            // The server record later replaces the whole object.
            object.put("id", "A" + size);
            object.put("name", "");
            object.put("source_url", socialFilePath);
            object.put("source_type", socialFileSource);
            object.put("video_duration", videoDuration);

            chat_list_data.add(object);
            jsonArrayDate.add(s.toString());

            if (messageListAdapter != null) {
                messageListAdapter.notifyDataSetChanged(chat_list_data);
                message_listing.setSelection(chat_list_data.size());
                notify_data = true;
            } else {
                messageListAdapter = new MessageListAdapter(chat_list_data);
                message_listing.setAdapter(messageListAdapter);
                message_listing.setSelection(chat_list_data.size());
                notify_data = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules the next run first and then polls. The loop therefore continues even when the poll
     * is skipped because one is already running or the screen isn't showing.
     */
    public void updateUI() {

        try {

            // The handler is created on the first call, which comes from onPostExecute on the main
            // thread, so its messages are handled on that thread.
            if (refreshHandler == null)
                refreshHandler = new RefreshHandler();
            refreshHandler.sleep(TempsetTimeOut);

            Utils.SOP("auto_refresh_userchat..");
            Bundle params = new Bundle();
            params.putString("showHtml", "no");
            params.putString("from_id", Utils.getuserid(context));
            params.putString("to_id", getIntent().getStringExtra("to_id"));
            params.putString("id", Chat_id_recent);
            params.putString("section", "recentChat");

            if (Utils.checkNetworkConnection(context)) {

                // Both guards must pass: no poll in flight, and the screen is showing.
                if (!alreadyRunnng && isOnChatActivity) {
                    alreadyRunnng = true;
                    new ChatautoRefreshrListingAsyncTask(context, Constants.CHAT_LISTING_PHASE3).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Drives polling: handleMessage calls updateUI, which calls sleep again, so the cycle repeats
     * until message 0 is removed.
     */
    class RefreshHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            updateUI();
        }

        /**
         * Removing message 0 first keeps at most one pending run, even when a history load and the
         * timer both call updateUI.
         */
        public void sleep(long delayMillis) {
            this.removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }

    }

    /**
     * Poll for messages newer than Chat_id_recent, sent as a form POST. Only replies from the
     * other user are appended, and the cursor advances past every returned message.
     */
    private class ChatautoRefreshrListingAsyncTask extends AsyncTask<Bundle, Integer, String> {

        String URL;

        public ChatautoRefreshrListingAsyncTask(Context context, String URL) {
            this.URL = URL;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            // Updates the bar's progress without changing its visibility.
            progress_bar_horiz.setProgress(progress[0]);
        }

        @Override
        protected String doInBackground(Bundle... params) {
            String json_response = null;
            try {

                URL = URL.replace(" ", "%20");

                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();

                // Integer, Long and String bundle values become form fields, and values of any
                // other type are skipped.
                for (String key : params[0].keySet()) {
                    Object obj = params[0].get(key);
                    if (obj instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(obj)));
                    } else if (obj instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(obj)));
                    } else if (obj instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) obj));
                    }
                }

                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);

                json_response = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);

                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }

            } catch (Exception e) {
                // Any failure leaves json_response null. The JSONObject constructor in
                // onPostExecute then throws, and that exception is caught there as well.
                e.printStackTrace();
            }

            return json_response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {

                String status = new JSONObject(result).getString("status");

                if (status.equalsIgnoreCase("success")) {
                    JSONArray jsonArray2 = new JSONObject(result).getJSONArray("data");
                    if (jsonArray2.length() > 0) {

                        Utils.SOP("result_auto>>>>" + result);

                        for (int i = 0; i < jsonArray2.length(); i++) {

                            // The current user's own messages are skipped because they already
                            // appear through the placeholder replaced by the chat_send reply.
                            // Example: a reply with ids 41 (own) and 42 (other) appends only 42
                            // but leaves Chat_id_recent at 42.
                            if(!jsonArray2.getJSONObject(i).getString("from_id").equalsIgnoreCase(Utils.getuserid(context))){
                                chat_list_data.add(jsonArray2.getJSONObject(i));
                                jsonArrayDate.add(jsonArray2.getJSONObject(i).getString("groupby"));
                            }
                            Chat_id_recent = jsonArray2.getJSONObject(i).getString("id");

                        }

                        Utils.SOP("Chat_id_recent_auto" + Chat_id_recent);

                        // The list jumps to the bottom only when the user was already there;
                        // otherwise it is only invalidated.
                        if (notify_data) {
                            messageListAdapter.notifyDataSetChanged(chat_list_data);
                            message_listing.setSelection(chat_list_data.size());
                        } else {
                            messageListAdapter.notifyDataSetInvalidated(chat_list_data);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared after every outcome, including parse errors, so the next tick can poll
            // again.
            alreadyRunnng = false;
        }
    }

    /**
     * Caches a row's views. receiver_user_image and receiverUserImageMedia are looked up only for
     * the receiver layout, so they stay null in sender rows.
     */
    class ViewHolder {


        TextView latest_message;
        ImageView sendImag;
        TextView date, date_group;
        ImageView receiverUserImageMedia;
        CircleImageView receiver_user_image;
        FrameLayout show_media;
        TextView play;
        LinearLayout textLayout;
        TextView videoDuration;
        View bottomSpace;
    }

}
