/*
 * Shows a recorded or picked video in a square frame, lets the user scrub through it with a seek
 * bar, and on save grabs a square still of the current position and hands it and the video path to
 * CameraActivity. For camera recordings on API levels above LOLLIPOP with camera id 1, the video
 * is first re-encoded with a horizontal flip by Mp4Composer; the controls stay disabled until that
 * ends. updateSurface starts playback: it sets the player's data source on a background thread and
 * reads the duration, then onPrepared seeks, starts and pauses. The player is rebuilt in onResume
 * and released in onPause and onStop. The file, type and camera id are static fields shared by
 * every instance.
 */
package com.desmond.squarecamera;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.daasuu.mp4compose.composer.Mp4Composer;
import com.melsafen.customgallery.utils.utils.ImageUtility;
import com.zalderel.android.simple_videoview.scale.ScalableType;
import com.zalderel.android.simple_videoview.scale.ScaleManager;
import com.zalderel.android.simple_videoview.scale.Size;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the texture, player and seek bar listener interfaces itself, so this one instance is
 * registered with each of them.
 */
public class VideoPreviewFragmentNew extends Fragment implements TextureView.SurfaceTextureListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnVideoSizeChangedListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnInfoListener, MediaPlayer.OnSeekCompleteListener {
    public static final String TAG = "VideoPreviewFragmentNew";
    public static final String ROTATION_KEY = "rotation";
    /**
     * Set by newInstance and shared across instances. After a successful flip it is replaced by
     * the flipped output, so playback, the duration and the returned path all use the new copy.
     */
    public static File file;
    /**
     * Compared case-insensitively with "camera". That value turns on re-encoding, and cancel then
     * deletes the file.
     */
    public static String type = "";
    /**
     * Static. Value 1 selects the flip branch in flippandCompress, and the value is passed back
     * through returnMediaList.
     */
    private static int mCameraID;
    private Context context;
    private RelativeLayout gridFrame;
    private SeekBar markerRange;
    private TextureView textureView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private TextView saveVideo;
    private TextView cancelVideo;
    /**
     * Duration in milliseconds, or -1 when the metadata lacks it. The seek bar max is this times
     * 100, so progress divided by 100 gives milliseconds again.
     */
    private int totalVideoDuration;
    /**
     * Kept open after getVideoDuration so saveVideoPreview can grab a frame. It is released before
     * each replacement, after a save, and in onDestroy.
     */
    private MediaMetadataRetriever retriever;
    private boolean isflipped;
    /**
     * Target file for the flipped output in camera mode. The branches that finish processing set
     * it back to null.
     */
    private File flippedVideopath = null;
    /**
     * Holds the pre-flip recording after a successful flip, so cancel can delete it together with
     * the flipped file.
     */
    private File originalVideoPath = null;
    /**
     * Passed to ScaleManager to build the TextureView transform.
     */
    protected ScalableType mScalableType = ScalableType.CENTER_CROP;


    /**
     * Create a new instance with the video file and rotation
     * @param rotation - the rotation stored in the arguments
     * @param file - the file with the video to display
     * @return - an instance of the VideoPreviewFragmentNew
     */
    public static Fragment newInstance(int rotation, File file, String type, int mCameraID) {
        // The rotation and file path go into the arguments bundle; type and camera id survive only
        // as static fields.
        Fragment fragment = new VideoPreviewFragmentNew();
        VideoPreviewFragmentNew.file = file;
        VideoPreviewFragmentNew.type = type;
        VideoPreviewFragmentNew.mCameraID = mCameraID;
        Bundle args = new Bundle();
        args.putInt(ROTATION_KEY, rotation);
        if (file != null) {
            args.putString("file_path", file.getAbsolutePath());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        // The path is taken from the arguments only when the static field is null. Otherwise the
        // static value is used.
        if (file == null && getArguments() != null && getArguments().getString("file_path") != null) {
            file = new File(getArguments().getString("file_path"));
        }
        return inflater.inflate(R.layout.video_preview_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        gridFrame = (RelativeLayout) view.findViewById(R.id.gridFrame);
        textureView = (TextureView) view.findViewById(R.id.textureView);
        markerRange = (SeekBar) view.findViewById(R.id.markerRange);
        saveVideo = (TextView) view.findViewById(R.id.save_photo);
        cancelVideo = (TextView) view.findViewById(R.id.cancel);
        // Both sides are set to the display width, which makes the preview frame square.
        gridFrame.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().widthPixels;
        gridFrame.getLayoutParams().width = Resources.getSystem().getDisplayMetrics().widthPixels;
        saveVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveVideoPreview();
            }
        });

        cancelVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only camera recordings are deleted on cancel; picked videos stay on disk. A kept
                // pre-flip original is deleted as well.
                if (type.equalsIgnoreCase("camera") &&
                        file != null && file.exists()) {
                    file.delete();
                }
                if (originalVideoPath != null && originalVideoPath.exists()) {
                    originalVideoPath.delete();
                }
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        // In camera mode a target file named by the current millis is prepared in a hidden folder
        // on external storage. Seek, save and cancel are disabled until processing ends, so save
        // cannot run before a retriever exists.
        if (type.equalsIgnoreCase("camera")) {
            File displayVideoPath = Environment.getExternalStorageDirectory();
            File mainFile = new File(displayVideoPath.getAbsolutePath() + "/.Gitr/.GitrVideos");
            if (!mainFile.exists()) {
                mainFile.mkdirs();
            }
            String outputPath = System.currentTimeMillis() + ".mp4";
            flippedVideopath = new File(mainFile, outputPath);
            markerRange.setEnabled(false);
            saveVideo.setEnabled(false);
            cancelVideo.setEnabled(false);

            // Registered so onSurfaceTextureAvailable hands the texture's Surface to the player.
            textureView.setSurfaceTextureListener(VideoPreviewFragmentNew.this);
            loadFFMpegBinary();
            // Re-encoding runs only above LOLLIPOP (API 21). On 21 and below the recording is
            // shown unchanged.
            if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
                flippandCompress();
            } else {
                // The background task only posts back to the UI thread, so updateSurface runs on a
                // later UI-thread turn, not inside onViewCreated.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("sizevideo",file.length()/1024 + "");
                                isflipped = true;
                                flippedVideopath = null;
                                markerRange.setEnabled(true);
                                saveVideo.setEnabled(true);
                                cancelVideo.setEnabled(true);
                                updateSurface();
                            }
                        });
                    }
                });
            }

        } else {
            textureView.setSurfaceTextureListener(VideoPreviewFragmentNew.this);
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateSurface();
                        }
                    });
                }
            });
        }

    }

    /**
     * getVideoDuration also opens the retriever. Example: 12,345 ms gives a max of 1,234,500. A
     * result of -1 leaves the max and listener unset; onPrepared then fills them in from the
     * player.
     */
    private void setSeek() {
        totalVideoDuration = getVideoDuration();
        if (totalVideoDuration > 0) {
            markerRange.setMax(totalVideoDuration * 100);
            markerRange.setProgress(0);
            markerRange.setOnSeekBarChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh player is built on every resume. The data source is set again here only when a
        // retriever exists, that is, after updateSurface has run at least once.
        prepareMediaPlayer();
        if (retriever != null) {
            setMediaPlayerDataSource();
        }
    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        // The surface is set again here in case the texture became available first. start followed
        // at once by pause leaves the player paused at the sought position.
        mediaPlayer.setSurface(surface);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition(), MediaPlayer.SEEK_CLOSEST);
        } else {
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
        }
        // This branch runs only if the metadata duration was missing or negative; the player's
        // duration then sets the seek bar as setSeek would.
        if (totalVideoDuration < 0) {
            totalVideoDuration = mp.getDuration();
            markerRange.setMax(totalVideoDuration * 100);
            markerRange.setProgress(0);
            markerRange.setOnSeekBarChangeListener(this);
        }
        mediaPlayer.start();
        mediaPlayer.pause();
    }


    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        // scaleVideoSize ignores a width or height of zero.
        scaleVideoSize(width, height);
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureAvailable called");
        // This Surface wraps the SurfaceTexture and is released in onSurfaceTextureDestroyed.
        this.surface = new Surface(surface);
        mediaPlayer.setSurface(this.surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d(TAG, "onSurfaceTextureSizeChanged called");

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTextureDestroyed called");
        // The player is detached before the Surface is released. Returning true lets the
        // TextureView release the SurfaceTexture itself.
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (this.surface != null) {
            this.surface.release();
            this.surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        Log.d(TAG, "onSurfaceTextureUpdated called");

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mediaPlayer != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Example: progress 617,250 divided by 100 seeks to 6,172 ms. SEEK_CLOSEST,
                // available from API 26, seeks to the nearest frame instead of a sync frame.
                mediaPlayer.seekTo(progress / 100, MediaPlayer.SEEK_CLOSEST);
            } else {
                mediaPlayer.seekTo(progress / 100);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onInfo" + what);
        // Returning false marks the info event as not handled.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

    }

    /**
     * Any existing player is released first, so only one is alive at a time. These listeners drive
     * onPrepared and onVideoSizeChanged. The data source is set separately in
     * setMediaPlayerDataSource.
     */
    private void prepareMediaPlayer() {
        if (mediaPlayer != null) {
            release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // release runs on both pause and stop. The second call finds mediaPlayer null and does
        // nothing.
        release();
    }

    @Override
    public void onStop() {
        super.onStop();
        release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // The retriever is released only when the fragment is destroyed, because
            // saveVideoPreview still needs it while the view is shown.
            if (retriever != null) {
                retriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The field is cleared inside the player's lock before stopping. A background
     * setMediaPlayerDataSource that holds the old reference then sees the mismatch and returns.
     * stop throws if the player was never prepared; the catch prints it and the field still ends
     * up null.
     */
    private void release() {

        try {
            if (mediaPlayer != null) {
                final MediaPlayer player = mediaPlayer;
                synchronized (player) {
                    mediaPlayer = null;
                    player.stop();
                    player.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaPlayer = null;
    }

    private void setMediaPlayerDataSource() {
        // Runs off the UI thread, holding the player's lock so release() cannot run at the same
        // time; a player already released is skipped. Any exception is only printed.
        final MediaPlayer player = mediaPlayer;
        new Thread(new Runnable() {
            public void run() {
                try {
                    synchronized (player) {
                        // A player released or replaced after this thread was scheduled no longer
                        // matches the field, and is skipped.
                        if (player != mediaPlayer) {
                            return;
                        }
                        player.setDataSource(file.getAbsolutePath());
                        // prepareAsync returns at once. onPrepared is called later through the
                        // listener set in prepareMediaPlayer.
                        player.prepareAsync();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Builds a TextureView transform from the frame's size and the video's size using
     * mScalableType. If either video dimension is zero, the current transform is kept.
     */
    private void scaleVideoSize(int videoWidth, int videoHeight) {
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        Log.d(TAG, "scaleVideoSize====" + gridFrame.getWidth() + "===" + gridFrame.getHeight());
        Log.d(TAG, "scaleVideoSize====" + videoWidth + "===" + videoHeight);
        final Size viewSize = new Size(gridFrame.getWidth(), gridFrame.getHeight());
        final Size videoSize = new Size(videoWidth, videoHeight);
        ScaleManager scaleManager = new ScaleManager(viewSize, videoSize);
        Matrix matrix = scaleManager.getScaleMatrix(mScalableType);
        if (matrix != null) {
            textureView.setTransform(matrix);
        }
    }

    /**
     * Stores the retriever in a field because saveVideoPreview reuses it for the still frame. The
     * result is the metadata duration truncated to whole milliseconds, or -1 if it is missing.
     */
    private int getVideoDuration() {
        try {
            if (retriever != null) {
                retriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        retriever = new MediaMetadataRetriever();
        Log.d("====123file", file.toString());
        // Reads the current file, which after a successful flip is the flipped output.
        retriever.setDataSource(getActivity(), Uri.fromFile(file));
        Log.d(TAG, "duration====123" + retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        String time = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        if (time == null) {
            return -1;
        }
        // The value is parsed as a double and truncated, so "12345" gives 12345 ms.
        double timeInmillisec = Double.valueOf(time);
        Log.d(TAG, "duration====" + timeInmillisec);
        return (int) timeInmillisec;
    }


    private void saveVideoPreview() {
        try {
            // Example: at position 2,500 ms the request is 2,501,000 µs. OPTION_CLOSEST_SYNC
            // returns the nearest sync frame, which may not be the exact frame on screen.
            Bitmap bitmap = retriever.getFrameAtTime(mediaPlayer.getCurrentPosition() * 1000 + 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC); //Current position from video in micro seconds.
            Log.d(TAG, "doInBackground====bitmap " + bitmap.getWidth() + "==" + bitmap.getHeight() + " ==== " + mediaPlayer.getCurrentPosition());
            // Takes a centred square crop. A 1920x1080 frame gives x = 960 - 540 = 420 and a
            // 1080x1080 crop. A portrait frame is cropped vertically in the same way.
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                Log.d(TAG, "original bitmap width 1");

                bitmap = Bitmap.createBitmap(
                        bitmap,
                        bitmap.getWidth() / 2 - bitmap.getHeight() / 2,
                        0,
                        bitmap.getHeight(),
                        bitmap.getHeight()
                );

            } else {
                Log.d(TAG, "original bitmap width 2");
                bitmap = Bitmap.createBitmap(
                        bitmap,
                        0,
                        bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                        bitmap.getWidth(),
                        bitmap.getWidth()
                );
            }
            // The still is saved at quality 100. Its path, the video path, the duration in ms, the
            // camera id and the playback position go to CameraActivity, so the host activity must
            // be a CameraActivity.
            File file1 = ImageUtility.savePicture(getActivity(), bitmap, 100);
            ArrayList<String> pathList = new ArrayList<String>();
            ArrayList<String> duration = new ArrayList<String>();
            duration.add(totalVideoDuration + "");
            pathList.add(file.getAbsolutePath());
            Log.d(TAG, "videopreview" + file1.getAbsolutePath());
            ((CameraActivity) getActivity()).returnMediaList(pathList, file1.getAbsolutePath(), duration, mCameraID, mediaPlayer.getCurrentPosition());

            // The retriever is released here on success; otherwise onDestroy releases it.
            retriever.release();
        } catch (Exception e) {
            // Any failure, such as a null frame or a different host activity, is only printed; the
            // screen stays as it is.
            e.printStackTrace();
        }
    }


    private void loadFFMpegBinary() {

    }

    /**
     * Unlocks the controls and plays the file unchanged. It returns early if the fragment is
     * detached, and posts to the UI thread because it is also called from composer callbacks.
     */
    private void showOriginalVideo() {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                markerRange.setEnabled(true);
                saveVideo.setEnabled(true);
                cancelVideo.setEnabled(true);
                updateSurface();
            }
        });
    }

    /**
     * Reads the source bitrate first. With camera id 1 it re-encodes into flippedVideopath with a
     * horizontal flip at that bitrate. With any other id it only unlocks the controls on the UI
     * thread and plays the file as recorded.
     */
    private void flippandCompress() {
        try {

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String bitrate = "";
            try {
                retriever.setDataSource(file.getAbsolutePath());
                // If the bitrate cannot be read it stays an empty string, and Float.valueOf on it
                // throws. The outer catch then shows the original video and unlocks the controls.
                bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            } catch (Exception e) {
                //bypass this exception
            }
            // This local retriever is separate from the field that getVideoDuration and
            // saveVideoPreview use, so it is released here.
            retriever.release();
            Log.d("sizevideo",(file.length()/1024) + "");


            if (mCameraID == 1) {
                Log.d("flipcmd====", "inputfile==== " + file.getAbsolutePath() + " output==== " + flippedVideopath.getAbsolutePath());
                String command1 = "-i " + file.getAbsolutePath() + " -vf hflip -c:v libx264 -preset ultrafast -crf 30" +
                        " -c:a copy " + flippedVideopath.getAbsolutePath();

                // Example: a bitrate of "4000000" parses to 4000000. A null value from missing
                // metadata also throws in Float.valueOf and falls to the outer catch.
                new Mp4Composer(file.getAbsolutePath(), flippedVideopath.getAbsolutePath())
                        .flipHorizontal(true)
                        .videoBitrate(Math.round(Float.valueOf(bitrate)))
                        .listener(new Mp4Composer.Listener() {
                            @Override
                            public void onProgress(double progress) {
                                Log.d("vidoplayerteg", "onProgress = " + progress);
                            }

                            @Override
                            public void onCompleted() {
                                Log.d("vidoplayerteg", "onCompleted()");
                                final Activity activity = getActivity();
                                // If the fragment is no longer attached, the UI update is skipped.
                                if (activity == null) {
                                    return;
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        isflipped = true;
                                        // file is swapped before updateSurface, so the player, the
                                        // duration read and the saved path all use the flipped
                                        // copy. The original is kept for cancel.
                                        originalVideoPath = file;
                                        file = flippedVideopath;
                                        Log.d("sizevideocompress",file.length()/1024 + "");
                                        flippedVideopath = null;
                                        markerRange.setEnabled(true);
                                        saveVideo.setEnabled(true);
                                        cancelVideo.setEnabled(true);
                                        updateSurface();
                                    }
                                });
                            }

                            @Override
                            public void onCanceled() {
                                Log.d("vidoplayerteg", "onCanceled");
                                showOriginalVideo();
                            }

                            @Override
                            public void onFailed(Exception exception) {
                                // On failure or cancel the original video is shown and the
                                // controls are unlocked.
                                Log.e("vidoplayerteg", "onFailed()", exception);
                                showOriginalVideo();
                            }
                        })
                        .start();


            } else {
                // No re-encode happens for these ids. flippedVideopath is cleared and the
                // recording plays as is.
                String command = "-i " + file.getAbsolutePath() + " -c:v libx264 -preset ultrafast -crf 30" +
                        " -c:a copy " + flippedVideopath.getAbsolutePath();
                String[] cmd = command.split(" ");
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("sizevideo",file.length()/1024 + "");
                                isflipped = true;
                                flippedVideopath = null;
                                markerRange.setEnabled(true);
                                saveVideo.setEnabled(true);
                                cancelVideo.setEnabled(true);
                                updateSurface();
                            }
                        });
                    }
                });
            }


        } catch (Exception e) {
            e.printStackTrace();
            showOriginalVideo();
        }
    }

    /**
     * The data source is set on a background thread while setSeek reads the duration at once. Both
     * read the current file, and the seek bar can be ready before onPrepared.
     */
    void updateSurface() {
        setMediaPlayerDataSource();
        setSeek();
    }
}
