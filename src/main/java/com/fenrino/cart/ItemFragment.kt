/*
 * Shows one item's photo or video preview, built from the JSON string passed in the fragment
 * arguments under "imageData". onViewCreated parses that JSON and treats the item as a video only
 * when video_duration has more than three characters. It then builds the display, image and video
 * paths and loads the preview with Glide. A tap opens a full-screen viewer, and a long press on
 * the video frame plays the video inline, with showHideLayout swapping the views. The host
 * activity must implement SaveReferance and be an ItemProfileDetails, whose isMute flag stores the
 * sound state on the activity rather than in this fragment.
 */
package com.fenrino.cart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenrino.R
import com.fenrino.chatting.MediaVideoViewPlay
import com.fenrino.chatting.ViewImage
import com.fenrino.constant.Constants
import com.fenrino.constant.Utils
import com.zalderel.android.simple_videoview.SimpleVideoView

import java.io.File

import kotlinx.android.synthetic.main.view_image_inflate_layout_phase_3.*

import org.json.JSONObject

/**
 * This fragment shows the image or video of an item.
 */
class ItemFragment : Fragment(), View.OnClickListener, View.OnLongClickListener {


    internal var context: Context? = null


    /**
     * Set only for video items: the thumb_ URL built from image_name, replaced by a local file
     * path when getVideoUrl finds a cached copy. It stays null for photos and is what the inline
     * player streams.
     */
    private var playVideoUrl: String? = null
    /**
     * Assigned by casting the host activity in onViewCreated, so a host that does not implement
     * SaveReferance fails there with a ClassCastException.
     */
    var saveReferance: SaveReferance? = null


    /**
     * Interface to pass the video views between the fragment and activity.
     */
    interface SaveReferance {
        /**
         * Called with the live player views when inline playback starts, and with four nulls when
         * it stops.
         */
        fun SaveReferance(videoContainer: FrameLayout?, videoFrame: FrameLayout?, mSimpleVideoView: SimpleVideoView?, imgPhoto: ImageView?)
    }

    /*
    Temp Json data to display on view
     */
    var mJsonObject: JSONObject? = null

    /**
     * Display the corresponding image or video url path
     */
    var displayFilePath: String = ""


    /**
     * Full Image url
     */

    var imageFilePath: String = ""


    /**
     * Full Video url
     */

    var videoFilePath: String = ""

    /**
     * Captured in onViewCreated; it guards the Glide loads and is the Intent context in
     * navigateToMedia.
     */
    var mActivity: FragmentActivity? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.view_image_inflate_layout_phase_3, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)
        // The synthetic view properties used below only resolve after onCreateView has returned,
        // which is why all wiring happens here.
        mActivity = activity

        /**Set click listener to image view*/
        image_set.setOnClickListener(this)
        image_set.setOnLongClickListener(this)

        videoFrame.setOnClickListener(this)
        videoFrame.setOnLongClickListener(this)

        video_view.setOnClickListener(this)
        sound_icon_layout.setOnClickListener(this)

        // The player container starts hidden; only a long press on videoFrame reveals it, through
        // showHideLayout(true).
        videoContainer.visibility = View.GONE

        context = activity
        saveReferance = context as SaveReferance
        // Must run after inflation because it resizes views from the layout.
        modifySize()


        val bundle = arguments
        val jsonData = bundle?.getString("imageData")

        // The fields below are read with getString, which throws JSONException if video_duration,
        // image_url or image_name is missing.
        mJsonObject = JSONObject(jsonData)

        // Set is Video stuff

        if (TextUtils.isEmpty(mJsonObject!!.getString("video_duration")) || mJsonObject!!.getString("video_duration").length <= 3) {
            // Reached when video_duration is empty or at most three characters long, e.g. "900",
            // so the item is shown as a photo.
            videoFrame.visibility = View.GONE
        } else {

            videoFrame.visibility = View.VISIBLE
            // Integer.valueOf throws NumberFormatException for a non-numeric duration; the same
            // formatted text goes to both duration labels.
            video_duration.text = SimpleVideoView.mediaDuration(Integer.valueOf(mJsonObject!!.getString("video_duration")))
            video_duration1.text = SimpleVideoView.mediaDuration(Integer.valueOf(mJsonObject!!.getString("video_duration")))
            try {
                this.playVideoUrl = Constants.venue_imagesurl + "thumb_" + mJsonObject!!.getString("image_name")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Swaps the remote URL for the cached local path when the file already exists on
            // storage.
            this.playVideoUrl = getVideoUrl(playVideoUrl!!)
        }

        // Takes the photo branch when thumbnail_file is empty or the same duration test fails, so
        // a video without a thumbnail keeps a blank videoFilePath and a tap opens the image
        // viewer.
        if (TextUtils.isEmpty(mJsonObject!!.optString("thumbnail_file"))
                || TextUtils.isEmpty(mJsonObject!!.getString("video_duration"))
                || mJsonObject!!.getString("video_duration").length <= 3) {
            // Prefers an absolute image_url, then an absolute image_name; otherwise it prefixes
            // the base URL, e.g. image_name "a.jpg" gives venue_imagesurl + "thumb_a.jpg".
            if (mJsonObject!!.getString("image_url").startsWith("http")) {
                imageFilePath = mJsonObject!!.getString("image_url")
                displayFilePath = mJsonObject!!.getString("image_url")
            } else if (mJsonObject!!.getString("image_name").startsWith("http")) {
                imageFilePath = mJsonObject!!.getString("image_name")
                displayFilePath = mJsonObject!!.getString("image_name")

            } else {
                imageFilePath = Constants.venue_imagesurl + "thumb_" + mJsonObject!!.getString("image_name")
                displayFilePath = Constants.venue_imagesurl + "thumb_" + mJsonObject!!.getString("image_name")
            }

        } else {
            // Video items leave imageFilePath empty; the thumbnail becomes the display path and
            // image_name becomes the video path.
            displayFilePath = Constants.venue_imagesurl + "thumb_" + mJsonObject!!.getString("thumbnail_file")
            videoFilePath = Constants.venue_imagesurl + "thumb_" + mJsonObject!!.getString("image_name")
        }

        if (mActivity != null) {
            Glide.with(mActivity!!).load(displayFilePath)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.black_bg))
                    .into(image_set)

        }


        if (mActivity != null) {
            // Loads the same preview into the image that sits under the inline player.
            Glide.with(mActivity!!).load(displayFilePath)
                    .apply(RequestOptions()
                            .placeholder(R.drawable.black_bg))
                    .into(profile_video_image)

        }


    }


    override fun onDestroyView() {
        // The player is released here and again in onDestroy.
        if (video_view != null)
            video_view!!.release()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (video_view != null)
            video_view!!.release()

    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.image_set -> navigateToMedia()
            // Restores the static views, clears the host's references, opens full-screen playback,
            // then releases the inline player.
            R.id.videoFrame, R.id.video_view -> {
                showHideLayout(false)
                navigateToMedia()
                video_view!!.release()
            }
            R.id.sound_icon_layout -> {
                // Flips the mute flag kept on the host activity; the icon shows the new state and
                // setSound receives the updated flag.
                if ((activity as ItemProfileDetails).isMute) {
                    (activity as ItemProfileDetails).isMute = false
                    sound_icon!!.setImageResource(R.drawable.unmute_icon)

                } else {
                    (activity as ItemProfileDetails).isMute = true
                    sound_icon!!.setImageResource(R.drawable.mute_icon)
                }
                video_view!!.setSound((activity as ItemProfileDetails).isMute)
            }

            else -> {
            }
        }
    }

    private fun navigateToMedia() {

        // Only video items with a thumbnail have a non-blank videoFilePath; everything else opens
        // the image viewer with imageFilePath.
        if (videoFilePath.isBlank()) {
            val intent = Intent(this.mActivity, ViewImage::class.java)
            intent.putExtra("image_chat", imageFilePath)
            startActivity(intent)
        } else {
            val intent = Intent(this.mActivity, MediaVideoViewPlay::class.java)
            intent.putExtra("videoFile", videoFilePath)
            startActivity(intent)
        }
    }


    /**
     * Checks if the video has been cached locally or not.
     */

    internal fun getVideoUrl(playVideoUrl: String): String {

        var videoUrl = playVideoUrl
        try {
            // Takes the text after the last slash, e.g. ".../thumb_v1.mp4" gives "thumb_v1.mp4".
            val filename = videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.length)
            val extStorageDirectory = Environment.getExternalStorageDirectory()
            // The cache folder sits under external storage and is created when missing.
            val myDir = extStorageDirectory.absolutePath + File.separator + ".Gitr" + "/" + ".GitrVideos"
            val f = File(myDir)
            if (!f.exists()) {
                f.mkdirs()
            }
            val videoFile = File(f, filename)
            Utils.SOP("videoUrl===" + videoUrl + " videoFile====" + videoFile + " exist===" + videoFile.exists())
            if (videoFile.exists()) {
                videoUrl = videoFile.absolutePath
            }
        } catch (e: Exception) {
            // On any exception the original URL is returned unchanged.
            e.printStackTrace()
        }

        return videoUrl
    }


    override fun onLongClick(v: View?): Boolean {

        when (v?.id) {
            R.id.image_set -> {
                val intent = Intent(context, ViewImage::class.java)
                // Uses displayFilePath, whereas a tap uses imageFilePath.
                intent.putExtra("image_chat", displayFilePath)
                startActivity(intent)
            }

            R.id.videoFrame -> {
                // The views must be switched first so that the host holds the player references
                // before playback begins.
                showHideLayout(true)
                Utils.SOP("===playVideoUrl$playVideoUrl")
                if ((activity as ItemProfileDetails).isMute) {
                    // Only shows the current mute state; a long press does not toggle it.
                    sound_icon!!.setImageResource(R.drawable.mute_icon)
                } else {
                    sound_icon!!.setImageResource(R.drawable.unmute_icon)
                }
                video_view!!.setUrl(playVideoUrl)
                video_view!!.setSound((activity as ItemProfileDetails).isMute)
                video_view!!
                        .videoDurationTextView = video_duration
                // Connects the seek bar and the preview image to the player.
                video_view!!.addAdapter(videoSeekBar, profile_video_image, null)
                video_view!!.start(playVideoUrl)
            }
        }



        // Returning true consumes the long press, so onClick does not also fire on the same view.
        return true
    }

    /**
     * Shows or hides the video player in place of the image
     * and the page indicator.
     *
     * @param isHide check if it's to show or hide.
     */
    private fun showHideLayout(isHide: Boolean) {
        // A true argument shows the player and hides the photo, the video frame, the play icon and
        // the activity's page indicator.
        if (isHide) {
            (activity as ItemProfileDetails).findViewById<LinearLayout>(R.id.indicatorLayout).visibility = View.GONE
            if (saveReferance != null)
                saveReferance!!.SaveReferance(videoContainer, videoFrame, video_view, image_set)
            videoContainer.visibility = View.VISIBLE
            videoFrame.visibility = View.GONE
            image_set.visibility = View.GONE
            playImage.visibility = View.GONE
        } else {
            (activity as ItemProfileDetails).findViewById<LinearLayout>(R.id.indicatorLayout).visibility = View.VISIBLE
            if (saveReferance != null)
                saveReferance!!.SaveReferance(null, null, null, null)
            videoContainer.visibility = View.GONE
            videoFrame.visibility = View.VISIBLE
            image_set.visibility = View.VISIBLE
            playImage.visibility = View.VISIBLE
        }
    }

    /**
     * Modify the size for the ImageView and the videoView
     */
    internal fun modifySize() {
        // Makes the player, the seek bar frame and the preview square with the screen width as
        // their side, e.g. 1080×1080 on a 1080 px wide screen.
        video_view.layoutParams.width = Utils.getScreenWidth()
        video_view.layoutParams.height = Utils.getScreenWidth()

        seekBarFrame.layoutParams.width = Utils.getScreenWidth()
        seekBarFrame.layoutParams.height = Utils.getScreenWidth()

        profile_video_image.layoutParams.width = Utils.getScreenWidth()
        profile_video_image.layoutParams.height = Utils.getScreenWidth()


    }



}
