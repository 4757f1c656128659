/*
 * Shows one venue's drink menu, fetched from the server and grouped into category sections, under
 * a footer with cart totals and a badge. onCreate reads the venue JSON passed in the intent, sets
 * the title and calls getDataFromServer, which posts the venue and user ids through
 * DrinkListAsyncTask. On a SUCCESS reply, onPostExecute hands the raw response to setDrinkData,
 * which rebuilds scrollViewChildLayout with one grid per category, each backed by its own
 * CombineAdapter. setDrinkData stores happy_hour, and CombineAdapter.getView reads it to decide
 * how rows are styled. itemSpacing, set in onCreate, gives the corner radius for every row.
 * Tapping a row opens ItemProfileDetails, and onResume refreshes the cart footer each time the
 * screen returns.
 */
package com.fenrino.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.cart.CartDetails;
import com.fenrino.cart.ItemProfileDetails;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.Constants;
import com.fenrino.constant.ExpandableHeightGridView;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.onscreen.OnScreenTip;
import com.fenrino.redeem.EnterVendorIDPhase3Activity;
import com.fenrino.venueProfilePhase3.VenueProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks for the footer pay bar, the redeemed icon and the profile link through
 * the single onClick switch below.
 */
public class VenueMenuDetails extends BaseActivity implements View.OnClickListener {

    /**
     * Set to this in onCreate and used as the Context by both inner classes, so inner code never
     * needs the outer-class qualifier.
     */
    Activity mActivity;
    ProgressBar progress_bar_horiz;
    LinearLayout scrollViewChildLayout;
    GradientDrawable mGradientDrawable;
    /**
     * Keeps the latest request so that a new fetch, or onDestroy, can cancel one that is still
     * running.
     */
    AsyncTask mAsyncTask;
    /**
     * Filled from the "id" of the intent's venue JSON, then sent as id_venue and passed on to the
     * item detail screen.
     */
    String venue_id = "";
    TextView noitem, mid_text, cartIcon,reportTextView,buyTextView;
    ImageView crown, map;
    TextView totalPrice, cartCount, clickHereText,notification_count,dealText;
    LinearLayout clickHereToPay;
    /**
     * open_now and happy_hour are copied from the response's venueTime; happy_hour decides row
     * styling in getView.
     */
    String open_now = "";
    String happy_hour = "";
    FrameLayout chat_icon_layout,redeemed_icon_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.venue_menu_details);

        // Shows the on-screen tutorial text inside the onScreenView container.
        OnScreenTip.Companion.onScreenTutorial(getString(R.string.onScreenVenueMenu),(LinearLayout)findViewById(R.id.onScreenView));

        mActivity = this;

        // Must be read before any adapter binds, since it becomes the corner radius for both the
        // Glide transform and the colour-only gradient.
        itemSpacing = (int) getResources().getDimension(R.dimen.item_margin);

        progress_bar_horiz = (ProgressBar) findViewById(R.id.progress_bar_horiz);
        // Prepares the horizontal progress bar that DrinkListAsyncTask shows, advances and hides.
        CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);

        noitem = (TextView) findViewById(R.id.noitem);

        noitem.setVisibility(View.GONE);

        crown = (ImageView) findViewById(R.id.crown);
        crown.setVisibility(View.GONE);
        map = (ImageView) findViewById(R.id.map);
        map.setVisibility(View.GONE);
        chat_icon_layout = (FrameLayout) findViewById(R.id.chat_icon_layout);
        chat_icon_layout.setVisibility(View.GONE);

        // The redeemed and bottom bars are hidden and the footer is shown, because the footer
        // holds the cart total and count that displayCartCountData fills.
        findViewById(R.id.redeemedLayout).setVisibility(View.GONE);
        findViewById(R.id.bottomlayout).setVisibility(View.GONE);
        findViewById(R.id.footerLayout).setVisibility(View.VISIBLE);

        totalPrice = (TextView) findViewById(R.id.totalPrice);
        cartCount = (TextView) findViewById(R.id.cartCount);
        cartIcon = (TextView) findViewById(R.id.cartIcon);
        clickHereText = (TextView) findViewById(R.id.clickHereText);
        clickHereText.setText(getString(R.string.clickHereReview));
        clickHereToPay = (LinearLayout) findViewById(R.id.clickHereToPay);
        clickHereToPay.setOnClickListener(this);

        mid_text = (TextView) findViewById(R.id.mid_text);
        dealText = (TextView)findViewById(R.id.deal_text);

        mid_text.setVisibility(View.VISIBLE);

        dealText.setVisibility(View.GONE);

        reportTextView = (TextView) findViewById(R.id.reportTextView);
        // The toolbar's report text is reused as a "profile" link, which is handled in onClick.
        reportTextView.setText(getResources().getString(R.string.profile));
        reportTextView.setVisibility(View.VISIBLE);
        reportTextView.setOnClickListener(this);

        scrollViewChildLayout = (LinearLayout) findViewById(R.id.scrollViewChildLayout);

        redeemed_icon_layout = (FrameLayout) findViewById(R.id.redeemed_icon_layout);
        redeemed_icon_layout.setOnClickListener(this);

        notification_count = (TextView) findViewById(R.id.notification_count);

        buyTextView = (TextView) findViewById(R.id.buyTextView);
        buyTextView.setVisibility(View.GONE);

        backclick("");

        // Overridden at the end of this class to fill the notification badge from the stored
        // amount.
        set_notification_count();

        // The fetch sits inside the same try as the parsing, so if the venue JSON is malformed or
        // lacks "id" or "u_name", nothing is requested and the list stays empty.
        try {
            // With no venue_details extra, the request still goes out, carrying venue_id at its
            // initial value.
            if (getIntent().hasExtra("venue_details")) {
                venue_details = new JSONObject(getIntent().getStringExtra("venue_details"));
                venue_id = venue_details.getString("id");
                mid_text.setText(venue_details.getString("u_name"));
            }

            getDataFromServer();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the POST parameters as a Bundle, which DrinkListAsyncTask turns into name-value
     * pairs. On THREAD_POOL_EXECUTOR the task runs in parallel with other AsyncTasks, not queued
     * behind them on the serial default executor.
     */
    void getDataFromServer() {
        if (Utils.checkNetworkConnection(mActivity)) {
            Bundle mBundle = new Bundle();

            mBundle.putString("id_venue", venue_id);
            mBundle.putString("id_user", Utils.getuserid(mActivity));
            mBundle.putString("mode", "");

            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stale reply
            // cannot rebuild the list over a newer one.
            if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                mAsyncTask.cancel(true);
            }

            // The "list" action is the only one for which onPostExecute calls setDrinkData.
            mAsyncTask = new DrinkListAsyncTask(Constants.drinkCouponDetails, "list").executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, mBundle);

        } else {
            // Without a network an alert is shown and no request or progress bar starts.
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }
    }

    @Override
    public void onClick(View v) {
        Intent mIntent;
        switch (v.getId()) {

            case R.id.clickHereToPay:

                mIntent = new Intent(mActivity, CartDetails.class);
                // The "from" extra tells CartDetails which screen opened it.
                mIntent.putExtra("from", "venueMenu");
                startActivity(mIntent);
                break;

            case R.id.redeemed_icon_layout:

                startActivity(new Intent(con, EnterVendorIDPhase3Activity.class));

                break;
            case R.id.reportTextView:
                Intent venueProfile=new Intent(mActivity, VenueProfile.class);
                // Forwards the same raw venue JSON string this screen received, unparsed, to the
                // profile screen.
                venueProfile.putExtra("venue_details",getIntent().getStringExtra("venue_details"));
                startActivity(venueProfile);
                break;

            case R.id.buyTextView:
                mIntent = new Intent(VenueMenuDetails.this, MainMenuFragmentWithBackAcitivity.class);
                mIntent.putExtra("purchase_coupon_package", "purchase_coupon_package");
                // Started for a result with request code 100.
                startActivityForResult(mIntent, 100);
                break;

        }
    }

    /**
     * Total and count come from Utils each call. Example: a count of 3 shows the badge "3" and
     * moves the cart icon right by padding17 to make room; a count of 0 hides the badge and clears
     * the padding.
     */
    private void displayCartCountData() {

        totalPrice.setText("$" + Utils.getTotalCartAmount(mActivity));
        if (Utils.getTotalCartCount(mActivity) > 0) {
            cartCount.setVisibility(View.VISIBLE);
            cartIcon.setPadding((int) getResources().getDimension(R.dimen.padding17),
                    0, 0, 0);
            cartCount.setText("" + Utils.getTotalCartCount(mActivity));

        } else {
            cartCount.setVisibility(View.GONE);
            cartIcon.setPadding(0, 0, 0, 0);

        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Runs on every return to this screen, so cart changes made in CartDetails or
        // ItemProfileDetails appear without a refetch.
        displayCartCountData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a running fetch so its result is not delivered to views of a destroyed activity.
        if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
    }

    /**
     * POSTs the Bundle fields to URL on a worker thread and returns the raw response text, or null
     * on any exception; action picks how the result is handled.
     */
    private class DrinkListAsyncTask extends AsyncTask<Bundle, Integer, String> {

        String URL, action;

        public DrinkListAsyncTask(String URL, String action) {
            super();
            this.URL = URL;
            this.action = action;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the bar is visible for the whole
            // request.
            progress_bar_horiz.setVisibility(View.VISIBLE);

        }

        @Override
        protected String doInBackground(Bundle... params) {
            String data = null;
            try {

                // Only spaces are encoded; any other character in the URL is sent as given.
                URL = URL.replace(" ", "%20");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                // Integer and Long values become strings through String.valueOf and Strings pass
                // as-is; any other value type is silently left out of the request.
                for (String key : params[0].keySet()) {

                    Object value = params[0].get(key);
                    if (value instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(key, String.valueOf((Integer) value)));
                    } else if (value instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(key,

                        String.valueOf((Long) value)));
                    } else if (value instanceof String) {

                        nameValuePair.add(new BasicNameValuePair(key, (String) value));
                    }
                }

                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);

                // Blocking network call; its result may be null, which onPostExecute turns into
                // the "no item" state.
                data = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);

                // Runs only after the response has arrived, stepping the bar from 0 to SETMAX
                // inclusive with a DELAY_MS sleep before each step. For example, with SETMAX 10
                // and DELAY_MS 50 the result is delayed by 11 × 50 = 550 ms.
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {

                    try {// short pause between progress steps
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // Call publish progress
                    publishProgress(i);
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            return data;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // values[0] is the loop index published in doInBackground, used directly as the
            // progress value.
            progress_bar_horiz.setProgress(values[0]);

        }

        @Override
        protected void onPostExecute(String data) {

            super.onPostExecute(data);
            Utils.SOP("Drinks result=====" + data);

            try {
                // A null result, from a network failure or an exception in the background, makes
                // this constructor throw. That is logged and "no item" is shown; the progress bar is
                // still reset and hidden below.
                JSONObject jsonObject = new JSONObject(data);
                // getString throws if either key is missing, which lands in the catch and shows
                // "no item".
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");


                // A status other than SUCCESS (compared ignoring case) shows the server's message
                // and leaves the current list as it was.
                if (status.equalsIgnoreCase("SUCCESS")) {
                    if (action.equalsIgnoreCase("list")) {

                        setDrinkData(data);
                    }
                } else {
                    Utils.showAlertDialog(mActivity, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
                noitem.setVisibility(View.VISIBLE);
            }
            progress_bar_horiz.setProgress(0);
            progress_bar_horiz.setVisibility(View.GONE);
        }

    }

    /**
     * venue_details holds the parsed intent extra; venueTime holds the schedule block from the
     * latest response.
     */
    JSONObject venue_details, venueTime;

    /**
     * Clears the list first, so any JSONException thrown later leaves it empty; onPostExecute
     * catches that and shows "no item". Expects data.drinks as an array of objects, each holding
     * drink_type and a drink_details array.
     */
    void setDrinkData(String result1) throws JSONException {

        JSONArray mSearchArray = null;

        scrollViewChildLayout.removeAllViews();
        JSONObject job = new JSONObject(result1);
        // A missing "data" object leaves mSearchArray null, which leads straight to the "no item"
        // branch.
        JSONObject jsonObject = job.optJSONObject("data");
        if (jsonObject!=null) {
            mSearchArray = jsonObject.optJSONArray("drinks");

            venueTime = jsonObject.optJSONObject("venueTime");
            if (venueTime!=null){
                // getString throws if any venueTime key is missing, which stops setDrinkData
                // before any section is added.
                open_now = venueTime.getString("open_now");
                happy_hour = venueTime.getString("happy_hour");

                // "none" (any case) is shown as-is; otherwise the range is lowercased. Example:
                // from "4:00 PM" and to "7:00 PM" gives "Deal: 4:00 pm - 7:00 pm".
                if (venueTime.getString("happy_hours_from").toString().equalsIgnoreCase("none")) {
                    dealText.setText("Deal: " + venueTime.getString("happy_hours_from").toString());
                } else {
                    dealText.setText("Deal: " + venueTime.getString("happy_hours_from").toString().toLowerCase() + " - " + venueTime.getString("happy_hours_to").toString().toLowerCase());
                }
            }


            if (jsonObject.has("membership_data")){
                JSONObject jsonObject2 = jsonObject.optJSONObject("membership_data");
                if (jsonObject2 != null) {
                    // The membership cost is saved through Utils only when the membership_data
                    // object is present and non-null.
                    Utils.saveMembershipCost(mActivity,jsonObject2.getString("cost"));
                }
            }


        }

        if (mSearchArray != null && mSearchArray.length() > 0) {
            noitem.setVisibility(View.GONE);
            for (int i = 0; i < mSearchArray.length(); i++) {
                JSONObject mJsonObject = mSearchArray.getJSONObject(i);
                JSONArray catArray = mJsonObject.optJSONArray("drink_details");
                // Categories with a missing or empty drink_details array add no section. If every
                // category is empty, the list stays blank and "no item" is shown after the loop.
                if (catArray!=null &&catArray.length()>0){
                    // Each non-empty category inflates one section: a header plus its own grid.
                    View view = View.inflate(mActivity, R.layout.edit_menu_scroll_add_view_layout, null);
                    TextView categoryNameTextView = (TextView) view.findViewById(R.id.categoryNameTextView);

                    ExpandableHeightGridView categoryDetailsGridView = (ExpandableHeightGridView) view
                            .findViewById(R.id.categoryDetailsGridView);

                    categoryDetailsGridView.setExpanded(true);
                    categoryDetailsGridView.setEnabled(false); // to prevent touch/clicks

                    // Reads drink_type from the same category object held in mJsonObject.
                    categoryNameTextView.setText(mSearchArray.getJSONObject(i).getString("drink_type"));
                    List<JSONObject> jsonObjectListCat = new ArrayList<JSONObject>();
                    for (int k = 0; k < catArray.length(); k++) {
                        jsonObjectListCat.add(catArray.getJSONObject(k));
                    }
                    // Each category gets its own adapter and list, so positions in getView index
                    // only that category's drinks.
                    CombineAdapter mCombineAdapter = new CombineAdapter(jsonObjectListCat);
                    categoryDetailsGridView.setAdapter(mCombineAdapter);
                    scrollViewChildLayout.addView(view);
                }

            }
            // The drinks array can be non-empty while every category is empty, so the child count
            // is checked after the loop.
            if (scrollViewChildLayout.getChildCount() == 0) {
                noitem.setVisibility(View.VISIBLE);
            }


        } else {
            noitem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds one category's drink JSON objects to grid rows by position; rows are built straight
     * from mJsonObjectList.
     */
    public class CombineAdapter extends BaseAdapter {

        List<JSONObject> mJsonObjectList;

        public CombineAdapter(List<JSONObject> mJsonObjectList) {
            super();
            this.mJsonObjectList = mJsonObjectList;
        }

        @Override
        public int getCount() {

            return mJsonObjectList.size();
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        SpannableString mSpannableString;

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            ViewHolder viewHolder;

            // View-holder reuse. The default background and price colours are captured only once,
            // when a row is first inflated, so they stay the originals even after the row is
            // recycled.
            if (view == null) {
                view = View.inflate(mActivity, R.layout.edit_menu_row_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.mainEditLayout = (LinearLayout) view.findViewById(R.id.mainEditLayout);
                viewHolder.editMenuLayout = (LinearLayout) view.findViewById(R.id.editMenuLayout);
                viewHolder.dinkNameTextView = (TextView) view.findViewById(R.id.dinkNameTextView);
                viewHolder.editMenuLayout.setVisibility(View.GONE);
                viewHolder.itemprice = (TextView) view.findViewById(R.id.itemprice);
                viewHolder.coverPic = (ImageView) view.findViewById(R.id.coverPic);

                viewHolder.itemDetailsLayout = (LinearLayout) view.findViewById(R.id.itemDetailsLayout);
                // Restored in the image branch, because a recycled row may still carry another
                // item's gradient background and white or black price colour.
                viewHolder.defaultMainBackground = viewHolder.mainEditLayout.getBackground();
                viewHolder.defaultPriceColors = viewHolder.itemprice.getTextColors();

                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            try {

                if ("#ffffff".equalsIgnoreCase(mJsonObjectList.get(position).getString("color_code"))) {
                    viewHolder.dinkNameTextView.setTextColor(Color.BLACK);
                } else {
                    viewHolder.dinkNameTextView.setTextColor(Color.BLACK);
                }

                viewHolder.dinkNameTextView.setText(mJsonObjectList.get(position).getString("drink_title").replace("","") );

                // Builds the price text. Example: hh "5" and price "8" give "$<5> - $<8>", each
                // formatted by getFormatedAmount; equal formatted prices or an empty hh give only
                // the regular price. An empty drink_price leaves the text empty even when hh_price
                // is set.
                String hh_price="",price="";
                hh_price= mJsonObjectList.get(position).getString("hh_drink_price");
                price= mJsonObjectList.get(position).getString("drink_price");


                if (!hh_price.isEmpty()){
                    // A non-numeric price throws NumberFormatException, which the catch below
                    // logs; fields already set in this call keep their new values and the rest
                    // keep what the recycled row had.
                    hh_price = "$" + Utils.getFormatedAmount(Double.parseDouble(hh_price));
                }

                if (!price.isEmpty()){
                    price = "$" + Utils.getFormatedAmount(Double.parseDouble(price));
                    if (!hh_price.isEmpty()&&!hh_price.equalsIgnoreCase(price)){
                        price=hh_price+" - "+price;
                    }
                }


                viewHolder.itemprice.setText(price);

                // When happy_hour equals "Now" (any case), image and colour styling are skipped,
                // so the row keeps whatever styling the inflated or recycled view already had.
                if (happy_hour == null || !happy_hour.equalsIgnoreCase("Now")) {

                    JSONArray itemImagesJsonArray = null;

                    if (mJsonObjectList.get(position).has("item_images")) {
                        itemImagesJsonArray = mJsonObjectList.get(position).optJSONArray("item_images");
                    }
                    // Only the first entry of item_images is used for the cover picture.
                    if (itemImagesJsonArray != null && itemImagesJsonArray.length() > 0) {
                        viewHolder.coverPic.setVisibility(View.VISIBLE);
                        viewHolder.itemDetailsLayout.setBackgroundResource(R.drawable.round_white_trans);
                        viewHolder.mainEditLayout.setBackgroundDrawable(viewHolder.defaultMainBackground);
                        viewHolder.itemprice.setTextColor(viewHolder.defaultPriceColors);
                        String url = "";

                        // URL choice: a non-empty thumbnail_file gives venue_imagesurl + "thumb_"
                        // + that name. Otherwise image_url is used if it starts with "http", then
                        // image_name if it starts with "http", and failing both, venue_imagesurl +
                        // "thumb_" + image_name.
                        if (!TextUtils.isEmpty(itemImagesJsonArray.getJSONObject(0).getString("thumbnail_file"))) {
                            url = Constants.venue_imagesurl + "thumb_" + itemImagesJsonArray.getJSONObject(0).getString("thumbnail_file");
                        } else {
                            url = itemImagesJsonArray.getJSONObject(0).getString("image_url").startsWith("http") ? itemImagesJsonArray.getJSONObject(0).getString("image_url") : itemImagesJsonArray.getJSONObject(0).getString("image_name").startsWith("http") ? itemImagesJsonArray.getJSONObject(0).getString("image_name")
                                    : Constants.venue_imagesurl + "thumb_" + itemImagesJsonArray.getJSONObject(0).getString("image_name");
                        }

                        // Loads asynchronously into the row's ImageView, showing black_bg_round
                        // until done and cropping to centre with corners rounded by itemSpacing.
                        Glide.with(mActivity)
                                .load(url)
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.black_bg_round)
                                        .transforms(new CenterCrop(), new RoundedCorners(itemSpacing)))
                                .into(viewHolder.coverPic);
                    } else {

                        // With no image, the row gets a rounded background in the item's
                        // color_code; both gradient stops use that one colour, so the fill is
                        // solid.
                        viewHolder.coverPic.setVisibility(View.GONE);
                        viewHolder.itemDetailsLayout.setBackgroundResource(R.drawable.round_white_trans);

                        // Color.parseColor throws IllegalArgumentException on a code it cannot
                        // parse, which the catch logs, leaving the background unchanged.
                        mGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                                Color.parseColor(mJsonObjectList.get(position).getString("color_code")),
                                Color.parseColor(mJsonObjectList.get(position).getString("color_code"))});

                        mGradientDrawable.setCornerRadius(itemSpacing);
                        // setBackground exists only from API 16; older devices use the deprecated
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            viewHolder.mainEditLayout.setBackground(mGradientDrawable);
                        } else {
                            viewHolder.mainEditLayout.setBackgroundDrawable(mGradientDrawable);
                        }

                        // Exactly "#000000" (any case) gets white text for contrast; every other
                        // colour gets black.
                        if ("#000000".equalsIgnoreCase(mJsonObjectList.get(position).getString("color_code"))) {
                            viewHolder.dinkNameTextView.setTextColor(Color.WHITE);
                            viewHolder.itemprice.setTextColor(Color.WHITE);
                        } else {
                            viewHolder.dinkNameTextView.setTextColor(Color.BLACK);
                            viewHolder.itemprice.setTextColor(Color.BLACK);
                        }

                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }

            // A new listener is set on every bind so it captures this call's position, not the one
            // the recycled view was first bound at.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent(mActivity, ItemProfileDetails.class);
                    // Passes the whole drink object as a JSON string, with the venue id and a
                    // source tag, to ItemProfileDetails.
                    mIntent.putExtra("data", mJsonObjectList.get(position).toString());
                    mIntent.putExtra("venueId", venue_id);
                    mIntent.putExtra("from","menuDetails");
                    startActivity(mIntent);
                }
            });

            return view;
        }

        /**
         * Caches row child views and the row's default background and price colours, stored on the
         * row through setTag.
         */
        private class ViewHolder {
            LinearLayout mainEditLayout, editMenuLayout, itemDetailsLayout;
            TextView dinkNameTextView, itemprice;
            ImageView coverPic;
            Drawable defaultMainBackground;
            ColorStateList defaultPriceColors;
        }

    }

    /**
     * Set from R.dimen.item_margin in onCreate; used as the corner radius for row images and
     * backgrounds.
     */
    int itemSpacing = 0;

    /**
     * Opens the vendor ID entry screen, then ends the given activity through Utils.finishactivity.
     */
    protected void show_coupon_redeem(Activity act) {
        startActivity(new Intent(con, EnterVendorIDPhase3Activity.class));
        Utils.finishactivity(act);

    }


    @Override
    protected void set_notification_count() {


        // The badge is hidden when the stored value is empty or "0"; otherwise it shows as a
        // dollar amount, e.g. "12.5" becomes "$" followed by getFormatedAmount(12.5).
        if (Utils.getbottel_count(con).equalsIgnoreCase("")||Utils.getbottel_count(con).equalsIgnoreCase("0")) {
            notification_count.setVisibility(View.GONE);
        } else {
            notification_count.setVisibility(View.VISIBLE);
            notification_count.setText("$"+Utils.getFormatedAmount(Double.valueOf(Utils.getbottel_count(con))));
        }

    }
}
