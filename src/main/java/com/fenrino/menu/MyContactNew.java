/*
 * Shows the user's phone contacts and other app users in one searchable list, from which each
 * entry can be invited, chatted with, viewed or sent coupons. When the view is created, two
 * independent requests start. If the contacts permission is granted, device contacts are filtered,
 * de-duplicated and posted to the server, and its non_registered entries come back. A separate
 * request fetches app users. Each reply is appended to all_data, and whichever reply arrives
 * second sorts the merged list by name. CustomListAdapter draws innerJsonArray, which filtering
 * switches between all_data and the search results, and coupon or invite replies update the stored
 * coupon and chat counts.
 */
package com.fenrino.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.ApplicationData;
import com.fenrino.R;
import com.fenrino.RunTimePermission.PermissionCheck;
import com.fenrino.card.AddEditDeleteCardActivity;
import com.fenrino.chatting.ChatActivityPhase3;
import com.fenrino.constant.BaseFragment;
import com.fenrino.constant.CircleImageView;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.contact.Contact;
import com.fenrino.contact.ContactFetcher;
import com.fenrino.contact.ContactInterFace;
import com.fenrino.imageloader.WebImageLoader;
import com.fenrino.profile.OtherUserProfileImage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.WordUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyContactNew extends BaseFragment implements ContactInterFace {
    View view;
    WebImageLoader imageLoader;
    Activity context;
    /**
     * Merged list of server-returned contact entries and app users. Both async replies append to
     * it, search filters read from it, and checkPermission(String) clears it before a refresh.
     */
    ArrayList<JSONObject> all_data = new ArrayList<>();
    /**
     * Reused result list for filter(). It is cleared and refilled on every search, and the adapter
     * is then pointed at this same instance.
     */
    ArrayList<JSONObject> search_contact_details = new ArrayList<>();
    /**
     * Latest device contacts handed over by ContactFetcher through getAllContact.
     * sendContactToServer reads them.
     */
    ArrayList<Contact> listContacts = new ArrayList<>();
    PermissionCheck mPermissionCheck;
    GradientDrawable gd;
    GradientDrawable gd1;
    public AlertDialog myAlertDialog;
    MainMenuFragmentAcitivity mainMenuFragmentAcitivity;
    /**
     * JSON payload built by sendContactToServer. Each element holds fName, mobile_num, email and
     * an empty user_dob.
     */
    JSONArray contactArray;
    private ListView contactList;
    /**
     * Last search text and the overlay it toggled. Async replies use these to reapply the search
     * after the list changes, so results stay filtered.
     */
    String searchContactString = "";
    /**
     * Request kind set just before a ContactAsyncTask is started. Each task copies it into its own
     * field and decides how to handle the reply from that copy.
     */
    String action;
    /**
     * Rows the adapter currently shows, either all_data or search_contact_details. Positions from
     * getView and clickedPosition index into this list, not into all_data.
     */
    ArrayList<JSONObject> innerJsonArray = new ArrayList<>();
    private CustomListAdapter adapter;
    FrameLayout mContactFrameLayout;
    MainMenuFragmentWithBackAcitivity mainMenuFragmentWithBackAcitivity;
    /**
     * Invitation text taken from any ContactAsyncTask reply that carries it. While it is null, the
     * SMS invite falls back to a built-in message.
     */
    String invitation_text;
    /**
     * Position in innerJsonArray of the last non-friend row whose chat was opened. The refresh
     * broadcast uses it to know which row to mark.
     */
    int clickedPosition = 0;
    private static final int READ_CONTACT_PERMISSION_REQUEST_CODE = 76;
    /**
     * Counts the successful list replies since the last reset: 0 means none, 1 means one, and 2
     * means both have arrived and the list has been sorted. Only the step from 1 to 2 sorts, so
     * the merged list is sorted once, after the second reply.
     */
    int countForAZ = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.SOP("checkingMyContactNew");
        view = inflater.inflate(R.layout.my_contact_new_layout, container, false);
        context = getActivity();
        mPermissionCheck = new PermissionCheck(context);
        // The saved current-activity string decides which host type to try first. If that cast
        // fails, the other type is tried; if both fail, the second ClassCastException escapes.
        // Whichever field ends up non-null receives the counter updates after a coupon is sent.
        if (Utils.getsaveActivityCurrentActivity(context).isEmpty()) {
            try {
                mainMenuFragmentAcitivity = (MainMenuFragmentAcitivity) context;
            } catch (ClassCastException e) {
                e.printStackTrace();
                mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity) context;
            }
        } else {
            try {
                mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity) context;
            } catch (ClassCastException e) {
                e.printStackTrace();
                mainMenuFragmentAcitivity = (MainMenuFragmentAcitivity) context;
            }
        }
        imageLoader = new WebImageLoader(context);
        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                Color.parseColor("#0066ff"),
                Color.parseColor("#0066ff")});
        gd.setCornerRadius(5f);
        gd1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                Color.parseColor("#307228"),
                Color.parseColor("#307228")});
        gd1.setCornerRadius(5f);
        contactList = (ListView) view.findViewById(R.id.contactList);
        Utils.SOP("Name ==");
        // Contact upload and the app-user fetch start together. Their replies can arrive in either
        // order, which is why countForAZ, not arrival order, decides when to sort.
        checkPermission();
        getGitrUserFriendData();
        return view;
    }

    /**
     * Posts the current user's id to the app-user listing endpoint on the thread pool.
     * LocalListingAsyncTask keeps the passed action but never consults it when handling the reply.
     */
    void getGitrUserFriendData() {
        Bundle bundle = new Bundle();
        bundle.putString("id_user", Utils.getuserid(context));
        new LocalListingAsyncTask(context, Constants.getAllGitrUsers, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
    }

    /**
     * Only starts ContactFetcher when the contacts permission is already granted. The fetcher
     * reports back through getAllContact, which triggers the upload. Without the permission, only
     * app users ever reach the list.
     */
    public void checkPermission() {
        if (context != null) {
            if (mPermissionCheck.checkPermissionGranted(mPermissionCheck.CONTACTS)) {
                new ContactFetcher(this, context);
            }
        }
    }

    /**
     * Full refresh, used when a network connection exists. It resets countForAZ and empties
     * all_data first, so the two new replies rebuild the merged list and sort it again. Without a
     * connection, nothing changes.
     */
    public void checkPermission(String from) {
        if (context != null) {
            if (Utils.checkNetworkConnection(context)) {
                countForAZ = 0;
                all_data.clear();
                if (mPermissionCheck.checkPermissionGranted(mPermissionCheck.CONTACTS)) {
                    new ContactFetcher(this, context);
                }
                getGitrUserFriendData();
            }
        }
    }

    /**
     * The receiver is registered on every resume and unregistered in onDestroyView. It listens for
     * the "com.ContactRefresh" action.
     */
    @Override
    public void onResume() {
        super.onResume();
        context.registerReceiver(mBroadcastReceiverContactRefresh, new IntentFilter("com.ContactRefresh"));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // call is wrapped and the exception is only logged.
        try {
            if (mBroadcastReceiverContactRefresh != null) {
                context.unregisterReceiver(mBroadcastReceiverContactRefresh);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the last opened non-friend row as "coupon" in is_message. It writes to the displayed
     * object, then searches all_data for the entry with the same id and writes there too. A
     * missing id or an out-of-range clickedPosition ends in the catch.
     */
    BroadcastReceiver mBroadcastReceiverContactRefresh = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.SOP("====mBroadcastReceiverContactRefresh");
            try {
                // clickedPosition indexes the list shown when the chat was opened. If a search has
                // since changed innerJsonArray, it may point at a different row.
                innerJsonArray.get(clickedPosition).put("is_message", "coupon");
                Utils.SOP("====mBroadcastReceiverContactRefreshForOut" + String.valueOf(innerJsonArray.get(clickedPosition)));
                for (int i = 0; i < all_data.size(); i++) {
                    if (all_data.get(i).has("id") && all_data.get(i).getString("id").equalsIgnoreCase(innerJsonArray.get(clickedPosition).getString("id"))) {
                        all_data.get(i).put("is_message", "coupon");
                        Utils.SOP("====mBroadcastReceiverContactRefreshFor");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Callback from ContactFetcher. It swaps in the new contact list and immediately uploads it,
     * so every fetch produces one save request.
     */
    @Override
    public void getAllContact(ArrayList<Contact> listContacts) {
        this.listContacts.clear();
        this.listContacts = listContacts;
        sendContactToServer();
    }

    /**
     * Treats two numbers as duplicates when either contains the other as a substring. For example,
     * "12345678" is a duplicate of an earlier "0012345678", so only the first formatting of a
     * number is uploaded.
     */
    private boolean isDuplicate(ArrayList<String> list, String number) {
        boolean isDuplicate = false;
        for (String s : list) {
            if (s.contains(number) || number.contains(s)) {
                return true;
            }
        }
        return isDuplicate;
    }

    /**
     * Builds one JSON entry per acceptable phone number, not per contact, so a contact with two
     * distinct numbers produces two entries. Nothing is sent when the list is null or empty. The
     * request goes out only with a network connection; otherwise an alert is shown.
     */
    void sendContactToServer() {
        if (listContacts != null && listContacts.size() > 0) {
            contactArray = new JSONArray();
            ArrayList<String> numberList = new ArrayList<>();
            for (int i = 0; i < listContacts.size(); i++) {
                Contact listContact = listContacts.get(i);
                if (listContact.numbers.size() > 0 && listContact.numbers.get(0) != null) {
                    for (int j = 0; j < listContact.numbers.size(); j++) {
                        // A number is kept when it has at least 8 characters, contains none of the
                        // rejected symbols, and is not a substring-duplicate of a number already
                        // accepted in this pass.
                        if (listContact.numbers.get(j).number.length() >= 8 && isValidNumber(listContact.numbers.get(j).number) && !isDuplicate(numberList, listContact.numbers.get(j).number)) {
                            JSONObject tempObj = new JSONObject();
                            try {
                                tempObj.put("fName", WordUtils.capitalize(listContact.name));
                                tempObj.put("mobile_num", listContact.numbers.get(j).number);
                                String email = "";
                                // Emails are paired with numbers by index: the j-th number takes
                                // the j-th email if that exists and passes the email check.
                                // Otherwise it gets an empty string.
                                if (listContact.emails.size() > 0 && j < listContact.emails.size() && listContact.emails.get(j) != null && Utils.isEmailValid(listContact.emails.get(j).address)) {
                                    email = listContact.emails.get(j).address;
                                }
                                tempObj.put("email", email);
                                tempObj.put("user_dob", "");
                                contactArray.put(tempObj);
                                numberList.add(listContact.numbers.get(j).number);
                                Utils.SOP("Name ==" + WordUtils.capitalize(listContact.name) + "contacts ==" + listContact.numbers.get(j).number + "===email" + email);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Sets action to "profile_details", so the reply's non_registered entries are merged
            // into all_data instead of being treated as a coupon result.
            Bundle bundle = new Bundle();
            bundle.putString("showHtml", "no");
            bundle.putString("u_id", Utils.getuserid(context));
            bundle.putString("jsn", contactArray.toString());
            bundle.putString("index", "0");
            action = "profile_details";
            Utils.SOP("===contactArray " + contactArray.toString());
            if (Utils.checkNetworkConnection(context)) {
                new ContactAsyncTask(context, Constants.save_contactPhase3, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
            } else {
                Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
            }
        }
    }

    /**
     * Stores the text and overlay so later list updates can reapply them. Non-empty text shows the
     * overlay and empty text hides it. Nothing happens, not even the overlay toggle, while
     * all_data is null or empty.
     */
    public void searchContact(String textToSearch, FrameLayout mContactFrameLayout) {
        this.mContactFrameLayout = mContactFrameLayout;
        this.searchContactString = textToSearch;
        if (all_data != null && all_data.size() > 0) {
            if (textToSearch.length() > 0) {
                if (mContactFrameLayout.getVisibility() == View.GONE) {
                    mContactFrameLayout.setVisibility(View.VISIBLE);
                }
            } else {
                mContactFrameLayout.setVisibility(View.GONE);
            }

            if (adapter != null) {
                adapter.filter(textToSearch);
            }
        }
    }

    /**
     * Rejects any number containing '@', '#', '*', '%' or '$'. For example, "*123#" fails and "+1
     * 555-0100" passes.
     */
    private boolean isValidNumber(String number) {
        boolean valid = true;
        String[] specialCharacters = {"@", "#", "*", "%", "$"};
        for (String specialCharacter : specialCharacters) {
            if (number.contains(specialCharacter)) {
                valid = false;
                break;
            }
        }
        return valid;

    }


    // Rejects edits while the current text does not match the allowed decimal format
    class DecimalDigitsInputFilter implements InputFilter {

        Pattern mPattern;

        /**
         * With (9, 2) it allows up to 9 digits, optionally followed by a dot and at most 2 digits,
         * or an empty string, or a lone dot.
         */
        public DecimalDigitsInputFilter(int digitsBeforeDecimal, int digitsAfterDecimal) {
            mPattern = Pattern.compile("[0-9]{0," + digitsBeforeDecimal + "}+((\\.[0-9]{0," + digitsAfterDecimal + "})?)||(\\.)?");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

            // The check runs on the text as it would be after the edit.
            Matcher matcher = mPattern.matcher(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length()));
            if (!matcher.matches()) return "";
            return null;
        }

    }

    /**
     * Adapter over the outer innerJsonArray rather than its own list. Constructing it or calling
     * notifyDataSetChanged(list) re-points that shared field, so the broadcast receiver and click
     * handlers always see the rows on screen.
     */
    public class CustomListAdapter extends BaseAdapter {
        Context ctx;
        LayoutInflater inflat;

        /**
         * Coupon balance read from storage on each validation. An empty or "0" stored value counts
         * as 0.
         */
        double userCoupon = 0;

        public CustomListAdapter(Context context, ArrayList<JSONObject> all_data) {
            innerJsonArray = all_data;
            ctx = context;
            inflat = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Overload that swaps the displayed list before the usual refresh. filter() passes the
         * search results through it, and the async replies pass all_data.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> all_data) {
            innerJsonArray = all_data;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            Utils.SOP("zise" + innerJsonArray.size());
            return innerJsonArray.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the JSON row. Callers that need the data read
            // innerJsonArray directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Binds one row. Rows with a "type" key are app users, which show a chat button; rows
         * without it show an invite button. Click listeners are reattached on every call because
         * recycled row views otherwise keep handlers bound to an older position.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflat.inflate(R.layout.my_contact_row_layout, viewGroup, false);

                holder = new ViewHolder();
                holder.nameTextView = (TextView) view.findViewById(R.id.nameTextView);
                holder.numberTextView = (TextView) view.findViewById(R.id.numberTextView);
                holder.emailTextView = (TextView) view.findViewById(R.id.emailTextView);
                holder.profile = (CircleImageView) view.findViewById(R.id.profile);
                holder.inviteTextView = (TextView) view.findViewById(R.id.inviteTextView);
                holder.chatTextView = (TextView) view.findViewById(R.id.chatTextView);
                holder.cheersTextView = (TextView) view.findViewById(R.id.cheersTextView);
                holder.viewLineTextView = (TextView) view.findViewById(R.id.viewLineTextView);
                holder.numberLayout = (LinearLayout) view.findViewById(R.id.numberLayout);
                holder.contactDetailsRow = (LinearLayout) view.findViewById(R.id.contact_details_row);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }
            try {
                if (innerJsonArray.get(position).has("type")) {
                    holder.chatTextView.setVisibility(View.VISIBLE);
                    holder.inviteTextView.setVisibility(View.GONE);
                } else {
                    holder.chatTextView.setVisibility(View.GONE);
                    holder.inviteTextView.setVisibility(View.VISIBLE);
                }
                if (innerJsonArray.get(position).has("fName")) {
                    holder.nameTextView.setText(innerJsonArray.get(position).get("fName").toString());
                } else if (innerJsonArray.get(position).optString("name") != null) {
                    holder.nameTextView.setText(innerJsonArray.get(position).get("name").toString());
                }

                // A number is shown only if it is longer than 5 characters. Shorter values leave
                // the number text blank.
                if (innerJsonArray.get(position).has("mobile_num") && innerJsonArray.get(position).getString("mobile_num").length() > 5) {
                    holder.numberTextView.setText(innerJsonArray.get(position).get("mobile_num").toString().trim());
                } else {
                    holder.numberTextView.setText("");
                }
                // The number block is hidden only when both the number and email texts are blank.
                if (holder.numberTextView.getText().toString().trim().isEmpty() && holder.emailTextView.getText().toString().trim().isEmpty()) {
                    holder.numberLayout.setVisibility(View.GONE);
                } else {
                    holder.numberLayout.setVisibility(View.VISIBLE);
                }
                // Only rows with an id load a picture. Other rows always show the default avatar.
                if (innerJsonArray.get(position).has("id")) {
                    if (innerJsonArray.get(position).has("profile_image") && innerJsonArray.get(position).getString("profile_image").length() > 5) {
                        // Relative image names are fetched as thumbnails under Constants.imagesurl
                        // with a "thumb_" prefix. Values starting with "http" are used as given.
                        if (!innerJsonArray.get(position).getString("profile_image").startsWith("http")) {
                            imageLoader.DisplayImage(Constants.imagesurl + "thumb_" + innerJsonArray.get(position).getString("profile_image"), holder.profile);
                        } else {
                            imageLoader.DisplayImage(innerJsonArray.get(position).getString("profile_image"), holder.profile);
                        }
                    } else if (innerJsonArray.get(position).has("photo") && innerJsonArray.get(position).get("photo").toString().length() > 5) {
                        holder.profile.setImageBitmap((Bitmap) innerJsonArray.get(position).get("photo"));

                    } else {
                        holder.profile.setImageResource(R.drawable.default_user_image_circle);
                    }
                } else {
                    holder.profile.setImageResource(R.drawable.default_user_image_circle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The chat button reuses the invite handler, which branches on "type" and opens chat
            // for app users.
            holder.chatTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.inviteTextView.performClick();
                }
            });
            // Tapping anywhere on the details row acts like tapping the avatar.
            holder.contactDetailsRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.profile.performClick();
                }
            });
            // Opens the user's profile with section "friend" for friend-type rows and "local" for
            // any other type. Rows without a type do nothing when tapped.
            holder.profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (innerJsonArray.get(position).has("type")) {
                        try {
                            Intent intent;
                            if (innerJsonArray.get(position).getString("type").equalsIgnoreCase("friend")) {
                                intent = new Intent(getActivity(), OtherUserProfileImage.class);
                                intent.putExtra("friend_id", innerJsonArray.get(position).getString("id"));
                                intent.putExtra("section", "friend");
                            } else {
                                intent = new Intent(getActivity(), OtherUserProfileImage.class);
                                intent.putExtra("section", "local");
                                intent.putExtra("friend_id", innerJsonArray.get(position).getString("id"));
                            }
                            getActivity().startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // App-user rows open chat for the result with request code 1234. Rows without a type
            // open the SMS app addressed to the row's mobile number, with the invitation text as
            // the message body.
            holder.inviteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.SOP("clicked on send sms icon....." + invitation_text);
                    try {
                        if (innerJsonArray.get(position).has("type")) {
                            Intent chatIntent = new Intent(context, ChatActivityPhase3.class);
                            chatIntent.putExtra("to_id", innerJsonArray.get(position).getString("id"));
                            if (innerJsonArray.get(position).has("fName")) {
                                chatIntent.putExtra("name", innerJsonArray.get(position).getString("fName"));
                            } else if (innerJsonArray.get(position).optString("name") != null) {
                                chatIntent.putExtra("name", innerJsonArray.get(position).getString("name"));
                            } else {
                                chatIntent.putExtra("name", "");
                            }
                            // Only non-friend app users record clickedPosition and pass their
                            // is_message value. That is the row the refresh broadcast later marks
                            // as "coupon".
                            if (!innerJsonArray.get(position).getString("type").equalsIgnoreCase("friend")) {
                                clickedPosition = position;
                                chatIntent.putExtra("local", "localContact");
                                chatIntent.putExtra("is_message", innerJsonArray.get(position).getString("is_message"));
                                Utils.SOP("===is_message" + String.valueOf(innerJsonArray.get(position)));
                            }

                            startActivityForResult(chatIntent, 1234);
                        } else {
                            Uri smsUri = Uri.parse("smsto:" + innerJsonArray.get(position).get("mobile_num").toString());
                            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
                            if (invitation_text != null) {
                                smsIntent.putExtra("sms_body", invitation_text);
                            } else {
                                smsIntent.putExtra("sms_body", Utils.getuserName(context) + "invites you to download gitr - Social drinking app. www.socialapp.example");
                            }
                            context.startActivity(smsIntent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.cheersTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApplicationData.getInstance().trackEvent("Gift", "Click", "Gift Button clicked from locals.");
                    showCouponDialog(position);
                }
            });
            return view;
        }

        private class ViewHolder {
            TextView nameTextView;
            TextView numberTextView;
            TextView emailTextView;
            CircleImageView profile;
            TextView inviteTextView;
            TextView chatTextView;
            TextView cheersTextView;
            TextView viewLineTextView;
            LinearLayout numberLayout, contactDetailsRow;
        }

        /**
         * Asks for a coupon amount with a decimal keypad and the 9/2 digit filter. Button labels
         * are swapped before Lollipop, and each handler checks the same version, so whichever
         * button reads "Send" validates and the one reading "Cancel" just closes.
         */
        void showCouponDialog(final int position) {
            final EditText input = new EditText(context);
            input.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            input.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(9, 2)});
            // The builder gets null listeners because dialog buttons only exist after show. The
            // real handlers are attached in onShow.
            final AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(R.string.how_many_coupons)
                    .setView(input)
                    .setCancelable(false)
                    .setPositiveButton(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "Send" : "Cancel", null)
                    .setNegativeButton(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "Cancel" : "Send", null)
                    .create();
            // Attaching handlers directly to the buttons replaces the default click-then-dismiss
            // behaviour. The dialog now closes only through validationCoupon or the explicit
            // cancel path.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogD) {
                    Button btnPositive = ((AlertDialog) dialogD).getButton(AlertDialog.BUTTON_POSITIVE);
                    btnPositive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                validationCoupon(input, dialog, position);
                            } else {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                dialog.dismiss();
                            }
                        }
                    });
                    Button btnNegative = ((AlertDialog) dialogD).getButton(AlertDialog.BUTTON_NEGATIVE);
                    btnNegative.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                                dialog.dismiss();
                            } else {
                                validationCoupon(input, dialog, position);
                            }
                        }
                    });
                }
            });
            // Focus and a forced soft keyboard are requested after show so the amount field is
            // ready for typing.
            dialog.show();
            input.requestFocus();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }

        /**
         * Decides what a "Send" press does. Empty input asks for an amount. A zero or unparsable
         * value asks for a valid one. An amount above the stored balance with no saved card ("" or
         * "no") opens the add-card dialog. Otherwise the coupon goes to an app user or, for a
         * contact, with an invite. Example: balance "5", input "7.5", card "no" opens the card
         * dialog; with card "yes" it sends.
         */
        void validationCoupon(EditText input, DialogInterface dialog, int position) {
            if (Utils.getbottel_count(context).equalsIgnoreCase("") || Utils.getbottel_count(context).equalsIgnoreCase("0")) {
                userCoupon = 0f;
            } else {
                userCoupon = Double.parseDouble(Utils.getbottel_count(context));
            }

            String couponAmount = input.getText().toString().trim();

            double couponValue = 0.0;
            try {
                if (couponAmount.length() > 0) {
                    // A parse failure leaves couponValue at 0.0, so non-numeric input gets the
                    // "Enter valid amount." alert.
                    couponValue = Double.valueOf(couponAmount);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            Utils.SOP("===isCard" + Utils.isCard(context) + "==userCoupon" + userCoupon + "==couponValue" + couponValue);
            if (couponAmount.length() == 0) {
                Utils.showAlertDialog(context, "Enter amount.");
            } else if ((couponValue == 0.0)) {
                Utils.showAlertDialog(context, "Enter valid amount.");
            } else if (couponValue > userCoupon && (Utils.isCard(context).isEmpty() || Utils.isCard(context).equalsIgnoreCase("no"))) {
                showCouponAndCardDialogue();
            } else {
                if (innerJsonArray.get(position).has("type")) {
                    sendCoupon(position, couponAmount);
                } else {
                    sendInvite(position, couponAmount);
                }
            }
            // Every outcome, including the error alerts, hides the keyboard and closes the amount
            // dialog.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            dialog.dismiss();
        }

        /**
         * Sends coupons to a contact who is not an app user, identified by phone number. It runs
         * on AsyncTask's default executor, unlike the thread-pool sends.
         */
        void sendInvite(int position, String howManyCoupon) {
            try {
                Utils.hideSoftKeyboard(context);
                Bundle bundle = new Bundle();
                bundle.putString("showHtml", "no");
                bundle.putString("sender_id", Utils.getuserid(context));
                // Removes parentheses, hyphens and spaces, then adds the countryCode string
                // resource. For example, "(555) 010-0100" becomes "5550100100" after that prefix.
                bundle.putString("mob_number", getResources().getString(R.string.countryCode) + innerJsonArray.get(position).get("mobile_num").toString().replace("(", "").replace(")", "").replace("-", "").replace(" ", ""));
                bundle.putString("num_coupon", howManyCoupon);
                action = "send_coupon";

                if (Utils.checkNetworkConnection(context)) {
                    new ContactAsyncTask(context, Constants.redeemCreditNonGitrUser, action).execute(bundle);
                } else {
                    Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sends coupons to an app user by id. The reply is handled under the "send_coupon" action,
         * which updates the stored coupon and chat counts.
         */
        void sendCoupon(int position, String howManyCoupon) {
            try {
                Bundle bundle = new Bundle();
                bundle.putString("sender_id", Utils.getuserid(context));
                bundle.putString("receiver_id", innerJsonArray.get(position).getString("id"));
                bundle.putString("num_coupon", howManyCoupon);
                action = "send_coupon";

                if (Utils.checkNetworkConnection(context)) {
                    new ContactAsyncTask(context, Constants.redeemCreditGitrUser, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                } else {
                    Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Case-insensitive prefix search in the default locale. An empty query restores every
         * entry. When fName has spaces, only its first word is prefix-matched, so "smi" misses
         * "John Smith" on the name check and falls through to searchData.
         */
        public void filter(String charText) {
            String text = charText.toLowerCase(Locale.getDefault());
            search_contact_details.clear();
            if (text.length() == 0) {
                search_contact_details.addAll(all_data);
            } else {
                for (JSONObject object : all_data) {
                    try {
                        if (object.has("fName")) {
                            String tempName = object.getString("fName");
                            if (tempName.contains(" ")) {
                                String name[] = tempName.split(" ");
                                if (name[0].toLowerCase(Locale.getDefault())
                                        .startsWith(text)) {
                                    search_contact_details.add(object);
                                } else {
                                    searchData(object, text);
                                }
                            } else {
                                if (tempName.toLowerCase(Locale.getDefault())
                                        .startsWith(text)) {
                                    search_contact_details.add(object);
                                } else {
                                    searchData(object, text);
                                }
                            }
                        } else {
                            searchData(object, text);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            notifyDataSetChanged(search_contact_details);
        }

        /**
         * Fallback matching, checked in order: name prefix, phone prefix, email or u_email prefix,
         * then substring of work, school, hometown or about_me. An entry is added at most once.
         * Phone formatting is stripped first, so the query "555" matches "(555) 0100".
         */
        void searchData(JSONObject object, String text) throws JSONException {
            String phnNumber = "";
            if (object.has("mobile_num")) {
                phnNumber = object.getString("mobile_num").replace("(", "").replace(")", "").replace("-", "").replace(" ", "").trim();
            }

            if (object.has("name") && object.getString("name").toLowerCase(Locale.getDefault())
                    .startsWith(text)) {
                search_contact_details.add(object);
            } else if (phnNumber.startsWith(text)) {
                search_contact_details.add(object);
            } else if (object.has("email") && object.getString("email").toLowerCase(Locale.getDefault()).startsWith(text)) {
                search_contact_details.add(object);
            } else if (object.has("u_email") && object.getString("u_email").toLowerCase(Locale.getDefault()).startsWith(text)) {
                search_contact_details.add(object);
            } else if (object.has("work") && object.getString("work").toLowerCase(Locale.getDefault()).contains(text)) {
                search_contact_details.add(object);
            } else if (object.has("school") && object.getString("school").toLowerCase(Locale.getDefault()).contains(text)) {
                search_contact_details.add(object);
            } else if (object.has("hometown") && object.getString("hometown").toLowerCase(Locale.getDefault()).contains(text)) {
                search_contact_details.add(object);
            } else if (object.has("about_me") && object.getString("about_me").toLowerCase(Locale.getDefault()).contains(text)) {
                search_contact_details.add(object);
            }
        }
    }

    /**
     * Posts one Bundle as form fields and handles replies for the "profile_details" and
     * "send_coupon" actions. The action is captured at construction, so a later change to the
     * fragment's action field does not affect a running task.
     */
    private class ContactAsyncTask extends AsyncTask<Bundle, Integer, String> {
        String URL;
        String action;

        public ContactAsyncTask(Context context, String URL, String action) {
            this.URL = URL;
            this.action = action;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected String doInBackground(Bundle... urls) {
            try {
                URL = URL.replace(" ", "%20");
                List<BasicNameValuePair> nameValuePair = new ArrayList<>();
                for (String key : urls[0].keySet()) {
                    Object value = urls[0].get(key);
                    if (value instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf((int) value)));
                    } else if (value instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf((long) value)));
                    } else if (value instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) value));
                    }
                }
                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                String resultContacts = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }
                return resultContacts;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Null replies and the two connection-error strings from Constants are skipped entirely.
         * For any other reply, the saved search is reapplied at the end, even if parsing failed.
         */
        protected void onPostExecute(String resultContacts) {
            super.onPostExecute(resultContacts);
            Utils.SOP("resultContacts >>>>" + resultContacts);
            if (resultContacts != null && !resultContacts.equals(Constants.Error_SMTP) && !resultContacts.equals(Constants.ConnectionTimeOut)) {
                try {
                    JSONObject jsonObj = new JSONObject(resultContacts);
                    String status = jsonObj.getString("status");
                    String message = jsonObj.getString("message");
                    // Any reply that carries invitation_text replaces the stored text used for SMS
                    // invites.
                    if (jsonObj.has("invitation_text")) {
                        invitation_text = jsonObj.optString("invitation_text");
                    }

                    // When a send fails, any is_card_added flag is saved first. A "no" value then
                    // opens the add-card dialog instead of showing the server message.
                    if (status.equalsIgnoreCase("failed")) {
                        if (action.equalsIgnoreCase("send_coupon")) {
                            if (jsonObj.has("is_card_added") && jsonObj.optString("is_card_added") != null) {
                                Utils.isCardSave(context, jsonObj.getString("is_card_added"));
                            }
                            if (jsonObj.has("is_card_added") && jsonObj.optString("is_card_added") != null && jsonObj.getString("is_card_added").equalsIgnoreCase("no")) {
                                showCouponAndCardDialogue();
                            } else {
                                Utils.showAlertDialog(context, message);

                            }
                        } else {

                            Utils.showAlertDialog(context, message);
                        }
                    } else if (status.equalsIgnoreCase("success")) {

                        if (action.equalsIgnoreCase("profile_details")) {
                            // Each non_registered entry is tagged registered=no and appended to
                            // all_data. The merged list is sorted only if this is the second
                            // successful list reply since the last reset.
                            JSONArray jotherArray = jsonObj.getJSONObject("data").getJSONArray("non_registered");
                            if (jotherArray.length() > 0) {
                                JSONObject temp;
                                for (int i = 0; i < jotherArray.length(); i++) {
                                    temp = jotherArray.getJSONObject(i);
                                    temp.put("registered", "no");
                                    all_data.add(temp);
                                }
                            }

                            if (countForAZ == 0) {
                                countForAZ = 1;
                            } else if (countForAZ == 1) {
                                countForAZ = 2;
                                all_data = (ArrayList<JSONObject>) sortJsonList(all_data);
                            }

                            // The first successful reply creates and attaches the adapter. Later
                            // replies point the existing adapter back at all_data, which clears
                            // any search view until the search is reapplied below.
                            if (adapter == null) {
                                adapter = new CustomListAdapter(context, all_data);
                                contactList.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged(all_data);
                            }


                        } else if (action.equalsIgnoreCase("send_coupon")) {
                            // After a successful send, stores the returned coupon total and chat
                            // count, saving "0" when a value is empty, then refreshes the host
                            // activity's counters. Keys missing from the reply leave the stored
                            // values unchanged.
                            Utils.showAlertDialog(context, message);
                            if (jsonObj.has("total_coupon")) {
                                if (!jsonObj.getString("total_coupon").equalsIgnoreCase("")) {
                                    Utils.savebottle_count(context, jsonObj.getString("total_coupon"));
                                } else {
                                    Utils.savebottle_count(context, "0");
                                }
                            }

                            if (jsonObj.has("chat_count")) {
                                if (!jsonObj.getString("chat_count").equalsIgnoreCase("")) {
                                    Utils.savechat_count(context, (jsonObj.getString("chat_count")));
                                } else {
                                    Utils.savechat_count(context, "0");
                                }
                            }

                            // Uses whichever host field onCreateView filled. If the first is null,
                            // the other is assumed to be set.
                            if (mainMenuFragmentAcitivity != null) {
                                mainMenuFragmentAcitivity.set_chat_count();
                                mainMenuFragmentAcitivity.set_bottle_count();
                            } else {
                                mainMenuFragmentWithBackAcitivity.set_chat_count();
                                mainMenuFragmentWithBackAcitivity.set_bottle_count();
                            }
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mContactFrameLayout != null) {
                    searchContact(searchContactString, mContactFrameLayout);
                }
            }
        }
    }

    /**
     * Shown when the user lacks coupon credit and has no saved card. Add Card opens the card
     * screen for the result with request code 1200. Buttons swap sides before Lollipop, matching
     * the coupon dialog.
     */
    void showCouponAndCardDialogue() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(getResources().getString(R.string.inSufficientUserCredit));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setPositiveButton("Add Card", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    Intent payment = new Intent(context, AddEditDeleteCardActivity.class);
                    payment.putExtra("payment", "payment");
                    startActivityForResult(payment, 1200);
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
        } else {
            builder.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.setNegativeButton("Add Card", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    Intent payment = new Intent(context, AddEditDeleteCardActivity.class);
                    payment.putExtra("payment", "payment");
                    startActivityForResult(payment, 1200);
                }
            });
        }


        builder.show();
    }

    /**
     * Sorts the list in place by fName and returns the same list. The comparison is
     * case-sensitive, so "Zoe" sorts before "bob". An entry without fName compares as an empty
     * string and comes first.
     */
    public List<JSONObject> sortJsonList(List<JSONObject> jsonObjList) {
        Collections.sort(jsonObjList, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                String valA = new String();
                String valB = new String();

                valA = a.optString("fName");
                valB = b.optString("fName");


                return valA.compareTo(valB);
            }
        });
        return jsonObjList;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tracks a single message dialog in myAlertDialog and closes any one already showing before
     * opening the new one. The dialog cannot be cancelled, so Ok is the way out, and it leads to
     * the buy-coupon prompt.
     */
    public void showAlertDialog(Context context, String message) {
        if (myAlertDialog != null && myAlertDialog.isShowing()) {
            myAlertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                myAlertDialog = null;
                buyCoupon();
            }
        });
        // The builder's dismiss listener only exists from API 17. On older versions the field is
        // cleared by the Ok and cancel handlers instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    myAlertDialog = null;
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                myAlertDialog = null;
            }
        });
        myAlertDialog = builder.create();
        myAlertDialog.show();

    }

    /**
     * Yes opens the coupon purchase screen. No closes the prompt without doing anything. Labels
     * swap sides before Lollipop, as in the other dialogs.
     */
    void buyCoupon() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage("Buy coupon?");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    showBuyCouponFragment();
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
        } else {
            builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    showBuyCouponFragment();
                }
            });
        }
        builder.show();
    }

    /**
     * Request code used when the coupon purchase screen is started for a result.
     */
    int buyCouponCode = 890;

    /**
     * Reopens the host activity type with purchase_coupon_package set to "yes", for the result
     * with buyCouponCode.
     */
    void showBuyCouponFragment() {
        Intent intent = new Intent(context, MainMenuFragmentWithBackAcitivity.class);
        intent.putExtra("purchase_coupon_package", "yes");
        startActivityForResult(intent, buyCouponCode);
    }

    /**
     * Fetches app users and merges them into all_data. Unlike ContactAsyncTask, it handles only
     * success replies and ignores its action.
     */
    private class LocalListingAsyncTask extends AsyncTask<Bundle, Integer, String> {
        String URL;
        String action;

        public LocalListingAsyncTask(Context context, String URL, String action) {
            this.URL = URL;
            this.action = action;
        }

        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        /**
         * Sends the bundle the same way as ContactAsyncTask: only Integer, Long and String values
         * are posted, and any exception returns null.
         */
        @Override
        protected String doInBackground(Bundle... urls) {
            try {
                URL = URL.replace(" ", "%20");
                List<BasicNameValuePair> nameValuePair = new ArrayList<>();
                for (String key : urls[0].keySet()) {
                    Object value = urls[0].get(key);
                    if (value instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf((int) value)));
                    } else if (value instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf((long) value)));
                    } else if (value instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) value));
                    }
                }
                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                String resultGitrUser = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }
                return resultGitrUser;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String resultGitrUser) {
            Utils.SOP("resultGitrUser >>>>" + resultGitrUser);
            if (resultGitrUser != null && !resultGitrUser.equals(Constants.Error_SMTP) && !resultGitrUser.equals(Constants.ConnectionTimeOut)) {
                try {
                    JSONObject jsonObj = new JSONObject(resultGitrUser);
                    if (jsonObj.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jFriendArray = jsonObj.getJSONArray("data");
                        for (int i = 0; i < jFriendArray.length(); i++) {
                            // Skips the entry whose id matches the current user, so users never
                            // list themselves.
                            if (!Utils.getuserid(context).equalsIgnoreCase(jFriendArray.getJSONObject(i).optString("id"))) {
                                all_data.add(jFriendArray.getJSONObject(i));
                            }
                        }
                        // Shares the countForAZ step with the contact upload reply. Whichever of
                        // the two finishes second sorts the merged list.
                        if (countForAZ == 0) {
                            countForAZ = 1;
                        } else if (countForAZ == 1) {
                            countForAZ = 2;
                            all_data = (ArrayList<JSONObject>) sortJsonList(all_data);
                        }
                        if (adapter == null) {
                            adapter = new CustomListAdapter(context, all_data);
                            contactList.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged(all_data);
                        }
                        // Reapplies a search that was already active, so newly merged users are
                        // filtered like the rest. Here it runs only on success replies.
                        if (mContactFrameLayout != null) {
                            searchContact(searchContactString, mContactFrameLayout);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
