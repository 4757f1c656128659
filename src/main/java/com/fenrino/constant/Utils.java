/*
 * Static helpers for an Android app: reading and writing per-user values in SharedPreferences,
 * showing one tracked alert dialog and one tracked toast at a time, hiding the keyboard,
 * converting dates and dp sizes, formatting money strings, and totalling a cart held as JSON
 * items. Most accessors share the "login_pref" file, which clearFormData wipes in one step, while
 * tutorial, media, count, token and activity values sit in separate files that survive it. Dialog
 * and toast methods share static fields so a new call can see the previous one. calculation reads
 * the static discount percentage and credits that only getDefaultData writes, then stores the
 * formatted total through saveTotalCartAmount.
 */
package com.fenrino.constant;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.fenrino.R;
import com.melsafen.customgallery.utils.utils.AppUtils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is static and the helpers are static, apart from mediaDuration and itemList, which
 * need an instance.
 */
public class Utils {

    /**
     * Action-style string constants; any code that sends or matches one of these must use the
     * identical text.
     */
    public final static String MainActivityBroadCast = "com.MainActivityBroadCast";
    public final static String MainActivityBroadCastBack = "com.MainActivityBroadCastBack";
    public final static String MainActivityBroadCastLocalDataRefresh = "com.MainActivityBroadCastLocalDataRefresh";
    public static final String ContactRefresh = "com.ContactRefresh";
    public static final String LikeBroadCast = "com.fenrino.LikeBroadCast";
    public static final String Tutotrialonscreen = "com.Tutotrialonscreen";
    public static final String NewsFeedBroadCast = "com.NewsFeedBroadCast";
    public static final String MEMBERSHIPDETAILS = "com.MEMBERSHIPDETAILS";
    public static final String RefreshChat = "com.RefreshChat";

    /**
     * Name of the main preference file; nearly every save and get below uses it, and clearFormData
     * erases everything in it at once.
     */
    public static final String LOGINDETAIL = "login_pref";
    /**
     * Separate preference file for the work and school counts, left untouched by clearFormData.
     */
    public static final String DATA_BASE_PREF = "data_base_pref";
    /**
     * Separate preference file holding only the token, so clearFormData leaves the token in place.
     */
    public static final String DATA_BASE_PREF1 = "data_base_pref1";
    /**
     * Not final, so the file name used by the activity-reference accessors can be reassigned at
     * runtime.
     */
    public static String USER_MAIN = "USER_MAIN";
    /**
     * Six consecutive request codes, 1202 to 1207, distinct from each other and from the two card
     * constants, so a result handler can tell them apart.
     */
    public static final int REQUEST_CODE_1 = 1202;
    public static final int REQUEST_CODE_2 = 1203;
    public static final int REQUEST_CODE_3 = 1204;
    public static final int REQUEST_CODE_4 = 1205;
    public static final int REQUEST_CODE_5 = 1206;
    public static final int REQUEST_CODE_6 = 1207;
    public static final int isCardConstant = 1200;
    public static final int isCardConstantSub = 1201;
    /**
     * A static list keeps every Activity it holds reachable until removed; ArrayList is not
     * synchronized, so access from more than one thread needs outside locking.
     */
    public final static List<Activity> mActivityList = new ArrayList<Activity>();
    /**
     * The dialog currently tracked by the two show methods; their listeners set it back to null,
     * and while it is showing a new request is dropped.
     */
    public static AlertDialog myAlertDialog = null;
    /**
     * Last toast shown by the toast helpers, kept so the next call can cancel it before showing a
     * new one.
     */
    static Toast toast;
    /**
     * Holds whatever getpoints last read from preferences.
     */
    public static String points = "";
    /**
     * "#.##" prints at most two decimals and drops trailing zeros, e.g. 2.50 becomes "2.5"; the
     * formatting methods below declare their own local df, which hides this field, and
     * DecimalFormat is not thread-safe.
     */
    public static DecimalFormat df = new DecimalFormat("#.##");
    private static final String EMAIL_PATTERN = "^[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@" + "(?:[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$)";

    /**
     * Scales by the horizontal physical dpi, xdpi, rather than the density bucket; with xdpi 320
     * the factor is 320/160 = 2, so 10 dp gives 20 px after rounding.
     */
    public static int convertDpToPx(int dp, final Activity mActivity) {

        return Math.round(dp * (mActivity.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * The pattern is compiled on every call, and matches() requires the whole string to fit; a
     * null email throws from pattern.matcher.
     */
    public static boolean isEmailValid(String email) {

        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();


    }

    /**
     * Compiled per call with case-insensitive matching; matches() must consume the entire name.
     */
    public static boolean isSpecializationValid(String name) {

        Pattern pattern = Pattern.compile("/^[a-zA-Z()&/-]+$/", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(name);

        return matcher.matches();


    }

    /**
     * getActiveNetworkInfo returns null when no network is active, so the result is true only when
     * one exists and reports itself connected; the app needs the network-state permission for this
     * call.
     */
    public static boolean checkNetworkConnection(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Uses the window token of whichever view has focus; with no focused view or no token it does
     * nothing, and any exception is only logged.
     */
    public static void hideSoftKeyboard(Activity mActivity) {
        if (mActivity != null) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (mActivity.getCurrentFocus() != null) {
                    IBinder binder = mActivity.getCurrentFocus().getWindowToken();
                    if (binder != null) {
                        inputMethodManager.hideSoftInputFromWindow(binder, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the given field's own window token, so it works whether or not that field has focus; a
     * null field throws inside the try and is only logged.
     */
    public static void hideSoftKeyboard(Activity mActivity, EditText edtkeyboard) {
        if (mActivity != null) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                IBinder binder = edtkeyboard.getWindowToken();
                if (binder != null) {
                    inputMethodManager.hideSoftInputFromWindow(binder, 0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only one tracked dialog at a time: if the previous one is still showing, this call returns
     * without showing the new message.
     */
    public static void showAlertDialog(Context mContext, String message) {
        if (myAlertDialog != null)
            SOP("====onDismissisShowing" + myAlertDialog.isShowing());
        if (myAlertDialog != null && myAlertDialog.isShowing())
            return;
        SOP("====onDismissisShowingOut");
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.AboutDialog);
        builder.setMessage(message);
        // Not cancelable, so the back button and outside taps do not close it; only the Ok button
        // does.
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                myAlertDialog = null;
            }
        });
        // The builder's dismiss listener exists only from API 17, so on older devices the field is
        // reset only by the button and cancel paths.
        if (Build.VERSION.SDK_INT >= 17)
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SOP("====onDismiss");
                    myAlertDialog = null;
                }
            });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SOP("====onDismiss");
                myAlertDialog = null;
            }
        });
        // The field is set before show() so a call arriving while this dialog is up sees it as
        // showing and returns early.
        myAlertDialog = builder.create();
        myAlertDialog.show();
    }

    /**
     * Same single-dialog rule as showAlertDialog, but every way of closing it also finishes the
     * given activity.
     */
    public static void showWithFinishAlertDialog(final Activity mActivity, String message) {

        if (myAlertDialog != null)
            SOP("====onDismissisShowing" + myAlertDialog.isShowing());
        if (myAlertDialog != null && myAlertDialog.isShowing())
            return;
        SOP("====onDismissisShowingOut");
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity, R.style.AboutDialog);
        builder.setMessage(message);
        builder.setCancelable(false);
        // On API 17 and later, tapping Ok runs this handler and then the dismiss listener, so the
        // reset and finish() run on both paths.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                myAlertDialog = null;
                mActivity.finish();
            }
        });
        if (Build.VERSION.SDK_INT >= 17) {

            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    SOP("====onDismiss");
                    myAlertDialog = null;
                    mActivity.finish();
                }
            });
        }

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                SOP("====onDismiss");
                myAlertDialog = null;
                mActivity.finish();
            }
        });

        myAlertDialog = builder.create();

        myAlertDialog.show();
    }


    /**
     * Cancels the previous toast only when its view is currently on screen, then shows a short one
     * and keeps it for the next call.
     */
    public static void showToastS(Context mContext, String message) {
        if (toast != null && toast.getView().isShown()) {
            toast.cancel();
        }
        toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Same steps as showToastS.
     */
    public static void showToastShort(Context mContext, String message) {
        if (toast != null && toast.getView().isShown()) {
            toast.cancel();
        }
        toast = Toast.makeText(mContext, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Parses with the source pattern and reprints with the target pattern, both in English so
     * month and weekday names come out in English; a ParseException yields "", while other errors,
     * such as an invalid pattern, reach the caller through the throws clause.
     */
    public static String convertDate(String pFromDateStr, String pFromFormat, String pToFormat) throws Exception {

        SimpleDateFormat sdf_ = new SimpleDateFormat(pFromFormat, java.util.Locale.ENGLISH);
        SimpleDateFormat sdf = new SimpleDateFormat(pToFormat, Locale.ENGLISH);
        try {
            return sdf.format(sdf_.parse(pFromDateStr));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * Hides the keyboard by the same steps as hideSoftKeyboard, then finishes the activity.
     */
    public static void finishactivity(Activity mActivity) {
        if (mActivity != null) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (mActivity.getCurrentFocus() != null) {
                    IBinder binder = mActivity.getCurrentFocus().getWindowToken();
                    if (binder != null) {
                        inputMethodManager.hideSoftInputFromWindow(binder, 0);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mActivity.finish();

    }

    /**
     * Reads Settings.Secure.ANDROID_ID, a 64-bit value shown as a hex string that changes after a
     * factory reset.
     */
    public static String getDeviceId(Context mContext) {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Each value is committed in its own edit, so this performs nine separate synchronous writes;
     * putString with a null value removes that key, and username is stored under the "email" key.
     */
    public static void saveLoginDettails(Context mContext, String userid, String username, String password, String profile_url, String currentStatus, String loginstatus, String fname, String lname, String membershipid) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("profile_image", profile_url).commit();
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("email", username).commit();
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("password", password).commit();
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("current_status", currentStatus).commit();
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("login_status", loginstatus).commit();
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("userid", userid).commit();
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("first_name", fname).commit();
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("last_name", lname).commit();
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("membership_id", membershipid).commit();
    }

    /**
     * Overwrites only the email and name keys, leaving the other login values as they are.
     */
    public static void saveLoginDetails(Context mContext, String email, String fname, String lname) {

        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("email", email).commit();
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("first_name", fname).commit();
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("last_name", lname).commit();
    }

    public static void saveProfilePic(Context mContext, String pic_url) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("profile_image", pic_url).commit();
    }

    /**
     * Stored under the key "bottel_count", which getbottel_count reads back.
     */
    public static void savebottle_count(Context mContext, String bottel_count) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("bottel_count", bottel_count).commit();
    }


    public static void savechat_count(Context mContext, String ch_count) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("chat_count", ch_count).commit();
    }

    public static String getchat_count(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("chat_count", "");

    }

    public static void saveNewsFeedCount(Context mContext, String ch_count) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("NewsFeedCount", ch_count).commit();
    }

    public static String getNewsFeedCount(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("NewsFeedCount", "");

    }

    /**
     * Any value containing "-" comes back as ""; otherwise every ".00" and every comma is removed,
     * e.g. "1,250.00" becomes "1250", while "12.50" is returned unchanged.
     */
    public static String getbottel_count(Context mContext) {
        String ch_count = mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("bottel_count", "");
        if (ch_count.contains("-"))
            ch_count = "";
        else ch_count = ch_count.replace(".00", "").replaceAll(",", "");
        return ch_count;
    }

    /**
     * Latitude and longitude are kept as strings; the getters return "0.0" when nothing was saved.
     */
    public static void saveLatLong(String latitude, String longitutde, Context mContext) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("latitude", latitude).commit();
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("longitude", longitutde).commit();
    }

    public static String getLat(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("latitude", "0.0");

    }

    public static String getLong(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("longitude", "0.0");

    }


    /**
     * Removing the key makes later reads fall back to their default value.
     */
    public static void removeProfilePic(Context mContext) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().remove("profile_image").commit();

    }

    /**
     * A free-form string flag; isShowPopUp returns "" when it was never saved.
     */
    public static void saveShowPopUp(Context mContext, String showpopup) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("showPopUp", showpopup).commit();
    }

    public static String isShowPopUp(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("showPopUp", "");
    }

    public static void savePickUpTitle(Context mContext, String showpopup) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("pickUpTitle", showpopup).commit();
    }

    public static String getPickUpTitle(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("pickUpTitle", "");
    }

    public static void savePickUpTagLine(Context mContext, String showpopup) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("pickUpTagLine", showpopup).commit();
    }

    public static String getPickUpTagLine(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("pickUpTagLine", "");
    }


    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is flushed or closed here,
     * so the caller owns both, and an exception stops the copy midway after logging it, leaving
     * partial output.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            final int buffer_size = 1024;

            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1)
                    break;
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the whole "login_pref" file, including cart, counts, location and membership values,
     * only when flag is true; the tutorial, media, count, token and activity-reference files are
     * not touched.
     */
    public static void clearFormData(Context mContext, boolean flag) {
        if (flag) {
            mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().clear().commit();
        }
    }

    /**
     * Returns "" when no user id has been saved, such as after clearFormData.
     */
    public static String getuserid(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("userid", "");
    }

    public static String getloginstatus(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("login_status", "");
    }

    /**
     * Reads the input as a time in the "SGT" zone, reprints it in the device's default zone and
     * keeps only the time-of-day text, returned as "hh:mm a" or "HH:mm"; formats without a Locale
     * use the device locale for month names and the AM/PM marker.
     */
    @SuppressLint("SimpleDateFormat")
    public static String convertGmt_ToLocaltime(String Gmt_Sg_time,
                                                boolean isUsingTwenty_four_Hr) throws ParseException {
        Date parsedDate;
        // Stays "" when no branch assigns a value.
        String formatedDate = "";
        Date localTime = new Date();


        SimpleDateFormat sdf = new SimpleDateFormat("MMMM DD, yyyy hh:mm a");
        sdf.setTimeZone(TimeZone.getTimeZone("SGT"));

        String sDtaeSgt = "January 07, 2016 12:17 pm";
        try {

            // parse as Singapore time
            parsedDate = sdf.parse(Gmt_Sg_time);

            sdf.setTimeZone(TimeZone.getDefault());

            // cut the local formatted date at the position of the sample's last space
            String timePart = sdf.format(parsedDate).substring(sDtaeSgt.lastIndexOf(" ") + 1).trim();

            // Parsing and reprinting with the same "hh:mm a" pattern normalises the kept text,
            // e.g. "2:05 PM" becomes "02:05 PM".
            if (!isUsingTwenty_four_Hr) {
                SimpleDateFormat outputFormatter = new SimpleDateFormat("hh:mm a");
                formatedDate = outputFormatter.format(outputFormatter.parse(timePart));

            } else if (isUsingTwenty_four_Hr) {
                // Reads the 12-hour text and writes it in 24-hour form, e.g. "02:05 PM" becomes
                // "14:05".
                SimpleDateFormat outputFormatter2 = new SimpleDateFormat("HH:mm");
                SimpleDateFormat inputFormatter2 = new SimpleDateFormat("hh:mm a");
                Date output2 = inputFormatter2.parse(timePart);
                System.out.println(inputFormatter2.format(output2) + " = " + outputFormatter2.format(output2));
                formatedDate = outputFormatter2.format(output2);

                SimpleDateFormat sdf2nd = new SimpleDateFormat("HH:mm");
                String tSgtTime = sdf2nd.format(localTime);

            }
        } catch (android.net.ParseException e) {
            e.printStackTrace();
        }

        if (!isUsingTwenty_four_Hr)
            return formatedDate;
        else
            return formatedDate;

    }

    /**
     * Logs every extra as "[key=value]" at error level under the tag "Intent Data"; an intent with
     * no extras logs nothing.
     */
    public static void dumpIntent(Intent i) {
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Log.e("Intent Data", "[" + key + "=" + bundle.get(key) + "]");
            }
        }
    }

    /**
     * The points parameter hides the static points field, so only the preference value is written
     * here.
     */
    public static void saveLoginMembershipDetail(Context mContext, String membership_title, String points) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("membership_title", membership_title).commit();
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("points", points).commit();
    }

    public static void saveMembershipID(Context mContext, String membershipid) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("membership_id", membershipid).commit();
    }

    public static String getMembershipID(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("membership_id", "");
    }

    /**
     * Returns the raw string saved by isCardSave, or "" when none was saved.
     */
    public static String isCard(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("isCard", "");
    }

    public static void isCardSave(Context mContext, String member_id) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("isCard", member_id).commit();
    }

    /**
     * Kept in the USER_MAIN file, so it survives clearFormData.
     */
    public static void saveActivityCurrentActivity(Context mContext, String member_id) {
        mContext.getSharedPreferences(USER_MAIN, Context.MODE_PRIVATE).edit().putString("activityReference", member_id).commit();
    }

    public static String getsaveActivityCurrentActivity(Context mContext) {
        return mContext.getSharedPreferences(USER_MAIN, Context.MODE_PRIVATE).getString("activityReference", "");
    }

    public static String getmembership_title(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("membership_title", "");
    }

    /**
     * Caches the read value in the static field; "" and "null" are returned as read, any value
     * containing "-" becomes "0 points", and anything else is returned unchanged, e.g. "-5" gives
     * "0 points".
     */
    public static String getpoints(Context mContext) {
        points = mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("points", "");
        try {
            if (!points.isEmpty()) {
                if (!points.equalsIgnoreCase("null")) {
                    if (points.contains("-"))
                        return "0 points";
                }
                return points;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return points;
    }

    /**
     * Joins the first and last name with a space and trims, so a missing last name gives just
     * "Ann" and both missing give "".
     */
    public static String getuserName(Context mContext) {
        String nameString = (mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("first_name", "")) + " "
                + mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("last_name", "");
        return nameString.toString().trim();
    }

    public static String getuserEmail(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("email", "");
    }

    public static String getUserGender(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("gender", "");
    }

    public static String getUserPreference(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("preference", "");
    }

    public static void saveUserGender(Context mContext, String member_id) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("gender", member_id).commit();
    }

    public static void saveUserPreference(Context mContext, String member_id) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("preference", member_id).commit();
    }

    /**
     * Plain string stored under "saveStatusGCMID"; reads return "" when it is absent.
     */
    public static void saveStatusGCMID(Context mContext, String member_id) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("saveStatusGCMID", member_id).commit();
    }

    public static String getStatusGCMID(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("saveStatusGCMID", "");
    }

    public static void saveUpgradeCouponStatus(Context mContext, String upgradeCoupon) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("upgradeCoupon", upgradeCoupon).commit();
    }

    public static String getUpgradeCouponStatus(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("upgradeCoupon", "");
    }

    /**
     * Separate file for tutorial flags, not cleared by clearFormData.
     */
    public static String USER_TUTORIALPREFERENCES = "TUTORIALPREFERENCES";

    /**
     * Writes one key through setStringPreference into the tutorial file.
     */
    public static void setTutorial(Context mContext, String key, String value) {
        Utils.setStringPreference(mContext, USER_TUTORIALPREFERENCES, key, value);

    }

    public static String USER_TUTORIAL = "TUTORIAL";

    /**
     * An unset key reads as "0", so callers can tell that a tutorial step was never recorded.
     */
    public static String getTutorial(Context mContext, String key) {
        return mContext.getSharedPreferences(USER_TUTORIALPREFERENCES, Context.MODE_PRIVATE).getString(key, "0");

    }

    public static void saveMembershipCost(Context mContext, String membershipCost) {
        Utils.setStringPreference(mContext, LOGINDETAIL, "membershipCost", membershipCost);
    }

    /**
     * Returns "0" when unset and "1.00" when the stored text is "null"; the catch also returns
     * "0", for example when the key holds a non-string value and getString throws
     * ClassCastException.
     */
    public static String getMembershipCost(Context mContext) {
        try {
            String membershipCost = mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("membershipCost", "0");

            if (membershipCost == null || membershipCost.equalsIgnoreCase("null"))
                return "1.00";
            else
                return membershipCost;
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * The one-element arrays make the loop run once, so this is a single putString followed by one
     * synchronous commit.
     */
    private static void setStringPreference(Context mContext, String PREFERENCES, String key, String value) {
        String[] keys = {key};
        String[] values = {value};
        SharedPreferences.Editor editor = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < keys.length; i++) {
            editor.putString(keys[i], values[i]);
        }
        editor.commit();

    }

    /**
     * %.2f rounds half-up to two places, then the US NumberFormat adds grouping commas but drops
     * trailing zeros, so the tail is padded back: 1234.5 becomes "1234.50", then "1,234.5", then
     * "1,234.50"; 1000 becomes "1,000" and then "1,000.00".
     */
    public static String getFormatedAmount(final double amount) {
        String doubleString = String.format(Locale.US, "%.2f", amount);
        String amt = NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(doubleString));

        if (amt.contains(".")) {
            // split takes a regex, so the dot is quoted; an unquoted "." would match every
            // character.
            String[] str = amt.split(Pattern.quote("."));
            if (str[1].length() == 1) {
                amt += "0";
            }
        } else {
            amt += ".00";
        }
        return amt;

    }

    /**
     * Null or empty input is returned as given; otherwise %.2f rounds half-up to two places
     * without grouping, e.g. "1234.567" gives "1234.57", and non-numeric text throws
     * NumberFormatException.
     */
    public static String getFormattedAmountWithoutComma(String amount) {
        if (TextUtils.isEmpty(amount) || amount == null) {
            return amount;
        }
        String myDouble = String.format(Locale.US, "%.2f", Double.parseDouble(amount));

        if (myDouble.contains(".")) {
            String[] str = myDouble.split(Pattern.quote("."));
            if (str[1].length() == 1) {
                myDouble += "0";
            }
        } else {
            myDouble += ".00";
        }
        return myDouble;

    }

    /**
     * CEILING rounds toward positive infinity at two places, e.g. 2.341 gives "2.35" and -2.349
     * gives "-2.34"; "##.00" requires no integer digit, so 0.5 prints as ".50".
     */
    public static String getFormattedAmountInRoundUp(double amount) {
        DecimalFormat df = new DecimalFormat("##.00");
        df.setRoundingMode(RoundingMode.CEILING);

        return df.format(amount);
    }

    /**
     * Same as the double version after Double.parseDouble, which throws on null or non-numeric
     * text.
     */
    public static String getFormattedAmountInRoundUp(String amount) {
        Double d = Double.parseDouble(amount);
        DecimalFormat df = new DecimalFormat("##.00");
        df.setRoundingMode(RoundingMode.CEILING);

        return df.format(d);
    }

    /**
     * RoundingMode.DOWN truncates to two places before grouping is added, e.g. "1234.567" gives
     * "1234.56" and then "1,234.56"; "0.5" gives ".50", then "0.5", then is padded to "0.50".
     */
    public static String getFormattedValueOnlywithcomma(String amount) {
        Double d = Double.parseDouble(amount);
        DecimalFormat df = new DecimalFormat(".00");
        df.setRoundingMode(RoundingMode.DOWN);
        String doubleString = df.format(d);

        String amt = NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(doubleString));

        if (amt.contains(".")) {
            String[] str = amt.split(Pattern.quote("."));
            if (str[1].length() == 1) {
                amt += "0";
            }
        } else {
            amt += ".00";
        }
        return amt;
    }

    /**
     * Same truncate, group and pad steps as the String overload, starting from a Double.
     */
    public static String getFormattedValueOnlywithcomma(Double d) {
        DecimalFormat df = new DecimalFormat(".00");
        df.setRoundingMode(RoundingMode.DOWN);
        String doubleString = df.format(d);

        String amt = NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(doubleString));

        if (amt.contains(".")) {
            String[] str = amt.split(Pattern.quote("."));
            if (str[1].length() == 1) {
                amt += "0";
            }
        } else {
            amt += ".00";
        }
        return amt;
    }

    /**
     * Returns only the truncated two-decimal text with no grouping, e.g. 3.999 gives "3.99" and
     * 0.25 gives ".25".
     */
    public static String getFormattedValueOnly(Double d) {
        DecimalFormat df = new DecimalFormat(".00");
        df.setRoundingMode(RoundingMode.DOWN);
        String doubleString = df.format(d);

        String amt = NumberFormat.getNumberInstance(Locale.US).format(Double.parseDouble(doubleString));
        doubleString = df.format(d);

        return doubleString;
    }

    /**
     * Truncates toward zero at two places, e.g. "7.129" gives "7.12"; parsing throws on null or
     * non-numeric text.
     */
    public static String getFormattedValueOnly(String value) {
        Double d = Double.parseDouble(value);
        DecimalFormat df = new DecimalFormat(".00");
        df.setRoundingMode(RoundingMode.DOWN);
        return df.format(d);
    }

    /**
     * Goes through the value's string form, which parses back to the same double even in exponent
     * form: 1e7 becomes "1.0E7" and then "10000000.00".
     */
    public static String getFormattedAmountWithoutComma(double amount) {
        String myDouble = String.format(Locale.US, "%.2f", Double.parseDouble(amount + ""));

        if (myDouble.contains(".")) {
            String[] str = myDouble.split(Pattern.quote("."));
            if (str[1].length() == 1) {
                myDouble += "0";
            }
        } else {
            myDouble += ".00";
        }
        return myDouble;

    }

    /**
     * Separate file for the media hint counter, not cleared by clearFormData.
     */
    public static String MEDIA_PREFERENCES = "MEDIA_PREFERENCES";

    public static void saveMediaHintCount(Context mContext, int hintCount) {
        mContext.getSharedPreferences(MEDIA_PREFERENCES, Context.MODE_PRIVATE).edit().putInt("mediaHint", hintCount).commit();
    }

    public static int getMediaHintCount(Context mContext) {
        return mContext.getSharedPreferences(MEDIA_PREFERENCES, Context.MODE_PRIVATE).getInt("mediaHint", 0);

    }


    /**
     * Unlike the hint count, this value is stored in "login_pref" and is erased by clearFormData.
     */
    public static void saveMediaDuration(Context mContext, String count) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("MediaDuration", count).commit();
    }

    public static String getMediaDuration(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("MediaDuration", "");
    }

    /**
     * Work and school counts are ints in the separate count file and read back as 0 when absent.
     */
    public static void saveWorkCount(Context mContext, int value) {
        mContext.getSharedPreferences(DATA_BASE_PREF, Context.MODE_PRIVATE).edit().putInt("workCount", value).commit();
    }

    public static int getWorkCount(Context mContext) {
        return mContext.getSharedPreferences(DATA_BASE_PREF, Context.MODE_PRIVATE).getInt("workCount", 0);
    }

    public static void saveSchoolCount(Context mContext, int value) {
        mContext.getSharedPreferences(DATA_BASE_PREF, Context.MODE_PRIVATE).edit().putInt("schoolCount", value).commit();
    }


    /**
     * The only value stored in DATA_BASE_PREF1; getToken returns "" when absent.
     */
    public static void saveToken(Context mContext, String value) {
        mContext.getSharedPreferences(DATA_BASE_PREF1, Context.MODE_PRIVATE).edit().putString("fcmToken", value).commit();
    }

    public static String getToken(Context mContext) {
        return mContext.getSharedPreferences(DATA_BASE_PREF1, Context.MODE_PRIVATE).getString("fcmToken", "");
    }

    public static int getSchoolCount(Context mContext) {
        return mContext.getSharedPreferences(DATA_BASE_PREF, Context.MODE_PRIVATE).getInt("schoolCount", 0);
    }


    /**
     * Cart count is an int in "login_pref", so clearFormData resets it to the default 0.
     */
    public static void saveTotalCartCount(Context mContext, int count) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putInt("cartCount", count).commit();
    }

    public static int getTotalCartCount(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getInt("cartCount", 0);
    }

    /**
     * Appending "" turns a null value into the text "null" rather than removing the key.
     */
    public static void saveTotalCartAmount(Context mContext, String value) {
        mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).edit().putString("cartAmount", value + "").commit();
    }

    /**
     * Defaults to "0.00" so an empty cart reads as a formatted amount.
     */
    public static String getTotalCartAmount(Context mContext) {
        return mContext.getSharedPreferences(LOGINDETAIL, Context.MODE_PRIVATE).getString("cartAmount", "0.00");
    }


    /**
     * Uses the system Resources, so no Context is needed; the values are the system display
     * metrics rather than those of a particular window.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Same xdpi scaling as convertDpToPx, but reads the system display metrics and accepts a
     * fractional dp.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp
                * (Resources.getSystem().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Reads the duration tag, in milliseconds as text, which can be null for files without it; the
     * header-map form of setDataSource is used from API 14 and the plain path form below that.
     */
    public static String getDuration(String mediaPath) {
        MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();

        if (Build.VERSION.SDK_INT >= 14)
            mRetriever.setDataSource(mediaPath, new HashMap<String, String>());
        else
            mRetriever.setDataSource(mediaPath);

        String durationStr = mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

        SOP("===durationStr " + durationStr);
        return AppUtils.mediaDuration(durationStr);
    }

    /**
     * Runs only when read-storage permission is granted; deleteDirectory removes each folder
     * recursively and returns quietly when it is absent, and an exception from the first folder
     * skips the second.
     */
    public static void deleteAllFolderAndImages(Context context) {
        try {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                FileUtils.deleteDirectory(new File(Environment.getExternalStorageDirectory(), "/.Gitr/"));
                FileUtils.deleteDirectory(new File(Environment.getExternalStorageDirectory(), "/Gitr/"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Instance method, so it needs a Utils object; 3,725,000 ms gives 3725 s, 62 min and 1 h, then
     * 2 min and 5 s remain, so "1:2:05"; 65,000 ms gives "1:05", and minutes are zero-padded only
     * when there are no hours.
     */
    public String mediaDuration(int millis) {
        String time = "";
        int seconds = millis / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        minutes = minutes - hours * 60;
        seconds = seconds - hours * 60 * 60 - minutes * 60;

        if (hours > 0) {
            time = String.format("%d:%d:%02d", hours, minutes, seconds);
        } else {
            time = String.format("%d:%02d", minutes, seconds);
        }

        return time;
    }

    /**
     * Running totals for calculation; all are reset at its start except userCredits and
     * memberShipDiscount, which carry over from getDefaultData.
     */
    private static double subTotal = 0;
    private static double finalSubTotal = 0;
    private static double memberShipDiscountAmount = 0;
    private static double credits = 0;
    private static double shippingAndHandling = 0;
    private static double salesTaxAmount = 0;
    private static double finalTotal = 0;
    private static double total = 0;
    private static double userCredits = 0;
    private static double memberShipDiscount = 0;
    /**
     * Base value for the discount formula: the percentage is derived from 1 minus the membership
     * cost.
     */
    private static double minusMembership = 1;

    /**
     * calculation uses its own parameter, not this instance list.
     */
    ArrayList<JSONObject> itemList = new ArrayList<JSONObject>();

    /**
     * Per item the price is hh_drink_price when the venue's happy_hour is "now", otherwise
     * drink_price; empty strings count as 0. E.g. quantity 2, price 5, discount 10%, tax 8%,
     * shipping fee 1: subtotal 10, discount 1, tax 9 × 8 / 100 = 0.72, shipping 2, total 11.72;
     * with 3 credits, finalTotal 8.72 is saved as "8.72".
     */
    public static void calculation(Activity activity, ArrayList<JSONObject> itemList) {
        subTotal = 0;
        finalSubTotal = 0;
        memberShipDiscountAmount = 0;
        credits = 0;
        shippingAndHandling = 0;
        salesTaxAmount = 0;
        finalTotal = 0;
        total = 0;
        if (itemList.size() > 0) {
            for (int i = 0; i < itemList.size(); i++) {
                try {
                    // A missing item_data or venue_data makes these null, and the
                    // NullPointerException that follows is not caught by the JSONException
                    // handler.
                    JSONObject itemData = itemList.get(i).optJSONObject("item_data");
                    JSONObject venueData = itemData.optJSONObject("venue_data");
                    String happyHour = venueData.getString("happy_hour");
                    String strSubTotal = itemList.get(i).getString("quantity");
                    double subTotalValue = 0;
                    if ("now".equals(happyHour)) {
                        strSubTotal = strSubTotal.length() == 0 ? "0" : strSubTotal;
                        subTotalValue = Double.parseDouble(strSubTotal) * Double.parseDouble(itemData.getString("hh_drink_price").length() == 0 ? "0" : itemData.getString("hh_drink_price"));
                    } else {
                        strSubTotal = strSubTotal.length() == 0 ? "0" : strSubTotal;
                        subTotalValue = Double.parseDouble(strSubTotal) * Double.parseDouble(itemData.getString("drink_price").length() == 0 ? "0" : itemData.getString("drink_price"));
                    }
                    // Subtotal and discount are added before sales_tax and shipping_fee are read,
                    // so a JSONException from either leaves this item counted in the subtotal but
                    // not in tax or shipping.
                    subTotal += subTotalValue;
                    memberShipDiscountAmount += (subTotalValue * memberShipDiscount) / 100;
                    // Tax is charged on the subtotal after the membership discount, not on the
                    // full price.
                    salesTaxAmount += ((subTotalValue - ((subTotalValue * memberShipDiscount) / 100)) * Double.parseDouble(venueData.getString("sales_tax").length() == 0 ? "0.0" : venueData.getString("sales_tax"))) / 100;
                    shippingAndHandling += Double.parseDouble(strSubTotal) * Double.parseDouble(itemData.getString("shipping_fee").length() == 0 ? "0" : itemData.getString("shipping_fee"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            finalSubTotal = subTotal - memberShipDiscountAmount;
            total = finalSubTotal + salesTaxAmount + shippingAndHandling;
            credits = userCredits;
            // When credits cover the whole total, credits is capped at the total and finalTotal
            // stays 0, so "0.00" is saved.
            if (credits < total) {
                finalTotal = total - credits;
            } else {
                credits = total;
            }
            saveTotalCartAmount(activity, getFormatedAmount(finalTotal));

            SOP("===subTotal $subTotal");
            SOP("===finalSubTotal $finalSubTotal");
            SOP("===memberShipDiscount $memberShipDiscount");
            SOP("===memberShipDiscountAmount $memberShipDiscountAmount");
            SOP("===credits $credits");
            SOP("===shippingAndHandling $shippingAndHandling");
            SOP("===salesTaxAmount $salesTaxAmount");
            SOP("===finalTotal $finalTotal");
            SOP("===total $total");
            SOP("===userCredits $userCredits");
        } else {
            // An empty list saves "0.00" and leaves the reset totals at zero.
            saveTotalCartAmount(activity, "0.00");
        }

    }

    /**
     * Sets the static discount percentage from the stored membership cost and the credits from the
     * stored bottle count; each getMembershipCost call re-reads preferences, and any exception in
     * the discount step is logged and leaves the previous discount in place.
     */
    private static void getDefaultData(Activity activity) {
        if (!TextUtils.isEmpty(Utils.getMembershipCost(activity))) {
            try {
                if (Double.parseDouble(Utils.getMembershipCost(activity)) > 0) {
                    SOP("===getMembershipCost" + Double.parseDouble(Utils.getMembershipCost(activity)));
                    SOP("===getFormatedAmount" + Utils.getFormatedAmount(minusMembership - Double.parseDouble(Utils.getMembershipCost(activity))));
                    SOP("===Double.parseDouble" + (Double.parseDouble(Utils.getFormatedAmount(minusMembership - Double.parseDouble(Utils.getMembershipCost(activity)))) * 100));
                    memberShipDiscount = Integer.valueOf((Double.parseDouble(Utils.getFormatedAmount(minusMembership - Double.parseDouble(Utils.getMembershipCost(activity)))) * 100) + "");
                    SOP("===memberShipDiscount" + memberShipDiscount);
                }
                SOP("===memberShipDiscount" + memberShipDiscount);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        // Uses the cleaned value from getbottel_count, so "1,250.00" becomes 1250; "" or "0"
        // leaves userCredits unchanged rather than resetting it.
        if (!Utils.getbottel_count(activity).equals("") && !Utils.getbottel_count(activity).equals("0")) {
            userCredits = Double.parseDouble(Utils.getbottel_count(activity));
        }
    }

    // debug output is switched off
    public static void SOP(String str) {
    }
}
