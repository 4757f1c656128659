/*
 * Shows a grid of people fetched from the server, with a search box, a filter entry point, a
 * contact search panel and a cart summary bar. onCreateView binds the views and casts the host to
 * one of two menu activity types, and onActivityCreated wires pull-to-refresh and search and does
 * the first load when the "first_time" argument is present. FirstTimeUpdate, the search icon and
 * change_local_item each start a LocalListingAsyncTask, which posts a Bundle as form fields and
 * refills user_data for ImageAdapter to draw. Listing, search, filter and recommend tasks share
 * mAsyncTask, and a running one is cancelled before a new one starts. onResume refreshes the cart
 * bar and fetches cart details in a separate task.
 */
package com.fenrino.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.cart.CartDetails;
import com.fenrino.constant.BaseFragment;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.firebase.OnSwipeTouchListener;
import com.fenrino.imageloader.WebImageLoader;
import com.fenrino.onscreen.OnScreenTip;
import com.fenrino.profile.EditProfileImage;
import com.fenrino.profile.OtherUserProfileImage;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own buttons and touch events, and receives filter results through
 * Filterinterfcae; change_local_item is the only filter callback that does anything here.
 */
public class Locals extends BaseFragment implements View.OnClickListener, Filterinterfcae, View.OnTouchListener {

    /**
     * Host activity, set in onCreateView and set again in onActivityCreated; the async tasks and
     * adapter use it for network checks, alerts and the user id.
     */
    Activity context;
    GridView local_listing;
    /**
     * Rows behind the grid, one JSONObject per person. Only LocalListingAsyncTask.onPostExecute
     * changes it, and ImageAdapter reads it by position.
     */
    ArrayList<JSONObject> user_data = new ArrayList<>();
    /**
     * Created lazily by the listing task the first time there is data to show, or on a "failed"
     * response; after that only notifyDataSetChanged is called.
     */
    ImageAdapter adapter;
    TextView clearTextView;
    /**
     * Active filter parameters. When non-null, FirstTimeUpdate posts them to the filter endpoint
     * instead of doing a plain listing; change_local_item sets it, or sets it to null when the
     * filter is cleared.
     */
    Bundle mBundle;
    ProgressBar progress_bar_horiz;
    WebImageLoader imageLoader;
    MyContactNew myContactNew;
    SwipeRefreshLayout swipeContainer;
    EditText search_box;
    LinearLayout search_icon;
    LinearLayout search_container;
    LinearLayout local_filter, parentLayout;
    /**
     * Most recent listing, search, filter or recommend task. A running one is cancelled before it
     * is replaced and in onDestroyView, so a stale response never reaches onPostExecute.
     */
    AsyncTask mAsyncTask;
    FrameLayout contactFrameLayout;
    /**
     * X positions of the last ACTION_DOWN and ACTION_UP seen by onTouch.
     */
    private float x1, x2;
    /**
     * Minimum horizontal travel, in the pixel units of MotionEvent.getX, before onTouch treats a
     * gesture as a swipe.
     */
    static final int MIN_DISTANCE = 100;
    /**
     * Status dots for the grid: yellow for "idle", red for "offline" or a missing status, green
     * for any other value.
     */
    GradientDrawable gradientDrawableGreen;
    GradientDrawable gradientDrawableYello;
    GradientDrawable gradientDrawableRed;
    View view;
    TextView cartCount, totalPrice, cartIcon, clickHereText;
    LinearLayout cardLayout, clickHereToPay;
    OnSwipeTouchListener onSwipeTouchListener;
    /**
     * Last request kind chosen by the fragment: "local_listing", "local_filter" or
     * "recomend_friend". Each task copies its own action when it is built, so later changes here
     * do not affect a task already running.
     */
    String action;
    /**
     * Only one of these two host references is set by the casts in onCreateView. Code everywhere
     * tests mainMenuFragmentAcitivity for null and falls back to the other one.
     */
    MainMenuFragmentAcitivity mainMenuFragmentAcitivity;
    MainMenuFragmentWithBackAcitivity mainMenuFragmentWithBackAcitivity;
    /**
     * True after the search icon starts a server search. It makes clearing the box reload the
     * normal list once.
     */
    boolean is_search = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_local, container, false);

        OnScreenTip.Companion.onScreenTutorial(getString(R.string.onScreenUser), (LinearLayout) view.findViewById(R.id.onScreenView));

        local_listing = (GridView) view.findViewById(R.id.local_listing);
        parentLayout = (LinearLayout) view.findViewById(R.id.parentLayout);
        clearTextView = (TextView) view.findViewById(R.id.clear_textView);
        clearTextView.setOnClickListener(this);
        imageLoader = new WebImageLoader(getActivity());
        context = getActivity();

        // This progress bar id is looked up through the squarecamera library's R class, not the
        // app's own R.
        progress_bar_horiz = (ProgressBar) view.findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz, context, true);


        // The saved current-activity string decides which cast is tried first. The other cast is
        // tried only after a ClassCastException, and that second cast is not caught, so the host
        // must be one of the two types.
        if (Utils.getsaveActivityCurrentActivity(context).isEmpty()) {
            try {
                mainMenuFragmentAcitivity = (MainMenuFragmentAcitivity) context;
            } catch (ClassCastException cacheException) {
                cacheException.printStackTrace();
                mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity) context;
            }
        } else {
            try {
                mainMenuFragmentWithBackAcitivity = (MainMenuFragmentWithBackAcitivity) context;
            } catch (ClassCastException cacheException) {
                cacheException.printStackTrace();
                mainMenuFragmentAcitivity = (MainMenuFragmentAcitivity) context;
            }
        }

        // Host bar hidden and reset at creation, so the tasks' "show mine only if the host's is
        // hidden" rule starts from a known state.
        if (mainMenuFragmentAcitivity != null) {
            mainMenuFragmentAcitivity.progress_bar_horiz.setVisibility(View.GONE);
            mainMenuFragmentAcitivity.progress_bar_horiz.setProgress(0);
        } else {
            mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setVisibility(View.GONE);
            mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setProgress(0);
        }

        cardLayout = (LinearLayout) view.findViewById(R.id.cardLayout);
        totalPrice = (TextView) view.findViewById(R.id.TotalPrice);
        cartCount = (TextView) view.findViewById(R.id.cartCount);
        cartIcon = (TextView) view.findViewById(R.id.cartIcon);

        clickHereText = (TextView) view.findViewById(R.id.clickHereToPay);
        clickHereText.setText(getString(R.string.clickHereReview));
        clickHereToPay = (LinearLayout) view.findViewById(R.id.clickHereLayout);
        clickHereToPay.setOnClickListener(this);

        search_container = (LinearLayout) view.findViewById(R.id.search_container);
        contactFrameLayout = (FrameLayout) view.findViewById(R.id.contactFrameLayout);
        // The contact panel starts hidden. Typing passes the text to MyContactNew.searchContact
        // with this frame, and every listing result hides the frame again.
        contactFrameLayout.setVisibility(View.GONE);
        myContactNew = new MyContactNew();
        local_filter = (LinearLayout) view.findViewById(R.id.local_filter);
        search_icon = (LinearLayout) view.findViewById(R.id.search_icon);
        search_box = (EditText) view.findViewById(R.id.search_box);
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        local_filter.setOnClickListener(this);
        search_icon.setOnClickListener(this);
        // Both start hidden. showHideClearSearch shows the clear button once the box holds
        // non-blank text.
        search_icon.setVisibility(View.GONE);
        clearTextView.setVisibility(View.GONE);

        // Using the same colour at both ends of the gradient gives a flat filled circle once the
        // shape is OVAL.
        gradientDrawableRed = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                Color.RED, Color.RED});
        gradientDrawableRed.setShape(GradientDrawable.OVAL);
        gradientDrawableGreen = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.GREEN,
                Color.GREEN});
        gradientDrawableGreen.setShape(GradientDrawable.OVAL);

        gradientDrawableYello = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.YELLOW,
                Color.YELLOW});
        gradientDrawableYello.setShape(GradientDrawable.OVAL);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();

        // Pull-to-refresh goes through FirstTimeUpdate, so it reloads with the active filter if
        // one is set and with the plain listing otherwise.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FirstTimeUpdate();
            }
        });

        search_box.addTextChangedListener(new TextWatcher() {

            // Emptying the box reloads only after a server search has been run; emptying it after
            // plain typing does nothing here.
            public void afterTextChanged(Editable s) {

                if (s.length() == 0) {
                    if (is_search) {
                        is_search = false;
                        FirstTimeUpdate();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // On every keystroke this toggles the clear button, filters the contact panel and
            // locks or unlocks the drawer and swipe-refresh. No server request is made from
            // typing.
            public void onTextChanged(CharSequence cs, int arg1, int arg2,
                                      int arg3) {
                showHideClearSearch(cs.toString());
                myContactNew.searchContact(cs.toString(), contactFrameLayout);
                lockUnlockDrawerLayout();
            }
        });
        search_box.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key only hides the keyboard and consumes the action;
                // server searches start from the search icon.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyboard(context);
                    return true;
                }
                return false;
            }
        });

        // The contact fragment is attached to its frame before the first load, so searchContact
        // has somewhere to show results.
        if (getArguments() != null && getArguments().containsKey("first_time")) {
            FragmentManager childFragment = getChildFragmentManager();
            FragmentTransaction transaction = childFragment.beginTransaction();
            transaction.replace(R.id.contactFrameLayout, myContactNew).commit();
            FirstTimeUpdate();

        }
    }

    /**
     * Always shows the stored total as "$" plus the amount. The cart bar and count badge appear
     * only when the stored count is above zero. For example, a count of 3 shows the bar with "3"
     * and pads the icon by padding17, while 0 hides the bar and removes the padding.
     */
    private void displayCartCountData() {
        totalPrice.setText("$" + Utils.getTotalCartAmount(mActivity));
        if (Utils.getTotalCartCount(mActivity) > 0) {
            cardLayout.setVisibility(View.VISIBLE);
            cartIcon.setPadding((int) getResources().getDimension(R.dimen.padding17), 0, 0, 0);
            cartCount.setText("" + Utils.getTotalCartCount(mActivity));
        } else {
            cardLayout.setVisibility(View.GONE);
            cartIcon.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Whitespace-only text counts as empty, so "  " hides the clear button and " a " shows it.
     */
    void showHideClearSearch(String s) {
        if (s.toString().trim().isEmpty()) {
            clearTextView.setVisibility(View.GONE);
        } else {
            clearTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With an empty box it passes true to the host's drawer method and enables pull-to-refresh.
     * With text it passes false and disables refresh, so a pull cannot reload the list during a
     * search. Only the main-menu host gets the drawer call.
     */
    public void lockUnlockDrawerLayout() {
        if (search_box != null) {
            if (search_box.getText().length() == 0) {
                if (mainMenuFragmentAcitivity != null)
                    mainMenuFragmentAcitivity.lockUnlockDrawerLayout(true);
                swipeContainer.setEnabled(true);
            } else {
                if (mainMenuFragmentAcitivity != null)
                    mainMenuFragmentAcitivity.lockUnlockDrawerLayout(false);
                swipeContainer.setEnabled(false);
            }
        }
    }

    /**
     * Asks the contact fragment to recheck its permission with the "refresh" mode; does nothing if
     * it was never created.
     */
    public void refreshMyContact() {
        if (myContactNew != null) {
            myContactNew.checkPermission("refresh");
        }
    }

    /**
     * Reloads the grid. With a filter set, it writes the trimmed search text into the filter
     * Bundle as "searchTxt" and posts to the filter endpoint, so " ann " goes out as "ann".
     * Without a filter, it posts id_user and showHtml "no" to the combined listing endpoint.
     */
    public void FirstTimeUpdate() {
        if (Utils.checkNetworkConnection(context)) {
            if (mBundle != null) {
                action = "local_filter";
                if (mBundle.containsKey("searchTxt")) {
                    mBundle.remove("searchTxt");
                }
                mBundle.putString("searchTxt", search_box.getText().toString().trim());
                // Cancelling with interruption stops the old task's onPostExecute from running, so
                // an older response cannot overwrite the grid after the new one arrives.
                if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mAsyncTask.cancel(true);
                }
                // THREAD_POOL_EXECUTOR runs this in parallel with other AsyncTasks, such as the
                // cart task from onResume, instead of queueing behind them on the serial default
                // executor.
                mAsyncTask = new LocalListingAsyncTask(context, Constants.friend_local_combined_filterPhase3, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBundle);
            } else {
                action = "local_listing";
                Bundle bundle = new Bundle();
                bundle.putString("id_user", Utils.getuserid(context));
                bundle.putString("showHtml", "no");
                if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mAsyncTask.cancel(true);
                }
                mAsyncTask = new LocalListingAsyncTask(context, Constants.friend_local_combined_listPhase3, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
            }
        } else {
            // When offline, only an alert is shown; the grid keeps its current rows and no task
            // starts.
            Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The filter button opens the host's right menu only when the search box is empty;
            // with text in the box it just hides the keyboard.
            case R.id.local_filter:
                Utils.hideSoftKeyboard(context);
                if (search_box.getText().length() == 0) {
                    if (mainMenuFragmentAcitivity != null)
                        mainMenuFragmentAcitivity.hide_and_open_left_menu_and_open_right();
                    else
                        mainMenuFragmentWithBackAcitivity.hide_and_open_left_menu_and_open_right();
                }
                break;
            // A non-empty box marks a server search, hides the contact panel and posts the raw,
            // untrimmed text to the filter endpoint with only id_user and showHtml. Any active
            // filter fields are left out of this request.
            case R.id.search_icon:
                Utils.hideSoftKeyboard(context);
                if (!search_box.getText().toString().equalsIgnoreCase("")) {
                    is_search = true;
                    if (contactFrameLayout.getVisibility() == View.VISIBLE) {
                        contactFrameLayout.setVisibility(View.GONE);
                    }
                    // This local Bundle shadows the mBundle field, so a search leaves the stored
                    // filter untouched for later refreshes.
                    Bundle mBundle = new Bundle();

                    mBundle.putString("showHtml", "no");
                    mBundle.putString("id_user", Utils.getuserid(context));
                    mBundle.putString("searchTxt", search_box.getText().toString());

                    action = "local_filter";
                    if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        mAsyncTask.cancel(true);
                    }
                    mAsyncTask = new LocalListingAsyncTask(context, Constants.friend_local_combined_filterPhase3, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBundle);
                }
                break;
            // setText("") also fires the TextWatcher. If a server search was run, afterTextChanged
            // then reloads the list, so the explicit calls below repeat what onTextChanged already
            // did.
            case R.id.clear_textView:
                search_box.setText("");
                showHideClearSearch("");
                myContactNew.searchContact("", contactFrameLayout);
                lockUnlockDrawerLayout();
                clearTextView.setVisibility(View.GONE);
                Utils.hideSoftKeyboard(mActivity);
                break;
            // Opens the cart screen, passing "from" as "venueMenu".
            case R.id.clickHereLayout:
                Intent intent = new Intent(mActivity, CartDetails.class);
                intent.putExtra("from", "venueMenu");
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = ev.getX();
                break;

            case MotionEvent.ACTION_UP:
                x2 = ev.getX();
                float deltaX = x2 - x1;

                // Only horizontal travel counts. Down at 50 and up at 180 gives 130, above 100,
                // and shows the left-to-right toast; up at 140 gives only 90, and nothing is
                // shown.
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    if (x2 > x1) {
                        Toast.makeText(getActivity(), "Left to Right swipe [Next]", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "Right to Left swipe [Previous]", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * Draws user_data rows into the grid. It reads the outer list directly, so callers must call
     * notifyDataSetChanged after they change that list.
     */
    private class ImageAdapter extends BaseAdapter {

        Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return user_data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the row's JSONObject.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.local_image_row, null);
                holder = new ViewHolder();
                holder.user_image = (ImageView) convertView.findViewById(R.id.user_image);
                holder.height = (TextView) convertView.findViewById(R.id.height);
                holder.counter = (TextView) convertView.findViewById(R.id.counter);
                holder.user_satus = (ImageView) convertView.findViewById(R.id.user_satus);
                holder.settingIcon = (ImageView) convertView.findViewById(R.id.settingIcon);
                holder.countLayout = (LinearLayout) convertView.findViewById(R.id.countLayout);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Any exception while binding is logged, and the row's remaining views keep whatever
            // the recycled view last showed.
            try {
                // The badge appears only for a present, non-empty, non-zero "chat_count". A
                // non-numeric value hides the badge.
                try {
                    // For example "5" shows a badge reading 5, "0" hides it, and "abc" is hidden
                    // by the catch below.
                    if (user_data.get(position).has("chat_count") && !user_data.get(position).getString("chat_count").isEmpty() && Integer.parseInt(user_data.get(position).getString("chat_count")) != 0) {
                        holder.countLayout.setVisibility(View.VISIBLE);
                        holder.counter.setText(user_data.get(position).getString("chat_count"));
                    } else {
                        holder.countLayout.setVisibility(View.GONE);
                    }
                } catch (NumberFormatException nfe) {
                    holder.countLayout.setVisibility(View.GONE);
                }
                // The signed-in user's own tile shows the settings icon and no status dot;
                // optString yields "" when "id" is missing.
                if (Utils.getuserid(context).equals(
                        user_data.get(position).optString("id"))) {
                    holder.settingIcon.setVisibility(View.VISIBLE);
                    holder.user_satus.setVisibility(View.GONE);
                } else {
                    // Status matching ignores case, so "IDLE" is yellow, "Offline" is red and
                    // "online" or any unknown value is green. A row with no "current_status" key
                    // gets the red dot.
                    if (user_data.get(position).has("current_status")) {
                        holder.settingIcon.setVisibility(View.GONE);
                        holder.user_satus.setVisibility(View.VISIBLE);

                        if (user_data.get(position).getString("current_status")
                                .equalsIgnoreCase("idle")) {
                            // setBackground exists from API 16 on; older devices fall back to
                            // setBackgroundDrawable. All rows share the same three drawable
                            // instances.
                            if (Build.VERSION.SDK_INT >= 16)
                                holder.user_satus
                                        .setBackground(gradientDrawableYello);

                            else
                                holder.user_satus
                                        .setBackgroundDrawable(gradientDrawableYello);
                        } else if (user_data.get(position)
                                .getString("current_status")
                                .equalsIgnoreCase("offline")) {
                            if (Build.VERSION.SDK_INT >= 16)
                                holder.user_satus
                                        .setBackground(gradientDrawableRed);
                            else
                                holder.user_satus
                                        .setBackgroundDrawable(gradientDrawableRed);
                        } else {
                            if (Build.VERSION.SDK_INT >= 16)
                                holder.user_satus
                                        .setBackground(gradientDrawableGreen);
                            else
                                holder.user_satus
                                        .setBackgroundDrawable(gradientDrawableGreen);
                        }
                    } else {
                        holder.settingIcon.setVisibility(View.GONE);
                        holder.user_satus.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= 16)
                            holder.user_satus.setBackground(gradientDrawableRed);
                        else
                            holder.user_satus
                                    .setBackgroundDrawable(gradientDrawableRed);
                    }

                }
                // An empty or missing "profile_image" shows the filled_square placeholder. A value
                // starting with "http" is loaded as is, and anything else is treated as a server
                // file name, so "a.jpg" loads imagesurl + "thumb_a.jpg".
                if (!user_data.get(position).optString("profile_image")
                        .equalsIgnoreCase("")) {
                    if (!user_data.get(position).getString("profile_image")
                            .startsWith("http")) {
                        imageLoader.DisplayImageVenue(Constants.imagesurl
                                        + "thumb_"
                                        + user_data.get(position).getString(
                                        "profile_image"), holder.user_image);
                    } else {
                        imageLoader.DisplayImageVenue(user_data.get(position)
                                .getString("profile_image"), holder.user_image);
                    }
                } else {
                    holder.user_image.setImageResource(R.drawable.filled_square);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new listener is set on every bind so it captures the current position. Exceptions,
            // including one from getArguments() being null on a friend row, are logged and the tap
            // does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    try {
                        if (Utils.getuserid(context).equals(
                                user_data.get(position).getString("id"))) {
                            intent = new Intent(context,
                                    EditProfileImage.class);
                            startActivity(intent);
                        } else if (user_data.get(position).has("type") && user_data.get(position).getString("type").equalsIgnoreCase("friend")) {
                            // A friend tap sends a recommendation instead of opening a profile
                            // only when "from_venue_profile_share" is present and not "no" (case
                            // ignored).
                            if (getArguments().containsKey("from_venue_profile_share") && !getArguments().getString("from_venue_profile_share").equalsIgnoreCase("no")) {
                                Bundle mBundle = new Bundle();
                                mBundle.putString("showHtml", "no");
                                mBundle.putString("from_id", Utils.getuserid(context));
                                mBundle.putString("to_id", user_data.get(position).getString("id"));
                                // venue_id comes from the fragment arguments and is sent as is;
                                // from_id is the signed-in user.
                                mBundle.putString("venue_id", getArguments().getString("venue_id"));

                                action = "recomend_friend";
                                if (Utils.checkNetworkConnection(context)) {
                                    if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                                        mAsyncTask.cancel(true);
                                    }
                                    // Reuses mAsyncTask, so a recommendation cancels a listing
                                    // that is still running. dialogappear true makes the start of
                                    // the task show the progress bar.
                                    mAsyncTask = new friendsListingAsyncTask(true, "clear", Constants.recomend_friendPhase3, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBundle);
                                } else {
                                    Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
                                }
                            } else {
                                intent = new Intent(getActivity(), OtherUserProfileImage.class);
                                intent.putExtra("friend_detail", user_data.get(position).toString());
                                intent.putExtra("section", "friend");
                                getActivity().startActivity(intent);
                            }
                        } else {
                            // Any row that is neither the user's own nor typed "friend" opens the
                            // profile screen in the "local" section with the full row JSON.
                            intent = new Intent(getActivity(), OtherUserProfileImage.class);
                            intent.putExtra("local_details", user_data.get(position).toString());
                            intent.putExtra("section", "local");
                            getActivity().startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            return convertView;
        }

        /**
         * Holds the row's subviews so getView looks them up only when it inflates a new row.
         */
        private class ViewHolder {
            ImageView user_image;
            TextView height, counter;
            ImageView user_satus, settingIcon;
            LinearLayout countLayout;
        }
    }

    /**
     * Posts one Bundle as form fields and, on the UI thread, replaces user_data and stores the
     * counters the response carries. Its action, fixed at construction, decides which parsing
     * branch runs.
     */
    private class LocalListingAsyncTask extends AsyncTask<Bundle, Integer, String> {
        String URL;
        String action;

        public LocalListingAsyncTask(Context context, String url, String action) {
            URL = url;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.hideSoftKeyboard(context);
            // While the swipe spinner is showing, no bar is shown. Otherwise the fragment's bar is
            // shown only if the host's bar is hidden, so at most one of the two is visible.
            if (!swipeContainer.isRefreshing()) {
                if (mainMenuFragmentAcitivity != null) {
                    if (mainMenuFragmentAcitivity.progress_bar_horiz.getVisibility() == View.GONE)
                        progress_bar_horiz.setVisibility(View.VISIBLE);
                    else
                        progress_bar_horiz.setVisibility(View.GONE);
                    mainMenuFragmentAcitivity.set_margin(progress_bar_horiz);
                } else {
                    if (mainMenuFragmentWithBackAcitivity.progress_bar_horiz.getVisibility() == View.GONE)
                        progress_bar_horiz.setVisibility(View.VISIBLE);
                    else
                        progress_bar_horiz.setVisibility(View.GONE);
                    mainMenuFragmentWithBackAcitivity.set_margin(progress_bar_horiz);

                }
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Same rule on every tick. With the main-menu host and its bar visible, the progress
            // value goes to the host; with the other host, only visibility changes and the
            // fragment bar never gets a value here.
            if (!swipeContainer.isRefreshing()) {
                if (mainMenuFragmentAcitivity != null) {
                    if (mainMenuFragmentAcitivity.progress_bar_horiz.getVisibility() == View.GONE) {
                        progress_bar_horiz.setVisibility(View.VISIBLE);
                        progress_bar_horiz.setProgress(values[0]);
                    } else {
                        progress_bar_horiz.setVisibility(View.GONE);
                        mainMenuFragmentAcitivity.setProgress(values[0]);
                    }
                    mainMenuFragmentAcitivity.set_margin(progress_bar_horiz);
                } else {
                    if (mainMenuFragmentWithBackAcitivity.progress_bar_horiz.getVisibility() == View.GONE)
                        progress_bar_horiz.setVisibility(View.VISIBLE);
                    else
                        progress_bar_horiz.setVisibility(View.GONE);
                    mainMenuFragmentWithBackAcitivity.set_margin(progress_bar_horiz);
                }

            }
        }

        @Override
        protected String doInBackground(Bundle... params) {
            String result;
            try {
                // Only spaces are escaped, as %20; any other character in the URL is sent
                // unchanged.
                URL = URL.replace(" ", "%20");
                ArrayList<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
                // Integer and Long values become decimal strings and String values pass through;
                // values of any other type or null are left out. For example
                // {"id_user":"12","page":2} is sent as id_user=12 and page=2.
                for (String key : params[0].keySet()) {
                    Object objVal = params[0].get(key);

                    if (objVal instanceof Integer) {
                        int value = (Integer) params[0].get(key);
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(value)));
                    } else if (objVal instanceof Long) {
                        long value = (Long) params[0].get(key);
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(value)));
                    } else if (objVal instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) params[0].get(key)));
                    }
                }

                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                // A blocking POST on the worker thread. Its string result, or one of the error
                // constants, is handled in onPostExecute.
                result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
                // Runs SETMAX + 1 steps after the response has already arrived, so the result is
                // delayed by (SETMAX + 1) × DELAY_MS. An interrupt from cancel(true) only cuts the
                // current sleep short, and the loop keeps going.
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    // Sets the progress indicator completion percentage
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
                // Any exception becomes null, which onPostExecute treats like the error constants.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            Utils.SOP("result LocalListingAsyncTask>>>>" + result);
            // Results that equal the SMTP-error or timeout constants skip parsing and leave the
            // swipe spinner running, though the progress bars below are still hidden. A null
            // result from a failed request is handled the same way.
            if (result != null && !(result.equals(Constants.Error_SMTP) || result.equals(Constants.ConnectionTimeOut))) {

                try {
                    // The response must hold "status" and "message"; if either is missing, the
                    // catch below skips all parsing.
                    JSONObject jsonobj = new JSONObject(result);
                    String status = jsonobj.getString("status");
                    String message = jsonobj.getString("message");

                    // On "failed", rows are cleared only when "data" is empty, so a failure that
                    // carries rows leaves the old grid in place. The server message is then shown
                    // as an alert.
                    if (status.equalsIgnoreCase("failed")) {

                        JSONArray data = jsonobj.getJSONArray("data");
                        if (data.length() == 0) {
                            user_data.clear();
                        }
                        if (adapter == null) {
                            adapter = new ImageAdapter(context);
                            local_listing.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        Utils.showAlertDialog(context, message);

                    } else if (status.equalsIgnoreCase("success")) {

                        // Replaces every row with "data". The adapter is created only when at
                        // least one row came back, so an empty first response leaves the grid with
                        // no adapter.
                        if (action.equalsIgnoreCase("local_listing") || action.equalsIgnoreCase("local_listing_refresh")) {

                            JSONArray data = jsonobj.getJSONArray("data");

                            user_data.clear();
                            for (int i = 0; i < data.length(); i++) {
                                user_data.add(data.getJSONObject(i));
                            }

                            if (adapter == null) {
                                if (data.length() > 0) {
                                    adapter = new ImageAdapter(context);
                                    local_listing.setAdapter(adapter);
                                }
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            // Each counter is stored only when its key is present, and an empty
                            // value is stored as "0". For example "" stores "0", "4" stores "4",
                            // and a missing key keeps the old value.
                            if (jsonobj.has("total_coupon")) {
                                if (!jsonobj.getString("total_coupon").equalsIgnoreCase(""))
                                    Utils.savebottle_count(context, jsonobj.getString("total_coupon"));
                                else
                                    Utils.savebottle_count(context, "0");
                            }
                            if (jsonobj.has("chat_count")) {
                                if (!jsonobj.getString("chat_count").equalsIgnoreCase(""))
                                    Utils.savechat_count(context, jsonobj.getString("chat_count"));
                                else
                                    Utils.savechat_count(context, "0");
                            }
                            if (jsonobj.has("notification_count")) {
                                if (!jsonobj.getString("notification_count").equalsIgnoreCase(""))
                                    Utils.saveNewsFeedCount(context, jsonobj.getString("notification_count"));
                                else
                                    Utils.saveNewsFeedCount(context, "0");
                            }
                            // membership_text must be an object holding membership_title, points
                            // and membership_id. A missing key throws, and the catch below then
                            // skips the host badge refresh that follows.
                            if (jsonobj.has("membership_text")) {
                                Utils.saveLoginMembershipDetail(context, String.valueOf(jsonobj.getJSONObject("membership_text").get("membership_title")), String.valueOf(jsonobj.getJSONObject("membership_text").get("points")));
                                if (!jsonobj.getJSONObject("membership_text").get("membership_id").toString().equalsIgnoreCase("")) {
                                    Utils.saveMembershipID(context, String.valueOf(jsonobj.getJSONObject("membership_text").get("membership_id")));
                                }
                            }
                            // The main-menu host refreshes four counters; the back host has no
                            // news-feed refresh here.
                            if (mainMenuFragmentAcitivity != null) {
                                mainMenuFragmentAcitivity.set_chat_count();
                                mainMenuFragmentAcitivity.set_bottle_count();
                                mainMenuFragmentAcitivity.set_crown();
                                mainMenuFragmentAcitivity.setNewsFeedCount();
                            } else {
                                mainMenuFragmentWithBackAcitivity.set_chat_count();
                                mainMenuFragmentWithBackAcitivity.set_bottle_count();
                                mainMenuFragmentWithBackAcitivity.set_crown();

                            }
                        } else if (action.equalsIgnoreCase("local_filter")) {

                            JSONArray data = jsonobj.getJSONArray("data");

                            user_data.clear();
                            for (int i = 0; i < data.length(); i++) {
                                user_data.add(data.getJSONObject(i));
                            }

                            if (adapter == null) {
                                if (data.length() > 0) {

                                    adapter = new ImageAdapter(context);
                                    local_listing.setAdapter(adapter);
                                }
                            } else {
                                adapter.notifyDataSetChanged();
                            }

                            if (jsonobj.has("total_coupon")) {
                                if (!jsonobj.getString("total_coupon").equalsIgnoreCase(""))
                                    Utils.savebottle_count(context, jsonobj.getString("total_coupon"));
                                else
                                    Utils.savebottle_count(context, "0");
                            }
                            if (jsonobj.has("chat_count")) {
                                if (!jsonobj.getString("chat_count").equalsIgnoreCase(""))
                                    Utils.savechat_count(context, jsonobj.getString("chat_count"));
                                else
                                    Utils.savechat_count(context, "0");
                            }
                            if (jsonobj.has("notification_count")) {
                                if (!jsonobj.getString("notification_count").equalsIgnoreCase(""))
                                    Utils.saveNewsFeedCount(context, jsonobj.getString("notification_count"));
                                else
                                    Utils.saveNewsFeedCount(context, "0");
                            }
                            if (jsonobj.has("membership_text")) {
                                Utils.saveLoginMembershipDetail(context, String.valueOf(jsonobj.getJSONObject("membership_text").get("membership_title")), String.valueOf(jsonobj.getJSONObject("membership_text").get("points")));
                                if (!jsonobj.getJSONObject("membership_text").get("membership_id").toString().equalsIgnoreCase("")) {
                                    Utils.saveMembershipID(context, String.valueOf(jsonobj.getJSONObject("membership_text").get("membership_id")));
                                }
                            }
                            if (mainMenuFragmentAcitivity != null) {
                                mainMenuFragmentAcitivity.set_chat_count();
                                mainMenuFragmentAcitivity.set_bottle_count();
                                mainMenuFragmentAcitivity.set_crown();
                                mainMenuFragmentAcitivity.setNewsFeedCount();
                            } else {
                                mainMenuFragmentWithBackAcitivity.set_chat_count();
                                mainMenuFragmentWithBackAcitivity.set_bottle_count();
                                mainMenuFragmentWithBackAcitivity.set_crown();
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                swipeContainer.setRefreshing(false);
            }
            // The bars are hidden for every result, errors included, and the contact panel is
            // hidden so the grid is what shows.
            progress_bar_horiz.setVisibility(View.GONE);
            if (mainMenuFragmentAcitivity != null) {
                mainMenuFragmentAcitivity.progress_bar_horiz.setVisibility(View.GONE);
                mainMenuFragmentAcitivity.set_margin(progress_bar_horiz);
            } else {
                mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setVisibility(View.GONE);
                mainMenuFragmentWithBackAcitivity.set_margin(progress_bar_horiz);
            }
            if (contactFrameLayout.getVisibility() == View.VISIBLE) {
                contactFrameLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sends the friend recommendation and shows the server's message as an alert. Its progress
     * handling matches the listing task, except that the start is gated by dialogappear and there
     * is no swipe check.
     */
    public class friendsListingAsyncTask extends AsyncTask<Bundle, Integer, String> {
        String URL;
        boolean dialogappear;
        String clear;
        String action;

        public friendsListingAsyncTask(Boolean dialogappear, String clear, String url, String action) {
            URL = url;
            this.dialogappear = dialogappear;
            this.clear = clear;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.hideSoftKeyboard(context);
            // With dialogappear false no bar appears at start, but onProgressUpdate still toggles
            // it during the delay loop.
            if (dialogappear) {
                if (mainMenuFragmentAcitivity != null) {
                    if (mainMenuFragmentAcitivity.progress_bar_horiz.getVisibility() == View.GONE)
                        progress_bar_horiz.setVisibility(View.VISIBLE);
                    else
                        progress_bar_horiz.setVisibility(View.GONE);
                    mainMenuFragmentAcitivity.set_margin(progress_bar_horiz);
                } else {
                    if (mainMenuFragmentWithBackAcitivity.progress_bar_horiz.getVisibility() == View.GONE)
                        progress_bar_horiz.setVisibility(View.VISIBLE);
                    else
                        progress_bar_horiz.setVisibility(View.GONE);
                    mainMenuFragmentWithBackAcitivity.set_margin(progress_bar_horiz);
                }

            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (mainMenuFragmentAcitivity != null) {
                if (mainMenuFragmentAcitivity.progress_bar_horiz.getVisibility() == View.GONE) {
                    progress_bar_horiz.setVisibility(View.VISIBLE);
                    progress_bar_horiz.setProgress(values[0]);
                } else {
                    progress_bar_horiz.setVisibility(View.GONE);
                    mainMenuFragmentAcitivity.setProgress(values[0]);
                }
                mainMenuFragmentAcitivity.set_margin(progress_bar_horiz);
            } else {
                if (mainMenuFragmentWithBackAcitivity.progress_bar_horiz.getVisibility() == View.GONE)
                    progress_bar_horiz.setVisibility(View.VISIBLE);
                else
                    progress_bar_horiz.setVisibility(View.GONE);
                mainMenuFragmentWithBackAcitivity.set_margin(progress_bar_horiz);
            }
        }

        @Override
        protected String doInBackground(Bundle... params) {
            String result;
            try {
                URL = URL.replace(" ", "%20");

                ArrayList<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
                for (String key : params[0].keySet()) {
                    Object objVal = params[0].get(key);

                    if (objVal instanceof Integer) {
                        int value = (Integer) params[0].get(key);
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(value)));
                    } else if (objVal instanceof Long) {
                        long value = (Long) params[0].get(key);
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(value)));
                    } else if (objVal instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) params[0].get(key)));
                    }
                }
                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);

                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    // Sets the progress indicator completion percentage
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
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.SOP("Frndlisting" + result);


            // A null result throws NullPointerException and a non-JSON result, such as an error
            // constant, throws JSONException; both are logged with no alert.
            try {
                JSONObject jsonobj = new JSONObject(result);
                String status = jsonobj.getString("status");
                // Success and failure both just show the server message for "recomend_friend"; any
                // other action shows nothing.
                if (status.equalsIgnoreCase("success")) {
                    if (action.equalsIgnoreCase("recomend_friend")) {
                        Utils.showAlertDialog(context, jsonobj.getString("message"));
                    }


                } else {

                    if (action.equalsIgnoreCase("recomend_friend")) {
                        Utils.showAlertDialog(context, jsonobj.getString("message"));
                    }

                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

            // Runs for every outcome: it stops the swipe spinner and hides both progress bars.
            swipeContainer.setRefreshing(false);
            progress_bar_horiz.setVisibility(View.GONE);
            if (mainMenuFragmentAcitivity != null) {
                mainMenuFragmentAcitivity.set_margin(progress_bar_horiz);
                mainMenuFragmentAcitivity.progress_bar_horiz.setVisibility(View.GONE);
            } else {
                mainMenuFragmentWithBackAcitivity.set_margin(progress_bar_horiz);
                mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void change_google_map_item(Bundle mBundle) {

    }

    @Override
    public void change_filter_item(Bundle mBundle) {

    }

    @Override
    public void change_local_item(Bundle mBundle) {
        action = "local_filter";
        if (this.mBundle == null) {
            this.mBundle = new Bundle();
        }
        this.mBundle.clear();
        if (mBundle.containsKey("noFilterSelect") && mBundle.getString("noFilterSelect").equalsIgnoreCase("true")) {
            Utils.SOP("====noFilterSelectIF" + mBundle.getString("noFilterSelect"));
            this.mBundle = null;
            FirstTimeUpdate();
        } else {
            if (mBundle.containsKey("noFilterSelect") && !mBundle.getString("noFilterSelect").equalsIgnoreCase("true")) {
                mBundle.remove("noFilterSelect");
                Utils.SOP("====noFilterSelectELSE" + mBundle.getString("noFilterSelect"));
            }
            // The caller's Bundle is held by reference, and later FirstTimeUpdate calls write
            // "searchTxt" into that same object.
            this.mBundle = mBundle;
            if (Utils.checkNetworkConnection(context)) {
                if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mAsyncTask.cancel(true);
                }
                // This immediate request sends only what the caller put in the Bundle; the search
                // box text is added only by later FirstTimeUpdate calls.
                mAsyncTask = new LocalListingAsyncTask(context, Constants.friend_local_combined_filterPhase3, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this.mBundle);
            } else {
                Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Constants.ISEDITPROFILESAVE) {
            Constants.ISEDITPROFILESAVE = false;
        }
        if (mActivity != null) {
            displayCartCountData();
            Bundle bundle = new Bundle();
            bundle.putString("id_user", Utils.getuserid(mActivity));
            // Not stored in mAsyncTask, so it runs alongside any listing task and is not cancelled
            // when the view is destroyed.
            new CartDetailAsyncTask(context, Constants.getCartDetails, "cartDetails").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
        }
    }

    /**
     * Fetches the cart, feeds it to a CartDetails instance for its calculation and redraws the
     * cart bar. It has no progress UI and no delay loop.
     */
    private class CartDetailAsyncTask extends AsyncTask<Bundle, Integer, String> {
        String URL;
        String action;

        public CartDetailAsyncTask(Context context, String url, String action) {
            URL = url;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected String doInBackground(Bundle... params) {
            String result;
            try {
                URL = URL.replace(" ", "%20");
                ArrayList<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
                for (String key : params[0].keySet()) {
                    Object objVal = params[0].get(key);

                    if (objVal instanceof Integer) {
                        int value = (Integer) params[0].get(key);
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(value)));
                    } else if (objVal instanceof Long) {
                        long value = (Long) params[0].get(key);
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf(value)));
                    } else if (objVal instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(key, (String) params[0].get(key)));
                    }
                }

                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.SOP("result LocalListingAsyncTaskcart>>>>" + result);
            // Error constants and null skip all work, so the bar keeps the totals shown in
            // onResume.
            if (result != null && !(result.equals(Constants.Error_SMTP) || result.equals(Constants.ConnectionTimeOut))) {
                JSONObject jsonobj = null;
                // The second attempt parses the same string again. If both fail, jsonobj stays
                // null and the next block's first call throws, and its catch logs it.
                try {
                    jsonobj = new JSONObject(result);
                } catch (Exception e1) {
                    try {
                        jsonobj = new JSONObject(result);
                    } catch (Exception e2) {
                        e1.printStackTrace();
                    }
                }
                try {
                    String status = jsonobj.getString("status");
                    // "message" is read only to require it: if it is missing, the throw skips the
                    // whole cart update.
                    jsonobj.getString("message");

                    if ("success".equalsIgnoreCase(status)) {
                        // CartDetails is built directly, not started as a screen, and given this
                        // fragment's activity and context so its cart calculation can run on this
                        // response.
                        CartDetails cartDetails = new CartDetails();
                        cartDetails.mActivity = getActivity();
                        cartDetails.con = getContext();

                        JSONObject jsonObject = jsonobj.getJSONObject("data");
                        cartDetails.setShippingData(jsonObject.optJSONObject("shipping_data"));
                        cartDetails.setPaymentData(jsonObject.optJSONObject("payment_data"));
                        cartDetails.setUserData(jsonObject.optJSONObject("membership_data"));

                        // Membership cost is saved only when membership_data is an object; if it
                        // has no "cost", the throw skips the rest of the update.
                        if (cartDetails.getUserData() != null) {
                            Utils.saveMembershipCost(mActivity, cartDetails.getUserData().getString("cost"));
                        }
                        JSONArray cartData = jsonObject.optJSONArray("cart_data");
                        cartDetails.setBraintreeDetail(jsonObject.optJSONObject("braintree_detail"));

                        // A non-empty cart_data replaces the item list; an empty or missing one
                        // stores a cart count of 0 and leaves the list alone.
                        if (cartData != null && cartData.length() > 0) {
                            cartDetails.getItemList().clear();
                            for (int i = 0; i < cartData.length(); i++) {
                                cartDetails.getItemList().add(cartData.getJSONObject(i));
                            }
                        } else {
                            Utils.saveTotalCartCount(mActivity, 0);
                        }
                        // Once the calculation has run, displayCartCountData reads the totals
                        // through Utils again to redraw the bar.
                        cartDetails.calculationfordetail();

                        displayCartCountData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
