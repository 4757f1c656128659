/*
 * Shows one photo or video, or a swipeable set of them, above a three-tab panel of views, comments
 * and likes, and lets the user like, comment on, share, delete or promote the shown item to
 * profile picture. onCreate reads the intent extras, builds the media pager from the imageListing
 * JSON, copies the selected item into previousPageData and lifts its counts out of the nested
 * extra object. Tab padding, the header like state and every server request then read that shared
 * object. Swiping the media pager rebuilds previousPageData, refreshes the visible tab fragment
 * and hands the new video address to that page's fragment. Server calls run through the inner
 * AsyncTask: a profile or delete result finishes the screen with a result intent, and a like
 * result updates the like state and counts; mAsyncTask is checked so only one request runs at a
 * time.
 */
package com.fenrino.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.PagerSliding.PagerSlidingTabStrip;
import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.ButtonAwesome;
import com.fenrino.constant.Constants;
import com.fenrino.constant.CustomEditText;
import com.desmond.squarecamera.CustomTextView;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.SquareImageViewGrid;
import com.fenrino.constant.Utils;
import com.fenrino.imageloader.WebImageLoader;
import com.fenrino.menu.Recommended_Activity;
import com.fenrino.onscreen.OnScreenTip;
import com.fenrino.profile.fragments.MediaCommentFragement;
import com.fenrino.profile.fragments.MediaLikeFragment;
import com.fenrino.profile.fragments.MediaViewFragment;
import com.fenrino.venueProfilePhase3.VenueImageFragment;
import com.fenrino.venueProfilePhase3.VenueProfile;
import com.zalderel.android.simple_videoview.SimpleVideoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for all header and footer buttons, and implements
 * SaveReferance so each VenueImageFragment page can hand back its video and photo views for this
 * class to release on swipe.
 */
public class MediaDetails extends BaseActivity implements View.OnClickListener, VenueImageFragment.SaveReferance {

    /**
     * Comment picked through editComment or deleteComment; the send button passes it, with the
     * typed text, to the comment fragment's addEditComment.
     */
    public JSONObject editCommentJson;
    public ButtonAwesome chat_button;
    public CustomEditText message_box;
    public LinearLayout indicatorLayout;
    /**
     * Working copy of the item on screen, parsed afresh from the imageList entry so the count keys
     * put into it never change the list itself. Null until onCreate or a swipe has parsed an item.
     */
    public JSONObject previousPageData;
    /**
     * Mute flag toggled by the sound icon and pushed into mSimpleVideoView; setCommentAdapter also
     * reads it to pick the icon.
     */
    public boolean isMute = false;
    public ViewPager mediaPager;
    public static boolean isConnected = true;
    /**
     * For a venue caller this holds the venue id, which the profile image click and the share
     * intent pass on as venue_id.
     */
    public String otherUserId = "";
    /**
     * Caller tag from the intent. The values venue, newsfeed, otherUser and editProfile choose the
     * like and image URLs and which header buttons show; every test uses equalsIgnoreCase.
     */
    public String from = "";
    /**
     * Default endpoints for user media; onCreate swaps both for the venue ones when from is venue,
     * before any URL is built.
     */
    String likeUrl = Constants.MEDIA_LIKE;
    String imageUrl = Constants.imagesurl;
    /**
     * Index of the item tapped on the calling screen, from the position extra. Every page
     * SamplePagerAdapter builds gets this item's JSON as imageProfileJson, whichever page it is.
     */
    int clickPos = 0;
    /**
     * Like count as an int, parsed in onCreate and again after each like response so it follows
     * likeCount.
     */
    int LikeCount;
    ViewPager profile_image_pager;
    /**
     * Filled only from the imageListing extra in setPagerAdapter; the adapter holds the same list
     * object.
     */
    ArrayList<JSONObject> imageList = new ArrayList<JSONObject>();
    PagerSlidingTabStrip indicator_pager;
    private ButtonAwesome backbtn;
    private ImageView profileImageView;
    private LinearLayout commentlinear;
    private SquareImageViewGrid photopreview;
    private WebImageLoader webImageLoader;
    private ProgressBar progress_bar_horiz;
    private ButtonAwesome like_button;
    FrameLayout viewPagerFrameLL;
    FrameLayout singleMediaFrameLL;
    /**
     * Last known yes/no like flag for the shown item; a like tap sends the opposite as is_like.
     */
    private String myLike = "";
    /**
     * Index order is fixed at 0 views, 1 comments, 2 likes. The casts in both page listeners,
     * ICONTITLES, updatePadding and getSpacingForTab all rely on it.
     */
    private List<Fragment> listFragement = new ArrayList<Fragment>();
    /**
     * Name of the list the visible tab shows, passed to that fragment's refreshScreen.
     */
    private String listType = "views";
    private FrameLayout seekBarFrame;
    private ButtonAwesome shareImage;
    /**
     * Counts last drawn into the tabs. setHeaderData compares the current counts against them and
     * skips the tab redraw when all three match.
     */
    private String countString = "0";
    private String likeStringCount = "0";
    private String viewsStringCount = "0";
    private PagerSlidingTabStrip mPagerSlidingTabStrip;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private LinearLayout soundIconLayout;
    private ImageView soundIcon;
    private TextView videoDuration;
    private ImageView profile_video_image;
    private ButtonAwesome playImage;
    private AlertDialog.Builder alertDialog;
    private FrameLayout videoContainer;
    private FrameLayout videoFrame;
    private SeekBar videoSeekBar;
    private Activity mActivity;
    private ButtonAwesome deleteImage;
    private ButtonAwesome add_pic;

    private ImageView imgPhoto;

    private boolean fromMessageBox = false;
    LinearLayout profile_image_frame;
    private String profilePic = "";

    SimpleVideoView simpleVideoView;
    String image_pos = "";

    /**
     * Measures count text for tab padding; onCreate gives it 12dp text and the bundled Roboto face
     * so measured widths follow the tab text.
     */
    private Paint mPaint;
    /**
     * Scratch values of getSpacingForTab, held as fields but rewritten on every call.
     */
    float mediumTextWidth, sideTextWidth;
    float screenWidth;
    float iconWidth;
    float viewWidth;
    float padding;
    SamplePagerAdapter mSamplePagerAdapter;
    private String playVideoUrl;
    /**
     * Tab paddings last applied; on the comments tab they differ because each side neighbours a
     * different count.
     */
    int leftPadding;
    int rightPadding;
    /**
     * Page fragment last told to connect to a video address.
     */
    VenueImageFragment fragment;
    private String venue_id = "";
    private SimpleVideoView mSimpleVideoView;
    /**
     * Last server request started. The like, delete and profile handlers return early while it is
     * RUNNING, so two requests never overlap through these buttons.
     */
    private AsyncTask mAsyncTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Keeps the screen awake, as videos may play here without touches.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.mediadetails);
        OnScreenTip.Companion.onScreenTutorial(getString(R.string.onScreenComment), (LinearLayout) findViewById(R.id.onScreenView));
        mActivity = this;
        webImageLoader = new WebImageLoader(mActivity);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // dpToPx turns the 12dp size into the pixel size Paint expects.
        mPaint.setTextSize(Utils.dpToPx(12));

        Typeface typeface = Typeface.createFromAsset(mActivity.getAssets(), "fonts/Roboto-Regular_0.ttf");
        mPaint.setTypeface(typeface);

         /*Getting the extra from intent*/
        from = getIntent().getStringExtra("from");
        // The venue swap must happen before findView and before any image URL is built from
        // imageUrl.
        if (from.equalsIgnoreCase("venue")) {
            likeUrl = Constants.GETR_MEDIA_LIKE;
            imageUrl = Constants.venue_imagesurl;
        }
        // Read before findView, whose newsfeed branch compares it with the signed-in user id.
        if (getIntent().hasExtra("otherUserId"))
            otherUserId = getIntent().getStringExtra("otherUserId");

        // Must run before the try block, which sizes and shows the pager frames that findView
        // looks up.
        findView();
        try {
            if (getIntent().hasExtra("imageListing")) {
                Utils.SOP("=====PagerItem" + from);

                viewPagerFrameLL.setVisibility(View.VISIBLE);
                indicator_pager.setVisibility(View.VISIBLE);
                singleMediaFrameLL.setVisibility(View.GONE);

                // The pager frame is square to the screen width plus a small padding, so each page
                // can show a square image.
                viewPagerFrameLL.getLayoutParams().height = (int) (Utils.getScreenWidth() + getResources().getDimension(R.dimen.padding10));
                // The position extra is a numeric string; a non-numeric value throws here and the
                // catch below skips the rest of the item setup.
                if (getIntent().hasExtra("position"))
                    clickPos = Integer.valueOf(getIntent().getStringExtra("position"));

                setPagerAdapter();
            } else {
                singleMediaFrameLL.setVisibility(View.VISIBLE);
                viewPagerFrameLL.setVisibility(View.GONE);
                // Without a list, the one item is the one the data extra carries.
                imageList.add(new JSONObject(getIntent().getStringExtra("data")));
            }

            // Reparsing through toString gives a separate object, so the count keys added below
            // stay out of imageList.
            previousPageData = new JSONObject(imageList.get(profile_image_pager.getCurrentItem()).toString());
            // Media address is the base URL plus thumb_ and the file name; getVideoUrl then swaps
            // it for a local copy when one is cached.
            playVideoUrl = imageUrl + "thumb_" + previousPageData.getString("image_name");
            playVideoUrl = getVideoUrl(playVideoUrl);
            if (!getIntent().hasExtra("imageListing"))
                setCommentAdapter();

            // On the edit-profile screen the item whose position field is 0 gets no make-profile
            // button.
            if (from.equalsIgnoreCase("editProfile") && previousPageData.has("position") && previousPageData.getInt("position") == 0)
                add_pic.setVisibility(View.GONE);

            // Counts arrive nested under extra; lifting them to the top level lets setHeaderData,
            // getSpacingForTab and the like response all read and write the same flat keys.
            previousPageData.put("my_like", previousPageData.getJSONObject("extra").getString("my_like"));
            previousPageData.put("likeCount", previousPageData.getJSONObject("extra").getString("likeCount"));
            previousPageData.put("commentCount", previousPageData.getJSONObject("extra").getString("commentCount"));
            previousPageData.put("viewsCount", previousPageData.getJSONObject("extra").getString("viewsCount"));


            LikeCount = Integer.parseInt(previousPageData.getString("likeCount"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Order matters: initfragements creates mediaPager, which setHeaderData's updatePadding
        // reads, and the text watcher switches that pager's tab.
        onClickListner();
        initfragements();
        setHeaderData();
        textChangeListener();

        // Runs on each swipe of the media pager and rebuilds all per-item state for the newly
        // shown item.
        profile_image_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {


            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                try {

                    // Same steps as onCreate, so the header, counts and like flag all describe the
                    // new item.
                    previousPageData = new JSONObject(imageList.get(position).toString());
                    playVideoUrl = imageUrl + "thumb_" + previousPageData.getString("image_name");
                    playVideoUrl = getVideoUrl(playVideoUrl);
                    Utils.SOP("=====image_pos" + playVideoUrl);
                    if (from.equalsIgnoreCase("editProfile") && previousPageData.has("position") && previousPageData.getInt("position") == 0)
                        add_pic.setVisibility(View.GONE);
                    else if (from.equalsIgnoreCase("editProfile"))
                        add_pic.setVisibility(View.VISIBLE);

                    previousPageData.put("my_like", previousPageData.getJSONObject("extra").getString("my_like"));
                    previousPageData.put("likeCount", previousPageData.getJSONObject("extra").getString("likeCount"));
                    previousPageData.put("commentCount", previousPageData.getJSONObject("extra").getString("commentCount"));
                    previousPageData.put("viewsCount", previousPageData.getJSONObject("extra").getString("viewsCount"));
                    setHeaderData();

                    // Refreshes whichever count tab is open so its list matches the new item;
                    // unlike a tab switch, the progress bar is handed over here.
                    if (mediaPager.getCurrentItem() == 0) {
                        listType = "views";
                        ((MediaViewFragment) listFragement.get(mediaPager.getCurrentItem())).refreshScreen(listType, mActivity, progress_bar_horiz);
                    } else if (mediaPager.getCurrentItem() == 1) {
                        listType = "comment";
                        ((MediaCommentFragement) listFragement.get(mediaPager.getCurrentItem())).refreshScreen(listType, mActivity, progress_bar_horiz);
                    } else if (mediaPager.getCurrentItem() == 2) {
                        listType = "like";
                        ((MediaLikeFragment) listFragement.get(mediaPager.getCurrentItem())).refreshScreen(listType, mActivity, progress_bar_horiz);
                    }
                    // Counts changed with the item, so tab widths are measured again.
                    updatePadding();

                    // Releases the player the previous page reported through saveReferance and
                    // resets its views, so audio from the old page stops before the new one
                    // connects.
                    if (simpleVideoView != null) {
                        Utils.SOP("=====getvisiblity11=" + position);
                        simpleVideoView.release();
                        videoFrame.setVisibility(View.VISIBLE);
                        imgPhoto.setVisibility(View.GONE);
                        videoContainer.setVisibility(View.GONE);
                        simpleVideoView = null;
                    }

                    int currentItem = profile_image_pager.getCurrentItem();

                    // Addresses containing .mp4 hide the page indicator.
                    if (playVideoUrl.contains(".mp4"))
                        indicatorLayout.setVisibility(View.GONE);
                    else
                        indicatorLayout.setVisibility(View.VISIBLE);

                    // Takes the page fragment the adapter stored for this index and passes it the
                    // new media address.
                    if (currentItem > lastPage) {
                        fragment = mSamplePagerAdapter.getFragment(currentItem);
                        fragment.connect(playVideoUrl);
                    } else {
                        fragment = mSamplePagerAdapter.getFragment(currentItem);
                        fragment.connect(playVideoUrl);
                    }

                    // Remembers the page just shown, compared with the next selected page on the
                    // following swipe.
                    lastPage = currentItem;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            @SuppressLint("WrongConstant")
            public void onPageScrollStateChanged(int state) {
                Utils.SOP("===onPageScrollStateChanged" + state);
            }
        });

    }

    /**
     * Index of the last page handled by the media pager listener; starts at the first page.
     */
    private int lastPage = 0;

    /**
     * Builds the media pager from the imageListing JSON array and jumps to the tapped item.
     */
    private void setPagerAdapter() {
        try {
            Utils.SOP("====123imageListingMediaDetail" + getIntent().getStringExtra("imageListing"));
            JSONArray jsonArray = new JSONArray(getIntent().getStringExtra("imageListing"));
            // Each array element is kept as a JSONObject in the shared imageList.
            for (int i = 0; i < jsonArray.length(); i++)
                imageList.add(jsonArray.getJSONObject(i));

            if (imageList.size() > 0) {
                // Indicator width follows the item count: two items get the smaller size, three or
                // more the largest, and a single item keeps the layout width.
                if (imageList.size() == 2)
                    indicatorLayout.getLayoutParams().width = (int) getResources().getDimension(R.dimen.indicator2Height);
                if (imageList.size() >= 3)
                    indicatorLayout.getLayoutParams().width = (int) getResources().getDimension(R.dimen.indicatorMaxHeight);
                mSamplePagerAdapter = new SamplePagerAdapter(getSupportFragmentManager(), imageList);
                profile_image_pager.setAdapter(mSamplePagerAdapter);
                // Keeps one page each side alive, so neighbouring fragments stay in the adapter's
                // map while the user swipes.
                profile_image_pager.setOffscreenPageLimit(1);
                // The dot strip is attached only when there is something to swipe to.
                if (imageList.size() > 1)
                    indicator_pager.setViewPager(profile_image_pager);
            }

            Utils.SOP("====123position" + getIntent().getStringExtra("position"));

            // The page listener is attached later in onCreate, so this jump does not run
            // onPageSelected; onCreate reads the selected item itself.
            if (getIntent().hasExtra("position")) {
                int position = Integer.valueOf(getIntent().getStringExtra("position"));
                profile_image_pager.setCurrentItem(position);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the views and sets header button visibility from the caller tag, so from and
     * otherUserId must already be set.
     */
    void findView() {
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);
        indicator_pager = (PagerSlidingTabStrip) findViewById(R.id.indicator_pager);

        viewPagerFrameLL = (FrameLayout) findViewById(R.id.viewPagerFrameLL);
        singleMediaFrameLL = (FrameLayout) findViewById(R.id.singleMediaFrameLL);

        profile_image_pager = (ViewPager) findViewById(R.id.profile_pic_pager);
        // Same square-plus-padding height as onCreate applies for the list case.
        viewPagerFrameLL.getLayoutParams().height = (int) (Utils.getScreenWidth() + getResources().getDimension(R.dimen.padding10));

        commentlinear = (LinearLayout) findViewById(R.id.commentlinear);
        backbtn = (ButtonAwesome) findViewById(R.id.backbtn);
        shareImage = (ButtonAwesome) findViewById(R.id.share_pic);
        shareImage.setText(getString(R.string.fa_share));
        shareImage.setVisibility(View.VISIBLE);
        shareImage.setOnClickListener(this);

        deleteImage = (ButtonAwesome) findViewById(R.id.delete_pic);
        deleteImage.setVisibility(View.VISIBLE);
        deleteImage.setText(R.string.fa_trash);
        deleteImage.setPadding(0, 0, (int) getResources().getDimension(R.dimen.spacing2dp), 0);
        deleteImage.setOnClickListener(this);

        like_button = (ButtonAwesome) findViewById(R.id.like_button);
        message_box = (CustomEditText) findViewById(R.id.message_box);
        chat_button = (ButtonAwesome) findViewById(R.id.chat_button);
        add_pic = (ButtonAwesome) findViewById(R.id.add_pic);
        add_pic.setVisibility(View.VISIBLE);
        add_pic.setText(R.string.fa_user_circle_o);
        add_pic.setOnClickListener(this);

        // Venue and other users' media show only the like button; media of the signed-in user
        // shows delete and, depending on the caller, the make-profile button.
        if (from.equalsIgnoreCase("venue")) {
            like_button.setVisibility(View.VISIBLE);
            deleteImage.setVisibility(View.INVISIBLE);
            add_pic.setVisibility(View.GONE);
        } else if (from.equalsIgnoreCase("newsfeed")) {
            // A newsfeed item counts as the user's own when otherUserId equals the signed-in id;
            // setProfileImage later repeats this test against uploader_id.
            if (otherUserId.equalsIgnoreCase(Utils.getuserid(mActivity))) {
                like_button.setVisibility(View.GONE);
                deleteImage.setVisibility(View.VISIBLE);
                // The make-profile button shows only when the caller says the item is not already
                // a profile image; otherwise it keeps its space but stays hidden.
                if (getIntent().hasExtra("is_profile_image") && "no".equalsIgnoreCase(getIntent().getStringExtra("is_profile_image")))
                    add_pic.setVisibility(View.VISIBLE);
                else
                    add_pic.setVisibility(View.INVISIBLE);

            } else {
                like_button.setVisibility(View.VISIBLE);
                deleteImage.setVisibility(View.INVISIBLE);
                add_pic.setVisibility(View.GONE);
            }
        } else if (from.equalsIgnoreCase("otherUser")) {
            like_button.setVisibility(View.VISIBLE);
            deleteImage.setVisibility(View.INVISIBLE);
            add_pic.setVisibility(View.GONE);
        } else {
            like_button.setVisibility(View.GONE);
            deleteImage.setVisibility(View.VISIBLE);
            add_pic.setVisibility(View.VISIBLE);
        }

        videoContainer = (FrameLayout) findViewById(R.id.mLLProfileVideoView);
        seekBarFrame = (FrameLayout) findViewById(R.id.seekBarFrame);
        mSimpleVideoView = (SimpleVideoView) findViewById(R.id.mProfileVideoView);
        videoSeekBar = (SeekBar) findViewById(R.id.videoSeekBar);
        progress_bar_horiz = (ProgressBar) findViewById(R.id.progress_bar_horiz);
        // Prepares the shared horizontal progress bar that every server request drives.
        CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);
        photopreview = (SquareImageViewGrid) findViewById(R.id.photopreview);
        playImage = (ButtonAwesome) findViewById(R.id.playImage);

        mPagerSlidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        soundIcon = (ImageView) findViewById(R.id.soundIcon);
        soundIconLayout = (LinearLayout) findViewById(R.id.soundIconLayout);
        videoDuration = (TextView) findViewById(R.id.videoDuration);
        profile_video_image = (ImageView) findViewById(R.id.profile_video_image);

        profileImageView = (ImageView) findViewById(R.id.profile_image);
        profileImageView.setVisibility(View.VISIBLE);


    }

    /**
     * Typing in the comment box jumps to the comments tab so the user sees the thread they are
     * writing into.
     */
    void textChangeListener() {
        message_box.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (mediaPager.getCurrentItem() != 1) {
                    // The flag is set before setCurrentItem because that call runs onPageSelected
                    // right away, and the listener must see it to leave the keyboard open.
                    fromMessageBox = true;
                    mediaPager.setCurrentItem(1);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Creates the three tab fragments, wires them to mediaPager and opens on the comments tab.
     */
    void initfragements() {
        listFragement.add(new MediaViewFragment());
        // The comment fragment alone gets the progress bar at construction.
        listFragement.add(new MediaCommentFragement(progress_bar_horiz));
        listFragement.add(new MediaLikeFragment());

        mediaPager = (ViewPager) findViewById(R.id.mediaPager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mediaPager.setAdapter(mPagerAdapter);
        // An offscreen limit equal to the tab count keeps all three fragments alive, so the casts
        // on listFragement always hit a live fragment.
        mediaPager.setOffscreenPageLimit(listFragement.size());
        // Opens on comments; this runs before the listener below is added, so no refresh or
        // keyboard hide happens yet.
        mediaPager.setCurrentItem(1);
        commentlinear.setVisibility(View.VISIBLE);
        updateSlideTabs();


        mediaPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // A switch caused by typing keeps the keyboard up and clears the flag; any other
                // switch hides it.
                if (fromMessageBox)
                    fromMessageBox = false;
                else
                    Utils.hideSoftKeyboard(mActivity);

                // Each tab reloads its list on selection, without the progress bar.
                if (position == 0) {
                    listType = "views";
                    ((MediaViewFragment) listFragement.get(position)).refreshScreen(listType, mActivity, null);
                } else if (position == 1) {
                    listType = "comment";
                    ((MediaCommentFragement) listFragement.get(position)).refreshScreen(listType, mActivity, null);
                } else if (position == 2) {
                    listType = "like";
                    ((MediaLikeFragment) listFragement.get(position)).refreshScreen(listType, mActivity, null);
                }
                // Tab paddings depend on which tab is selected, so they are recomputed on every
                // switch.
                updatePadding();

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Called with the uploader's picture address: first it resets the header buttons for newsfeed
     * items by uploader_id, then it loads the picture once and wires its click.
     */
    public void setProfileImage(String profilePicUrl) {
        if (from.equalsIgnoreCase("newsfeed")) {
            // Ownership is decided here by the item's uploader_id rather than otherUserId, which
            // can differ for newsfeed items.
            if (previousPageData.has("uploader_id") && Utils.getuserid(mActivity).equalsIgnoreCase(previousPageData.optString("uploader_id"))) {
                like_button.setVisibility(View.GONE);
                deleteImage.setVisibility(View.VISIBLE);
                if (getIntent().hasExtra("is_profile_image") && "no".equalsIgnoreCase(getIntent().getStringExtra("is_profile_image")))
                    add_pic.setVisibility(View.VISIBLE);
                else
                    add_pic.setVisibility(View.INVISIBLE);

            } else {
                like_button.setVisibility(View.VISIBLE);
                deleteImage.setVisibility(View.INVISIBLE);
                add_pic.setVisibility(View.GONE);
            }
        }

        // An empty address leaves the image and its click handler untouched.
        if (TextUtils.isEmpty(profilePicUrl))
            return;
        // Only the first non-empty address is taken; later calls just redo the button visibility
        // above.
        if (TextUtils.isEmpty(profilePic)) {

            profilePic = profilePicUrl;


            Utils.SOP("==profilePic" + profilePic);
            if (from.equalsIgnoreCase("venue")) {
                // A bare file name is expanded with the venue or user image base URL and the
                // thumb_ prefix; a value starting with http is used as is.
                if (!TextUtils.isEmpty(profilePic) && !profilePic.startsWith("http"))
                    profilePic = Constants.venue_imagesurl + "thumb_" + profilePic;
            } else {
                if (!TextUtils.isEmpty(profilePic) && !profilePic.startsWith("http"))
                    profilePic = Constants.imagesurl + "thumb_" + profilePic;
            }

            if (!TextUtils.isEmpty(profilePic))
                webImageLoader.DisplayImageBlackCircle(profilePic, profileImageView);

            profileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without the newsFeed extra, tapping the picture simply closes this screen.
                    if (getIntent().hasExtra("newsFeed")) {
                        if (from.equalsIgnoreCase("venue")) {
                            Intent intent = new Intent(mActivity, VenueProfile.class);
                            intent.putExtra("venue_id", otherUserId);
                            startActivity(intent);
                        } else {
                            // Someone else's item opens their profile with a friend or local
                            // section; the user's own item opens the edit profile image screen.
                            if (!otherUserId.equalsIgnoreCase(Utils.getuserid(mActivity)) && !(previousPageData.has("uploader_id") && Utils.getuserid(mActivity).equalsIgnoreCase(previousPageData.optString("uploader_id")))) {
                                Intent intent = new Intent(mActivity, OtherUserProfileImage.class);
                                if (previousPageData.has("is_my_friend") && "yes".equalsIgnoreCase(previousPageData.optString("is_my_friend")))
                                    intent.putExtra("section", "friend");
                                else
                                    intent.putExtra("section", "local");

                                // With no uploader_id there is no profile to open, so the screen
                                // closes instead.
                                if (previousPageData.has("uploader_id") && !TextUtils.isEmpty(previousPageData.optString("uploader_id"))) {
                                    intent.putExtra("friend_id", previousPageData.optString("uploader_id"));
                                    startActivity(intent);
                                } else
                                    onBackPressed();


                            } else {
                                Intent intent = new Intent(mActivity, EditProfileImage.class);
                                startActivity(intent);
                            }
                        }
                    } else
                        onBackPressed();
                }
            });
        }
    }

    /**
     * Applies paddings first so the strip lays out its tabs with them when bound to mediaPager.
     */
    void updateSlideTabs() {
        updatePadding();
        mPagerSlidingTabStrip.setViewPager(mediaPager);
        mPagerSlidingTabStrip.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.black));
    }

    /**
     * On the comments tab the left and right paddings are measured against the views and likes
     * neighbours separately; on an outer tab one value is used on both sides.
     */
    void updatePadding() {
        if (mediaPager.getCurrentItem() == 1) {
            leftPadding = getSpacingForTab(0);
            rightPadding = getSpacingForTab(1);
            mPagerSlidingTabStrip.setTabPaddingLeftRight(leftPadding, rightPadding);
        } else {
            leftPadding = getSpacingForTab(0);
            mPagerSlidingTabStrip.setTabPaddingLeftRight(leftPadding, leftPadding);
        }
    }

    /**
     * Padding that centres the count tabs across the screen: the selected tab's count width plus
     * one icon is taken from the screen width, the rest is split in four, and half the neighbour's
     * count-plus-icon width is removed. For example, a 1080px screen, a 20px count, a 60px icon
     * and a 15px neighbour count give (1080 - 20 - 60) / 4 = 250, minus 75 / 2, so 212.
     */
    int getSpacingForTab(int position) {
        String tab = "0";
        String sideTab = "0";
        if (previousPageData != null)
            try {
                // Which count is the middle one follows the selected tab; position only matters on
                // the comments tab, where 0 means the views side and anything else the likes side.
                if (mediaPager.getCurrentItem() == 0) {
                    tab = previousPageData.getString("viewsCount");
                    sideTab = previousPageData.getString("commentCount");
                } else if (mediaPager.getCurrentItem() == 1) {
                    tab = previousPageData.getString("commentCount");
                    if (position == 0)
                        sideTab = previousPageData.getString("viewsCount");
                    else
                        sideTab = previousPageData.getString("likeCount");

                } else if (mediaPager.getCurrentItem() == 2) {
                    tab = previousPageData.getString("likeCount");
                    sideTab = previousPageData.getString("commentCount");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        // If previousPageData is null or a count key is missing, the string 0 is measured instead.
        mediumTextWidth = mPaint.measureText(tab, 0, tab.length());
        sideTextWidth = mPaint.measureText(sideTab, 0, sideTab.length());

        iconWidth = getResources().getDimension(R.dimen.commentViewWidth);
        viewWidth = sideTextWidth + iconWidth;
        screenWidth = Utils.getScreenWidth() - mediumTextWidth - iconWidth;
        screenWidth /= 4;

        // The result is truncated to whole pixels and can be negative when counts are wide.
        padding = screenWidth - viewWidth / 2;

        return (int) padding;
    }

    /**
     * Sets up the single-item view: a video gets square player, seek and poster views fed by
     * playVideoUrl, while a photo is loaded into photopreview.
     */
    void setCommentAdapter() {
        try {
            if (previousPageData.getString("image_type").equalsIgnoreCase("video")) {
                photopreview.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                if (isMute)
                    soundIcon.setImageResource(R.drawable.mute_icon);
                else
                    soundIcon.setImageResource(R.drawable.unmute_icon);
                // Player, seek frame and poster are all forced to the screen width on both sides
                // so they overlap exactly.
                mSimpleVideoView.getLayoutParams().width = Utils.getScreenWidth();
                mSimpleVideoView.getLayoutParams().height = Utils.getScreenWidth();
                seekBarFrame.getLayoutParams().width = Utils.getScreenWidth();
                seekBarFrame.getLayoutParams().height = Utils.getScreenWidth();

                profile_video_image.getLayoutParams().width = Utils.getScreenWidth();
                profile_video_image.getLayoutParams().height = Utils.getScreenWidth();
                mSimpleVideoView.setUrl(playVideoUrl);

                // Mute state is reapplied because a new URL is set on the player.
                mSimpleVideoView.setSound(isMute);
                // The duration label starts hidden; the player receives it and handles it from
                // here.
                videoDuration.setVisibility(View.INVISIBLE);

                mSimpleVideoView.setVideoDurationTextView(videoDuration);
                mSimpleVideoView.addAdapter(videoSeekBar, profile_video_image, playImage);
            } else {
                videoContainer.setVisibility(View.GONE);
                photopreview.setVisibility(View.VISIBLE);
                // Bare file names are built on imageUrl with the thumb_ prefix; full http
                // addresses load unchanged, both at size 500.
                if (!previousPageData.getString("image_name").startsWith("http"))
                    webImageLoader.DisplayImageVenue(imageUrl + "thumb_" + previousPageData.getString("image_name"), photopreview, 500);
                else
                    webImageLoader.DisplayImageVenue(previousPageData.getString("image_name"), photopreview, 500);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Back, the back button and every finishing path go through this, so any result set earlier
     * travels with the finish.
     */
    @Override
    public void onBackPressed() {
        Utils.finishactivity(mActivity);
    }

    /**
     * Draws the like heart from my_like and redraws tab counts only when a count actually changed.
     */
    void setHeaderData() {
        try {
            myLike = previousPageData.getString("my_like");

            if (previousPageData.getString("my_like").equalsIgnoreCase("no")) {
                like_button.setTextColor(getResources().getColor(R.color.black));
                like_button.setText(getString(R.string.fa_heart_o));
            } else {
                like_button.setTextColor(getResources().getColor(R.color.red));
                like_button.setText(getString(R.string.fa_heart));
            }

            Utils.SOP("===setData countString " + countString);
            Utils.SOP("===setData likeStringCount " + likeStringCount);
            Utils.SOP("===setData viewsStringCount " + viewsStringCount);


            // All three counts equal the last drawn values means no tab redraw and no padding
            // change.
            if (countString.equalsIgnoreCase(previousPageData.getString("commentCount")) && likeStringCount.equalsIgnoreCase(previousPageData.getString("likeCount")) && viewsStringCount.equalsIgnoreCase(previousPageData.getString("viewsCount"))) {
                Utils.SOP("===setData 0 ");
            } else {
                Utils.SOP("===setData 1 ");

                countString = previousPageData.getString("commentCount");
                likeStringCount = previousPageData.getString("likeCount");
                viewsStringCount = previousPageData.getString("viewsCount");
                // The tab strip reads the counts from the flat keys of previousPageData.
                mPagerSlidingTabStrip.updateTabData(previousPageData);
                updatePadding();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onClickListner() {
        chat_button.setOnClickListener(this);
        like_button.setOnClickListener(this);
        add_pic.setOnClickListener(this);
        backbtn.setOnClickListener(this);
        soundIconLayout.setOnClickListener(this);
    }

    /**
     * Dispatches every header and footer tap by view id.
     */
    @Override
    public void onClick(View view) {


        if (view.getId() == R.id.chat_button) {
            try {
                Utils.SOP("==editCommentJson" + editCommentJson);
                // Blank or whitespace-only text gets an alert instead of a request.
                if (!message_box.getText().toString().trim().isEmpty())
                    ((MediaCommentFragement) listFragement.get(1)).addEditComment(editCommentJson, message_box);
                else
                    Utils.showAlertDialog(mActivity, getString(R.string.enterComment));
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (view.getId() == R.id.like_button) {
            // A running request blocks another like so the toggle cannot be sent twice.
            if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                Utils.SOP("==mAsyncTask" + mAsyncTask);
                return;
            }
            // Stays unclickable until the response handler, the no-network branch or a failed
            // request build turns it back on.
            like_button.setClickable(false);
            try {
                if (Utils.checkNetworkConnection(this)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", Utils.getuserid(mActivity));
                    bundle.putString("file_id", previousPageData.getString("id"));
                    if (from.equalsIgnoreCase("venue"))
                        bundle.putString("user_type", "gitr_user");
                    // Sends the opposite of the current state, so one button toggles like and
                    // unlike.
                    if (myLike.equalsIgnoreCase("no"))
                        bundle.putString("is_like", "yes");
                    else
                        bundle.putString("is_like", "no");


                    if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        Utils.SOP("==mAsyncTask" + mAsyncTask);
                        return;
                    }
                    // Runs on the thread pool so it does not wait behind other AsyncTasks in the
                    // app.
                    mAsyncTask = new GetMediaDetails(mActivity, likeUrl, "MediaLike")
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                } else {
                    like_button.setClickable(true);
                    Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);

                }
            } catch (Exception e) {
                e.printStackTrace();
                like_button.setClickable(true);
            }
        } else if (view.getId() == R.id.backbtn) {
            onBackPressed();

        } else if (view.getId() == R.id.share_pic) {

            // Share opens the recommend screen with the item id, whether it is a video or photo,
            // and which app side it belongs to.
            Intent intent = new Intent(mActivity, Recommended_Activity.class);
            intent.putExtra("fromComment", "fromComment");
            intent.putExtra("file_id", previousPageData.optString("id"));
            if (previousPageData.optString("image_type").equalsIgnoreCase("video"))
                intent.putExtra("file_type", "video");
            else
                intent.putExtra("file_type", "photo");

            if (from.equalsIgnoreCase("venue")) {
                intent.putExtra("app_type", "getr");
                intent.putExtra("venue_id", otherUserId);
            } else {
                intent.putExtra("app_type", "gitr");
                intent.putExtra("venue_id", "");
            }
            startActivity(intent);
        } else if (view.getId() == R.id.delete_pic) {

            // Delete and make-profile are also blocked while any request runs, since both finish
            // the screen on success.
            if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
                return;

            // Both actions go through a confirm dialog; the type string decides which request the
            // confirm button sends.
            deleteMediaPopup("delete", "Ok", "Cancel");
        } else if (view.getId() == R.id.add_pic) {

            if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING)
                return;

            deleteMediaPopup("profile", "Yes", "No");
        } else if (view.getId() == R.id.soundIconLayout) {
            // Flips the mute flag, swaps the icon and applies it to the player straight away.
            if (isMute) {
                isMute = false;
                soundIcon.setImageResource(R.drawable.unmute_icon);
            } else {
                isMute = true;
                soundIcon.setImageResource(R.drawable.mute_icon);
            }
            mSimpleVideoView.setSound(isMute);
        }

    }

    /**
     * Asks the server to make the shown item the profile picture; on success onPostExecute saves
     * the returned file name and finishes with a result.
     */
    void makeProfilePicture() {
        if (Utils.checkNetworkConnection(this)) {
            Bundle bundle = new Bundle();
            bundle.putString("id_user", Utils.getuserid(mActivity));
            try {
                // If the item has no id the request still goes out, just without id_image.
                bundle.putString("id_image", previousPageData.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mAsyncTask = new GetMediaDetails(mActivity, Constants.setProfileImagePhase3, "make_profile_pic")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);

        }
    }

    /**
     * Confirm dialog shared by delete and make-profile; type picks both the message and the
     * request the confirm button triggers.
     */
    void deleteMediaPopup(final String type, String positiveButton, String negativeButton) {
        alertDialog = new AlertDialog.Builder(mActivity);

        if (type.equalsIgnoreCase("delete"))
            alertDialog.setMessage(getString(R.string.delete_pic_message));
        else
            alertDialog.setMessage(getString(R.string.makeProfile));
        // From Lollipop the confirm label sits in the positive slot; below it the labels are
        // placed in the opposite slots, with the action attached to the negative one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            alertDialog.setPositiveButton(positiveButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                    if (type.equalsIgnoreCase("delete"))
                        deleteMedia();
                    else
                        makeProfilePicture();

                }
            });

            alertDialog.setNegativeButton(negativeButton, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.hideSoftKeyboard(mActivity);
                    dialog.cancel();
                }
            });

        } else {
            // Here the positive slot only closes the dialog and the negative slot carries the
            // request.
            alertDialog.setPositiveButton(negativeButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Utils.hideSoftKeyboard(mActivity);
                }
            });

            alertDialog.setNegativeButton(positiveButton, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (type.equalsIgnoreCase("delete"))
                        deleteMedia();
                    else
                        makeProfilePicture();
                }
            });
        }

        alertDialog.show();
    }

    /**
     * Asks the server to delete the shown item; onPostExecute returns the response to the caller
     * and closes the screen.
     */
    void deleteMedia() {
        if (Utils.checkNetworkConnection(this)) {
            Bundle bundle = new Bundle();
            bundle.putString("id_user", Utils.getuserid(mActivity));
            try {
                bundle.putString("id_image", previousPageData.getString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            mAsyncTask = new GetMediaDetails(mActivity, Constants.delete_media, "delete_media")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);

        }
    }

    /**
     * Loads a comment into the box for editing; the send button then passes editCommentJson along
     * with the new text.
     */
    public void editComment(JSONObject jsonObject) {
        editCommentJson = jsonObject;
        try {
            // Stored comments carry Java-style escapes and HTML, so they are unescaped first and
            // then rendered as styled text.
            message_box.setText(Html.fromHtml(StringEscapeUtils.unescapeJava(editCommentJson.getString("comments"))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms and then asks the comment fragment to delete the comment on the server;
     * editCommentJson is set too, so a later send still refers to this comment.
     */
    public void deleteComment(final JSONObject jsonObject) {
        editCommentJson = jsonObject;
        alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setMessage(getString(R.string.delete_pic_message));
        // Same slot swap as deleteMediaPopup below Lollipop: the OK action moves to the negative
        // slot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                    ((MediaCommentFragement) listFragement.get(1)).deleteCommentFromServer(jsonObject, mActivity);
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.hideSoftKeyboard(mActivity);
                    dialog.cancel();
                }
            });

        } else {
            alertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    Utils.hideSoftKeyboard(mActivity);
                }
            });

            alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    dialog.cancel();
                    ((MediaCommentFragement) listFragement.get(1)).deleteCommentFromServer(jsonObject, mActivity);
                }
            });
        }

        alertDialog.show();
    }

    /**
     * Each count key is rewritten with its own value, so a missing key throws and the header is
     * left as is; otherwise setHeaderData redraws from previousPageData.
     */
    public void refreshCount(JSONObject jsonObject) {
        try {

            jsonObject.put("my_like", jsonObject.getString("my_like"));
            jsonObject.put("likeCount", jsonObject.getString("likeCount"));
            jsonObject.put("commentCount", jsonObject.getString("commentCount"));
            jsonObject.put("viewsCount", jsonObject.getString("viewsCount"));
            setHeaderData();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one form request and routes the reply by action: make_profile_pic and delete_media
     * finish the screen with a result, and any other action is handled as a like reply.
     */
    private class GetMediaDetails extends AsyncTask<Bundle, Integer, String> {
        String URL, action;
        Context context;

        /**
         * The method argument becomes the action tag that onPostExecute branches on.
         */
        public GetMediaDetails(Context c, String url, String method) {
            this.URL = url;
            action = method;
            context = c;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress bar starts at zero on the UI thread before the request goes out.
            progress_bar_horiz.setVisibility(View.VISIBLE);
            progress_bar_horiz.setProgress(0);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Brings the bar back if something hid it between updates.
            if (progress_bar_horiz.getVisibility() == View.GONE)
                progress_bar_horiz.setVisibility(View.VISIBLE);
            progress_bar_horiz.setProgress(values[0]);
        }

        @Override
        protected String doInBackground(Bundle... params) {
            try {
                String result = null;
                // Spaces in the endpoint are encoded, as the URL is sent as given.
                URL = URL.replace(" ", "%20");
                List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
                // Integer, Long and String bundle values become form fields; values of any other
                // type are dropped.
                for (String s : params[0].keySet()) {
                    Object object = params[0].get(s);
                    if (object instanceof Integer) {
                        nameValuePair.add(new BasicNameValuePair(s, String.valueOf(object)));
                    } else if (object instanceof Long) {
                        nameValuePair.add(new BasicNameValuePair(s, String.valueOf(object)));
                    } else if (object instanceof String) {
                        nameValuePair.add(new BasicNameValuePair(s, (String) object));
                    }
                }
                Utils.SOP("nameValuePair" + nameValuePair);
                Utils.SOP("+ URL" + URL);
                // Blocks until the server replies; any exception ends the task with a null result.
                result = SimpleHTTPConnection.sendByPOST(URL, nameValuePair);
                // After the reply arrives, steps the bar from 0 to 20 with 1ms pauses, 21 updates
                // in all.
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
            // The bar is hidden whatever the outcome.
            progress_bar_horiz.setVisibility(View.GONE);
            Utils.SOP(action + "result " + result);
            try {
                // A null or non-JSON result throws here; the catch leaves only the button
                // re-enable below to run.
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                // A failed status shows the server message; only success runs the branches below.
                if (status.equalsIgnoreCase("failed")) {
                    Utils.showAlertDialog(context, message);
                } else if (status.equalsIgnoreCase("success")) {
                    if ("make_profile_pic".equalsIgnoreCase(action)) {
                        try {
                            // The saved profile picture is the thumbnail file when there is one,
                            // else the image name, both from the first upload_data entry.
                            if (jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("thumbnail_file").isEmpty())
                                Utils.saveProfilePic(context, jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("image_name"));
                            else
                                Utils.saveProfilePic(context, jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("thumbnail_file"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The caller gets the raw response plus flags telling it the item was a
                        // video and that its local data should refresh.
                        Intent intent = new Intent();
                        intent.putExtra("makeProfileData", result);
                        if (previousPageData.getString("image_type").equalsIgnoreCase("video"))
                            intent.putExtra("type", "video");
                        intent.putExtra("refreshLocal", "refreshLocal");
                        // The result is set before finishing so the calling screen receives it.
                        setResult(RESULT_OK, intent);
                        onBackPressed();
                    } else if ("delete_media".equalsIgnoreCase(action)) {
                        try {
                            if (jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("thumbnail_file").isEmpty())
                                Utils.saveProfilePic(context, jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("image_name"));
                            else
                                Utils.saveProfilePic(context, jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("thumbnail_file"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("deleteData", result);
                        if (previousPageData.getString("image_type").equalsIgnoreCase("video"))
                            intent.putExtra("type", "video");
                        // A deleted item whose position field is 0 also asks the caller to refresh
                        // its local data.
                        if (previousPageData != null && previousPageData.has("position") && previousPageData.getInt("position") == 0)
                            intent.putExtra("refreshLocal", "refreshLocal");
                        setResult(RESULT_OK, intent);
                        onBackPressed();
                    } else {
                        // Like reply: the server's counts and like flag replace the local ones,
                        // the header is redrawn and the open tab reloads.
                        JSONObject jsonObject_data = jsonObject.getJSONObject("data");
                        myLike = jsonObject_data.getString("my_like");
                        if (jsonObject_data.getString("my_like").equalsIgnoreCase("no")) {
                            like_button.setTextColor(getResources().getColor(R.color.black));
                            like_button.setText(getString(R.string.fa_heart_o));
                        } else {
                            like_button.setTextColor(getResources().getColor(R.color.red));
                            like_button.setText(getString(R.string.fa_heart));
                        }

                        previousPageData.put("my_like", jsonObject_data.getString("my_like"));
                        previousPageData.put("likeCount", jsonObject_data.getString("likeCount"));
                        previousPageData.put("commentCount", jsonObject_data.getString("commentCount"));
                        previousPageData.put("viewsCount", jsonObject_data.getString("viewsCount"));
                        // Parsed as an int, so a non-numeric likeCount throws and skips the header
                        // and tab refresh.
                        LikeCount = Integer.parseInt(jsonObject_data.getString("likeCount"));

                        setHeaderData();
                        if (mediaPager.getCurrentItem() == 0) {
                            listType = "views";
                            ((MediaViewFragment) listFragement.get(mediaPager.getCurrentItem())).refreshScreen(listType, mActivity, progress_bar_horiz);
                        } else if (mediaPager.getCurrentItem() == 1) {
                            listType = "comment";
                            ((MediaCommentFragement) listFragement.get(mediaPager.getCurrentItem())).refreshScreen(listType, mActivity, progress_bar_horiz);
                        } else if (mediaPager.getCurrentItem() == 2) {
                            listType = "like";
                            ((MediaLikeFragment) listFragement.get(mediaPager.getCurrentItem())).refreshScreen(listType, mActivity, progress_bar_horiz);
                        }
                        updatePadding();


                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs for every outcome, so the like button never stays disabled after a request
            // ends.
            like_button.setClickable(true);
        }
    }

    /**
     * Called by each page fragment with its own views; the page listener later releases this
     * player and resets these views on the next swipe.
     */
    @Override
    public void saveReferance(FrameLayout v, FrameLayout videoFrame, SimpleVideoView simpleVideoView, ImageView imgPhoto, SeekBar seekBar, String position) {
        this.videoContainer = v;
        this.videoFrame = videoFrame;
        this.simpleVideoView = simpleVideoView;
        this.imgPhoto = imgPhoto;
        this.videoSeekBar = seekBar;
        image_pos = position;
    }

    /**
     * Adapter for the three count tabs; each tab shows an icon and its count from
     * previousPageData.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

        /**
         * Icons in the same 0 views, 1 comments, 2 likes order as listFragement.
         */
        private final String[] ICONTITLES = {
                getString(R.string.fa_eye),
                getString(R.string.fa_comment),
                getString(R.string.fa_heart)
        };

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so tabs pick
         * up fresh state.
         */
        @Override
        public int getItemPosition(Object object) {
            return SamplePagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return listFragement.get(position);
        }

        @Override
        public int getCount() {
            return listFragement.size();
        }

        /**
         * Counts here are read from the nested extra object, which holds the values the item
         * arrived with.
         */
        @Override
        public View getCustomTabView(ViewGroup parent, int position) {
            View tab = View.inflate(mActivity, R.layout.custom_tab, null);
            CustomTextView titleTV = (CustomTextView) tab.findViewById(R.id.psts_tab_title);
            CustomTextView iconTV = (CustomTextView) tab.findViewById(R.id.psts_tab_icon);
            iconTV.setText(ICONTITLES[position]);
            // The likes tab icon is drawn red.
            if (position == 2)
                iconTV.setTextColor(ContextCompat.getColor(mActivity, R.color.red));

            try {
                // With no item parsed yet the count text is left as the layout sets it.
                if (previousPageData != null) {
                    if (position == 0)
                        titleTV.setText(previousPageData.getJSONObject("extra").getString("viewsCount"));
                    else if (position == 1) {
                        titleTV.setText(previousPageData.getJSONObject("extra").getString("commentCount"));
                    } else if (position == 2)
                        titleTV.setText(previousPageData.getJSONObject("extra").getString("likeCount"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return tab;
        }

        @Override
        public void tabSelected(View tab) {
        }

        @Override
        public void tabUnselected(View tab) {
        }
    }

    /**
     * Returns a local file path when a copy with the same file name exists in the app's hidden
     * video folder, else the address unchanged.
     */
    String getVideoUrl(String videoUrl) {
        try {
            // Takes the text after the last slash, so a URL ending in /thumb_clip.mp4 looks for
            // thumb_clip.mp4.
            String fileName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.length());

            File defaultDir = Environment.getExternalStorageDirectory();
            // The folder sits under external storage and is created on first use; mkdirs failing
            // just means no cached file is found.
            File newFolder = new File(defaultDir.getAbsolutePath() + File.separator + ".Gitr/.GitrVideos");
            if (!newFolder.exists())
                newFolder.mkdirs();

            File videoFile = new File(newFolder, fileName);
            Utils.SOP("videoUrl===" + videoUrl + " videoFile====" + videoFile + " exist===" + videoFile.exists());
            // Any failure on the way keeps the remote address.
            if (videoFile.exists())
                videoUrl = videoFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoUrl;
    }

    /**
     * Adapter for the media pager: one VenueImageFragment per item, with each fragment kept by
     * index so the page listener can reach it.
     */
    private class SamplePagerAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {
        /**
         * Holds a fragment only once the pager has asked for it; an index not yet created is
         * absent.
         */
        private HashMap<Integer, VenueImageFragment> fragMap = new HashMap<Integer, VenueImageFragment>();
        ArrayList<JSONObject> imageList;

        public SamplePagerAdapter(FragmentManager fm, ArrayList<JSONObject> _imageList) {
            super(fm);
            imageList = _imageList;
        }

        /**
         * Replaces the list the adapter counts and builds pages from.
         */
        public void notifyDataSetChanged(ArrayList<JSONObject> _imageList) {
            super.notifyDataSetChanged();
            imageList = _imageList;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        /**
         * Every page gets its own JSON and index, the whole list, the tapped item and its index,
         * and the venue id.
         */
        @Override
        public Fragment getItem(int position) {
            VenueImageFragment fragment = new VenueImageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("image_pos", String.valueOf(position));
            bundle.putString("imageJson", imageList.get(position).toString());
            bundle.putString("imageJsonList", imageList.toString());
            // clickPos must be a valid index into imageList, or building any page throws.
            bundle.putString("imageProfileJson", imageList.get(clickPos).toString());
            bundle.putString("clickPos", String.valueOf(clickPos));
            bundle.putString("venueId", venue_id);
            fragment.setArguments(bundle);
            // Recording each new fragment lets getFragment return the live page for
            // onPageSelected; a rebuilt page replaces the older entry.
            fragMap.put(position, fragment);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (item instanceof VenueImageFragment)
                fragMap.put(position, (VenueImageFragment) item);
            return item;
        }

        /**
         * Returns null for an index the pager has not created.
         */
        public VenueImageFragment getFragment(int key) {
            return fragMap.get(key);
        }

        /**
         * The first indicator dot starts in the selected color; the strip recolors dots through
         * the two callbacks below.
         */
        @Override
        public View getCustomTabView(ViewGroup parent, int position) {
            View tab = View.inflate(mActivity, R.layout.custom_tab_indicator, null);
            if (position == 0)
                ((CustomTextView) tab.findViewById(R.id.psts_tab_icon)).setTextColor(ContextCompat.getColor(mActivity, R.color.indicatorSelected));
            return tab;
        }

        @Override
        public void tabSelected(View tab) {
            CustomTextView tv = (CustomTextView) tab.findViewById(R.id.psts_tab_icon);
            if (tv != null)
                tv.setTextColor(ContextCompat.getColor(mActivity, R.color.indicatorSelected));
        }

        @Override
        public void tabUnselected(View tab) {
            CustomTextView tv = (CustomTextView) tab.findViewById(R.id.psts_tab_icon);
            if (tv != null)
                tv.setTextColor(ContextCompat.getColor(mActivity, R.color.indicatorUnSelected));
        }
    }

}
