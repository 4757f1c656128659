/*
 * Shows a paged feed of notifications fetched as JSON from the server and lets the user act on
 * them: open profiles, venues, items and media, accept or decline friend and relationship
 * requests, and play inline videos. NewsFeedListingAsyncTask posts a parameter Bundle in the
 * background and, in onPostExecute, reads the response according to the action name it was created
 * with; listing responses append VisibilityItem rows to news_feed_list, which NewsAdapter binds.
 * Paging is driven by pagecount and loadingMore: a scroll near the end requests the next page,
 * while pull-to-refresh, the news-feed broadcast and a media screen returning deleted or profile
 * data reload from page 1. A visibility calculator over the same list tracks the active row, and
 * the ItemCallback method onActiveViewChangedActive records that row and releases the video a long
 * press started, which is kept in copyVideoView. The mute flag and that video reference are shared
 * by all rows.
 */
package com.fenrino.newsfeed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenrino.AdminNotification.AdminNotificationDetails;
import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.cart.ItemProfileDetails;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.Constants;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.imageloader.WebImageLoaderSns;
import com.fenrino.onscreen.OnScreenTip;
import com.fenrino.profile.EditProfileImage;
import com.fenrino.profile.MediaDetails;
import com.fenrino.profile.OtherUserProfileImage;
import com.fenrino.venueProfilePhase3.VenueProfile;
import com.melsafen.customgallery.utils.utils.AppUtils;
import com.zalderel.android.simple_videoview.SimpleVideoView;
import com.fenrino.constant.ButtonAwesome;
import com.volokh.danylo.visibility_utils.calculator.DefaultSingleItemCalculatorCallback;
import com.volokh.danylo.visibility_utils.calculator.ListItemsVisibilityCalculator;
import com.volokh.danylo.visibility_utils.calculator.SingleListViewItemActiveCalculator;
import com.volokh.danylo.visibility_utils.scroll_utils.ItemsPositionGetter;
import com.volokh.danylo.visibility_utils.scroll_utils.RecyclerViewItemPositionGetter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the ItemCallback of each VisibilityItem built from a listing page, since onPostExecute
 * passes this activity into every one it creates.
 */
public class NewsFeedActivity extends BaseActivity implements VisibilityItem.ItemCallback {
    private RecyclerView mRecyclerView;
    private TextView no_content;
    /**
     * Holds only the tasks started by FirstTimeUpdate, acceptFriendRequest and
     * declineFriendRequest; refresh and paging tasks are not stored, so onDestroy's cancel and the
     * RUNNING checks on the row buttons see only those kinds.
     */
    private AsyncTask mAsyncTask;
    private LinearLayoutManager mLayoutManager;
    private LinearLayout no_content_layout;
    private ProgressBar progress_bar_horiz;
    private SwipeRefreshLayout swipeContainer;

    /**
     * position_for_request is the adapter index whose accept or decline call is in flight;
     * onPostExecute removes that index on success. mScrollState keeps the last state from
     * onScrollStateChanged so onScrolled can pass it to the calculator.
     */
    private int position_for_request, lastLastitem, mScrollState;
    /**
     * True only between a pull-to-refresh and the end of its task, so onPreExecute keeps the
     * horizontal bar hidden while the swipe spinner shows; onPostExecute resets it whatever the
     * outcome.
     */
    private boolean is_refresh = false;
    /**
     * Page number sent as the offset parameter, starting at 1. FirstTimeUpdate and refresh set it
     * back to 1, and each successful listing response raises it by one, so it names the next page
     * to ask for.
     */
    private int pagecount = 1;
    /**
     * True only after a listing page returned at least ten rows, meaning another page may exist.
     * The scroll listener clears it before asking for more, so one reach of the list end sends one
     * request.
     */
    private boolean loadingMore = false;
    private NewsAdapter mNewsAdapter;
    /**
     * The single backing list read by NewsAdapter, the visibility calculator, every click handler
     * and the mute loop; indexes in it are adapter positions.
     */
    private ArrayList<VisibilityItem> news_feed_list = new ArrayList<>();
    /**
     * Action name of the last request built here. Each task copies its own action at construction,
     * and onPostExecute reads that copy rather than this field.
     */
    private String action;
    /**
     * Shared mute state for every row; toggled by any row's sound button and read on each bind to
     * choose the icon.
     */
    boolean isMute = false;

    /**
     * Maps adapter positions to on-screen views for the calculator; it is built at the end of
     * onCreate, so the scroll callbacks check it for null.
     */
    private ItemsPositionGetter mItemsPositionGetter;
    /**
     * Built by fillListData only when the list has items, and rebuilt on each such call.
     */
    private ListItemsVisibilityCalculator mListItemVisibilityCalculator;
    /**
     * Loads only the notification_img pictures of sns_type rows; every other image in this adapter
     * goes through Glide.
     */
    WebImageLoaderSns webImageLoaderSns;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen from dimming while this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_news_feed);
        setHeading(getString(R.string.newsfeed));
        OnScreenTip.Companion.onScreenTutorial(
                getString(R.string.onScreenNewsFeed),
                (LinearLayout) findViewById(R.id.onScreenView));
        backclick("");
        findViews();
        webImageLoaderSns = new WebImageLoaderSns(mActivity);
        // The layout manager is created before the scroll listener and the position getter,
        // because both read visible positions from it.
        mLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(false);
        // Starts the page-1 load at once; its result arrives later on the main thread, after the
        // listeners below are attached.
        FirstTimeUpdate();
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh resets paging before the request, so onPostExecute sees pagecount 1,
                // clears the list and replaces it with the fresh first page.
                pagecount = 1;
                Utils.SOP("refresh");
                Bundle bundle = new Bundle();
                bundle.putString("showHtml", "no");
                bundle.putString("user_id", Utils.getuserid(mActivity));
                bundle.putString("offset", "1");
                action = "news_feed_listing";
                // Set before execute because onPreExecute runs immediately on this thread inside
                // execute, and it must already see the flag to leave the horizontal bar hidden.
                is_refresh = true;
                if (Utils.checkNetworkConnection(mActivity)) {
                    // Runs on AsyncTask's default executor and is not kept in mAsyncTask, unlike
                    // the first load.
                    new NewsFeedListingAsyncTask(mActivity, Constants.get_newsfeedPhase3, action).execute(bundle);
                } else {
                    Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
                }
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                // Stored first so onScrolled, which fires between state changes, can hand the
                // current state to the calculator.
                mScrollState = scrollState;
                // An idle pass lets the calculator settle on the row that stays active once
                // scrolling stops. The empty-list check also keeps this away from the calculator
                // before fillListData has created it, since it is only built for a non-empty list.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && !news_feed_list.isEmpty() && mItemsPositionGetter != null) {
                    try {
                        mListItemVisibilityCalculator.onScrollStateIdle(
                                mItemsPositionGetter,
                                mLayoutManager.findFirstVisibleItemPosition(),
                                mLayoutManager.findLastVisibleItemPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                if (!news_feed_list.isEmpty()) {
                    if (mItemsPositionGetter != null) {
                        try {
                            // The visible count is last minus first plus one; rows 3 to 5 on
                            // screen give 5 - 3 + 1 = 3. Exceptions from the calculator are
                            // printed and scrolling carries on.
                            mListItemVisibilityCalculator.onScroll(
                                    mItemsPositionGetter,
                                    mLayoutManager.findFirstVisibleItemPosition(),
                                    mLayoutManager.findLastVisibleItemPosition() - mLayoutManager.findFirstVisibleItemPosition() + 1,
                                    mScrollState);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // getChildCount is the number of row views currently laid out, not the list size;
                // getItemCount below is the adapter's full count.
                int totalItemCount = mLayoutManager.getChildCount();
                int count = mLayoutManager.getItemCount();
                int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                // load the next page once the end of the list is reached
                if (loadingMore && ((totalItemCount + firstVisibleItem) >= count && firstVisibleItem >= 0)) {
                    // The trigger fires once the laid-out rows reach the last item: 5 rows laid
                    // out from first position 16 with 20 items gives 5 + 16 = 21, which is at
                    // least 20. Clearing loadingMore here stops further scroll events from sending
                    // the same page until onPostExecute decides whether another page exists.
                    // firstVisibleItem is -1 when no row is laid out, which the check excludes.
                    loadingMore = false;
                    Utils.SOP("yes....." + pagecount);
                    Bundle bundle = new Bundle();
                    bundle.putString("showHtml", "no");
                    bundle.putString("user_id", Utils.getuserid(mActivity));
                    // pagecount already points at the next page because onPostExecute raised it
                    // after the previous one; after page 1 loads it is 2.
                    bundle.putString("offset", String.valueOf(pagecount));
                    action = "news_feed_listing";


                    if (Utils.checkNetworkConnection(mActivity)) {
                        // Like refresh, this runs on the default executor and is not kept in
                        // mAsyncTask.
                        new NewsFeedListingAsyncTask(mActivity, Constants.get_newsfeedPhase3, action).execute(bundle);
                    } else {
                        Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
                    }
                }
            }

        });
        // Created after both listeners are attached; until then the listeners see null and skip
        // the calculator.
        mItemsPositionGetter = new RecyclerViewItemPositionGetter(mLayoutManager, mRecyclerView);
        // Any broadcast with this action reloads page 1. The receiver is registered here and
        // unregistered in onDestroy, so the two calls must stay paired.
        registerReceiver(mBroadcastReceiverNews, new IntentFilter("com.NewsFeedBroadCast"));

    }


    /**
     * Adapter position of the row last reported active; enableDisableMuteIcon compares row indexes
     * against it.
     */
    int visibleViewPosition;

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the calculator and runs an idle pass each time the activity returns to the
        // foreground, so the active row is chosen again from current positions.
        fillListData();
    }

    /**
     * Releases the video view a long press last started; copyVideoView keeps pointing at it
     * afterwards.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (copyVideoView != null) {
            copyVideoView.release();
        }
    }

    /**
     * The same release on pause, so the long-pressed video view is released as soon as the
     * activity leaves the foreground, before onStop.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (copyVideoView != null) {
            copyVideoView.release();
        }
    }

    /**
     * Invoked through VisibilityItem.ItemCallback with the view of the newly active row.
     */
    @Override
    public void onActiveViewChangedActive(View view, int newActiveItemPosition) {
        // The row view's tag is its ItemViewHolder, set in onCreateViewHolder, which is how the
        // adapter position is recovered here instead of using newActiveItemPosition.
        NewsAdapter.ItemViewHolder itemViewHolder = (NewsAdapter.ItemViewHolder) view.getTag();

        visibleViewPosition = itemViewHolder.getAdapterPosition();
        // A change of active row releases the video a long press started and clears both shared
        // references, so enableDisableMuteIcon and the next long press start from nothing.
        if (copyVideoView != null) {
            copyVideoView.release();
            copyVideoView = null;
            copySoundIcon = null;
        }
    }


    /**
     * Called from onResume and at the end of every onPostExecute. With an empty list it does
     * nothing, leaving any earlier calculator in place.
     */
    void fillListData() {
        if (!news_feed_list.isEmpty()) {
            // Built over the same news_feed_list object the adapter reads.
            mListItemVisibilityCalculator = new SingleListViewItemActiveCalculator(new DefaultSingleItemCalculatorCallback(), news_feed_list);

            // Posted to the view's queue so the idle pass runs after the pending layout, when
            // first and last visible positions already include newly added rows.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mListItemVisibilityCalculator.onScrollStateIdle(
                                mItemsPositionGetter,
                                mLayoutManager.findFirstVisibleItemPosition(),
                                mLayoutManager.findLastVisibleItemPosition());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }


    /**
     * Binds the activity's views; it must run before anything touches mRecyclerView,
     * swipeContainer or the progress bar, which onCreate ensures by calling it before the layout
     * manager is set.
     */
    void findViews() {
        mRecyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        no_content = (TextView) findViewById(R.id.no_content);
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        no_content_layout = (LinearLayout) findViewById(R.id.no_content_layout);
        progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
        // Prepares the horizontal bar through CommonUtilities once; the tasks then only toggle its
        // visibility and progress.
        CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the task stored in mAsyncTask and only while it is RUNNING; a pending or
        // finished task is left alone.
        if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
        // Pairs with the registration in onCreate.
        unregisterReceiver(mBroadcastReceiverNews);
    }

    /**
     * Page-1 load used on first start, on the news-feed broadcast and after the media screen
     * reports a deletion or profile change. It does not set is_refresh, so the horizontal bar
     * shows. The list itself is cleared only when the response arrives, because onPostExecute
     * clears it when pagecount is 1.
     */
    public void FirstTimeUpdate() {
        pagecount = 1;
        Bundle bundle = new Bundle();
        bundle.putString("showHtml", "no");
        bundle.putString("user_id", Utils.getuserid(mActivity));
        bundle.putString("offset", "1");
        action = "news_feed_listing";
        if (Utils.checkNetworkConnection(mActivity)) {
            // executeOnExecutor with the thread pool lets this run alongside other AsyncTasks
            // instead of queuing behind them on the serial default executor; storing it lets
            // onDestroy cancel it and lets the row buttons wait for it.
            mAsyncTask = new NewsFeedListingAsyncTask(mActivity, Constants.get_newsfeedPhase3, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
        }
    }

    /**
     * One task class serves the listing, friend-request and relationship-request calls; it posts
     * the Bundle to URL in doInBackground and branches on action in onPostExecute.
     */
    private class NewsFeedListingAsyncTask extends AsyncTask<Bundle, Integer, String> {
        String URL;
        /**
         * Shadows the activity's action field, so each task keeps the name it was created with
         * even if a later request changes the activity field.
         */
        String action;

        /**
         * The context argument is not kept; as an inner class the task reaches the activity's
         * fields directly.
         */
        public NewsFeedListingAsyncTask(Context context, String URL, String action) {
            this.URL = URL;
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A pull-to-refresh already shows the swipe spinner, so the horizontal bar appears
            // only for other requests.
            if (!is_refresh) {
                progress_bar_horiz.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // values[0] is the step index from doInBackground's delay loop, running from 0 to
            // SETMAX.
            progress_bar_horiz.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(Bundle... passing) {
            try {
                // Spaces in the endpoint are percent-encoded as %20 before posting.
                URL = URL.replace(" ", "%20");
                List<NameValuePair> nameValuePair = new ArrayList<>();
                // Only Integer, Long and String bundle values become POST pairs, numbers as
                // decimal strings; values of any other type are dropped. Every caller in this
                // activity puts only strings.
                for (String key : passing[0].keySet()) {
                    Object value = passing[0].get(key);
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
                // The whole response body comes back as one string, which onPostExecute parses.
                String result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
                // With the response already in hand, the loop publishes SETMAX + 1 progress steps,
                // sleeping DELAY_MS before each, so the bar fills from 0 to SETMAX and the result
                // reaches onPostExecute only after that delay.
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {
                        // An interrupt, such as the one cancel(true) delivers, is printed and the
                        // loop carries on; per AsyncTask, a cancelled task then gets onCancelled
                        // instead of onPostExecute.
                        Thread.sleep(CommonUtilities.DELAY_MS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    publishProgress(i);
                }
                return result;
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception while building or posting the request returns null, which
                // onPostExecute treats as no data.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.SOP("result >>>>" + result);
            // A null result, or one of the two error strings, skips all parsing. is_refresh is
            // reset, the swipe spinner stopped and the progress bar hidden in every case.
            if (result != null && !result.equals(Constants.Error_SMTP) && !result.equals(Constants.ConnectionTimeOut)) {
                try {

                    // status and message must both be present; a missing key throws JSONException,
                    // which the catch below prints, and the reset steps after that catch still
                    // run.
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String msg = jsonObject.getString("message");
                    // A "failed" status shows the server message whatever the action; a status
                    // that is neither failed nor success is ignored.
                    if (status.equalsIgnoreCase("failed")) {
                        Utils.showAlertDialog(mActivity, msg);
                    } else if (status.equalsIgnoreCase("success")) {
                        if (action.equalsIgnoreCase("news_feed_listing")) {
                            // total_coupon and chat_count are required keys, while
                            // notification_count is read only when present. An empty count is
                            // stored as "0".
                            if (!jsonObject.getString("total_coupon").equalsIgnoreCase("")) {
                                Utils.savebottle_count(mActivity, jsonObject.getString("total_coupon"));
                            } else {
                                Utils.savebottle_count(mActivity, "0");
                            }

                            if (jsonObject.has("notification_count")) {
                                if (!jsonObject.getString("notification_count").equalsIgnoreCase("")) {
                                    Utils.saveNewsFeedCount(mActivity, jsonObject.getString("notification_count"));
                                } else {
                                    Utils.saveNewsFeedCount(mActivity, "0");
                                }
                            }

                            if (!jsonObject.getString("chat_count").equalsIgnoreCase("")) {
                                Utils.savechat_count(mActivity, jsonObject.getString("chat_count"));
                            } else {
                                Utils.savechat_count(mActivity, "0");
                            }
                            // membership_text must be an object holding membership_title and
                            // points; get plus String.valueOf accepts numbers as well as strings.
                            Utils.saveLoginMembershipDetail(mActivity, String.valueOf(jsonObject.getJSONObject("membership_text").get("membership_title")),
                                    String.valueOf(jsonObject.getJSONObject("membership_text").get("points")));

                            // An empty membership_id leaves the stored ID as it was.
                            if (!jsonObject.getJSONObject("membership_text").get("membership_id").toString().equalsIgnoreCase("")) {
                                Utils.saveMembershipID(mActivity, String.valueOf(jsonObject.getJSONObject("membership_text").get("membership_id")));
                            }
                            // data must be an array; its objects become rows in server order.
                            JSONArray data_array = jsonObject.getJSONArray("data");
                            //clear arraylist
                            if (pagecount == 1) {
                                // Page 1 replaces the list; later pages append to it.
                                news_feed_list.clear();
                            }

                            // A full page is taken as ten or more rows. A page of 10 keeps paging
                            // on, while a page of 7 turns it off, so the scroll listener sends no
                            // more requests until a page-1 load brings a full page again.
                            if (data_array.length() < 10) {
                                loadingMore = false;
                            } else {
                                loadingMore = true;
                            }
                            // Each row keeps its JSON object, read later as mJsonObject, with this
                            // activity as its ItemCallback.
                            for (int i = 0; i < data_array.length(); i++) {
                                news_feed_list.add(new VisibilityItem(data_array.getJSONObject(i), NewsFeedActivity.this));
                            }
                            Utils.SOP("sizeee" + news_feed_list.size());
                            // The no-content views replace the list only when it is empty after
                            // this page.
                            if (news_feed_list.size() > 0) {
                                no_content_layout.setVisibility(View.GONE);
                                no_content.setVisibility(View.GONE);
                                swipeContainer.setVisibility(View.VISIBLE);

                                // The adapter is created on the first non-empty page and reused
                                // after that; notifyDataSetChanged rebinds every visible row
                                // rather than animating the new ones.
                                if (mNewsAdapter == null) {
                                    mNewsAdapter = new NewsAdapter();
                                    mRecyclerView.setAdapter(mNewsAdapter);
                                } else {
                                    mNewsAdapter.notifyDataSetChanged();
                                }
                            } else {
                                swipeContainer.setVisibility(View.GONE);
                                no_content_layout.setVisibility(View.VISIBLE);
                                no_content.setVisibility(View.VISIBLE);
                            }
                            // Raised only after a successful listing parse; a failed or unparsable
                            // response leaves it unchanged.
                            pagecount = pagecount + 1;

                        } else if (action.equalsIgnoreCase("accept_friend_request")) {
                            // Declines reuse the accept_* action names, so a successful accept and
                            // a successful decline both remove the row at position_for_request.
                            news_feed_list.remove(position_for_request);
                            mNewsAdapter.notifyDataSetChanged();
                        } else if (action.equalsIgnoreCase("accept_relation_request")) {
                            news_feed_list.remove(position_for_request);
                            mNewsAdapter.notifyDataSetChanged();
                        } else if (action.equalsIgnoreCase("send_coupon")) {
                            Utils.showAlertDialog(mActivity, msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // These steps run for every result that reaches onPostExecute, including null results
            // and parse failures, so the spinner and bar stop once a task finishes.
            is_refresh = false;
            swipeContainer.setRefreshing(false);
            progress_bar_horiz.setVisibility(View.GONE);
            progress_bar_horiz.setProgress(0);
            // Rebuilds the calculator for the changed list and picks the active row again after
            // layout.
            fillListData();
        }
    }


    /**
     * Reloads page 1 whenever a "com.NewsFeedBroadCast" intent arrives while the receiver is
     * registered, from onCreate until onDestroy.
     */
    BroadcastReceiver mBroadcastReceiverNews = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.SOP("====onReceiveMainActivityBroadCastBack");
            FirstTimeUpdate();
        }
    };

    //adapter
    public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ItemViewHolder> {

        @Override
        public NewsAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = View.inflate(mActivity, R.layout.row_newsfeed_list, null);
            ItemViewHolder itemViewHolder = new ItemViewHolder(v);
            // The holder is stored as the view tag so onActiveViewChangedActive can get from a row
            // view back to its adapter position.
            v.setTag(itemViewHolder);
            return itemViewHolder;
        }


        @Override
        public void onBindViewHolder(final NewsAdapter.ItemViewHolder holder, final int position) {

            // The video view, seek bar frame and video thumbnail are sized to a square of screen
            // width; the picture view gets the width here and its height per type below.
            holder.videoView.getLayoutParams().width = Utils.getScreenWidth();
            holder.videoView.getLayoutParams().height = Utils.getScreenWidth();
            holder.seekBarFrame.getLayoutParams().width = Utils.getScreenWidth();
            holder.seekBarFrame.getLayoutParams().height = Utils.getScreenWidth();
            holder.profile_video_image.getLayoutParams().width = Utils.getScreenWidth();
            holder.profile_video_image.getLayoutParams().height = Utils.getScreenWidth();
            holder.profile_pic_image.getLayoutParams().width = Utils.getScreenWidth();

            // The seek bar carries its row position as a tag.
            holder.videoSeekBar.setTag(position);
            holder.videoDuration.setVisibility(View.INVISIBLE);
            // Recycled rows take the icon from the shared isMute, so a toggle made while a row was
            // off screen shows once it is bound again.
            if (isMute)
                holder.soundIcon.setImageResource(R.drawable.mute_icon);
            else
                holder.soundIcon.setImageResource(R.drawable.unmute_icon);
            // Every bind starts with addAdapter given nulls, and only the video branches below
            // call it again with this row's seek bar and thumbnail.
            holder.videoView.addAdapter(null, null, null);
            try {
                // Holders are recycled, so each view a type branch may show or fill is first reset
                // here; a new branch that shows a view needs that view reset in this block, or it
                // carries over into rows of other types.
                holder.relationShipLayout.setVisibility(View.GONE);
                holder.profile_pic.setVisibility(View.VISIBLE);

                holder.news_feed_link.setVisibility(View.GONE);
                holder.chat_message.setVisibility(View.GONE);
                holder.birthdayMessage.setText("");
                holder.seperator.setVisibility(View.VISIBLE);
                holder.videoContainer.setVisibility(View.GONE);
                holder.profile_video_image.setVisibility(View.GONE);
                holder.multiLayout.setVisibility(View.GONE);
                System.out.print("daa==" + Constants.imagesSnsProfileUrl + "thumb_");
                // sns_type pictures keep their own height and are fitted whole; every other type
                // gets a square, center-cropped picture.
                if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("sns_type")) {
                    holder.profile_pic_image.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.profile_pic_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                } else {
                    holder.profile_pic_image.getLayoutParams().height = Utils.getScreenWidth();
                    holder.profile_pic_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }

                // For image_upload, notification_msg is used only when the sender and receiver
                // differ; an own upload, and any shared_media row, use device_notification_msg.
                if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("image_upload")
                        || news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("shared_media")) {

                    if (!news_feed_list.get(position).mJsonObject.getString("to_userID").equals(news_feed_list.get(position).mJsonObject.getString("from_userID"))
                            && !news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("shared_media"))
                        holder.news_feed_message.setText(news_feed_list.get(position).mJsonObject.getString("notification_msg"));
                    else
                        holder.news_feed_message.setText(news_feed_list.get(position).mJsonObject.getString("device_notification_msg"));
                } else {

                    // Each notification_type chooses which JSON field feeds the main message;
                    // types not named in this chain fall through to notification_msg at the end.
                    if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("membership")) {
                        holder.news_feed_message.setText(news_feed_list.get(position).mJsonObject.getString("device_notification_msg"));
                    } else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("birthday")) {
                        holder.news_feed_message.setText("");
                        // Birthday text is built as spans in birthdayMessage, and
                        // news_feed_message is left empty for these rows.
                        SpannableString str = new SpannableString(news_feed_list.get(position).mJsonObject.getString("device_notification_msg"));

                        // A comma in birthday_frnds marks several friends. The ids in
                        // birthday_frnds and the names in birthdayName are paired by index, so
                        // both lists must be in the same order and id_name needs at least as many
                        // entries as names.
                        if (news_feed_list.get(position).mJsonObject.getString("birthday_frnds").contains(",")) {
                            String[] id_name = news_feed_list.get(position).mJsonObject.getString("birthday_frnds").split(",");
                            String[] names = news_feed_list.get(position).mJsonObject.getString("birthdayName").split(",");
                            String[] birthdayProfileImage = null;
                            if (news_feed_list.get(position).mJsonObject.has("birthday_profile_image")) {
                                birthdayProfileImage = news_feed_list.get(position).mJsonObject.getString("birthday_profile_image").split(",");
                            }
                            // Every occurrence of each name becomes a link to that friend's
                            // profile. A message "Ann and Bob have birthdays" with ids "12,34" and
                            // names "Ann,Bob" links characters 0 to 3 to user 12 and 8 to 11 to
                            // user 34.
                            for (int i = 0; i < names.length; i++) {
                                // A missing name comes back as a list holding -1, which the start
                                // check skips, so that name gets no link.
                                List<Integer> list = startPositionList(str.toString(), names[i]);
                                if (list.size() > 0) {
                                    for (int j = 0; j < list.size(); j++) {
                                        if (list.get(j) >= 0) {
                                            str.setSpan(new myClickableSpan(id_name[i]),
                                                    list.get(j), list.get(j) + names[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                } else {
                                    if (list.size() > 0) {
                                        if (list.get(0) > 0) {
                                            str.setSpan(new myClickableSpan(id_name[i]),
                                                    list.get(0), list.get(0) + names[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                }
                            }
                            holder.birthdayMessage.setText(str);
                            // LinkMovementMethod is what routes taps on the spans to
                            // myClickableSpan.onClick.
                            holder.birthdayMessage.setMovementMethod(LinkMovementMethod.getInstance());

                            // split always yields at least one entry, so whenever
                            // birthday_profile_image exists the multi-photo layout is used;
                            // without the key the single profile picture is shown.
                            if (birthdayProfileImage != null && birthdayProfileImage.length > 0) {
                                showBirthdayUsersImages(holder, birthdayProfileImage);
                            } else {
                                holder.multiLayout.setVisibility(View.GONE);
                                holder.profile_pic.setVisibility(View.VISIBLE);
                                // A name not starting with "http" is treated as a file name and
                                // loaded as Constants.imagesurl + "thumb_" + name; a full URL
                                // loads as given; an empty value shows the default picture. The
                                // same rule repeats for profile images across this method.
                                if (!news_feed_list.get(position).mJsonObject.getString("profile_image").isEmpty()) {
                                    if (!news_feed_list.get(position).mJsonObject.getString("profile_image").startsWith("http"))
                                        Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + news_feed_list.get(position).mJsonObject.getString("profile_image")).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.profile_pic);
                                    else
                                        Glide.with(mActivity).load(news_feed_list.get(position).mJsonObject.getString("profile_image")).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.profile_pic);
                                } else {
                                    holder.profile_pic.setImageResource(R.drawable.default_venue_rounded);
                                }
                            }

                        } else if (!news_feed_list.get(position).mJsonObject.getString("birthdayName").isEmpty()
                                && !TextUtils.isEmpty(news_feed_list.get(position).mJsonObject.getString("birthday_frnds"))
                                && !news_feed_list.get(position).mJsonObject.getString("birthday_frnds").equalsIgnoreCase("0")) {
                            // With a single friend only the first occurrence of birthdayName is
                            // linked, to the id in birthday_frnds; an empty name, an empty id or
                            // an id of "0" falls through to the plain-text branch below.
                            List<Integer> list = startPositionList(str.toString(), news_feed_list.get(position).mJsonObject.getString("birthdayName"));
                            if (list.size() > 0) {
                                if (list.get(0) >= 0) {
                                    str.setSpan(new myClickableSpan(news_feed_list.get(position).mJsonObject.getString("birthday_frnds")),
                                            list.get(0), list.get(0) + news_feed_list.get(position).mJsonObject.getString("birthdayName").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            holder.birthdayMessage.setText(str);
                            holder.birthdayMessage.setMovementMethod(LinkMovementMethod.getInstance());

                            holder.multiLayout.setVisibility(View.GONE);
                            holder.profile_pic.setVisibility(View.VISIBLE);
                            if (!news_feed_list.get(position).mJsonObject.getString("profile_image").isEmpty()) {
                                if (!news_feed_list.get(position).mJsonObject.getString("profile_image").startsWith("http"))
                                    Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + news_feed_list.get(position).mJsonObject.getString("profile_image")).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.profile_pic);
                                else
                                    Glide.with(mActivity).load(news_feed_list.get(position).mJsonObject.getString("profile_image")).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.profile_pic);
                            } else {
                                holder.profile_pic.setImageResource(R.drawable.default_venue_rounded);
                            }


                        } else {
                            // Without usable friend data the row shows device_notification_msg as
                            // plain text and the single profile picture.
                            holder.birthdayMessage.setText("");
                            holder.news_feed_message.setText(news_feed_list.get(position).mJsonObject.getString("device_notification_msg"));


                            holder.multiLayout.setVisibility(View.GONE);
                            holder.profile_pic.setVisibility(View.VISIBLE);

                            if (!news_feed_list.get(position).mJsonObject.getString("profile_image").isEmpty()) {
                                if (!news_feed_list.get(position).mJsonObject.getString("profile_image").startsWith("http"))
                                    Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + news_feed_list.get(position).mJsonObject.getString("profile_image")).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.profile_pic);
                                else
                                    Glide.with(mActivity).load(news_feed_list.get(position).mJsonObject.getString("profile_image")).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.profile_pic);
                            } else {
                                holder.profile_pic.setImageResource(R.drawable.default_venue_rounded);
                            }

                        }
                    } else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("chat")) {
                        // Chat rows build their text from the sender name and the section.
                        if (news_feed_list.get(position).mJsonObject.getString("section").equalsIgnoreCase("photo")) {
                            holder.news_feed_message.setText(news_feed_list.get(position).mJsonObject.getString("name") + " sent you a photo.");
                        } else if (news_feed_list.get(position).mJsonObject.getString("section").equalsIgnoreCase("chat")) {
                            holder.news_feed_message.setText(news_feed_list.get(position).mJsonObject.getString("name") + " sent you a message.");
                            // The chat preview is run through StringEscapeUtils.unescapeJava,
                            // which turns Java escapes such as \n or \t into real characters.
                            holder.chat_message.setText(StringEscapeUtils.unescapeJava(news_feed_list.get(position).mJsonObject.getString("device_notification_msg")));
                            holder.chat_message.setVisibility(View.VISIBLE);
                        } else if (news_feed_list.get(position).mJsonObject.getString("section").equalsIgnoreCase("video")) {
                            holder.news_feed_message.setText(news_feed_list.get(position).mJsonObject.getString("name") + " sent you a video.");
                        }

                    } else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("new_friend")) {
                        holder.news_feed_message.setText(news_feed_list.get(position).mJsonObject.getString("notification_msg"));
                        // new_friend rows show chat_message under the request only when it is
                        // non-empty.
                        if (!news_feed_list.get(position).mJsonObject.getString("chat_message").equalsIgnoreCase("")) {
                            holder.chat_message.setText(StringEscapeUtils.unescapeJava(news_feed_list.get(position).mJsonObject.getString("chat_message")));
                            holder.chat_message.setVisibility(View.VISIBLE);
                        }

                    } else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("EarnPoints")) {
                        holder.news_feed_message.setText(news_feed_list.get(position).mJsonObject.getString("device_notification_msg"));
                    } else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("sns_type")) {
                        holder.news_feed_message.setText(news_feed_list.get(position).mJsonObject.getString("device_notification_msg"));

                    } else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("new_user")) {
                        holder.news_feed_message.setText(news_feed_list.get(position).mJsonObject.getString("device_notification_msg"));
                    } else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("gift_coupon")
                            || news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("relation_request")
                            || news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("relation_action")
                            || news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("shared_item")) {
                        holder.news_feed_message.setText(news_feed_list.get(position).mJsonObject.getString("device_notification_msg"));
                    } else {
                        holder.news_feed_message.setText(news_feed_list.get(position).mJsonObject.getString("notification_msg"));
                    }

                }
                // A plain copy of the final message text; the profile link below is set on this
                // copy, which then replaces the message.
                holder.clickable_profile = new SpannableString(holder.news_feed_message.getText().toString());
                holder.time.setText(news_feed_list.get(position).mJsonObject.getString("addedon"));
                // sns_type profile pictures use Constants.imagesSnsProfileUrl as the base for file
                // names; birthday rows are skipped here because their branch above already chose
                // the pictures.
                if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("sns_type")) {
                    if (!news_feed_list.get(position).mJsonObject.getString("profile_image").isEmpty()) {
                        if (!news_feed_list.get(position).mJsonObject.getString("profile_image").startsWith("http"))
                            Glide.with(mActivity).load(Constants.imagesSnsProfileUrl + "thumb_" + news_feed_list.get(position).mJsonObject.getString("profile_image")).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.profile_pic);
                        else
                            Glide.with(mActivity).load(news_feed_list.get(position).mJsonObject.getString("profile_image")).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.profile_pic);
                    } else {
                        holder.profile_pic.setImageResource(R.drawable.default_venue_rounded);
                    }
                } else if (!news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("birthday")) {
                    if (!news_feed_list.get(position).mJsonObject.getString("profile_image").isEmpty()) {
                        if (!news_feed_list.get(position).mJsonObject.getString("profile_image").startsWith("http"))
                            Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + news_feed_list.get(position).mJsonObject.getString("profile_image")).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.profile_pic);
                        else
                            Glide.with(mActivity).load(news_feed_list.get(position).mJsonObject.getString("profile_image")).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.profile_pic);
                    } else {
                        holder.profile_pic.setImageResource(R.drawable.default_venue_rounded);
                    }
                }


                // Handles a tap on the sender's name inside the message. The span reads the row
                // through the position captured when the row was bound.
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View textView) {

                        try {
                            Utils.SOP("checkkkkk1" + news_feed_list.get(position).mJsonObject.getString("notification_type"));

                            // A message starting with "You" in any letter case, such as "you
                            // accepted", opens nothing.
                            if (news_feed_list.get(position).mJsonObject.getString("notification_msg").regionMatches(true, 0, "You", 0, 3)) {
                            } else {
                                Utils.SOP("checkkkkk2" + news_feed_list.get(position).mJsonObject.getString("notification_type"));
                                // new_friend, request_decline and non-friend rows open the profile
                                // in "local" mode; sns_type opens the admin notification screen;
                                // for the rest the current user's own entries open
                                // EditProfileImage and others open the profile in "friend" mode.
                                // For other types is_friend is read with getString, so a row
                                // without it throws and the tap does nothing.
                                if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("new_friend") || news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("request_decline") || news_feed_list.get(position).mJsonObject.getString("is_friend").equalsIgnoreCase("no")) {
                                    Intent profile = new Intent(mActivity, OtherUserProfileImage.class);
                                    profile.putExtra("section", "local");
                                    profile.putExtra("friend_id", news_feed_list.get(position).mJsonObject.getString("from_userID"));
                                    startActivity(profile);
                                } else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("sns_type")) {
                                    Intent admin = new Intent(mActivity, AdminNotificationDetails.class);
                                    admin.putExtra("unique_id", news_feed_list.get(position).mJsonObject.getString("notification_msg"));
                                    if (news_feed_list.get(position).mJsonObject.has("notification_header")) {
                                        admin.putExtra("notification_header", news_feed_list.get(position).mJsonObject.getString("notification_header"));
                                    }
                                    if (news_feed_list.get(position).mJsonObject.has("notification_url")) {
                                        admin.putExtra("notification_url", news_feed_list.get(position).mJsonObject.getString("notification_url"));
                                    }
                                    admin.putExtra("title", news_feed_list.get(position).mJsonObject.getString("device_notification_msg"));
                                    startActivity(admin);
                                } else {
                                    if (Utils.getuserid(mActivity).equals(news_feed_list.get(position).mJsonObject.getString("from_userID"))) {
                                        Intent profile = new Intent(mActivity, EditProfileImage.class);
                                        startActivity(profile);
                                    } else {
                                        Intent profile = new Intent(mActivity, OtherUserProfileImage.class);
                                        profile.putExtra("section", "friend");
                                        profile.putExtra("friend_id", news_feed_list.get(position).mJsonObject.getString("from_userID"));
                                        startActivity(profile);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Draws the name in white without an underline.
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.white));
                    }
                };
                // The profile span covers the first occurrence of the name, and it is
                // added only when the message contains the name.
                if (holder.news_feed_message.getText().toString().contains(news_feed_list.get(position).mJsonObject.getString("name"))) {
                    int nameStart = holder.news_feed_message.getText().toString().indexOf(news_feed_list.get(position).mJsonObject.getString("name"));
                    holder.clickable_profile.setSpan(clickableSpan, nameStart, nameStart + news_feed_list.get(position).mJsonObject.getString("name").length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Setting the spanned copy back replaces the text; LinkMovementMethod lets the
                    // span receive taps, and the transparent highlight avoids a coloured flash on
                    // press.
                    holder.news_feed_message.setText(holder.clickable_profile);
                    holder.news_feed_message.setMovementMethod(LinkMovementMethod.getInstance());
                    holder.news_feed_message.setHighlightColor(Color.TRANSPARENT);
                }

                // Handles a tap on the message outside the name link. Branches are tried in order:
                // shared_item with a non-empty item_id opens the item, recommend opens its venue,
                // a message naming a non-empty venue opens that venue, and sns_type opens the
                // admin notification; anything else does nothing. A venue_id that is missing or
                // "0" opens no venue screen.
                holder.news_feed_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            //item_id
                            if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("shared_item") && news_feed_list.get(position).mJsonObject.has("item_id")
                                    && !TextUtils.isEmpty(news_feed_list.get(position).mJsonObject.optString("item_id"))) {
                                Intent itemDetails = new Intent(mActivity, ItemProfileDetails.class);
                                try {
                                    itemDetails.putExtra("itemId", news_feed_list.get(position).mJsonObject.getString("item_id"));
                                    itemDetails.putExtra("venueId", news_feed_list.get(position).mJsonObject.getString("venue_id"));
                                    itemDetails.putExtra("from", "newsFeed");
                                    startActivity(itemDetails);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("recommend")) {
                                if (news_feed_list.get(position).mJsonObject.has("venue_id")
                                        && !news_feed_list.get(position).mJsonObject.getString("venue_id").equalsIgnoreCase("0")) {
                                    Intent highest_checkin = new Intent(mActivity, VenueProfile.class);
                                    highest_checkin.putExtra("venue_id", news_feed_list.get(position).mJsonObject.getString("venue_id"));
                                    startActivity(highest_checkin);
                                }


                            } else if (news_feed_list.get(position).mJsonObject.getString("notification_msg").contains(news_feed_list.get(position).mJsonObject.getString("venue_name")) && !news_feed_list.get(position).mJsonObject.getString("venue_name").isEmpty()) {
                                // The venue test reads venue_name with getString, so a row without
                                // that key throws and the tap ends there.
                                if (news_feed_list.get(position).mJsonObject.has("venue_id")
                                        && !news_feed_list.get(position).mJsonObject.getString("venue_id").equalsIgnoreCase("0")) {
                                    Intent highest_checkin = new Intent(mActivity, VenueProfile.class);
                                    highest_checkin.putExtra("venue_id", news_feed_list.get(position).mJsonObject.getString("venue_id"));
                                    startActivity(highest_checkin);
                                }


                            } else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("sns_type")) {
                                Intent admin = new Intent(mActivity, AdminNotificationDetails.class);
                                admin.putExtra("unique_id", news_feed_list.get(position).mJsonObject.getString("notification_msg"));
                                if (news_feed_list.get(position).mJsonObject.has("notification_header")) {
                                    admin.putExtra("notification_header", news_feed_list.get(position).mJsonObject.getString("notification_header"));
                                }
                                if (news_feed_list.get(position).mJsonObject.has("notification_url")) {
                                    admin.putExtra("notification_url", news_feed_list.get(position).mJsonObject.getString("notification_url"));
                                }
                                admin.putExtra("title", news_feed_list.get(position).mJsonObject.getString("device_notification_msg"));
                                startActivity(admin);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


                // Action controls are hidden on each bind and shown again only for the matching
                // type below.
                holder.decline.setVisibility(View.GONE);
                holder.accept.setVisibility(View.GONE);
                holder.line_view.setVisibility(View.GONE);
                holder.image_notification.setVisibility(View.GONE);
                // new_friend rows show accept and decline; relation_request rows show the yes/no
                // relationship layout.
                if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("new_friend")) {
                    holder.decline.setVisibility(View.VISIBLE);
                    holder.accept.setVisibility(View.VISIBLE);
                } else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("relation_request")) {
                    holder.relationShipLayout.setVisibility(View.VISIBLE);
                } else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("recommend")) {
                    // recommend media comes from thumb_file. When image_type is "video", the video
                    // container and thumbnail replace image_notification; otherwise the picture
                    // loads into profile_pic_image.
                    holder.image_notification.setVisibility(View.VISIBLE);
                    holder.seperator.setVisibility(View.GONE);
                    if (!news_feed_list.get(position).mJsonObject.getString("thumb_file").isEmpty()) {
                        // A file name gets the Constants.imagesurl + "thumb_" prefix and a full
                        // URL is used as given, for both the video URL and its thumbnail.
                        if (!news_feed_list.get(position).mJsonObject.getString("thumb_file").startsWith("http")) {
                            if (news_feed_list.get(position).mJsonObject.has("image_type") && news_feed_list.get(position).mJsonObject.getString("image_type").equalsIgnoreCase("video")) {
                                holder.videoView.setUrl(Constants.imagesurl + "thumb_" + news_feed_list.get(position).mJsonObject.getString("thumb_file"));
                                holder.videoView.setVideoDurationTextView(holder.videoDuration, news_feed_list.get(position).mJsonObject.optString("video_duration"));
                                holder.videoView.addAdapter(holder.videoSeekBar, holder.profile_video_image, null);
                                holder.videoContainer.setVisibility(View.VISIBLE);
                                holder.profile_video_image.setVisibility(View.VISIBLE);
                                holder.image_notification.setVisibility(View.GONE);
                                Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + news_feed_list.get(position).mJsonObject.getString("thumb_file")).apply(new RequestOptions()
                                ).into(holder.profile_video_image);
                            } else
                                Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + news_feed_list.get(position).mJsonObject.getString("thumb_file")).apply(new RequestOptions()
                                ).into(holder.profile_pic_image);
                        } else {
                            if (news_feed_list.get(position).mJsonObject.has("image_type") && news_feed_list.get(position).mJsonObject.getString("image_type").equalsIgnoreCase("video")) {
                                holder.videoView.setUrl(news_feed_list.get(position).mJsonObject.getString("thumb_file"));
                                holder.videoView.setVideoDurationTextView(holder.videoDuration, news_feed_list.get(position).mJsonObject.optString("video_duration"));
                                holder.videoView.addAdapter(holder.videoSeekBar, holder.profile_video_image, null);
                                holder.videoContainer.setVisibility(View.VISIBLE);
                                holder.profile_video_image.setVisibility(View.VISIBLE);
                                holder.image_notification.setVisibility(View.GONE);
                                Glide.with(mActivity).load(news_feed_list.get(position).mJsonObject.getString("thumb_file")).apply(new RequestOptions()
                                ).into(holder.profile_video_image);
                            } else
                                Glide.with(mActivity).load(news_feed_list.get(position).mJsonObject.getString("thumb_file")).apply(new RequestOptions()
                                ).into(holder.profile_pic_image);
                        }
                    }

                } else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("image_upload") ||
                        news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("shared_media")) {
                    // image_upload and shared_media take their media from changed_profile_image,
                    // but the video thumbnail is loaded from thumb_file; the prefix choice is made
                    // on changed_profile_image and applied to thumb_file as well.
                    holder.image_notification.setVisibility(View.VISIBLE);
                    holder.seperator.setVisibility(View.GONE);
                    if (!news_feed_list.get(position).mJsonObject.getString("changed_profile_image").isEmpty()) {
                        if (!news_feed_list.get(position).mJsonObject.getString("changed_profile_image").startsWith("http")) {
                            if (news_feed_list.get(position).mJsonObject.has("image_type") && news_feed_list.get(position).mJsonObject.getString("image_type").equalsIgnoreCase("video")) {
                                holder.videoView.setUrl(Constants.imagesurl + "thumb_" + news_feed_list.get(position).mJsonObject.getString("changed_profile_image"));
                                holder.videoView.setVideoDurationTextView(holder.videoDuration, news_feed_list.get(position).mJsonObject.optString("video_duration"));
                                holder.videoView.addAdapter(holder.videoSeekBar, holder.profile_video_image, null);
                                holder.videoContainer.setVisibility(View.VISIBLE);
                                holder.profile_video_image.setVisibility(View.VISIBLE);
                                holder.image_notification.setVisibility(View.GONE);
                                Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + news_feed_list.get(position).mJsonObject.getString("thumb_file")).apply(new RequestOptions()
                                ).into(holder.profile_video_image);
                            } else
                                Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + news_feed_list.get(position).mJsonObject.getString("changed_profile_image")).apply(new RequestOptions()
                                ).into(holder.profile_pic_image);
                        } else {
                            if (news_feed_list.get(position).mJsonObject.has("image_type") && news_feed_list.get(position).mJsonObject.getString("image_type").equalsIgnoreCase("video")) {
                                holder.videoView.setUrl(news_feed_list.get(position).mJsonObject.getString("changed_profile_image"));
                                holder.videoView.setVideoDurationTextView(holder.videoDuration, news_feed_list.get(position).mJsonObject.optString("video_duration"));
                                holder.videoView.addAdapter(holder.videoSeekBar, holder.profile_video_image, null);
                                holder.videoContainer.setVisibility(View.VISIBLE);
                                holder.profile_video_image.setVisibility(View.VISIBLE);
                                holder.image_notification.setVisibility(View.GONE);
                                Glide.with(mActivity).load(news_feed_list.get(position).mJsonObject.getString("thumb_file")).apply(new RequestOptions()
                                ).into(holder.profile_video_image);
                            } else
                                Glide.with(mActivity).load(news_feed_list.get(position).mJsonObject.getString("changed_profile_image")).apply(new RequestOptions()
                                ).into(holder.profile_pic_image);
                        }
                    }


                }else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("shared_item")) {
                    // shared_item media comes only from an item_images object holding
                    // id_drink_detail; without it no media is shown.
                    if (news_feed_list.get(position).mJsonObject.has("item_images")) {
                        JSONObject itemImages = news_feed_list.get(position).mJsonObject.optJSONObject("item_images");
                        if (itemImages != null && itemImages.has("id_drink_detail")) {
                            holder.image_notification.setVisibility(View.VISIBLE);
                            holder.seperator.setVisibility(View.GONE);

                            // A non-empty thumbnail_file with a file_type other than "image" marks
                            // a video: the thumbnail uses Constants.venue_imagesurl while the
                            // video URL uses Constants.imagesurl, both with the "thumb_" prefix.
                            if (!TextUtils.isEmpty(itemImages.optString("thumbnail_file")) && !itemImages.optString("file_type").equalsIgnoreCase("image")) {
                                String thumb = Constants.venue_imagesurl + "thumb_" + itemImages.getString("thumbnail_file");

                                holder.videoView.setUrl(Constants.imagesurl + "thumb_" + itemImages.getString("image_name"));
                                holder.videoView.setVideoDurationTextView(holder.videoDuration, itemImages.optString("video_duration"));
                                holder.videoView.addAdapter(holder.videoSeekBar, holder.profile_video_image, null);
                                holder.videoContainer.setVisibility(View.VISIBLE);
                                holder.profile_video_image.setVisibility(View.VISIBLE);
                                holder.image_notification.setVisibility(View.GONE);
                                Glide.with(mActivity).load(thumb).apply(new RequestOptions()).into(holder.profile_video_image);
                            } else {
                                // The picture URL is the first full URL among image_url and
                                // image_name, else Constants.venue_imagesurl + "thumb_" +
                                // image_name; image_url "a.jpg" with image_name "b.jpg" gives
                                // venue_imagesurl + "thumb_b.jpg".
                                String thumb = itemImages.getString("image_url").startsWith("http") ? itemImages.getString("image_url") : itemImages.getString("image_name").startsWith("http") ? itemImages.getString("image_name") : Constants.venue_imagesurl + "thumb_" + itemImages.getString("image_name");
                                Glide.with(mActivity).load(thumb).apply(new RequestOptions()
                                ).into(holder.profile_pic_image);
                            }
                        }
                    }
                } else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("sns_type")) {
                    // sns_type pictures go through webImageLoaderSns with Constants.imagesSnsUrl
                    // as the base for file names, and only when notification_img is present and
                    // non-empty.
                    if (news_feed_list.get(position).mJsonObject.has("notification_img") && !news_feed_list.get(position).mJsonObject.getString("notification_img").isEmpty()) {
                        holder.image_notification.setVisibility(View.VISIBLE);
                        holder.seperator.setVisibility(View.GONE);
                        if (!news_feed_list.get(position).mJsonObject.getString("notification_img").startsWith("http")) {
                            webImageLoaderSns.DisplayImage(Constants.imagesSnsUrl + news_feed_list.get(position).mJsonObject.getString("notification_img"), holder.profile_pic_image);
                        } else {
                            webImageLoaderSns.DisplayImage(news_feed_list.get(position).mJsonObject.getString("notification_img"), holder.profile_pic_image);
                        }
                    }
                }
            } catch (Exception e) {
                // A missing key or other exception ends the typed part of the bind for this row
                // and is printed; the separator rule and the click listeners below are still
                // attached because they come after this catch.
                e.printStackTrace();
            }
            // The last row drops its separator.
            if (position + 1 == news_feed_list.size())
                holder.seperator.setVisibility(View.GONE);
            // Handles a tap on the profile picture. Own entries that are not sns_type open
            // EditProfileImage, and messages starting with "You" open nothing. Friend entries then
            // route by type: sns_type to the admin screen, recommend and shared_item to the
            // sender's profile, a message naming a venue to that venue, others to the sender's
            // profile. new_friend, request_decline or non-friend entries go to the venue when one
            // is named, else to the "local" profile.
            holder.profile_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        if (!news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("sns_type")
                                && Utils.getuserid(mActivity).equals(news_feed_list.get(position).mJsonObject.getString("from_userID"))) {
                            Intent profile = new Intent(mActivity, EditProfileImage.class);
                            startActivity(profile);
                        } else if (!news_feed_list.get(position).mJsonObject.getString("notification_msg").regionMatches(true, 0, "You", 0, 3)) {
                            if (!news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("new_friend") && !news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("request_decline") && !news_feed_list.get(position).mJsonObject.getString("is_friend").equalsIgnoreCase("no")) {
                                if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("sns_type")) {
                                    Intent admin = new Intent(mActivity, AdminNotificationDetails.class);
                                    admin.putExtra("unique_id", news_feed_list.get(position).mJsonObject.getString("notification_msg"));
                                    if (news_feed_list.get(position).mJsonObject.has("notification_header")) {
                                        admin.putExtra("notification_header", news_feed_list.get(position).mJsonObject.getString("notification_header"));
                                    }
                                    if (news_feed_list.get(position).mJsonObject.has("notification_url")) {
                                        admin.putExtra("notification_url", news_feed_list.get(position).mJsonObject.getString("notification_url"));
                                    }
                                    admin.putExtra("title", news_feed_list.get(position).mJsonObject.getString("device_notification_msg"));
                                    startActivity(admin);

                                } else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("recommend")) {
                                    Intent profile = new Intent(mActivity, OtherUserProfileImage.class);
                                    profile.putExtra("section", "friend");
                                    profile.putExtra("friend_id", news_feed_list.get(position).mJsonObject.getString("from_userID"));
                                    startActivity(profile);

                                } else if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("shared_item")) {
                                    Intent profile = new Intent(mActivity, OtherUserProfileImage.class);
                                    profile.putExtra("section", "friend");
                                    profile.putExtra("friend_id", news_feed_list.get(position).mJsonObject.getString("from_userID"));
                                    startActivity(profile);

                                } else if (news_feed_list.get(position).mJsonObject.getString("notification_msg").contains(news_feed_list.get(position).mJsonObject.getString("venue_name")) && !news_feed_list.get(position).mJsonObject.getString("venue_name").isEmpty()) {
                                    if (news_feed_list.get(position).mJsonObject.has("venue_id")
                                            && !news_feed_list.get(position).mJsonObject.getString("venue_id").equalsIgnoreCase("0")) {
                                        Intent highest_checkin = new Intent(mActivity, VenueProfile.class);
                                        highest_checkin.putExtra("venue_id", news_feed_list.get(position).mJsonObject.getString("venue_id"));
                                        startActivity(highest_checkin);
                                    }


                                } else {
                                    Intent profile = new Intent(mActivity, OtherUserProfileImage.class);
                                    profile.putExtra("section", "friend");
                                    profile.putExtra("friend_id", news_feed_list.get(position).mJsonObject.getString("from_userID"));
                                    startActivity(profile);

                                }
                            } else if (news_feed_list.get(position).mJsonObject.getString("notification_msg").contains(news_feed_list.get(position).mJsonObject.getString("venue_name")) && !news_feed_list.get(position).mJsonObject.getString("venue_name").isEmpty()) {
                                if (news_feed_list.get(position).mJsonObject.has("venue_id")
                                        && !news_feed_list.get(position).mJsonObject.getString("venue_id").equalsIgnoreCase("0")) {
                                    Intent highest_checkin = new Intent(mActivity, VenueProfile.class);
                                    highest_checkin.putExtra("venue_id", news_feed_list.get(position).mJsonObject.getString("venue_id"));
                                    startActivity(highest_checkin);
                                }
                            } else {
                                Intent profile = new Intent(mActivity, OtherUserProfileImage.class);
                                profile.putExtra("section", "local");
                                profile.putExtra("friend_id", news_feed_list.get(position).mJsonObject.getString("from_userID"));
                                startActivity(profile);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


            });
            // A second tap while the previous accept is still running is ignored, because that
            // task is stored in mAsyncTask and checked here.
            holder.accept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                        acceptFriendRequest(position);
                    }
                }
            });
            // relationshipYes shares acceptFriendRequest, which picks the relationship endpoint
            // from notification_type.
            holder.relationshipYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                        acceptFriendRequest(position);
                    }
                }
            });

            // Declining asks for confirmation first. On API 21 and above "Yes" is the positive
            // button; below it the "Yes" and "No" labels sit on the negative and positive buttons
            // instead, and either way "Yes" is what calls declineFriendRequest.
            holder.decline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(getString(R.string.cancel_request));
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                                    declineFriendRequest(position);
                                }
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                    } else {
                        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                                    declineFriendRequest(position);
                                }
                            }
                        });
                    }
                    builder.show();
                }
            });

            // The same confirmation flow for a relationship request with its own message;
            // declineFriendRequest sends "rejected" for relation_request rows.
            holder.relationshipNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(getString(R.string.cancel_relationship));
                    if (Build.VERSION.SDK_INT >= 21) {
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                                    declineFriendRequest(position);
                                }
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                    } else {
                        builder.setPositiveButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        builder.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (mAsyncTask == null || mAsyncTask.getStatus() != AsyncTask.Status.RUNNING) {
                                    declineFriendRequest(position);
                                }
                            }
                        });
                    }
                    builder.show();
                }
            });

        }

        @Override
        public int getItemCount() {
            return news_feed_list.size();
        }

        /**
         * Lays out up to four birthday pictures in the multi-photo layout. With one or two
         * pictures only slots 1 and 3 are visible; three fill slots 1 to 3; four or more fill all
         * four and ignore the rest, so five pictures show the first four.
         */
        void showBirthdayUsersImages(ItemViewHolder holder, String[] birthdayProfileImage) {
            holder.multiLayout.setVisibility(View.VISIBLE);
            holder.profile_pic.setVisibility(View.GONE);

            holder.multiProfile1.setVisibility(View.VISIBLE);
            holder.multiProfile2.setVisibility(View.GONE);
            holder.multiProfile3.setVisibility(View.VISIBLE);
            holder.multiProfile4.setVisibility(View.GONE);

            // Each slot is reset to the placeholder first, so slots this row does not load show
            // the placeholder rather than a picture left from another row.
            holder.multiProfile1.setImageResource(R.drawable.default_venue_rounded);
            holder.multiProfile2.setImageResource(R.drawable.default_venue_rounded);
            holder.multiProfile3.setImageResource(R.drawable.default_venue_rounded);
            holder.multiProfile4.setImageResource(R.drawable.default_venue_rounded);

            AppUtils.print("===birthdayProfileImage" + birthdayProfileImage.length);

            // Each slot follows the same rule: a file name gets Constants.imagesurl + "thumb_", a
            // full URL loads as given, and an empty entry keeps the placeholder.
            if (birthdayProfileImage.length == 2) {
                if (!birthdayProfileImage[0].isEmpty()) {
                    if (!birthdayProfileImage[0].startsWith("http"))
                        Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + birthdayProfileImage[0]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile1);
                    else
                        Glide.with(mActivity).load(birthdayProfileImage[0]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile1);
                } else {
                    holder.multiProfile1.setImageResource(R.drawable.default_venue_rounded);
                }
                if (!birthdayProfileImage[1].isEmpty()) {
                    if (!birthdayProfileImage[1].startsWith("http"))
                        Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + birthdayProfileImage[1]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile3);
                    else
                        Glide.with(mActivity).load(birthdayProfileImage[1]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile3);
                } else {
                    holder.multiProfile3.setImageResource(R.drawable.default_venue_rounded);
                }
            } else if (birthdayProfileImage.length == 3) {
                holder.multiProfile1.setVisibility(View.VISIBLE);
                holder.multiProfile2.setVisibility(View.VISIBLE);
                holder.multiProfile3.setVisibility(View.VISIBLE);
                holder.multiProfile4.setVisibility(View.GONE);

                if (!birthdayProfileImage[0].isEmpty()) {
                    if (!birthdayProfileImage[0].startsWith("http"))
                        Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + birthdayProfileImage[0]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile1);
                    else
                        Glide.with(mActivity).load(birthdayProfileImage[0]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile1);
                } else {
                    holder.multiProfile1.setImageResource(R.drawable.default_venue_rounded);
                }
                if (!birthdayProfileImage[1].isEmpty()) {
                    if (!birthdayProfileImage[1].startsWith("http"))
                        Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + birthdayProfileImage[1]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile2);
                    else
                        Glide.with(mActivity).load(birthdayProfileImage[1]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile2);
                } else {
                    holder.multiProfile2.setImageResource(R.drawable.default_venue_rounded);
                }
                if (!birthdayProfileImage[2].isEmpty()) {
                    if (!birthdayProfileImage[2].startsWith("http"))
                        Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + birthdayProfileImage[2]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile3);
                    else
                        Glide.with(mActivity).load(birthdayProfileImage[2]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile3);
                } else {
                    holder.multiProfile3.setImageResource(R.drawable.default_venue_rounded);
                }
            } else if (birthdayProfileImage.length > 3) {
                holder.multiProfile1.setVisibility(View.VISIBLE);
                holder.multiProfile2.setVisibility(View.VISIBLE);
                holder.multiProfile3.setVisibility(View.VISIBLE);
                holder.multiProfile4.setVisibility(View.VISIBLE);

                if (!birthdayProfileImage[0].isEmpty()) {
                    if (!birthdayProfileImage[0].startsWith("http"))
                        Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + birthdayProfileImage[0]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile1);
                    else
                        Glide.with(mActivity).load(birthdayProfileImage[0]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile1);
                } else {
                    holder.multiProfile1.setImageResource(R.drawable.default_venue_rounded);
                }
                if (!birthdayProfileImage[1].isEmpty()) {
                    if (!birthdayProfileImage[1].startsWith("http"))
                        Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + birthdayProfileImage[1]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile2);
                    else
                        Glide.with(mActivity).load(birthdayProfileImage[1]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile2);
                } else {
                    holder.multiProfile2.setImageResource(R.drawable.default_venue_rounded);
                }
                if (!birthdayProfileImage[2].isEmpty()) {
                    if (!birthdayProfileImage[2].startsWith("http"))
                        Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + birthdayProfileImage[2]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile3);
                    else
                        Glide.with(mActivity).load(birthdayProfileImage[2]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile3);
                } else {
                    holder.multiProfile3.setImageResource(R.drawable.default_venue_rounded);
                }
                if (!birthdayProfileImage[3].isEmpty()) {
                    if (!birthdayProfileImage[3].startsWith("http"))
                        Glide.with(mActivity).load(Constants.imagesurl + "thumb_" + birthdayProfileImage[3]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile4);
                    else
                        Glide.with(mActivity).load(birthdayProfileImage[3]).apply(new RequestOptions().placeholder(R.drawable.default_venue_rounded)).into(holder.multiProfile4);
                } else {
                    holder.multiProfile4.setImageResource(R.drawable.default_venue_rounded);
                }
            }
        }

        //accept friend request
        void acceptFriendRequest(int position) {
            // Remembered before the request so onPostExecute knows which row to remove when the
            // server reports success.
            position_for_request = position;
            Bundle send_reques_bundle = new Bundle();
            try {
                // relation_request rows post id_relation and the notification id with action
                // "confirmed" to the relationship endpoint; any other type is treated as a friend
                // request, posted as user_from (the current user) and user_to (the sender) with
                // action "accept".
                if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("relation_request")) {
                    send_reques_bundle.putString("id_data", news_feed_list.get(position).mJsonObject.getString("id_relation"));
                    send_reques_bundle.putString("id_notification", news_feed_list.get(position).mJsonObject.getString("id"));
                    send_reques_bundle.putString("action", "confirmed");
                    action = "accept_relation_request";
                    if (Utils.checkNetworkConnection(mActivity)) {
                        // Stored in mAsyncTask so the RUNNING checks on the buttons and
                        // onDestroy's cancel see it.
                        mAsyncTask = new NewsFeedListingAsyncTask(mActivity, Constants.relationshipApprove, action).execute(send_reques_bundle);
                    } else {
                        Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
                    }
                } else {
                    send_reques_bundle.putString("user_from", Utils.getuserid(mActivity));
                    send_reques_bundle.putString("user_to", news_feed_list.get(position).mJsonObject.getString("from_userID"));
                    send_reques_bundle.putString("action", "accept");
                    send_reques_bundle.putString("showHtml", "no");
                    action = "accept_friend_request";
                    if (Utils.checkNetworkConnection(mActivity)) {
                        mAsyncTask = new NewsFeedListingAsyncTask(mActivity, Constants.SENDFRIENDREQUEST, action).execute(send_reques_bundle);
                    } else {
                        Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //decline  friend request
        void declineFriendRequest(int position) {
            // Same shape as acceptFriendRequest but sends "rejected" or "cancel"; it reuses the
            // accept_* action names, so a successful decline also removes the row.
            position_for_request = position;
            Bundle send_reques_bundle = new Bundle();
            try {
                if (news_feed_list.get(position).mJsonObject.getString("notification_type").equalsIgnoreCase("relation_request")) {


                    send_reques_bundle.putString("id_data", news_feed_list.get(position).mJsonObject.getString("id_relation"));
                    send_reques_bundle.putString("id_notification", news_feed_list.get(position).mJsonObject.getString("id"));
                    send_reques_bundle.putString("action", "rejected");
                    action = "accept_relation_request";
                    if (Utils.checkNetworkConnection(mActivity)) {
                        mAsyncTask = new NewsFeedListingAsyncTask(mActivity, Constants.relationshipApprove, action).execute(send_reques_bundle);
                    } else {
                        Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
                    }
                } else {
                    send_reques_bundle.putString("user_from", Utils.getuserid(mActivity));
                    send_reques_bundle.putString("user_to", news_feed_list.get(position).mJsonObject.getString("from_userID"));
                    send_reques_bundle.putString("action", "cancel");
                    send_reques_bundle.putString("showHtml", "no");
                    action = "accept_friend_request";
                    if (Utils.checkNetworkConnection(mActivity)) {
                        mAsyncTask = new NewsFeedListingAsyncTask(mActivity, Constants.SENDFRIENDREQUEST, action).execute(send_reques_bundle);
                    } else {
                        Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Holds one row's views. Its own listeners read the row through getAdapterPosition at
         * click time, while the listeners set in onBindViewHolder use the position captured when
         * bound.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {
            ImageView profile_pic, profile_pic_image;
            LinearLayout image_notification, relationShipLayout;
            LinearLayout multiLayout, multiLayout1, multiLayout2;
            ImageView multiProfile1, multiProfile2, multiProfile3, multiProfile4;
            TextView news_feed_link, birthdayMessage, chat_message, time, accept, decline, relationshipNo, relationshipYes;
            TextView news_feed_message;
            ButtonAwesome playImage;
            /**
             * Spannable copy of the message rebuilt on each bind to carry the sender-name link.
             */
            SpannableString clickable_profile;
            View line_view, seperator;
            SimpleVideoView videoView;
            FrameLayout seekBarFrame, videoContainer;
            SeekBar videoSeekBar;
            ImageView profile_video_image, soundIcon;
            LinearLayout soundIconLayout;
            TextView videoDuration;

            public ItemViewHolder(View itemView) {
                super(itemView);
                profile_pic = (ImageView) itemView.findViewById(R.id.profile_pic);
                news_feed_link = (TextView) itemView.findViewById(R.id.news_feed_link);
                news_feed_message = (TextView) itemView.findViewById(R.id.news_feed_message);
                birthdayMessage = (TextView) itemView.findViewById(R.id.birthdayMessage);
                time = (TextView) itemView.findViewById(R.id.time);
                decline = (TextView) itemView.findViewById(R.id.decline);
                accept = (TextView) itemView.findViewById(R.id.accept);
                line_view = itemView.findViewById(R.id.line_view);
                image_notification = (LinearLayout) itemView.findViewById(R.id.image_notification);
                profile_pic_image = (ImageView) itemView.findViewById(R.id.profile_pic_image);
                chat_message = (TextView) itemView.findViewById(R.id.chat_message);
                seperator = itemView.findViewById(R.id.seperator);
                relationShipLayout = (LinearLayout) itemView.findViewById(R.id.relationShipLayout);
                relationshipNo = (TextView) itemView.findViewById(R.id.relationship_no);
                relationshipYes = (TextView) itemView.findViewById(R.id.relationship_yes);
                videoView = (SimpleVideoView) itemView.findViewById(R.id.vitameo_video_view);
                playImage = (ButtonAwesome) itemView.findViewById(R.id.video_play_button);
                // The play button is hidden once at creation and is not shown anywhere in this
                // adapter.
                playImage.setVisibility(View.GONE);
                seekBarFrame = (FrameLayout) itemView.findViewById(R.id.frame_layout);
                videoSeekBar = (SeekBar) itemView.findViewById(R.id.video_seek_bar);
                videoContainer = (FrameLayout) itemView.findViewById(R.id.video_container);
                profile_video_image = (ImageView) itemView.findViewById(R.id.profile_video_image);

                multiLayout = (LinearLayout) itemView.findViewById(R.id.multi_layout);

                multiLayout1 = (LinearLayout) itemView.findViewById(R.id.multi_layout_1);

                multiLayout2 = (LinearLayout) itemView.findViewById(R.id.multi_layout_2);


                multiProfile1 = (ImageView) itemView.findViewById(R.id.multi_profile_1);
                multiProfile2 = (ImageView) itemView.findViewById(R.id.multi_profile_2);
                multiProfile3 = (ImageView) itemView.findViewById(R.id.multi_profile_3);
                multiProfile4 = (ImageView) itemView.findViewById(R.id.multi_profile_4);

                soundIcon = (ImageView) itemView.findViewById(R.id.sound_icon);
                soundIconLayout = (LinearLayout) itemView.findViewById(R.id.sound_icon_layout);
                videoDuration = (TextView) itemView.findViewById(R.id.videoDuration);

                // Handles a tap anywhere else on the row. If the row has no adapter position, the
                // list lookup throws and the catch drops the tap.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            if (news_feed_list.get(getAdapterPosition()).mJsonObject.getString("notification_type").equalsIgnoreCase("sns_type")) {
                                Intent admin = new Intent(mActivity, AdminNotificationDetails.class);
                                admin.putExtra("unique_id", news_feed_list.get(getAdapterPosition()).mJsonObject.getString("notification_msg"));
                                if (news_feed_list.get(getAdapterPosition()).mJsonObject.has("notification_header")) {
                                    admin.putExtra("notification_header", news_feed_list.get(getAdapterPosition()).mJsonObject.getString("notification_header"));
                                }
                                if (news_feed_list.get(getAdapterPosition()).mJsonObject.has("notification_url")) {
                                    admin.putExtra("notification_url", news_feed_list.get(getAdapterPosition()).mJsonObject.getString("notification_url"));
                                }
                                admin.putExtra("title", news_feed_list.get(getAdapterPosition()).mJsonObject.getString("device_notification_msg"));
                                startActivity(admin);

                            } else if (news_feed_list.get(getAdapterPosition()).mJsonObject.getString("notification_type").equalsIgnoreCase("recommend")) {
                                // recommend rows open VenueProfile with venue_id as given.
                                Intent highest_checkin = new Intent(mActivity, VenueProfile.class);
                                highest_checkin.putExtra("venue_id", news_feed_list.get(getAdapterPosition()).mJsonObject.getString("venue_id"));
                                startActivity(highest_checkin);
                            } else if (news_feed_list.get(getAdapterPosition()).mJsonObject.getString("notification_type").equalsIgnoreCase("image_upload")
                                    || news_feed_list.get(getAdapterPosition()).mJsonObject.getString("notification_type").equalsIgnoreCase("shared_media")) {

                                // file_id must be present and not empty, "0" or "null" for the
                                // media screen to open; otherwise the tap does nothing.
                                if (news_feed_list.get(getAdapterPosition()).mJsonObject.has("file_id")
                                        && !TextUtils.isEmpty(news_feed_list.get(getAdapterPosition()).mJsonObject.getString("file_id"))
                                        && !"0".equalsIgnoreCase(news_feed_list.get(getAdapterPosition()).mJsonObject.getString("file_id"))
                                        && !"null".equalsIgnoreCase(news_feed_list.get(getAdapterPosition()).mJsonObject.getString("file_id"))) {
                                    Intent gallery = new Intent(mActivity, MediaDetails.class);
                                    // A real venue_id opens the screen in venue mode keyed by the
                                    // venue; otherwise it opens in newsfeed mode keyed by the
                                    // sender.
                                    if (news_feed_list.get(getAdapterPosition()).mJsonObject.has("venue_id")
                                            && !TextUtils.isEmpty(news_feed_list.get(getAdapterPosition()).mJsonObject.getString("venue_id"))
                                            && !"0".equalsIgnoreCase(news_feed_list.get(getAdapterPosition()).mJsonObject.getString("venue_id"))) {
                                        gallery.putExtra("from", "venue");
                                        gallery.putExtra("otherUserId", news_feed_list.get(getAdapterPosition()).mJsonObject.getString("venue_id"));
                                    } else {
                                        gallery.putExtra("from", "newsfeed");
                                        gallery.putExtra("otherUserId", news_feed_list.get(getAdapterPosition()).mJsonObject.getString("from_userID"));
                                    }
                                    gallery.putExtra("newsFeed", "newsFeed");
                                    gallery.putExtra("headerProfile", news_feed_list.get(getAdapterPosition()).mJsonObject.getString("profile_image"));
                                    // getJson must run before the jsonArray reads below, because
                                    // it stores the one-item array in jsonArray as a side effect;
                                    // reordering these lines would pass the previous row's array
                                    // or null.
                                    gallery.putExtra("data", getJson(news_feed_list.get(getAdapterPosition()).mJsonObject));
                                    gallery.putExtra("imageListing", jsonArray.toString());
                                    gallery.putExtra("imageJson", jsonArray.toString());
                                    // The media screen starts at index 0 of that one-item array.
                                    gallery.putExtra("position", String.valueOf(0));
                                    MediaDetails.isConnected = true;
                                    if (news_feed_list.get(getAdapterPosition()).mJsonObject.has("is_profile_image")) {
                                        gallery.putExtra("is_profile_image", news_feed_list.get(getAdapterPosition()).mJsonObject.getString("is_profile_image"));
                                    }
                                    // Request code 1000 is what onActivityResult checks before
                                    // deciding whether to reload.
                                    startActivityForResult(gallery, 1000);
                                    mActivity.overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_to_right);

                                }
                            }else if (news_feed_list.get(getAdapterPosition()).mJsonObject.getString("notification_type").equalsIgnoreCase("shared_item")) {

                                    Intent itemDetails = new Intent(mActivity, ItemProfileDetails.class);
                                    itemDetails.putExtra("itemId", news_feed_list.get(getAdapterPosition()).mJsonObject.getString("item_id"));
                                    itemDetails.putExtra("venueId", news_feed_list.get(getAdapterPosition()).mJsonObject.getString("venue_id"));
                                    itemDetails.putExtra("from", "newsFeed");
                                    startActivity(itemDetails);


                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Toggles the shared isMute, applies it to this row's icon and video view, then
                // walks the whole list to sync the icon on other video rows. The video tests
                // mirror the bind: image_upload and shared_media with a non-empty
                // changed_profile_image, recommend with a non-empty thumb_file, both with
                // image_type "video", and shared_item with an item_images thumbnail_file.
                soundIconLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isMute) {
                            isMute = false;
                            soundIcon.setImageResource(R.drawable.unmute_icon);
                        } else {
                            isMute = true;
                            soundIcon.setImageResource(R.drawable.mute_icon);
                        }
                        videoView.setSound(isMute);
                        // A row missing a key throws inside the loop's own try, so the remaining
                        // rows are still checked.
                        for (int i = 0; i < news_feed_list.size(); i++) {
                            try {
                                if (news_feed_list.get(i).mJsonObject.getString("notification_type").equalsIgnoreCase("image_upload") ||
                                        news_feed_list.get(i).mJsonObject.getString("notification_type").equalsIgnoreCase("shared_media")) {
                                    if (!news_feed_list.get(i).mJsonObject.getString("changed_profile_image").isEmpty()) {
                                        if (news_feed_list.get(i).mJsonObject.has("image_type") && news_feed_list.get(i).mJsonObject.getString("image_type").equalsIgnoreCase("video")) {
                                            enableDisableMuteIcon(i);
                                        }
                                    }
                                } else {
                                    if (news_feed_list.get(i).mJsonObject.getString("notification_type").equalsIgnoreCase("recommend")) {
                                        if (!news_feed_list.get(i).mJsonObject.getString("thumb_file").isEmpty()) {
                                            if (news_feed_list.get(i).mJsonObject.has("image_type") && news_feed_list.get(i).mJsonObject.getString("image_type").equalsIgnoreCase("video")) {
                                                enableDisableMuteIcon(i);
                                            }
                                        }
                                    }
                                    else if (news_feed_list.get(i).mJsonObject.getString("notification_type").equalsIgnoreCase("shared_item")) {
                                        if (news_feed_list.get(i).mJsonObject.has("item_images")) {
                                            JSONObject itemImages = news_feed_list.get(i).mJsonObject.optJSONObject("item_images");
                                            if (itemImages != null && itemImages.has("id_drink_detail") && !TextUtils.isEmpty(itemImages.optString("thumbnail_file"))) {
                                                enableDisableMuteIcon(i);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                // Long press starts the row's video. The previously long-pressed video is released
                // first, and this row's video view and sound icon become the shared copy
                // references, so only the most recent long press is held in copyVideoView.
                profile_video_image.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        String thumb = "";
                        try {
                            if (copyVideoView != null) {
                                copyVideoView.release();
                                copyVideoView = null;
                                copySoundIcon = null;
                            }
                            copyVideoView = videoView;
                            copySoundIcon = soundIcon;

                            // shared_item rows play Constants.imagesurl + "thumb_" + image_name,
                            // the same URL the bind gives setUrl.
                            if (news_feed_list.get(getAdapterPosition()).mJsonObject.getString("notification_type").equalsIgnoreCase("shared_item")) {
                                if (news_feed_list.get(getAdapterPosition()).mJsonObject.has("item_images")) {
                                    JSONObject itemImages = news_feed_list.get(getAdapterPosition()).mJsonObject.optJSONObject("item_images");
                                    if (itemImages != null && itemImages.has("id_drink_detail") && !TextUtils.isEmpty(itemImages.optString("thumbnail_file"))) {
                                        thumb = Constants.imagesurl + "thumb_" + itemImages.getString("image_name");
                                    }
                                }
                            } else {
                                // Other rows use thumb_file for recommend and
                                // changed_profile_image otherwise, the same fields the bind gives
                                // setUrl, with the same "thumb_" prefix rule.
                                String media = news_feed_list.get(getAdapterPosition()).mJsonObject.getString(news_feed_list.get(getAdapterPosition()).mJsonObject.getString("notification_type").equalsIgnoreCase("recommend") ? "thumb_file" : "changed_profile_image");
                                thumb = media.startsWith("http") ? media : Constants.imagesurl + "thumb_" + media;
                            }
                            // An empty URL, as for a shared_item row without a thumbnail_file,
                            // starts nothing.
                            if (!TextUtils.isEmpty(thumb)) {
                                videoView.start(thumb);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Returning true consumes the long press, so the click listener below does
                        // not also fire.
                        return true;
                    }
                });
                // A short tap on the thumbnail behaves like a tap on the row.
                profile_video_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        itemView.performClick();
                    }
                });
            }

            /**
             * Brings one row's sound state in line with isMute. For the active row, the shared
             * long-pressed video view gets the new sound setting and icon unless it is this
             * holder's own view, which the click handler has already updated.
             */
            void enableDisableMuteIcon(int i) {
                if (visibleViewPosition == i) {
                    if (!videoView.equals(copyVideoView)) {
                        copyVideoView.setSound(isMute);
                        if (isMute)
                            copySoundIcon.setImageResource(R.drawable.mute_icon);
                        else
                            copySoundIcon.setImageResource(R.drawable.unmute_icon);
                    }
                } else {
                    // Rows that are not active only get their icon; an off-screen row has no
                    // holder, so null is returned and the row picks up the icon from isMute when
                    // it is bound again.
                    try {
                        ItemViewHolder currentHolder = (ItemViewHolder) mRecyclerView.findViewHolderForAdapterPosition(i);
                        if (currentHolder != null && currentHolder.soundIcon != null) {
                            if (isMute)
                                currentHolder.soundIcon.setImageResource(R.drawable.mute_icon);
                            else
                                currentHolder.soundIcon.setImageResource(R.drawable.unmute_icon);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Last one-item media array built by getJson, read right after it when opening MediaDetails.
     */
    JSONArray jsonArray;

    /**
     * Builds a single media entry for MediaDetails from a news row: image_type, thumbnail_file,
     * image_name, duration and id, plus an extra block with zeroed counts and my_like "no".
     * thumb_file, changed_profile_image and file_id are required; if one is missing, the
     * JSONException is printed, the partly filled object is returned and jsonArray keeps its
     * previous value.
     */
    private String getJson(JSONObject object) {
        JSONObject commentJsonObject = new JSONObject();
        try {
            commentJsonObject.put("image_type", object.optString("image_type"));
            commentJsonObject.put("thumbnail_file", object.getString("thumb_file"));
            commentJsonObject.put("image_name", object.getString("changed_profile_image"));
            // A missing video_duration becomes an empty duration.
            if (object.has("video_duration"))
                commentJsonObject.put("duration", object.getString("video_duration"));
            else
                commentJsonObject.put("duration", "");
            commentJsonObject.put("id", object.getString("file_id"));

            JSONObject extra = new JSONObject();
            extra.put("my_like", "no");
            extra.put("likeCount", "0");
            extra.put("commentCount", "0");
            extra.put("viewsCount", "0");
            commentJsonObject.put("extra", extra);
            Utils.SOP("===commentJsonObject" + commentJsonObject);
            JSONArray array = new JSONArray();
            array.put(commentJsonObject);
            jsonArray = array;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return commentJsonObject.toString();
    }

    /**
     * The result of the first indexOf is always added, even when it is -1, so the list is never
     * empty. For example, "Ann and Bob" searched for "Bob" gives [8], while a missing name gives
     * [-1]. Callers keep only starts of 0 or more, so a missing name gets no span.
     */
    private static List<Integer> startPositionList(String input, String match) {
        List<Integer> startPositions = new ArrayList<>();
        int tempIndex = input.indexOf(match);
        startPositions.add(tempIndex);
        while (tempIndex >= 0) {
            // Searching from one past the last hit also finds overlapping matches: "aaa" searched
            // for "aa" gives [0, 1]. The loop ends when indexOf returns -1, which is not added.
            tempIndex = input.indexOf(match, tempIndex + 1);
            if (tempIndex >= 0)
                startPositions.add(tempIndex);
        }
        return startPositions;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the media screen started with code 1000 and returning RESULT_OK can trigger a
        // reload, and only when it reports deleteData or makeProfileData; any other result changes
        // nothing.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (data != null && (data.hasExtra("deleteData") || data.hasExtra("makeProfileData"))) {
                FirstTimeUpdate();

            }
        }


    }

    /**
     * The video view a long press last started, shared across holders. It is released and cleared
     * by the next long press or a change of active row, and released on pause and stop.
     */
    private SimpleVideoView copyVideoView;
    /**
     * Sound icon from the same row, kept so the mute toggle can update it.
     */
    ImageView copySoundIcon;

    /**
     * Link span for one birthday friend; a tap opens that user's profile in "friend" mode, drawn
     * white without an underline like the sender-name link.
     */
    public class myClickableSpan extends ClickableSpan {

        String userID;

        public myClickableSpan(String user_id) {
            this.userID = user_id;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.setColor(getResources().getColor(R.color.white));
        }

        @Override
        public void onClick(View v) {
            Intent profile = new Intent(mActivity, OtherUserProfileImage.class);
            profile.putExtra("section", "friend");
            profile.putExtra("friend_id", userID);
            startActivity(profile);
        }
    }


    @Override
    public void makeToast(String msg) {

    }
}
