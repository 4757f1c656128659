/*
 * Shows venues from a listing service both as map markers and as a list, and lets the user search
 * and filter them while a cart summary bar tracks the saved cart. A VenueListingAsyncTask posts
 * the request parameters held in mBundle, refills venue_list, and for "firstTime" loads also
 * venue_listOriginal. The results then go through setDataAgain to the GoogleMapFragment and
 * MapGridViewWithItem child fragments. Typing in the search box filters venue_listOriginal
 * locally, and the search icon, the filter drawer and a like broadcast each send a new server
 * request. onResume fetches cart details with CartDetailAsyncTask and refreshes the cart bar.
 */
package com.fenrino;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrino.cart.CartDetails;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.menu.Filterinterfcae;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.menu.MainMenuFragmentWithBackAcitivity;
import com.fenrino.menu.MapGridViewWithItem;
import com.fenrino.onscreen.OnScreenTip;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Host fragment for the map and list views; it receives filter callbacks through Filterinterfcae
 * and handles its own view clicks.
 */
public class GoogleMapAndListMapFragment extends Fragment implements Filterinterfcae, View.OnClickListener {
    boolean is_search = false;
    /**
     * The venue listing request in flight, if any; every new listing request cancels a running one
     * before replacing it, so only the latest result reaches the views.
     */
    private AsyncTask mAsyncTask;
    FrameLayout frameLayoutGoogleMap, frameLayoutMapList;
    Activity context;
    ImageView gridIcon;
    /**
     * Selects which child container is visible: 1 shows the map, any other value shows the list.
     */
    int currentFragment = 1;
    EditText search_box;
    LinearLayout search_box_icon, filter_map, grid_layout, parentLayout, cardLayout, clickHereToPay;
    GoogleMapFragment googleMapFragment;
    /**
     * Venues from the most recent successful listing response that have both coordinates set;
     * shown whenever the search box is empty.
     */
    ArrayList<JSONObject> venue_list = new ArrayList<>();
    /**
     * Search source, rebuilt only by "firstTime" listing responses (the initial load and a filter
     * request with clearFilter set), so later filtered responses do not narrow what the text
     * search looks through.
     */
    ArrayList<JSONObject> venue_listOriginal = new ArrayList<>();
    /**
     * Output of filter(); it can hold venue objects and drink item objects mixed together.
     */
    ArrayList<JSONObject> venue_listSearch = new ArrayList<>();
    ProgressBar progress_bar_horiz;
    View view;
    /**
     * One-shot flag set by the like broadcast; setDataAgain passes it to the map fragment once and
     * then clears it.
     */
    boolean fromVenueProfile = false;
    TextView clearTextView, cartCount, cartIcon, totalPrice, clickHereText;
    /**
     * Only one of these two activity references is set in onActivityCreated, and the code picks
     * between them by checking whether the first is null.
     */
    MainMenuFragmentAcitivity mainMenuFragmentAcitivity;
    MainMenuFragmentWithBackAcitivity mainMenuFragmentWithBackAcitivity;
    MapGridViewWithItem mapGridView;
    /**
     * Request parameters reused by the listing requests; the tasks get a copy made with new
     * Bundle(mBundle), so later edits here do not affect a request already running.
     */
    Bundle mBundle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The parentLayout reference is taken here because the other views are looked up in
        // onActivityCreated, once the hosting activity is available.
        view = inflater.inflate(R.layout.googlemap_listmapfragment, null);
        parentLayout = (LinearLayout) view.findViewById(R.id.parentLayout);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity is kept here because the cart bar, the receiver registration and the async
        // tasks all need it after this point.
        context = getActivity();
        OnScreenTip.Companion.onScreenTutorial(getString(R.string.onScreenVenue), (LinearLayout) view.findViewById(R.id.onScreenView));

        progress_bar_horiz = (ProgressBar) view.findViewById(R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz, context, true);
        //cart   details:
        {
            cardLayout = (LinearLayout) view.findViewById(R.id.cardLayout);
            totalPrice = (TextView) view.findViewById(R.id.totalPrice);
            cartCount = (TextView) view.findViewById(R.id.cartCount);
            cartIcon = (TextView) view.findViewById(R.id.cartIcon);
            clickHereText = (TextView) view.findViewById(R.id.clickHereText);
            clickHereText.setText(getString(R.string.clickHereReview));
            clickHereToPay = (LinearLayout) view.findViewById(R.id.clickHereToPay);
            clickHereToPay.setOnClickListener(this);
        }
        filter_map = (LinearLayout) view.findViewById(R.id.filter_map);
        grid_layout = (LinearLayout) view.findViewById(R.id.grid_layout);
        gridIcon = (ImageView) view.findViewById(R.id.grid_icon);
        search_box_icon = (LinearLayout) view.findViewById(R.id.search_layout);
        search_box = (EditText) view.findViewById(R.id.search_box);
        clearTextView = (TextView) view.findViewById(R.id.clear_textView);

        filter_map.setOnClickListener(this);
        grid_layout.setOnClickListener(this);
        clearTextView.setOnClickListener(this);
        search_box_icon.setOnClickListener(this);
        search_box_icon.setVisibility(View.GONE);
        Utils.hideSoftKeyboard(context);

        // An empty saved activity name makes the code try MainMenuFragmentAcitivity first;
        // otherwise it tries MainMenuFragmentWithBackAcitivity first. If the cast fails, it falls
        // back to the other type, so one of the two fields is set.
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
        // The host activity's own progress bar is hidden so that only this fragment's bar shows
        // progress during the loads below.
        if (mainMenuFragmentAcitivity != null) {
            mainMenuFragmentAcitivity.progress_bar_horiz.setVisibility(View.GONE);
            mainMenuFragmentAcitivity.progress_bar_horiz.setProgress(0);
        } else {
            mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setVisibility(View.GONE);
            mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setProgress(0);
        }
        frameLayoutGoogleMap = (FrameLayout) view.findViewById(R.id.frameLayoutGoogleMap);
        frameLayoutMapList = (FrameLayout) view.findViewById(R.id.frameLayoutMapList);
        {
            // Both child fragments are attached before any data request starts, so setDataAgain
            // has live targets when the first listing response arrives.
            mapGridView = new MapGridViewWithItem();
            getChildFragmentManager().beginTransaction().replace(R.id.frameLayoutMapList, mapGridView).commit();
        }
        {
            googleMapFragment = new GoogleMapFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.frameLayoutGoogleMap, googleMapFragment).commit();
        }

        // The screen starts on the list (currentFragment 2) with the grid icon, and
        // replaceFragment then sends the first "firstTime" listing request.
        gridIcon.setImageResource(R.drawable.grid_icon);
        currentFragment = 2;
        showFragment(currentFragment);
        replaceFragment();

        // The grid/map toggle is made visible only when the fragment arguments contain a "from"
        // key.
        if (getArguments() != null) {
            if (getArguments().containsKey("from")) {
                grid_layout.setVisibility(View.VISIBLE);
            }
        }
        search_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-empty text with loaded venues runs the local filter. Cleared text restores
                // the full venue_list. With no venues loaded, nothing is sent to the child
                // fragments.
                if (s.length() > 0 && venue_list.size() > 0) {
                    filter(s.toString());
                } else {
                    if (venue_list.size() > 0) {
                        setDataAgain(venue_list, "");
                    }
                }
                // After each keystroke the clear button and the drawer lock are brought in line
                // with the new text, so the drawer stays locked while a search is active.
                showHideClearSearch(s.toString());
                lockUnlockDrawerLayout();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        search_box.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action only hides the keyboard, because the results are
                // already filtered while typing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // hide virtual keyboard
                    Utils.hideSoftKeyboard(context);
                    return true;
                }
                return false;
            }
        });
        // Registered here and unregistered in onDestroyView; these two calls must stay paired,
        // since each view creation registers the receiver once.
        context.registerReceiver(mBroadcastReceiver, new IntentFilter("com.fenrino.LikeBroadCast"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart bar first shows the values already saved, then CartDetailAsyncTask refreshes
        // them from the server and redraws the bar when it finishes.
        if (context != null) {
            displayCartCountData();
            {
                Bundle mBundle;
                mBundle = new Bundle();
                // The cart request sends only the current user id, under the key "id_user".
                mBundle.putString("id_user", Utils.getuserid(context));
                new CartDetailAsyncTask(context, Constants.getCartDetails, "cartDetails").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBundle);
            }
        }
    }

    /**
     * Redraws the cart bar from the saved amount and count. For example, a saved count of 3 shows
     * the bar, adds padding17 to the left of the cart icon and sets the count text to "3". A count
     * of 0 hides the bar and removes the padding.
     */
    private void displayCartCountData() {
        totalPrice.setText("$" + Utils.getTotalCartAmount(context));
        int totalCartCount = Utils.getTotalCartCount(context);
        if (totalCartCount > 0) {
            cardLayout.setVisibility(View.VISIBLE);
            cartIcon.setPadding((int) getResources().getDimension(R.dimen.padding17), 0, 0, 0);
            cartCount.setText(totalCartCount + "");
        } else {
            cardLayout.setVisibility(View.GONE);
            cartIcon.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Passes true when the search text is empty and false otherwise. Only the
     * MainMenuFragmentAcitivity host is told, so under the back-button host this method does
     * nothing.
     */
    public void lockUnlockDrawerLayout() {
        if (search_box != null) {
            if (search_box.getText().length() == 0) {
                if (mainMenuFragmentAcitivity != null) {
                    mainMenuFragmentAcitivity.lockUnlockDrawerLayout(true);
                }
            } else {
                if (mainMenuFragmentAcitivity != null) {
                    mainMenuFragmentAcitivity.lockUnlockDrawerLayout(false);
                }
            }
        }
    }

    /**
     * The clear button appears only when the text holds something other than whitespace; for
     * example, "  " keeps it hidden.
     */
    void showHideClearSearch(String sequence) {
        if (sequence.toString().trim().isEmpty()) {
            clearTextView.setVisibility(View.GONE);
        } else {
            clearTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only a running listing task is cancelled; a finished task is left alone, and the cart
        // task is not tracked here.
        if (mAsyncTask != null) {
            if (mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                mAsyncTask.cancel(true);
            }
        }
        // Matches the registerReceiver call in onActivityCreated.
        context.unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Stores the mode and switches the two containers, so the map and the list are never visible
     * together. The keyboard is hidden first because the search box may have focus.
     */
    public void showFragment(int currentFragment) {
        Utils.hideSoftKeyboard(context);
        this.currentFragment = currentFragment;
        if (currentFragment == 1) {
            frameLayoutGoogleMap.setVisibility(View.VISIBLE);
            frameLayoutMapList.setVisibility(View.GONE);
        } else {
            frameLayoutGoogleMap.setVisibility(View.GONE);
            frameLayoutMapList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the same result list to both child fragments. The map also gets the one-shot
     * fromVenueProfile flag and the current day from the server. The list gets the request bundle
     * and the search text.
     */
    void setDataAgain(ArrayList<JSONObject> result, String search) {
        if (result.size() > 0) {
            Utils.SOP("====setDataAgain drink_item " + result.get(0).optJSONArray("drink_item"));
        }
        Utils.SOP("result Venue>>>>" + result);
        googleMapFragment.setAgainDataUsingFilter(result, fromVenueProfile, currentDay);
        mapGridView.setAgainDataUsingFilter(result, mBundle, search);
        // Cleared after a single delivery, so only the response that follows a like broadcast
        // carries the flag.
        fromVenueProfile = false;
    }

    /**
     * Searches venue_listOriginal and always finishes by calling setDataAgain, even when the
     * result is empty.
     */
    public void filter(String charText) {
        // Lower-casing with the default locale on both sides makes the match case-insensitive; for
        // example, "Ale" matches a venue named "Pale Ale House".
        charText = charText.toLowerCase(Locale.getDefault());
        venue_listSearch.clear();
        // Empty text skips the loop, so the cleared venue_listSearch, which is empty, is what gets
        // displayed.
        if (charText.length() > 0) {
            for (JSONObject object : venue_listOriginal) {
                boolean valueContain = false;
                // The venue fields are read with getString, which throws when a key is missing.
                // That jumps to the outer catch, so such a venue is skipped entirely, including
                // its drinks.
                try {
                    /*venue according*/
                    if (object.getString("u_name").toLowerCase(Locale.getDefault()).contains(charText)) {
                        venue_listSearch.add(object);
                        valueContain = true;
                    } else if (object.getString("venue_description").toLowerCase(Locale.getDefault()).contains(charText)) {
                        venue_listSearch.add(object);
                        valueContain = true;
                    } else if (object.getString("venue_address").toLowerCase(Locale.getDefault()).contains(charText)) {
                        venue_listSearch.add(object);
                        valueContain = true;
                    } else if (object.getString("venue_city").toLowerCase(Locale.getDefault()).contains(charText)) {
                        venue_listSearch.add(object);
                        valueContain = true;
                    } else if (object.getString("venue_state").toLowerCase(Locale.getDefault()).contains(charText)) {
                        venue_listSearch.add(object);
                        valueContain = true;
                    } else if (object.getString("neighborhood").toLowerCase(Locale.getDefault()).contains(charText)) {
                        venue_listSearch.add(object);
                        valueContain = true;
                    }

                    // Each drink is checked on its own, even when its venue already matched. A
                    // matching drink is appended right after its venue, and the venue is added
                    // only once thanks to valueContain. For example, a venue named "Dock" with a
                    // drink whose drink_type contains "ipa" gives [Dock venue, that drink] for the
                    // query "ipa".
                    if (object.optJSONArray("drink_item") != null && object.optJSONArray("drink_item").length() > 0) {
                        JSONArray drink_item = object.optJSONArray("drink_item");
                        for (int i = 0; i < drink_item.length(); i++) {
                            try {
                                JSONObject jsonDrinkItem = drink_item.optJSONObject(i);
                                // These puts change the drink objects inside venue_listOriginal
                                // itself: dataType false marks the entry as a drink, and the
                                // venue's id and happy_hour are copied in so the list can link the
                                // drink back to its venue.
                                jsonDrinkItem.put("dataType", false);
                                jsonDrinkItem.put("happy_hour", object.optString("happy_hour"));
                                jsonDrinkItem.put("id", object.getString("id"));

                                // a matching drink adds its venue first (once), then the drink itself
                                if (jsonDrinkItem.getString("drink_title").toLowerCase(Locale.getDefault()).contains(charText)) {
                                    if (!valueContain) {
                                        venue_listSearch.add(object);
                                        valueContain = true;
                                    }
                                    venue_listSearch.add(jsonDrinkItem);
                                    Utils.SOP("====Filter drink_title ");
                                } else if (jsonDrinkItem.getString("drink_type").toLowerCase(Locale.getDefault()).contains(charText)) {
                                    if (!valueContain) {
                                        venue_listSearch.add(object);
                                        valueContain = true;
                                    }
                                    venue_listSearch.add(jsonDrinkItem);
                                    Utils.SOP("====Filter brand ");
                                } else if (jsonDrinkItem.getString("drink_type_parent").toLowerCase(Locale.getDefault()).contains(charText)) {
                                    if (!valueContain) {
                                        venue_listSearch.add(object);
                                        valueContain = true;
                                    }
                                    venue_listSearch.add(jsonDrinkItem);
                                    Utils.SOP("====Filter brand ");
                                } else if (jsonDrinkItem.getString("brand").toLowerCase(Locale.getDefault()).contains(charText)) {
                                    if (!valueContain) {
                                        venue_listSearch.add(object);
                                        valueContain = true;
                                    }
                                    venue_listSearch.add(jsonDrinkItem);
                                    Utils.SOP("====Filter brand ");
                                } else if (jsonDrinkItem.getString("description").toLowerCase(Locale.getDefault()).contains(charText)) {
                                    if (!valueContain) {
                                        venue_listSearch.add(object);
                                        valueContain = true;
                                    }
                                    venue_listSearch.add(jsonDrinkItem);
                                    Utils.SOP("====Filter description ");
                                } else if (!jsonDrinkItem.getString("features").isEmpty()) {
                                    Utils.SOP("====Filter features ");
                                    try {
                                        JSONArray jsonArrayFeatures = new JSONArray(jsonDrinkItem.getString("features"));
                                        for (int j = 0; j < jsonArrayFeatures.length(); j++) {
                                            // Element j is read under the key "features" + (j + 1).
                                            // For example, element 0 is read as "features1" and
                                            // element 2 as "features3".
                                            if (jsonArrayFeatures.optJSONObject(j).optString("features" + (j + 1)).toLowerCase(Locale.getDefault()).contains(charText)) {
                                                if (!valueContain) {
                                                    venue_listSearch.add(object);
                                                    valueContain = true;
                                                }
                                                venue_listSearch.add(jsonDrinkItem);
                                                break;
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // The search text is also passed on so the list fragment can use it.
        Utils.SOP("====Filter venue_listSearch " + venue_listSearch);
        setDataAgain(venue_listSearch, charText);
    }

    /**
     * Sets up the base request: user id, showHtml "no" and the saved coordinates. It then sends
     * the "firstTime" listing request that fills both venue_list and venue_listOriginal. Without a
     * network connection it shows an alert, and mBundle is left as it was.
     */
    public void replaceFragment() {
        if (mainMenuFragmentAcitivity != null) {
            mainMenuFragmentAcitivity.set_margin(progress_bar_horiz);
        } else {
            mainMenuFragmentWithBackAcitivity.set_margin(progress_bar_horiz);
        }
        Utils.SOP("=====mainMenuFragmentAcitivity" + mainMenuFragmentAcitivity + "===mainMenuFragmentWithBackAcitivity" + mainMenuFragmentWithBackAcitivity);
        if (Utils.checkNetworkConnection(context)) {
            {
                // A new bundle is made here, so any filter values from an earlier
                // change_google_map_item call are dropped.
                mBundle = new Bundle();
                mBundle.putString("u_id", Utils.getuserid(context));
                mBundle.putString("showHtml", "no");
                // When no saved latitude or longitude is found, "0.0" is sent for both coordinates.
                if (Utils.getLat(context).isEmpty() || Utils.getLong(context).isEmpty()) {
                    mBundle.putString("latitude", "0.0");
                    mBundle.putString("longitude", "0.0");
                } else {
                    mBundle.putString("latitude", Utils.getLat(context).toString());
                    mBundle.putString("longitude", Utils.getLong(context).toString());
                }
                if (mAsyncTask != null) {
                    if (mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        mAsyncTask.cancel(true);
                    }
                }
                // Whatever the server returns is shown through onPostExecute, which also
                // re-applies any text already in the search box.
                mAsyncTask = new VenueListingAsyncTask(context, Constants.mapFilter, "firstTime").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bundle(mBundle));
            }

        } else {
            Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
        }
    }

    /**
     * Filter callback. The caller's bundle becomes mBundle itself, so the changes below (an empty
     * searchTxt and the removal of clearFilter) are also made to the caller's object.
     */
    @Override
    public void change_google_map_item(Bundle _bundle) {
        if (mBundle == null) {
            mBundle = new Bundle();
        }
        mBundle.clear();
        mBundle = _bundle;
        mBundle.putString("searchTxt", "");
        // clearFilter is read and then removed so it is not kept in mBundle for later requests. A
        // true value selects the "firstTime" action, which also rebuilds venue_listOriginal. Any
        // other value refreshes only venue_list.
        boolean filter = mBundle.getBoolean("clearFilter");
        mBundle.remove("clearFilter");
        Utils.SOP("===checkingFilter" + _bundle);
        if (Utils.checkNetworkConnection(context)) {
            if (mAsyncTask != null) {
                if (mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    mAsyncTask.cancel(true);
                }
            }
            if (filter) {
                mAsyncTask = new VenueListingAsyncTask(context, Constants.mapFilter, "firstTime").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bundle(mBundle));
            } else {
                mAsyncTask = new VenueListingAsyncTask(context, Constants.mapFilter, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bundle(mBundle));
            }
        } else {
            Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
        }
    }

    @Override
    public void change_local_item(Bundle _bundle) {
    }

    @Override
    public void change_filter_item(Bundle _bundle) {
    }

    /**
     * Single click handler for the clear button, the filter button, the map/list toggle, the
     * search icon and the cart bar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the text also fires onTextChanged, which restores the full list. The
            // explicit calls that follow repeat that work directly.
            case R.id.clear_textView:
                search_box.setText("");
                showHideClearSearch("");
                lockUnlockDrawerLayout();
                if (venue_list.size() > 0) {
                    setDataAgain(venue_list, "");
                }
                clearTextView.setVisibility(View.GONE);
                Utils.hideSoftKeyboard(context);
                break;
            case R.id.filter_map:
                Utils.hideSoftKeyboard(context);
                // The filter drawer opens only while the search box is empty, which matches the
                // drawer lock kept by lockUnlockDrawerLayout.
                if (search_box.getText().length() == 0) {
                    if (mainMenuFragmentAcitivity != null) {
                        mainMenuFragmentAcitivity.hide_and_open_left_menu_and_open_right();
                    } else {
                        mainMenuFragmentWithBackAcitivity.hide_and_open_left_menu_and_open_right();
                    }
                }
                break;
            case R.id.grid_layout:
                Utils.hideSoftKeyboard(context);
                // Toggles between the two modes. The icon is set to grid_icon when switching to
                // the list and to map_icon when switching to the map.
                if (currentFragment == 1) {
                    currentFragment = 2;
                    gridIcon.setImageResource(R.drawable.grid_icon);
                } else {
                    currentFragment = 1;
                    gridIcon.setImageResource(R.drawable.map_icon);
                }
                showFragment(currentFragment);
                break;
            case R.id.search_layout:
                Utils.hideSoftKeyboard(context);
                // Server search runs only for non-empty text. The trimmed text is stored in
                // mBundle as searchTxt, so later requests built from mBundle carry it as well.
                if (!TextUtils.isEmpty(search_box.getText().toString())) {
                    if (Utils.checkNetworkConnection(context)) {
                        is_search = true;
                        if (mBundle.containsKey("searchTxt")) {
                            mBundle.remove("searchTxt");
                        }
                        mBundle.putString("searchTxt", search_box.getText().toString().trim());

                        if (mAsyncTask != null) {
                            if (mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                                mAsyncTask.cancel(true);
                            }
                        }
                        // Uses the "" action, so venue_listOriginal keeps the last full load and
                        // the local text filter still searches every venue.
                        mAsyncTask = new VenueListingAsyncTask(context, Constants.mapFilter, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bundle(mBundle));
                    } else {
                        Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
                    }
                }
                break;
            case R.id.clickHereToPay:
                // The "from" extra tells CartDetails that it was opened from the venue menu.
                Intent intent = new Intent(context, CartDetails.class);
                intent.putExtra("from", "venueMenu");
                startActivity(intent);
                break;
        }
    }

    /**
     * Posts the listing parameters, animates this fragment's progress bar and, when done,
     * refreshes venue_list and the child fragments. The action "firstTime" also resets
     * venue_listOriginal.
     */
    private class VenueListingAsyncTask extends AsyncTask<Bundle, Integer, String> {
        String URL = "";
        String action = "";

        public VenueListingAsyncTask(Context context, String url, String a) {
            URL = url;
            action = a;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.hideSoftKeyboard(context);
            // set_margin is called on the host activity each time the bar changes, here and in the
            // progress and finish steps.
            progress_bar_horiz.setVisibility(View.VISIBLE);
            progress_bar_horiz.setProgress(3);
            if (mainMenuFragmentAcitivity != null) {
                mainMenuFragmentAcitivity.set_margin(progress_bar_horiz);
            } else {
                mainMenuFragmentWithBackAcitivity.set_margin(progress_bar_horiz);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            progress_bar_horiz.setProgress(values[0]);
            if (mainMenuFragmentAcitivity != null) {
                mainMenuFragmentAcitivity.set_margin(progress_bar_horiz);
            } else {
                mainMenuFragmentWithBackAcitivity.set_margin(progress_bar_horiz);
            }
        }

        @Override
        protected String doInBackground(Bundle... mBundle) {
            try {
                // Spaces in the endpoint are replaced with %20 before the request is made.
                URL = URL.replace(" ", "%20");

                Bundle mBundle1 = mBundle[0];
                ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                // Only Integer, Long and String values become POST parameters; values of any other
                // type in the bundle are not sent. For example, {u_id:"12", showHtml:"no"} becomes
                // u_id=12 and showHtml=no.
                for (String key : mBundle1.keySet()) {
                    Object value = mBundle1.get(key);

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
                // The request runs in one blocking call, and the progress steps below are
                // published only after the response has arrived.
                String result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
                // Publishes SETMAX + 1 steps, from 0 to SETMAX, with DELAY_MS of sleep before
                // each, to fill the horizontal bar before the result is handed over.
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
            // A null result or either error constant skips parsing, but the display step below
            // still runs with the lists as they were.
            if (result != null && !result.equals(Constants.Error_SMTP) && !result.equals(Constants.ConnectionTimeOut)) {
                try {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (Exception e) {
                        jsonObject = new JSONObject(result);
                    }
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equalsIgnoreCase("failed")) {
                        Utils.showAlertDialog(context, message);
                    } else if (status.equalsIgnoreCase("success")) {
                        // venue_list is cleared only on a "success" status; a "failed" status
                        // shows the server message and keeps the previous venues.
                        venue_list.clear();
                        if ("firstTime".equalsIgnoreCase(action)) {
                            venue_listOriginal.clear();
                        }

                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        JSONArray totalvenues = dataJsonObject.getJSONArray("AllVenues");
                        Utils.SOP("====totalvenues" + totalvenues.length());
                        for (int i = 0; i < totalvenues.length(); i++) {
                            // Venues with an empty latitude or longitude are dropped from both
                            // lists, since the map needs coordinates for every entry.
                            if (!totalvenues.getJSONObject(i).getString("latitude").equalsIgnoreCase("") && !totalvenues.getJSONObject(i).getString("longitude").equalsIgnoreCase("")) {
                                venue_list.add(totalvenues.getJSONObject(i));
                                if ("firstTime".equalsIgnoreCase(action)) {
                                    venue_listOriginal.add(totalvenues.getJSONObject(i));
                                }
                            }
                        }
                        // currentDay is replaced only when the response holds a non-empty value;
                        // otherwise the previous value is passed on to the map.
                        if (jsonObject.getJSONObject("data").has("currentDay") && !TextUtils.isEmpty(jsonObject.getJSONObject("data").getString("currentDay"))) {
                            currentDay = jsonObject.getJSONObject("data").getString("currentDay");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Whatever the response was, the views are refreshed: the full venue_list when the
            // search box is empty, or a rerun of the local filter over venue_listOriginal when it
            // holds text.
            if (search_box.getText().toString().trim().isEmpty()) {
                setDataAgain(venue_list, "");
            } else {
                String filterText = search_box.getText().toString().trim();
                filter(filterText);
            }
            // Both this fragment's bar and the host activity's bar are hidden once the result is
            // shown.
            progress_bar_horiz.setVisibility(View.GONE);
            progress_bar_horiz.setProgress(0);
            if (mainMenuFragmentAcitivity != null) {
                mainMenuFragmentAcitivity.set_margin(progress_bar_horiz);
                mainMenuFragmentAcitivity.progress_bar_horiz.setVisibility(View.GONE);
            } else {
                mainMenuFragmentWithBackAcitivity.set_margin(progress_bar_horiz);
                mainMenuFragmentWithBackAcitivity.progress_bar_horiz.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches the user's cart from the server, passes the sections to a CartDetails instance for
     * the totals, then redraws the cart bar. It reports no progress and shows no dialog.
     */
    private class CartDetailAsyncTask extends AsyncTask<Bundle, Integer, String> {
        String URL = "";
        String action = "";

        public CartDetailAsyncTask(Context context, String url, String a) {
            URL = url;
            action = a;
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
        protected String doInBackground(Bundle... mBundle) {
            try {
                URL = URL.replace(" ", "%20");

                Bundle mBundle1 = mBundle[0];
                ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                for (String key : mBundle1.keySet()) {
                    Object value = mBundle1.get(key);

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
                // Unlike the listing task, this returns as soon as the response arrives, with no
                // progress steps.
                String result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);

                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.SOP("result " + "LocalListingAsyncTask" + "cart" + ">>>>" + result);
            // Only a parseable response with status "success" changes anything; otherwise the cart
            // bar keeps the values drawn in onResume.
            if (result != null && !result.equals(Constants.Error_SMTP) && !result.equals(Constants.ConnectionTimeOut)) {
                try {

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                    } catch (Exception e) {
                        jsonObject = new JSONObject(result);
                    }
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equalsIgnoreCase("success")) {
                        // A CartDetails object is created here only to use its setters and
                        // calculationfordetail on this data. Its activity and context are set
                        // first because those calls use them.
                        CartDetails mCartDetails = new CartDetails();
                        mCartDetails.mActivity = GoogleMapAndListMapFragment.this.getActivity();
                        mCartDetails.con = GoogleMapAndListMapFragment.this.getContext();

                        {
                            JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                            {
                                JSONObject shippingJsonObject = dataJsonObject.optJSONObject("shipping_data");
                                mCartDetails.setShippingData(shippingJsonObject);
                            }
                            {
                                JSONObject paymentData = dataJsonObject.optJSONObject("payment_data");
                                mCartDetails.setPaymentData(paymentData);
                            }
                            {//membership money
                                // When membership data is present, its "cost" is saved; getString
                                // throws if that key is missing, and the catch below then skips
                                // the rest of the update.
                                JSONObject paymentData = dataJsonObject.optJSONObject("membership_data");
                                mCartDetails.setUserData(paymentData);
                                if (mCartDetails.getUserData() != null) {
                                    Utils.saveMembershipCost(context, mCartDetails.getUserData().getString("cost"));
                                }
                            }
                            {
                                JSONArray cartItemJsonArray = dataJsonObject.optJSONArray("cart_data");
                                {
                                    JSONObject paymentData = dataJsonObject.optJSONObject("braintree_detail");
                                    mCartDetails.setBraintreeDetail(paymentData);
                                }

                                // A non-empty cart_data replaces the item list. An empty or
                                // missing one saves a cart count of 0, which hides the bar on the
                                // redraw below.
                                if (cartItemJsonArray != null && cartItemJsonArray.length() > 0) {
                                    mCartDetails.getItemList().clear();
                                    for (int i = 0; i < cartItemJsonArray.length(); i++) {
                                        mCartDetails.getItemList().add(cartItemJsonArray.getJSONObject(i));
                                    }
                                } else {
                                    Utils.saveTotalCartCount(context, 0);
                                }
                            }
                        }
                        // The recalculation has to run before displayCartCountData so the bar
                        // reads the newly saved totals.
                        mCartDetails.calculationfordetail();
                        displayCartCountData();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*reloads the venue list and map when a venue like broadcast arrives*/
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The venue id and like state are only logged; the reload fetches the whole listing
            // with the current mBundle.
            String venue_id = intent.getStringExtra("id_venue");
            String is_favroite = intent.getStringExtra("venuelike");
            Utils.SOP("====GoogleMapAndListMapFragment" + venue_id + "---" + is_favroite);
            // A reload needs a request bundle, which exists only after replaceFragment reached the
            // network or a filter callback arrived.
            if (Utils.checkNetworkConnection(context) && mBundle != null) {
                // Marks the next setDataAgain call as coming from a venue profile change, so the
                // map fragment is told once.
                fromVenueProfile = true;
                if (mAsyncTask != null) {
                    if (mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        mAsyncTask.cancel(true);
                    }
                }
                // Uses the "" action, so venue_listOriginal is kept and the current search text is
                // applied again to the reloaded list.
                mAsyncTask = new VenueListingAsyncTask(context, Constants.mapFilter, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bundle(mBundle));
            } else {
                Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
            }


        }
    };
    /**
     * Last non-empty currentDay received from the server; it starts empty and is passed to the map
     * fragment by setDataAgain.
     */
    private String currentDay = "";
}
