/*
 * Displays one media item, an image or a video, built from JSON strings in the fragment arguments.
 * Videos play inline with a seek bar, a duration label and a mute toggle. The host activity must
 * implement SaveReferance, which receives the views of the playing item and is cleared when
 * playback is hidden. Inside MediaDetails the fragment autoplays its profile item once when the
 * static MediaDetails.isConnected flag is set, which navigateToMedia does before opening that
 * screen. In other hosts a tap opens MediaDetails and a long press plays or enlarges. Videos
 * already cached on external storage play from disk.
 */
package com.fenrino.venueProfilePhase3;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenrino.R;
import com.fenrino.chatting.ViewImage;
import com.fenrino.constant.Constants;
import com.fenrino.constant.Utils;
import com.fenrino.profile.MediaDetails;
import com.zalderel.android.simple_videoview.SimpleVideoView;
import com.fenrino.constant.ButtonAwesome;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VenueImageFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {
    TextView video_duration;
    /**
     * mJsonObject comes from the required "imageJson" argument. mProfileJsonObject stays null
     * unless "imageProfileJson" is supplied.
     */
    JSONObject mJsonObject, mProfileJsonObject = null;
    private LinearLayout soundIconLayout;
    private ImageView profile_video_image, soundIcon;
    public ImageView imgPhoto;
    private SeekBar videoSeekBar;
    private TextView videoDuration;
    private FrameLayout seekBarFrame;
    public FrameLayout videoContainer, videoFrame;
    private ButtonAwesome playImage;
    Context context;
    private String imageListing, image_pos;
    /**
     * Thumbnail URL shown in imgPhoto and profile_video_image, and passed to ViewImage on a long
     * press.
     */
    String displayFilePath = "";
    /**
     * Playback source: a local cached path when getVideoUrl finds the file, otherwise the remote
     * URL, or null for a plain image.
     */
    private String playVideoUrl;
    SaveReferance saveReferance;
    protected SimpleVideoView mSimpleVideoView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_image_inflate_layout_phase_3, null);
        playImage = rootView.findViewById(R.id.play_image);
        imgPhoto = rootView.findViewById(R.id.imagePhoto);
        seekBarFrame = rootView.findViewById(R.id.seekBarFrame);
        profile_video_image = rootView.findViewById(R.id.profile_video_image);
        soundIcon = (ImageView) rootView.findViewById(R.id.soundIcon);
        soundIconLayout = (LinearLayout) rootView.findViewById(R.id.soundIconLayout);
        soundIconLayout.setOnClickListener(this);
        videoDuration = (TextView) rootView.findViewById(R.id.videoDuration);
        mSimpleVideoView = (SimpleVideoView) rootView.findViewById(R.id.simpleVideoView);
        videoSeekBar = (SeekBar) rootView.findViewById(R.id.videoSeekBar);
        video_duration = (TextView) rootView.findViewById(R.id.video_duration);
        videoFrame = (FrameLayout) rootView.findViewById(R.id.videoFrame);
        videoContainer = (FrameLayout) rootView.findViewById(R.id.videoContainer);
        videoContainer.setVisibility(View.GONE);
        context = getActivity();
        // Throws ClassCastException if the host activity does not implement SaveReferance.
        saveReferance = (SaveReferance) context;
        imageListing = getArguments().getString("imageJsonList");
        image_pos = getArguments().getString("image_pos");
        try {
            mJsonObject = new JSONObject(getArguments().getString("imageJson"));

            if (getArguments().containsKey("imageProfileJson")) {
                mProfileJsonObject = new JSONObject(getArguments().getString("imageProfileJson"));
            }
            Utils.SOP("=======mProfileJsonObject" + mProfileJsonObject);
            // An item counts as a video only when image_name contains ".mp4". The URL then gets
            // the venue base and a "thumb_" prefix before the cache lookup.
            if (mJsonObject.getString("image_name").contains(".mp4")) {
                try {
                    playVideoUrl = Constants.venue_imagesurl + "thumb_" + mJsonObject.getString("image_name");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                playVideoUrl = getVideoUrl(playVideoUrl);
                videoFrame.setVisibility(View.VISIBLE);
                // For videos "duration" must be present, or getString throws and the outer catch
                // skips everything up to modifySize, image loads included. When non-empty it must
                // be an integer, because Integer.valueOf's NumberFormatException is not caught.
                if (!mJsonObject.getString("duration").isEmpty()) {
                    video_duration.setText(SimpleVideoView.mediaDuration(Integer.valueOf(mJsonObject.getString("duration"))));
                    videoDuration.setText(SimpleVideoView.mediaDuration(Integer.valueOf(mJsonObject.getString("duration"))));
                }
            } else {
                playVideoUrl = null;
                videoFrame.setVisibility(View.GONE);
            }

            // thumbnail_file is preferred over image_name. A value starting with "http" is used as
            // is; any other value is a file name placed under the venue base with "thumb_"
            // prefixed. Example: thumbnail_file "a.jpg" gives Constants.venue_imagesurl +
            // "thumb_a.jpg".
            if (mJsonObject.has("thumbnail_file") && !mJsonObject.getString("thumbnail_file").isEmpty()) {
                if (!mJsonObject.getString("thumbnail_file").startsWith("http")) {
                    displayFilePath = Constants.venue_imagesurl + "thumb_" + mJsonObject.getString("thumbnail_file");
                } else {
                    displayFilePath = mJsonObject.getString("thumbnail_file");
                }
            } else {
                if (!mJsonObject.getString("image_name").startsWith("http")) {
                    displayFilePath = Constants.venue_imagesurl + "thumb_" + mJsonObject.getString("image_name");
                } else {
                    displayFilePath = mJsonObject.getString("image_name");
                }
            }

            // The still image and the video cover use the same thumbnail, with black_bg as the
            // placeholder while it loads.
            Glide.with(context)
                    .load(displayFilePath)
                    .apply(new RequestOptions().placeholder(R.drawable.black_bg))
                    .into(imgPhoto);

            Glide.with(context)
                    .load(displayFilePath)
                    .apply(new RequestOptions().placeholder(R.drawable.black_bg))
                    .into(profile_video_image);
            if (getActivity() instanceof MediaDetails) {
                if (mProfileJsonObject != null) {
                    // The profile item counts as a video if it has a non-empty duration or its
                    // image_name contains ".mp4".
                    if ((mProfileJsonObject.has("duration") && !TextUtils.isEmpty(mProfileJsonObject.getString("duration"))) || mProfileJsonObject.getString("image_name").contains(".mp4")) {
                        try {
                            playVideoUrl = Constants.venue_imagesurl + "thumb_" + mProfileJsonObject.getString("image_name");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        playVideoUrl = getVideoUrl(playVideoUrl);
                        if (!mProfileJsonObject.getString("duration").isEmpty()) {
                            video_duration.setText(SimpleVideoView.mediaDuration(Integer.valueOf(mProfileJsonObject.getString("duration"))));
                            videoDuration.setText(SimpleVideoView.mediaDuration(Integer.valueOf(mProfileJsonObject.getString("duration"))));
                        }
                        Utils.SOP("====playVideoUrl" + playVideoUrl);
                        // Autoplay happens only when navigateToMedia has set this static flag.
                        // Resetting it below makes later fragments in this screen open on the
                        // still image.
                        if (MediaDetails.isConnected) {
                            // A duration alone does not start playback: the resolved URL must
                            // still contain ".mp4", otherwise the still image is shown.
                            if (playVideoUrl.contains(".mp4")) {
                                videoSeekBar.setProgress(0);
                                videoFrame.setVisibility(View.VISIBLE);
                                videoContainer.setVisibility(View.VISIBLE);
                                imgPhoto.setVisibility(View.GONE);
                                ((MediaDetails) getActivity()).indicatorLayout.setVisibility(View.GONE);
                                seekBarFrame.setVisibility(View.VISIBLE);
                                mSimpleVideoView.setUrl(playVideoUrl);
                                soundIcon.setImageResource(R.drawable.unmute_icon);
                                mSimpleVideoView.setVideoDurationTextView(video_duration);
                                mSimpleVideoView.addAdapter(videoSeekBar, profile_video_image, playImage);
                                mSimpleVideoView.start(playVideoUrl);
                                // Hands this fragment's playback views and position to the host as
                                // the current playing item.
                                saveReferance.saveReferance(videoContainer, videoFrame, mSimpleVideoView, imgPhoto, videoSeekBar, image_pos);
                            } else {
                                videoFrame.setVisibility(View.GONE);
                                videoContainer.setVisibility(View.GONE);
                                imgPhoto.setVisibility(View.VISIBLE);
                                seekBarFrame.setVisibility(View.GONE);
                            }
                            MediaDetails.isConnected = false;
                        } else {
                            videoFrame.setVisibility(View.GONE);
                            videoContainer.setVisibility(View.GONE);
                            imgPhoto.setVisibility(View.VISIBLE);
                            seekBarFrame.setVisibility(View.GONE);

                        }
                    } else {
                        playVideoUrl = null;
                    }
                }
            } else {
                // Click and long-click handling is wired only outside MediaDetails; inside it only
                // the sound toggle responds.
                imgPhoto.setOnClickListener(this);
                mSimpleVideoView.setOnClickListener(this);
                videoFrame.setOnClickListener(this);
                videoFrame.setOnLongClickListener(this);
                imgPhoto.setOnLongClickListener(this);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after the catch, so a JSONException does not stop the video views from being sized.
        modifySize();
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Utils.SOP("=====onStart");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imagePhoto:
                // Navigation needs a non-empty "venueId" argument; without one a tap does nothing.
                if (getArguments().containsKey("venueId") && !getArguments().getString("venueId").isEmpty()) {
                    navigateToMedia();
                }
                break;
            case R.id.videoFrame:
            case R.id.simpleVideoView:
                // Restores the thumbnail state and clears the host's saved reference before
                // leaving, then releases the player.
                showHideLayout(false);
                if (getArguments().containsKey("venueId") && !getArguments().getString("venueId").isEmpty()) {
                    navigateToMedia();
                }
                mSimpleVideoView.release();
                break;
            case R.id.soundIconLayout:
                if (v.getId() == R.id.soundIconLayout) {
                    // Flips the host's isMute flag and icon, then applies the flag to the player.
                    // Any host other than VenueProfile is cast to MediaDetails, so only those two
                    // hosts are supported.
                    if ((getActivity() instanceof VenueProfile)) {
                        if (((VenueProfile) getActivity()).isMute) {
                            ((VenueProfile) getActivity()).isMute = false;
                            soundIcon.setImageResource(R.drawable.unmute_icon);
                        } else {
                            ((VenueProfile) getActivity()).isMute = true;
                            soundIcon.setImageResource(R.drawable.mute_icon);
                        }
                        mSimpleVideoView.setSound(((VenueProfile) getActivity()).isMute);
                    } else {
                        if (((MediaDetails) getActivity()).isMute) {
                            ((MediaDetails) getActivity()).isMute = false;
                            soundIcon.setImageResource(R.drawable.unmute_icon);
                        } else {
                            ((MediaDetails) getActivity()).isMute = true;
                            soundIcon.setImageResource(R.drawable.mute_icon);
                        }
                        mSimpleVideoView.setSound(((MediaDetails) getActivity()).isMute);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops and releases the player whenever the view is torn down, so no video keeps playing
        // from a detached page.
        disconnect();
    }

    void navigateToMedia() {
        // Set before starting MediaDetails so the fragment created there autoplays its profile
        // item once.
        MediaDetails.isConnected = true;
        Intent intent = new Intent(context, MediaDetails.class);
        intent.putExtra("from", "venue");
        intent.putExtra("otherUserId", getArguments().getString("venueId"));
        intent.putExtra("data", mJsonObject.toString());
        intent.putExtra("imageListing", imageListing);
        // The listing and position are forwarded as given. headerProfile carries the raw
        // thumbnail_file or image_name value, without the base URL or "thumb_" prefix.
        if (getArguments().containsKey("image_pos")) {
            intent.putExtra("position", getArguments().getString("image_pos"));
        }
        try {
            if (mJsonObject.has("thumbnail_file") && !mJsonObject.getString("thumbnail_file").isEmpty()) {
                intent.putExtra("headerProfile", mJsonObject.getString("thumbnail_file"));
            } else {
                intent.putExtra("headerProfile", mJsonObject.getString("image_name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    /**
     * Maps a remote video URL to a cached copy under .Gitr/.GitrVideos on external storage, keyed
     * by the text after the last slash. Example: ".../thumb_v1.mp4" is looked up as thumb_v1.mp4
     * in that folder. If the file exists its absolute path is returned; otherwise, or on any
     * exception, the URL comes back unchanged. The folder is created if absent.
     */
    String getVideoUrl(String url) {
        String videoPath = url;
        String videoUrl = url;
        try {
            String fileName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1, videoUrl.length());
            File extStore = Environment.getExternalStorageDirectory();
            File videoFileDir = new File(extStore.getAbsolutePath() + File.separator + ".Gitr/.GitrVideos");
            if (!videoFileDir.exists()) {
                videoFileDir.mkdirs();
            }
            File videoFile = new File(videoFileDir, fileName);

            Utils.SOP("videoUrl===" + videoUrl + " videoFile====" + videoFile + " exist===" + videoFile.exists());
            if (videoFile.exists()) {
                return videoFile.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return videoPath;
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.imagePhoto:
                // Opens the full-size viewer with the same thumbnail URL the fragment shows.
                Intent intent = new Intent(context, ViewImage.class);
                intent.putExtra("image_chat", displayFilePath);
                startActivity(intent);
                break;
            case R.id.videoFrame:
                // Switches to the player layout, matches the sound icon to the host's current mute
                // state and starts playback of playVideoUrl.
                showHideLayout(true);
                Utils.SOP("===playVideoUrl" + playVideoUrl);
                if ((getActivity() instanceof VenueProfile)) {
                    if (((VenueProfile) getActivity()).isMute) {
                        soundIcon.setImageResource(R.drawable.mute_icon);
                    } else {
                        soundIcon.setImageResource(R.drawable.unmute_icon);
                    }
                    mSimpleVideoView.setSound(((VenueProfile) getActivity()).isMute);
                } else {
                    if (((MediaDetails) getActivity()).isMute) {
                        soundIcon.setImageResource(R.drawable.mute_icon);
                    } else {
                        soundIcon.setImageResource(R.drawable.unmute_icon);
                    }
                    mSimpleVideoView.setSound(((MediaDetails) getActivity()).isMute);
                }
                mSimpleVideoView.setUrl(playVideoUrl);
                mSimpleVideoView.setVideoDurationTextView(video_duration);
                mSimpleVideoView.addAdapter(videoSeekBar, profile_video_image, playImage);
                mSimpleVideoView.start(playVideoUrl);
                break;
        }
        // Returning true consumes the long press, so the view's normal click does not also fire.
        return true;
    }

    /**
     * true hides the host's page indicator, registers this fragment as the playing item and shows
     * the player. false shows the indicator again, restores the cover and still image, and sends
     * all nulls to clear the host's reference.
     */
    void showHideLayout(boolean isLong) {
        if (isLong) {
            if ((getActivity() instanceof VenueProfile)) {
                ((VenueProfile) getActivity()).indicatorLayout.setVisibility(View.GONE);
            } else {
                ((MediaDetails) getActivity()).indicatorLayout.setVisibility(View.GONE);
            }
            saveReferance.saveReferance(videoContainer, videoFrame, mSimpleVideoView, imgPhoto, videoSeekBar, image_pos);
            videoContainer.setVisibility(View.VISIBLE);
            videoFrame.setVisibility(View.GONE);
            imgPhoto.setVisibility(View.GONE);
        } else {
            if ((getActivity() instanceof VenueProfile)) {
                ((VenueProfile) getActivity()).indicatorLayout.setVisibility(View.VISIBLE);
            } else {
                ((MediaDetails) getActivity()).indicatorLayout.setVisibility(View.VISIBLE);
            }
            saveReferance.saveReferance(null, null, null, null, null, null);
            videoContainer.setVisibility(View.GONE);
            videoFrame.setVisibility(View.VISIBLE);
            imgPhoto.setVisibility(View.VISIBLE);
        }
    }

    void modifySize() {
        // Makes the player, the seek bar frame and the cover image squares as wide as the screen.
        mSimpleVideoView.getLayoutParams().width = Utils.getScreenWidth();
        mSimpleVideoView.getLayoutParams().height = Utils.getScreenWidth();
        seekBarFrame.getLayoutParams().width = Utils.getScreenWidth();
        seekBarFrame.getLayoutParams().height = Utils.getScreenWidth();
        profile_video_image.getLayoutParams().width = Utils.getScreenWidth();
        profile_video_image.getLayoutParams().height = Utils.getScreenWidth();
    }

    /**
     * Releases the player and returns to the video cover state with the seek bar at 0. It does
     * nothing before onCreateView has set mSimpleVideoView.
     */
    public void disconnect() {
        if (mSimpleVideoView != null) {
            mSimpleVideoView.release();
            videoFrame.setVisibility(View.VISIBLE);
            imgPhoto.setVisibility(View.GONE);
            videoSeekBar.setProgress(0);
            videoContainer.setVisibility(View.GONE);
        }

    }

    /**
     * Lets the host start playback on this page. Only a non-null URL containing ".mp4" plays;
     * anything else shows the still image. playVideoUrl stores the cached-path form for later long
     * presses, while this call plays viedioURL as given.
     */
    public void connect(String viedioURL) {
        Utils.SOP("====viedioURLconnect" + viedioURL);
        if (viedioURL != null && !viedioURL.isEmpty() && viedioURL.contains(".mp4")) {
            videoSeekBar.setProgress(0);
            videoFrame.setVisibility(View.GONE);
            videoContainer.setVisibility(View.VISIBLE);
            imgPhoto.setVisibility(View.GONE);
            seekBarFrame.setVisibility(View.VISIBLE);
            playVideoUrl = getVideoUrl(viedioURL);
            mSimpleVideoView.setUrl(viedioURL);
            soundIcon.setImageResource(R.drawable.unmute_icon);
            mSimpleVideoView.setVideoDurationTextView(video_duration);
            mSimpleVideoView.addAdapter(videoSeekBar, profile_video_image, playImage);
            mSimpleVideoView.start(viedioURL);
            saveReferance.saveReferance(videoContainer, videoFrame, mSimpleVideoView, imgPhoto, videoSeekBar, image_pos);
        } else {
            imgPhoto.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);
            videoFrame.setVisibility(View.GONE);
            seekBarFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Implemented by the host activity. It receives the views of the item now playing, or six
     * nulls when playback is hidden.
     */
    public interface SaveReferance {
        void saveReferance(FrameLayout videoContainer, FrameLayout videoFrame, SimpleVideoView simpleVideoView, ImageView imgPhoto, SeekBar videoSeekBar, String image_pos);
    }
}
