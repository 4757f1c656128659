/*
 * Lets the user view, reorder and add photos and videos in a three-column draggable grid, and
 * choose whether a new item becomes the profile picture. On create it posts to the list endpoint
 * and fills imageJsonObjectList, which backs the grid, and compareObjectList, which keeps the
 * server's order, from the reply's upload_data array. New media come back through
 * onActivityResult, may pass through a crop screen, and then a yes/no dialog picks the plain or
 * the profile endpoint. ListAllImage or UploadPictureTaken posts the media and rebuilds both lists
 * from the reply. Before leaving or opening another screen, getRearrangeData sends only the
 * positions whose id changed.
 */
package com.fenrino.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.desmond.squarecamera.CameraActivity;
import com.melsafen.customgallery.utils.utils.ImageUtility;
import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.RunTimePermission.PermissionCheck;
import com.fenrino.background.General;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.ButtonAwesome;
import com.fenrino.constant.Constants;
import com.desmond.squarecamera.CustomTextView;
import com.fenrino.constant.ImagecropingActivity;
import com.fenrino.constant.SimpleHTTPConnection;
import com.fenrino.constant.Utils;
import com.fenrino.database.DatabaseController;
import com.fenrino.imageloader.WebImageLoader;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.onscreen.OnScreenTip;
import com.fenrino.profile.adapter.GridAdapter;
import com.fenrino.profile.helper.OnStartDragListener;
import com.fenrino.profile.helper.SimpleItemTouchHelperCallback;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileImage extends BaseActivity implements View.OnClickListener, OnStartDragListener {
    /**
     * Request code for ImagecropingActivity. Its result is rewrapped in onActivityResult and sent
     * straight to the profile-picture dialog, so it never goes back through the crop check.
     */
    final int REQUEST_FOR_SELECT_CROP = 902;
    private Context context;

    private ImageView profileImageView;
    private WebImageLoader imageLoader;
    private LinearLayout footer_text, makeAndProfilePic;
    CustomTextView addPhotos;
    private ProgressBar progress_bar_horiz;
    private RecyclerView recyclerView;
    /**
     * Holds only the reorder tasks started by getRearrangeData. getRearrangeData checks it so that
     * a second reorder is not posted while one is still running.
     */
    private AsyncTask mAsyncTask;
    /**
     * Set to 3 in onCreate before the grid is built. GridLayoutManager uses it as the span count,
     * and header rows take the full span.
     */
    private int numberOfColumns;
    private GridAdapter gridAdapter;
    Intent sendIntentData;
    private ItemTouchHelper mItemTouchHelper;
    AlertDialog.Builder alertDialog;
    private Animation fab_open, fab_close;
    /**
     * Overwritten with the social URL list whenever a Facebook or Instagram selection is sent.
     */
    ArrayList<String> mediaList = new ArrayList<>();
    String videoFile = "";
    /**
     * Holds the last runnable posted by startProgress. Stopping the loop goes through
     * removeCallbacksAndMessages(null) on mHandler, not through this field.
     */
    Runnable runnable;
    /**
     * Each handler is set to null inside its own runnable once that runnable fires.
     * removeAnimation then only cancels a runnable that is still pending.
     */
    private Handler mHandlerStart, mHandlerEnd;
    private Runnable mRunnableStart, mRunnableEnd;
    int seekPos = 0;
    private ButtonAwesome backButtonAwesome;
    private ButtonAwesome privacyButtonAwesome;

    PermissionCheck mPermissionCheck;
    Bitmap bitmap = null;

    int currentProgressCount = 0;
    int counter = 0;
    /**
     * Backs the grid adapter. removeDuplicates rewrites it in place, and each successful server
     * reply clears and refills it.
     */
    private List<JSONObject> imageJsonObjectList = new ArrayList<>();
    /**
     * The order the server last reported. getRearrangeData compares the adapter's current order
     * with it index by index, and a silent reorder replaces it with a copy of the adapter list.
     */
    private List<JSONObject> compareObjectList = new ArrayList<>();
    /**
     * The adapter's list as read at the most recent getRearrangeData call.
     */
    private List<JSONObject> rearrangeList = new ArrayList<>();
    /**
     * timeDuration is how long, in ms, the hint stays visible before stopHintAnimation hides it.
     * mediaTimeDuration is the recording limit in ms passed to the camera; it starts at 60 s and
     * setMediaTimeDuration replaces it with the server's value.
     */
    private int timeDuration = 8000, mediaTimeDuration = 60000;
    /**
     * Runs the placeholder progress loop. Its callbacks are cleared on destroy, on the first real
     * progress update of either task, on an empty social selection and when offline.
     */
    private Handler mHandler = new Handler();

    /**
     * Clearing mHandler stops pending progress ticks, which would otherwise keep touching the
     * progress bar after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The progress loop in startProgress wraps back to 0 when it reaches this maximum. At one
        // tick per 300 ms, the bar climbs from 0 to 80 in about 24 seconds and then starts over.
        progress_bar_horiz.setMax(80);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile_image);
        context = this;
        OnScreenTip.Companion.onScreenTutorial(getString(R.string.onScreenEditProfileGallery), (LinearLayout) findViewById(R.id.onScreenView));
        imageLoader = new WebImageLoader(this);
        mPermissionCheck = new PermissionCheck(this);

        fab_open = AnimationUtils.loadAnimation(context, R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(context, R.anim.fab_close);
        mHandlerStart = new Handler();
        mHandlerEnd = new Handler();
        findViews();
        clickListener();
        setProfileImage();
        setMediaTimeDuration();
        // The hint plays only while the stored count is below 3, and each showing raises the
        // count. Stored counts 0, 1 and 2 show it, so it appears on the first three visits.
        int count = Utils.getMediaHintCount(mActivity);
        if (count < 3) {
            Utils.saveMediaHintCount(mActivity, count + 1);
            startHintAnimation();
        }
        numberOfColumns = 3;
        // The tag "GellAllImage" makes ListAllImage.onPostExecute save the video duration, rebuild
        // both lists and create the grid. Without a connection the grid is never built and
        // gridAdapter stays null.
        if (Utils.checkNetworkConnection(this)) {
            Bundle bundle = new Bundle();
            bundle.putString("id_user", Utils.getuserid(this));
            new ListAllImage(context, Constants.listAllProfileImage, "GellAllImage").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
        } else {
            Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
        }
        // Hands the "work" data to General with the fetchWork URL when the local table is empty or
        // its row count differs from the count saved through Utils.
        if (Utils.checkNetworkConnection(this)) {
            if (DatabaseController.getCount("work") <= 0 || (DatabaseController.getCount("work")) != Utils.getWorkCount(mActivity)) {
                new General(mActivity, null, null, Constants.fetchWork, "work", new Bundle());
            }
        }

    }

    /**
     * Looks up the views. The horizontal progress bar comes from the com.desmond.squarecamera
     * resources and is shared by every upload and fetch on this screen.
     */
    void findViews() {
        backButtonAwesome = findViewById(R.id.backButtonAwesome);
        footer_text = findViewById(R.id.footer_text);
        addPhotos = findViewById(R.id.add_photos);
        makeAndProfilePic = findViewById(R.id.makeAndProfilePic);
        recyclerView = findViewById(R.id.grid_images);
        progress_bar_horiz = findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);
        privacyButtonAwesome = findViewById(R.id.privacyButtonAwesome);
        privacyButtonAwesome.setVisibility(View.VISIBLE);
        privacyButtonAwesome.setText(getString(R.string.fa_address_card_o));

        profileImageView = findViewById(R.id.profileImageView);
        profileImageView.setVisibility(View.VISIBLE);
    }

    /**
     * All six views share onClick. Only the back, footer and privacy ids have cases there, so a
     * click on the profile image or on the hint view only runs removeAnimation.
     */
    void clickListener() {
        footer_text.setOnClickListener(this);
        addPhotos.setOnClickListener(this);
        privacyButtonAwesome.setOnClickListener(this);
        profileImageView.setOnClickListener(this);
        backButtonAwesome.setOnClickListener(this);
        makeAndProfilePic.setOnClickListener(this);
    }

    /**
     * Turns the saved "H:M:S" duration into milliseconds. For example, "00:01:30" becomes (0*3600
     * + 1*60 + 30) * 1000 = 90000. A value with fewer than three segments, or with a non-numeric
     * segment, throws an exception that is caught here, and the previous mediaTimeDuration stays.
     */
    void setMediaTimeDuration() {
        try {
            String mediaDuration = Utils.getMediaDuration(context);
            // Skips empty values, the literal text "null", and values without a colon, so the
            // default or previously parsed duration is kept.
            if (!TextUtils.isEmpty(mediaDuration) && !"null".equalsIgnoreCase(mediaDuration) && mediaDuration.contains(":")) {
                String[] segs = mediaDuration.split(":");
                mediaTimeDuration = ((Integer.parseInt(segs[0]) * 60 * 60) + (Integer.parseInt(segs[1]) * 60) + (Integer.parseInt(segs[2]))) * 1000;

                Utils.SOP("===mediaTimeDuration" + mediaTimeDuration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After 500 ms, shows the make-profile hint with the fab_open animation. When that animation
     * ends, stopHintAnimation schedules the hide.
     */
    void startHintAnimation() {
        Utils.SOP("===startHintAnimation");
        mHandlerStart.postDelayed(mRunnableStart = new Runnable() {
            @Override
            public void run() {
                // Nulling the handler tells removeAnimation that this runnable has already run and
                // there is nothing to cancel.
                mHandlerStart = null;
                makeAndProfilePic.setVisibility(View.VISIBLE);
                makeAndProfilePic.startAnimation(fab_open);
                fab_open.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        stopHintAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }, 500);
    }

    /**
     * Waits timeDuration (8000 ms) and then hides the hint with fab_close. Once the close
     * animation ends, the view's animation is cleared.
     */
    void stopHintAnimation() {
        Utils.SOP("===stopHintAnimation");
        mHandlerEnd.postDelayed(mRunnableEnd = new Runnable() {
            @Override
            public void run() {
                // Same as the start handler: once this has fired, removeAnimation no longer tries
                // to cancel it.
                mHandlerEnd = null;
                makeAndProfilePic.setVisibility(View.GONE);
                makeAndProfilePic.startAnimation(fab_close);
                fab_close.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        makeAndProfilePic.clearAnimation();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }, timeDuration);
    }

    /**
     * Cancels whichever hint runnables are still pending and hides the hint at once. It runs on
     * every click and before MediaDetails opens, so the hint cannot reappear over another screen.
     */
    void removeAnimation() {
        if (mHandlerStart != null && mRunnableStart != null) {
            mHandlerStart.removeCallbacks(mRunnableStart);
        }
        if (mHandlerEnd != null && mRunnableEnd != null) {
            mHandlerEnd.removeCallbacks(mRunnableEnd);
        }
        // Hides the view directly as well, since fab_close might never run if its runnable was
        // cancelled.
        makeAndProfilePic.clearAnimation();
        makeAndProfilePic.setVisibility(View.GONE);
    }

    /**
     * Reads "profile_image" from the login_pref preferences. A value starting with "http" is
     * loaded as is. Any other value is treated as a file name: for example, "abc.jpg" loads
     * Constants.imagesurl + "thumb_abc.jpg".
     */
    public void setProfileImage() {
        String img = getSharedPreferences("login_pref", 0).getString("profile_image", "");
        if(img.startsWith("http")){
            imageLoader.DisplayImageBlackCircle(getSharedPreferences("login_pref", 0).getString("profile_image", ""), profileImageView);
        }else {
            imageLoader.DisplayImageBlackCircle(Constants.imagesurl + "thumb_" + getSharedPreferences("login_pref", 0).getString("profile_image", ""), profileImageView);
        }
    }

    @Override
    public void onBackPressed() {
        getRearrangeData(true);
    }

    /**
     * Compares the adapter's order with compareObjectList position by position and posts only the
     * ids whose slot changed. Example: server order [A,B,C] and grid [B,A,C] send
     * [{id:B,img_index:0},{id:A,img_index:1}]; C is left out. When needToFinish is true and
     * nothing changed, or no grid exists, the activity just finishes. This code relies on
     * compareObjectList having at least as many entries as the adapter list, and only
     * JSONException is caught in the loop.
     */
    void getRearrangeData(boolean needToFinish) {
        if (gridAdapter != null) {
            rearrangeList = gridAdapter.getImageArrayList();
            JSONArray rearrangeJsonArray = new JSONArray();
            Utils.SOP("==compareObjectList" + compareObjectList);
            for (int i = 0; i < rearrangeList.size(); i++) {
                try {
                    if (!rearrangeList.get(i).getString("id").equalsIgnoreCase(compareObjectList.get(i).getString("id"))) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("id", rearrangeList.get(i).getString("id"));
                        jsonObject.put("img_index", "" + i);
                        rearrangeJsonArray.put(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Utils.SOP("===rearrangeJsonArray" + rearrangeJsonArray);
            if (rearrangeJsonArray.length() > 0) {
                if (Utils.checkNetworkConnection(this)) {
                    // While a reorder task is running, this returns without posting or finishing,
                    // even when needToFinish is true. What happens next depends on the running
                    // task's tag.
                    if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("imageJson", rearrangeJsonArray.toString());
                    // "rearrange" finishes the activity on success. "rearrangeNoFinish" stays on
                    // the screen, updates compareObjectList, and shows no progress bar or error
                    // dialog.
                    if (needToFinish) {
                        mAsyncTask = new ListAllImage(context, Constants.resetImageOrder, "rearrange").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                    } else {
                        mAsyncTask = new ListAllImage(context, Constants.resetImageOrder, "rearrangeNoFinish").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                    }
                } else {
                    // Offline, only a leaving user sees the network alert. The activity stays
                    // open, and the unsent order stays pending for the next attempt.
                    if (needToFinish) {
                        Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
                    }
                }
            } else {
                if (needToFinish) {
                    Utils.finishactivity(mActivity);
                }
            }
        } else {
            if (needToFinish) {
                Utils.finishactivity(mActivity);
            }
        }
    }


    /**
     * Opens CameraActivity with the recording limit only when requestPermissions returns true.
     * Otherwise the grant arrives in onRequestPermissionsResult, which calls launch again.
     * type_key becomes the request code that routes the result in onActivityResult.
     */
    private void launch(int type_key) {
        if (mPermissionCheck.requestPermissions(null, mPermissionCheck.CAMERA_PERMISSION, PermissionCheck.CameraRequestCode)) {
            Intent cameraIntent = new Intent(EditProfileImage.this, CameraActivity.class);
            cameraIntent.putExtra("mediaTimeDuration", mediaTimeDuration);
            startActivityForResult(cameraIntent, type_key);
        }
    }

    /**
     * A granted camera request repeats the footer's steps: it sets single-selection mode and
     * relaunches with PROFILE_IMAGE. A denial, or any other request code, does nothing.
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
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Utils.SOP("===EditProfile onActivityResult" + resultCode + "==" + requestCode);

        // Cancelled results and results without data are ignored for every request code.
        if (resultCode != RESULT_OK || data == null) {

            return;
        }

        // Wraps the cropped file as a one-item result shaped like a gallery pick: images=[path],
        // type=[1], folder_type=2, and no picturecaptured. sendImageDataToServer therefore uploads
        // it through the local-file branch of ListAllImage.
        if (requestCode == REQUEST_FOR_SELECT_CROP) {
            try {
                Utils.SOP("==222=EditProfile=saveimage_crop" + data.getStringExtra("filepath"));
                ArrayList<Integer> type = new ArrayList<>();
                type.add(1);
                ArrayList<String> images = new ArrayList<>();
                images.add(data.getStringExtra("filepath"));
                Intent intent = new Intent();
                intent.putStringArrayListExtra("images", images);
                intent.putIntegerArrayListExtra("type", type);
                intent.putExtra("folder_type", 2);
                makeProfilePicturePopUp(requestCode, resultCode, intent);
            } catch (Exception e) {
                e.printStackTrace();
            }


        } else if (requestCode == ImageUtility.MEDIA_DETAILS) {
            // "refreshLocal" asks the main menu activity to reload its local data.
            // "makeProfileData" and "deleteData" carry a full server list reply that replaces the
            // grid.
            if (data != null && data.hasExtra("refreshLocal")) {

                refreshLocalData();
            }
            if (data.hasExtra("makeProfileData")) {
                refreshDeleteDataFromMediaDetails(data.getStringExtra("makeProfileData"));
            } else if (data.hasExtra("deleteData")) {
                refreshDeleteDataFromMediaDetails(data.getStringExtra("deleteData"));
            }
        } else if (requestCode == ImageUtility.PROFILE_IMAGE) {
            // Routing example: a gallery photo (type 1, folder_type 2) goes to the crop screen
            // first. A video (type 3), a photo taken in the camera (picturecaptured), or a
            // Facebook or Instagram pick (folder_type 0 or 1) goes straight to the dialog. get(0)
            // assumes the "type" list has at least one entry.
            if (data.getIntegerArrayListExtra("type").get(0) != 3 && !data.hasExtra("picturecaptured") && data.getIntExtra("folder_type", 2) == 2) {

                Intent intent = new Intent(mActivity, ImagecropingActivity.class);
                intent.putExtra("filepath", data.getStringArrayListExtra("images").get(0));
                startActivityForResult(intent, REQUEST_FOR_SELECT_CROP);
            } else {
                Log.d("===data", data.hasExtra("type") + "");
                // Keeps the last result that skipped cropping.
                this.sendIntentData = data;

                makeProfilePicturePopUp(requestCode, resultCode, data);
            }
        }


    }

    /**
     * Animates a placeholder bar while an upload waits for its first real progress value. The
     * first tick comes after 600 ms and later ticks every 300 ms. The count sits in a one-element
     * array because the anonymous Runnable can only capture an effectively final local, and it
     * shadows the currentProgressCount field. The loop reposts itself forever until mHandler's
     * callbacks are removed.
     */
    private void startProgress() {
        int[] currentProgressCount = {0};
        mHandler.postDelayed(runnable = new Runnable() {
            @Override
            public void run() {
                progress_bar_horiz.setVisibility(View.VISIBLE);
                progress_bar_horiz.setProgress(currentProgressCount[0]);
                Utils.SOP("=====progress_bar_horiz" + progress_bar_horiz.getMax());
                // Wrap-around: when the bar reaches its max (80, set in onStart), it resets to 0
                // and counting starts again.
                if (progress_bar_horiz.getProgress() == progress_bar_horiz.getMax()) {
                    progress_bar_horiz.setProgress(0);
                    currentProgressCount[0] = 0;
                }
                currentProgressCount[0] += 1;
                mHandler.postDelayed(this, 300);

            }
        }, 600);
    }

    /**
     * Finds the first MainMenuFragmentAcitivity in Utils.mActivityList and asks it to refresh. If
     * the list holds no such activity, nothing happens.
     */
    void refreshLocalData() {
        for (int b = 0; b < Utils.mActivityList.size(); b++) {
            if ((Utils.mActivityList.get(b) instanceof MainMenuFragmentAcitivity)) {
                ((MainMenuFragmentAcitivity) Utils.mActivityList.get(b)).refreshLocalData();
                break;
            }
        }
    }

    /**
     * Asks whether the new media should become the profile picture. The message switches to the
     * video wording when the first type is 3. The dialog cannot be cancelled, so one of the
     * buttons must decide. "Yes" passes "Profile" and "No" passes "", which picks the endpoint in
     * sendImageDataToServer.
     */
    void makeProfilePicturePopUp(final int requestCode, final int resultCode, final Intent data) {
        alertDialog = new AlertDialog.Builder(mActivity);
        if (data.hasExtra("type") && data.getIntegerArrayListExtra("type").size() > 0 && data.getIntegerArrayListExtra("type").get(0) == 3) {

            alertDialog.setMessage(getString(R.string.makeVideoProfile));
        } else {
            alertDialog.setMessage(getString(R.string.makeProfile));
        }
        alertDialog.setCancelable(false);
        // The button slots differ by SDK: from Lollipop "Yes" is the positive button, and below it
        // "Yes" is the negative one. On both paths the "Yes" label leads to "Profile" and "No" to
        // "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sendImageDataToServer(requestCode, resultCode, data, "Profile");
                }
            });
            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sendImageDataToServer(requestCode, resultCode, data, "");
                }
            });
        } else {
            alertDialog.setPositiveButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sendImageDataToServer(requestCode, resultCode, data, "");
                }
            });
            alertDialog.setNegativeButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    sendImageDataToServer(requestCode, resultCode, data, "Profile");
                }
            });
        }
        alertDialog.show();
    }

    /**
     * Starts the placeholder progress, then picks the upload path. A camera capture goes to
     * UploadPictureTaken. A Facebook pick (folder_type 0) or an Instagram pick (folder_type 1) is
     * sent as a JSON array of URLs. Anything else, including folder_type 2 or a missing
     * folder_type, is sent as local files. A non-empty makeProfilePic switches each path to its
     * profile endpoint or tag.
     */
    void sendImageDataToServer(int requestCode, int resultCode, Intent data, String makeProfilePic) {
        startProgress();
        // The camera-capture path does not check the network first. UploadPictureTaken reads its
        // bytes from ImageUtility.pictureTaken, not from this intent.
        if (data.hasExtra("picturecaptured")) {

            Bundle bundle = new Bundle();
            bundle.putString("id_user", Utils.getuserid(this));
            if (makeProfilePic.isEmpty()) {
                new UploadPictureTaken(mActivity, data, Constants.addMedia, "UPLOAD_IMAGE", data.getIntExtra("rotation", 0)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
            } else {
                new UploadPictureTaken(mActivity, data, Constants.setProfileImagePhase3, "AddProfilePic", data.getIntExtra("rotation", 0)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
            }
        } else {
            if (Utils.checkNetworkConnection(this)) {
                Utils.SOP("===EditProfile onActivityResult inside");
                Bundle bundle = new Bundle();
                bundle.putString("id_user", Utils.getuserid(this));
                // Each URL becomes {source:"facebook", url}, plus is_profile:"1" when making a
                // profile picture. For example, two URLs with "Profile" give
                // [{source:facebook,is_profile:1,url:u1},{source:facebook,is_profile:1,url:u2}].
                // The "facebookProfilePic" tag also refreshes the main menu on success.
                if (data.getIntExtra("folder_type", 2) == 0) {
                    mediaList = data.getStringArrayListExtra("images");
                    JSONArray facebookArray = new JSONArray();

                    for (int i = 0; i < mediaList.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("source", "facebook");
                            if (!makeProfilePic.isEmpty()) {
                                jsonObject.put("is_profile", "1");
                            }
                            jsonObject.put("url", mediaList.get(i));
                            facebookArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    Utils.SOP("===facebookArray" + facebookArray);
                    // When the list of URLs is empty, nothing is sent and the placeholder progress
                    // started above is cancelled.
                    if (facebookArray.length() > 0) {
                        bundle.putString("image_data", facebookArray.toString());
                        if (makeProfilePic.isEmpty()) {
                            new ListAllImage(context, Constants.uploadSocialImages, "facebook").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                        } else {
                            new ListAllImage(context, Constants.uploadSocialImages, "facebookProfilePic").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                        }
                    } else {
                        mHandler.removeCallbacksAndMessages(null);
                    }

                } else if (data.getIntExtra("folder_type", 2) == 1) {
                    // Same layout as the Facebook branch, with source "instagram". An empty list
                    // stops the progress loop and sends nothing.
                    mediaList = data.getStringArrayListExtra("images");
                    JSONArray instagramArray = new JSONArray();

                    for (int i = 0; i < mediaList.size(); i++) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("source", "instagram");
                            if (!makeProfilePic.isEmpty()) {
                                jsonObject.put("is_profile", "1");
                            }
                            jsonObject.put("url", mediaList.get(i));
                            instagramArray.put(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    Utils.SOP("===instagramArray" + instagramArray);
                    if (instagramArray.length() > 0) {
                        bundle.putString("image_data", instagramArray.toString());
                        if (makeProfilePic.isEmpty()) {
                            new ListAllImage(context, Constants.uploadSocialImages, "instagram").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                        } else {
                            new ListAllImage(context, Constants.uploadSocialImages, "instagramProfilePic").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                        }

                    } else {
                        mHandler.removeCallbacksAndMessages(null);
                    }

                } else {
                    // Local files go through the ListAllImage constructor that takes the intent,
                    // which reads the images, type, duration and videoThumb extras.
                    if (makeProfilePic.isEmpty()) {
                        new ListAllImage(context, Constants.addMedia, "UPLOAD_IMAGE", data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);

                    } else {
                        new ListAllImage(context, Constants.setProfileImagePhase3, "AddProfilePic", data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bundle);
                    }
                }


            } else {
                // Offline: stops the progress loop and tells the user. Nothing is queued for
                // later.
                mHandler.removeCallbacksAndMessages(null);
                Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
            }
        }

    }

    /**
     * Applies a list reply passed back from MediaDetails in the same way as a fresh fetch: on
     * "success" it rebuilds both lists, saves the first item as the profile picture, and refreshes
     * the grid. Any other status, or any parse error, which is caught, leaves the grid as it was.
     */
    void refreshDeleteDataFromMediaDetails(String redirectData) {
        try {
            JSONObject jsonObject = new JSONObject(redirectData);
            String status = jsonObject.getString("status");
            jsonObject.getString("message");
            if (status.equalsIgnoreCase("success")) {
                imageJsonObjectList.clear();
                compareObjectList.clear();
                // The first upload_data entry is treated as the profile picture. Its
                // thumbnail_file is used when non-empty; otherwise its image_name is used, which
                // covers entries without a thumbnail.
                if (jsonObject.getJSONObject("data").getJSONArray("upload_data").length() > 0) {
                    if (jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("thumbnail_file").isEmpty()) {
                        Utils.saveProfilePic(context, jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("image_name"));
                    } else {
                        Utils.saveProfilePic(context, jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("thumbnail_file"));

                    }
                    // Both lists receive the same JSONObject instances in the same order, so
                    // compareObjectList starts out equal to the grid.
                    for (int i = 0; i < jsonObject.getJSONObject("data").getJSONArray("upload_data").length(); i++) {

                        imageJsonObjectList.add(jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(i));
                        compareObjectList.add(jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(i));
                    }
                }


                enableTouch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        // Every click first stops the hint, so the hint cannot stay over another screen or dialog.
        removeAnimation();
        switch (v.getId()) {
            case R.id.backButtonAwesome:
                onBackPressed();
                break;
            // Opens the camera and also posts any pending reorder without finishing, so the server
            // order is current before the new upload's reply rebuilds the lists.
            case R.id.footer_text:
                ImageUtility.CLICKED_FOR_SINGLE = 1;
                launch(ImageUtility.PROFILE_IMAGE);
                getRearrangeData(false);
                break;
            // Opens EditProfileNew and saves a pending reorder without finishing.
            case R.id.privacyButtonAwesome:
                startActivity(new Intent(mActivity, EditProfileNew.class));
                getRearrangeData(false);
                break;

            default:
                break;
        }

    }

    /**
     * Refreshes the header image, because uploads may have saved a new profile picture, and
     * removes adjacent duplicates. It then builds the grid on the first call. On later calls the
     * adapter receives the same list through its notifyDataSetChanged overload.
     */
    public void enableTouch() {
        setProfileImage();
        Utils.SOP("==compareObjectList" + compareObjectList);
        Utils.SOP("==imageJsonObjectList" + imageJsonObjectList);
        removeDuplicates(imageJsonObjectList);
        if (gridAdapter == null) {
            final GridLayoutManager mLayoutManager = new GridLayoutManager(this, numberOfColumns);
            gridAdapter = new GridAdapter(this, imageJsonObjectList, mActivity, this);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(gridAdapter);
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(gridAdapter);
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(recyclerView);
            // Header positions take the full row of 3 spans. Every other item takes one cell.
            mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return gridAdapter.isHeader(position) ? mLayoutManager.getSpanCount() : 1;
                }
            });
        } else {
            Utils.SOP("notifying adapter==" + imageJsonObjectList);
            gridAdapter.notifyDataSetChanged(imageJsonObjectList);
        }
    }

    // Drops entries whose id repeats the previous entry's id
    private void removeDuplicates(List<JSONObject> myArray) {
        if (myArray.isEmpty()) {
            return;
        }

        // Only neighbours are compared, case-insensitively, so ids [a,a,b,a] become [a,b,a]. The
        // result always goes into imageJsonObjectList, whichever list was passed in. A missing
        // "id" throws JSONException, which is caught here, and the list is left as it was.
        List<JSONObject> newArray = new ArrayList<>();
        newArray.add(myArray.get(0));
        try {
            for (int i = 1; i < myArray.size(); i++) {
                if (!myArray.get(i).getString("id").equalsIgnoreCase(myArray.get(i - 1).getString("id"))) {
                    newArray.add(myArray.get(i));
                }
            }
            imageJsonObjectList.clear();
            imageJsonObjectList.addAll(newArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Grabs the frame closest to 1,000,000 µs (1 second) as the video thumbnail. The retriever is
     * released in finally, whether the frame was read or an exception was thrown.
     */
    Bitmap getVideoPreview(final File imageFile) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mActivity, Uri.fromFile(imageFile));
            return retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The adapter calls this when a drag handle is touched. It passes the drag to the
     * ItemTouchHelper attached in enableTouch. fromPosition is not used.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder, int fromPosition) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Saves any pending reorder first, so MediaDetails works against the server's current order.
     */
    public void navigateToMediaDetails(JSONObject jsonObject, int position, List<JSONObject> ImageListing) {
        getRearrangeData(false);
        removeAnimation();
        try {
            // Sets a static flag on MediaDetails before the screen starts.
            MediaDetails.isConnected = true;
            Intent intent = new Intent(mActivity, MediaDetails.class);
            intent.putExtra("from", "editProfile");
            // put adds "position" to the caller's JSONObject itself and returns that same object,
            // so the grid's entry keeps the field afterwards.
            intent.putExtra("data", jsonObject.put("position", position).toString());
            intent.putExtra("imageListing", ImageListing.toString());
            intent.putExtra("position", String.valueOf(position));
            mActivity.startActivityForResult(intent, ImageUtility.MEDIA_DETAILS);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One task class for every list-style request. The action tag picks both the request's shape
     * and what is done with the reply. Tags in use: GellAllImage, rearrange, rearrangeNoFinish,
     * facebook, facebookProfilePic, instagram, instagramProfilePic, UPLOAD_IMAGE and
     * AddProfilePic.
     */
    private class ListAllImage extends AsyncTask<Bundle, Integer, String> {
        ArrayList<String> media_list = new ArrayList<>();
        ArrayList<Integer> mediaType = new ArrayList<>();
        ArrayList<String> videoDurationList = new ArrayList<>();
        String videoThumb = "", URL, action;
        Context context;

        /**
         * Constructor without media: media_list stays empty, so the request holds only the
         * bundle's text fields.
         */
        public ListAllImage(Context c, String url, String action) {
            URL = url;
            this.action = action;
            context = c;
            Utils.SOP("ListAllImage 1");
        }

        /**
         * The images and type lists line up by index. videoThumb is set only when the chosen item
         * came with a prepared thumbnail. The duration list is indexed like the images list.
         */
        public ListAllImage(Context c, String url, String action, Intent data) {
            media_list = data.getStringArrayListExtra("images");
            mediaType = data.getIntegerArrayListExtra("type");
            this.action = action;
            URL = url;
            context = c;
            if (data.hasExtra("videoThumb")) {
                this.videoThumb = data.getStringExtra("videoThumb");
            }
            if (data.hasExtra("duration")) {
                this.videoDurationList = data.getStringArrayListExtra("duration");
            }
            Utils.SOP("ListAllImage 2");
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A silent reorder shows no bar. Every other tag resets the bar to 0 and shows it.
            if (!action.equalsIgnoreCase("rearrangeNoFinish")) {
                progress_bar_horiz.setVisibility(View.VISIBLE);
                progress_bar_horiz.setProgress(0);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // The first real progress value cancels the placeholder loop from startProgress, so
            // the two never drive the bar at the same time.
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (progress_bar_horiz.getVisibility() == View.GONE) {
                progress_bar_horiz.setVisibility(View.VISIBLE);
            }
            progress_bar_horiz.setProgress(values[0]);
        }

        /**
         * Sends the multipart POST first and publishes progress after the reply has arrived. The
         * bar therefore paces a completed request rather than measuring the transfer.
         */
        @Override
        protected String doInBackground(Bundle... bundle) {
            // Only spaces are escaped, as %20. Every other character in the URL is sent as is.
            URL = URL.replace(" ", "%20");
            Utils.SOP("ListAllImage doInBackground" + URL);

            HttpPost post_url = new HttpPost(URL);
            try {
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                // Only Integer and String bundle values become UTF-8 text parts. Values of other
                // types are skipped.
                for (String key : bundle[0].keySet()) {

                    Object value = bundle[0].get(key);

                    if (value instanceof Integer) {

                        reqEntity.addPart(key, new StringBody(String.valueOf(value), "text/plain", Charset.forName("UTF-8")));
                    } else if (value instanceof String) {
                        reqEntity.addPart(key, new StringBody(String.valueOf(value), "text/plain", Charset.forName("UTF-8")));
                    }
                    Utils.SOP("==key" + key + " value " + value);

                }
                // Plain uploads use indexed part names. Example: [photo, video] yields
                // media_files[0] as an image, then media_files[1] as a video with
                // thumbnail_video[1] and videoduration[1]. The duration is read at the same index
                // as the file, so the duration list needs an entry at every video's position.
                if (media_list.size() > 0 && !"AddProfilePic".equalsIgnoreCase(action)) {
                    try {
                        // With a prepared thumbnail, only the first item is sent, as a video,
                        // using that thumbnail and the first duration.
                        if (!videoThumb.isEmpty()) {
                            reqEntity.addPart("media_files[0]", new FileBody(new File(media_list.get(0)), "video/mp4"));
                            reqEntity.addPart("thumbnail_video[0]", new FileBody(new File(videoThumb), "image/.png"));
                            reqEntity.addPart("videoduration[0]", new StringBody(videoDurationList.get(0), "text/plain", Charset.forName("UTF-8")));
                            Utils.SOP("media_files[0]" + media_list.get(0));
                            Utils.SOP("thumbnail_video[0]" + videoThumb);
                            Utils.SOP("videoduration[0]" + videoDurationList.get(0));

                        } else {

                            for (int i = 0; i < media_list.size(); i++) {
                                if (mediaType.get(i) == 3) {
                                    reqEntity.addPart("media_files[" + i + "]", new FileBody(new File(media_list.get(i)), "video/mp4"));
                                    // Without a prepared thumbnail, the 1-second frame is saved at
                                    // quality 100 and attached as that video's thumbnail.
                                    File read_file = ImageUtility.savePicture(mActivity, getVideoPreview(new File(media_list.get(i))), 100);
                                    reqEntity.addPart("thumbnail_video[" + i + "]", new FileBody(read_file, "image/.png"));
                                    reqEntity.addPart("videoduration[" + i + "]", new StringBody(videoDurationList.get(i), "text/plain", Charset.forName("UTF-8")));
                                    Utils.SOP("media_files[" + i + "]" + media_list.get(i));
                                    Utils.SOP("thumbnail_video[" + i + "]" + read_file);
                                    Utils.SOP("videoduration[" + i + "]" + videoDurationList.get(i));

                                } else {
                                    reqEntity.addPart("media_files[" + i + "]", new FileBody(new File(media_list.get(i)), "image/png"));
                                    Utils.SOP("media_files[" + i + "]" + media_list.get(i));

                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (media_list.size() > 0 && "AddProfilePic".equalsIgnoreCase(action)) {
                    // Profile uploads use unindexed names. With several items, each one adds
                    // another id_image part under the same name.
                    try {
                        // Prepared-thumbnail case for the profile endpoint: the first file is sent
                        // as a video, along with its thumbnail and duration.
                        if (!videoThumb.isEmpty()) {
                            reqEntity.addPart("id_image", new FileBody(new File(media_list.get(0)), "video/mp4"));
                            reqEntity.addPart("thumbnail_video", new FileBody(new File(videoThumb), "image/.png"));
                            reqEntity.addPart("videoduration", new StringBody(videoDurationList.get(0), "text/plain", Charset.forName("UTF-8")));
                            Utils.SOP("id_image" + media_list.get(0));
                            Utils.SOP("thumbnail_video" + videoThumb);
                            Utils.SOP("videoduration" + videoDurationList.get(0));

                        } else {
                            // Each item adds an id_image part; a video also gets a generated
                            // thumbnail_video and its videoduration.
                            for (int i = 0; i < media_list.size(); i++) {

                                if (mediaType.get(i) == 3) {
                                    reqEntity.addPart("id_image", new FileBody(new File(media_list.get(i)), "video/mp4"));
                                    File read_file = ImageUtility.savePicture(mActivity, getVideoPreview(new File(media_list.get(i))), 100);
                                    reqEntity.addPart("thumbnail_video", new FileBody(read_file, "image/.png"));
                                    reqEntity.addPart("videoduration", new StringBody(videoDurationList.get(i), "text/plain", Charset.forName("UTF-8")));
                                    Utils.SOP("id_image" + media_list.get(i));
                                    Utils.SOP("thumbnail_video" + read_file);
                                    Utils.SOP("videoduration" + videoDurationList.get(i));

                                } else {
                                    reqEntity.addPart("id_image", new FileBody(new File(media_list.get(i)), "image/png"));
                                    Utils.SOP("id_image" + media_list.get(i));

                                }
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An exception while adding file parts is caught inside the branch, and the entity
                // is attached with whatever parts were added before it.
                post_url.setEntity(reqEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Once the response is in, publishes 0 through SETMAX with DELAY_MS between steps,
            // which is SETMAX+1 updates. A silent reorder skips this loop entirely.
            String response = SimpleHTTPConnection.sendByPOST(post_url);
            if (!action.equalsIgnoreCase("rearrangeNoFinish")) {
                for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                    try {

                        Thread.sleep(CommonUtilities.DELAY_MS);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    publishProgress(i);
                }
            }
            return response;
        }

        /**
         * A "failed" status shows the server's message. A "success" status is handled by tag. Any
         * exception, such as a reply that is not JSON or lacks a key, shows the network alert
         * unless the task is a silent reorder. The bar is hidden at the end on every path.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.SOP("result EditImage>>>>" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equalsIgnoreCase("failed")) {
                    Utils.showAlertDialog(context, message);
                } else if (status.equalsIgnoreCase("success")) {
                    // The first fetch also stores the server's video_duration and reparses it into
                    // mediaTimeDuration before the next camera launch.
                    if (action.equalsIgnoreCase("GellAllImage")) {
                        if (jsonObject.getJSONObject("data").has("video_duration")) {
                            Utils.saveMediaDuration(context, jsonObject.getJSONObject("data").getString("video_duration"));
                            setMediaTimeDuration();
                        }
                        imageJsonObjectList.clear();
                        compareObjectList.clear();
                        // Profile picture choice as in refreshDeleteDataFromMediaDetails: the
                        // first entry's thumbnail_file is used when non-empty, else its
                        // image_name.
                        if (jsonObject.getJSONObject("data").getJSONArray("upload_data").length() > 0) {
                            if (jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("thumbnail_file").isEmpty()) {
                                Utils.saveProfilePic(context, jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("image_name"));
                            } else {
                                Utils.saveProfilePic(context, jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("thumbnail_file"));

                            }
                            for (int i = 0; i < jsonObject.getJSONObject("data").getJSONArray("upload_data").length(); i++) {

                                imageJsonObjectList.add(jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(i));
                                compareObjectList.add(jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(i));
                            }
                        }


                        enableTouch();
                    } else if (action.equalsIgnoreCase("rearrange")) {
                        // A successful reorder before leaving closes the screen. A "failed" status
                        // shows the message and keeps the screen open.
                        finish();
                    } else if (action.equalsIgnoreCase("rearrangeNoFinish")) {
                        // Makes the adapter's current order the new baseline, so the next
                        // comparison sends only moves made after this post.
                        compareObjectList = new ArrayList<>(gridAdapter.getImageArrayList());
                    } else {
                        // Upload replies carry the full refreshed list, which replaces both lists
                        // and the grid.
                        imageJsonObjectList.clear();
                        compareObjectList.clear();
                        if (jsonObject.getJSONObject("data").getJSONArray("upload_data").length() > 0) {
                            if (jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("thumbnail_file").isEmpty()) {
                                Utils.saveProfilePic(context, jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("image_name"));
                            } else {
                                Utils.saveProfilePic(context, jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("thumbnail_file"));

                            }
                            for (int i = 0; i < jsonObject.getJSONObject("data").getJSONArray("upload_data").length(); i++) {

                                imageJsonObjectList.add(jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(i));
                                compareObjectList.add(jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(i));
                            }
                        }
                        enableTouch();
                        // Profile-picture uploads also ask the main menu activity to reload its
                        // local data.
                        if (action.equalsIgnoreCase("AddProfilePic") || action.equalsIgnoreCase("facebookProfilePic") || action.equalsIgnoreCase("instagramProfilePic")) {
                            refreshLocalData();
                        }

                    }


                }
            } catch (Exception e) {
                e.printStackTrace();
                // Silent reorders do not show the network alert here.
                if (!action.equalsIgnoreCase("rearrangeNoFinish")) {
                    Utils.showAlertDialog(context, Constants.NetworkErrorMessage);
                }
            }
            // Runs after every branch, including a caught exception, because the catch does not
            // rethrow.
            progress_bar_horiz.setVisibility(View.GONE);
        }
    }

    /**
     * Uploads a photo taken in CameraActivity. The bytes come from the static
     * ImageUtility.pictureTaken, not from the intent. They are cropped to a centred square,
     * rotated and mirrored if needed, saved as a file, and posted either as media_files[0] or as
     * id_image.
     */
    private class UploadPictureTaken extends AsyncTask<Bundle, Integer, String> {
        String TAG = "Upload Picture taken";
        Context context;
        String URL, action;
        int rotation;
        Intent data;

        /**
         * rotation and the frontCamera extra come from the camera result and decide the Matrix
         * applied in doInBackground.
         */
        public UploadPictureTaken(Context c, Intent data, String url, String action, int rotation) {
            this.action = action;
            URL = url;
            context = c;
            this.rotation = rotation;
            this.data = data;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_bar_horiz.setVisibility(View.VISIBLE);
            progress_bar_horiz.setProgress(0);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
            if (progress_bar_horiz.getVisibility() == View.GONE) {
                progress_bar_horiz.setVisibility(View.VISIBLE);
            }
            progress_bar_horiz.setProgress(values[0]);
        }

        /**
         * Crops to a centred square whose side is the shorter dimension. Example: a 1920x1080
         * image gives x = 960 - 540 = 420, y = 0 and side 1080. A 1080x1920 image gives x = 0, y =
         * 420 and side 1080.
         */
        @Override
        protected String doInBackground(Bundle... bundle) {
            Bitmap pictureRotated = null;
            // Getting the cropped square image
            Bitmap original = BitmapFactory.decodeByteArray(ImageUtility.pictureTaken, 0,
                    ImageUtility.pictureTaken.length);
            Log.d(TAG, "original bitmap width " + original.getWidth() + " height " + original.getHeight());

            // A non-zero rotation builds a Matrix for the crop. For the front camera, preScale(1,
            // -1) adds a vertical flip that is applied before postRotate turns the image by the
            // rotation angle.
            if (rotation != 0) {
                Matrix matrix = new Matrix();
                if (data.hasExtra("frontCamera") && data.getBooleanExtra("frontCamera", false)) {
                    matrix.preScale(1.0f, -1.0f);
                }
                matrix.postRotate(rotation);
                if (original.getWidth() >= original.getHeight()) {
                    Log.d(TAG, "original bitmap width 1");
                    pictureRotated = Bitmap.createBitmap(original, original.getWidth() / 2
                                    - original.getHeight() / 2,
                            0,
                            original.getHeight(),
                            original.getHeight(),
                            matrix, false
                    );

                } else {
                    Log.d(TAG, "original bitmap width 2");
                    pictureRotated = Bitmap.createBitmap(original, 0,
                            original.getHeight() / 2
                                    - original.getWidth() / 2,
                            original.getWidth(),
                            original.getWidth(),
                            matrix, false
                    );
                }
            } else {
                // Without rotation, the same centred square is cut with no Matrix.
                if (original.getWidth() >= original.getHeight()) {
                    Log.d(TAG, "original bitmap width 1");
                    pictureRotated = Bitmap.createBitmap(original, original.getWidth() / 2
                            - original.getHeight() / 2, 0, original.getHeight(), original
                            .getHeight());
                } else {
                    Log.d(TAG, "original bitmap width 2");
                    pictureRotated = Bitmap.createBitmap(original, 0,
                            original.getHeight() / 2
                                    - original.getWidth() / 2, original.getWidth(),
                            original.getWidth());
                }
            }

            Log.d(TAG, "original bitmap width " + pictureRotated.getWidth() + " height " + pictureRotated.getHeight());
            // The cropped square is saved at quality 100, and the resulting file is the one posted
            // below.
            File imageFile = ImageUtility.savePicture(mActivity,
                    pictureRotated, 100);

            URL = URL.replace(" ", "%20");
            Utils.SOP("ListAllImage doInBackground" + URL);

            HttpPost post_url = new HttpPost(URL);
            try {
                MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

                for (String key : bundle[0].keySet()) {

                    Object value = bundle[0].get(key);

                    if (value instanceof Integer) {

                        reqEntity.addPart(key, new StringBody(String.valueOf(value), "text/plain", Charset.forName("UTF-8")));
                    } else if (value instanceof String) {
                        reqEntity.addPart(key, new StringBody(String.valueOf(value), "text/plain", Charset.forName("UTF-8")));
                    }

                    Log.d(TAG, " key " + key + " value " + value);
                }

                Log.d(TAG, " media_files " + imageFile);
                Log.d(TAG, " URL " + URL);
                Log.d(TAG, " action " + action);
                // "UPLOAD_IMAGE" sends the file as media_files[0] to the add endpoint. Any other
                // tag, which here means "AddProfilePic", sends it as id_image.
                if (action.equalsIgnoreCase("UPLOAD_IMAGE")) {
                    reqEntity.addPart("media_files[0]", new FileBody(imageFile, "image/png"));
                } else {
                    reqEntity.addPart("id_image", new FileBody(imageFile, "image/png"));
                }

                post_url.setEntity(reqEntity);
            } catch (Exception e) {
                e.printStackTrace();
            }

            String response = SimpleHTTPConnection.sendByPOST(post_url);
            // Same pacing as ListAllImage: SETMAX+1 updates DELAY_MS apart, after the response has
            // arrived. The first update stops the placeholder loop.
            for (int i = 0; i <= CommonUtilities.SETMAX; i++) {
                try {

                    Thread.sleep(CommonUtilities.DELAY_MS);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                publishProgress(i);
            }
            return response;
        }

        /**
         * Handles the reply like ListAllImage's upload branch: a "failed" status shows the
         * server's message, and a "success" status rebuilds both lists from upload_data and
         * refreshes the grid.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Utils.SOP(TAG + " result " + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                if (status.equalsIgnoreCase("failed")) {
                    Utils.showAlertDialog(context, message);
                } else if (status.equalsIgnoreCase("success")) {
                    // The first entry becomes the saved profile picture, using its thumbnail_file
                    // when non-empty and otherwise its image_name.
                    imageJsonObjectList.clear();
                    compareObjectList.clear();
                    if (jsonObject.getJSONObject("data").getJSONArray("upload_data").length() > 0) {
                        if (jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("thumbnail_file").isEmpty()) {
                            Utils.saveProfilePic(context, jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("image_name"));
                        } else {
                            Utils.saveProfilePic(context, jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(0).getString("thumbnail_file"));

                        }
                        for (int i = 0; i < jsonObject.getJSONObject("data").getJSONArray("upload_data").length(); i++) {

                            imageJsonObjectList.add(jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(i));
                            compareObjectList.add(jsonObject.getJSONObject("data").getJSONArray("upload_data").getJSONObject(i));
                        }
                    }


                    enableTouch();
                    // Only a profile-picture upload refreshes the main menu activity's local data.
                    if (action.equalsIgnoreCase("AddProfilePic")) {
                        refreshLocalData();
                    }

                }
            } catch (Exception e) {
                // Unlike ListAllImage, a reply that cannot be parsed only prints the stack trace;
                // no dialog is shown.
                e.printStackTrace();
            }
            // The bar is hidden on every path, including after a caught exception.
            progress_bar_horiz.setVisibility(View.GONE);
        }
    }
}
