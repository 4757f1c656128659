/*
 * Plays a video from a URL inside a RelativeLayout. MediaPlayer output is drawn onto a
 * TextureView, and the host can attach a SeekBar, a remaining-time TextView, a thumbnail ImageView
 * and a text-glyph play button. start() builds the TextureView once and a new MediaPlayer on every
 * call. The data source is set on a background thread once a Surface exists, and prepareAsync
 * leads to onPrepared, which restores the saved position, binds the Surface and starts playback. A
 * Handler-posted runnable then polls the player every 100 ms to move the seek bar and the time
 * text, and it is removed whenever playback pauses, completes or is released. Seek bar progress is
 * kept in milliseconds times 100, so every conversion to a player position divides by 100.
 */
package com.zalderel.android.simple_videoview;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrino.constant.ButtonAwesome;
import com.zalderel.android.simple_videoview.scale.ScalableType;
import com.zalderel.android.simple_videoview.scale.ScaleManager;
import com.zalderel.android.simple_videoview.scale.Size;

/**
 * Acts as its own MediaPlayer and SurfaceTexture listener, so one instance handles the callbacks
 * of whichever player it currently holds.
 */
public class SimpleVideoView extends RelativeLayout implements MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnBufferingUpdateListener, TextureView.SurfaceTextureListener {

    /**
     * Optional; when null, player errors are only logged.
     */
    private VideoPlaybackErrorTracker errorTracker;

    /**
     * isPrepared becomes true only on the first-frame info event, not in onPrepared, and play()
     * checks it to decide between resuming and reloading. isCompleted selects the replay glyph;
     * prepareMediaPlayer and release clear both.
     */
    private boolean isPrepared, isCompleted;
    /**
     * Created from the TextureView's SurfaceTexture and kept across restarts, so each later player
     * created by start() binds to the same Surface in onPrepared.
     */
    private Surface surface;
    private TextureView textureView;
    private MediaPlayer mediaPlayer;
    /**
     * Spinner overlay inflated in init; taps on the video are ignored while it is visible, so its
     * visibility also acts as a loading flag.
     */
    private LinearLayout progressBar;
    /**
     * Icon button whose displayed glyph string (play, pause or undo) doubles as the playback state
     * read by the click handler and the auto-hide runnable.
     */
    private ButtonAwesome playImage;
    /**
     * Read when a new MediaPlayer is created and again in onCompletion.
     */
    private boolean loop = false;
    private boolean stopSystemAudio = false;
    private boolean muted = false;
    private boolean showSpinner = true;
    /**
     * Set by play(true) so that the next onSeekComplete starts playback; pause and release clear
     * it, so a pause during that seek keeps the player stopped.
     */
    private boolean seekToSelf = false;
    /**
     * Views built in code keep CENTER_CROP; the XML constructor replaces it, defaulting to
     * FIT_CENTER when the attribute is absent.
     */
    protected ScalableType mScalableType = ScalableType.CENTER_CROP;
    /**
     * Last polled position in milliseconds, used to skip seek bar updates while the player
     * position has not moved.
     */
    private int oldPos = 0;
    private SeekBar videoSeekBar;
    private int videoSeekTimer = 100;    //Miliseconds
    /**
     * In seek bar units, e.g. 4,500,000 means 45,000 ms. release does not reset it, so a restarted
     * player resumes from it.
     */
    private int seekToPosition = 0;
    /**
     * True only while a drag has paused playback, so onStopTrackingTouch resumes only what the
     * drag paused.
     */
    private boolean seekBarPause;
    private boolean isBuffer = true;
    private String videoUrl = "";
    private TextView videoDuration; //Media length textView
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the view.
     */
    private Handler mHandler = new Handler();
    private ImageView mVideoThumb;


    public SimpleVideoView(Context context) {
        super(context);
        init();
    }

    public SimpleVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are read before init so the flags are in place before any playback
        // starts. The scalable type is an ordinal index into ScalableType.values(), so an integer
        // outside the enum's range throws here.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SimpleVideoView, 0, 0);
        loop = a.getBoolean(R.styleable.SimpleVideoView_loop, false);
        stopSystemAudio = a.getBoolean(R.styleable.SimpleVideoView_stopSystemAudio, false);
        muted = a.getBoolean(R.styleable.SimpleVideoView_muted, false);
        showSpinner = a.getBoolean(R.styleable.SimpleVideoView_showSpinner, true);
        int type = a
                .getInt(R.styleable.SimpleVideoView_scalableType, ScalableType.FIT_CENTER.ordinal());
        mScalableType = ScalableType.values()[type];
        a.recycle();
        init();
    }

    //Getting video position set to seekbar
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs one poll and then reposts itself, so it repeats every videoSeekTimer ms until
            // removeCallbacks is called. Callers remove it before posting so that only one copy
            // runs.
            setProgress();
            mHandler.postDelayed(runnable, videoSeekTimer);
        }
    };

    private void setProgress() {

        // Covers a released player or a missing bar; getTotalDuration below would otherwise
        // dereference null.
        if (mediaPlayer == null || videoSeekBar == null) return;

        Log.d("SimpleVideoView Pro"," oldPos " + oldPos + " CurrentPosition " + mediaPlayer.getCurrentPosition() + " duration " + getTotalDuration());

        // Updates only when the duration is known and the position has moved. That first movement
        // after loading or buffering is also what hides the spinner.
        if (getTotalDuration() > 0 && oldPos != mediaPlayer.getCurrentPosition()) {
            oldPos = mediaPlayer.getCurrentPosition();
            if (progressBar.getVisibility() == View.VISIBLE) progressBar.setVisibility(View.GONE);
            setProgressAnimate(videoSeekBar,mediaPlayer.getCurrentPosition());
            displayVideoDurationData(mediaPlayer.getCurrentPosition(), false);
        }
    }


    private void setProgressAnimate(ProgressBar pb, int progressTo) {
        // Snaps when the target equals the bar maximum. Otherwise it animates progress from its
        // current value to the position times 100, e.g. 12,340 ms animates to 1,234,000. Each
        // animation lasts one poll interval.
        if (progressTo == pb.getMax()) {
            pb.setProgress(progressTo);
        } else {
            final ObjectAnimator animation = ObjectAnimator.ofInt(pb, "progress", pb.getProgress(), progressTo * 100);
            animation.setDuration(100);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.start();
        }
    }

    /**
     * Attaches host-owned controls; any argument may be null to leave that control unset. Passing
     * a play button also installs this view's own click listener, so taps on the video toggle
     * playback only after a button is attached.
     */
    public void addAdapter(SeekBar seekBar, ImageView imageView, ButtonAwesome playButton) {
        if (seekBar != null) {
            videoSeekBar = seekBar;
            Log.d("SimpleVideoView", " addAdapter " + seekBar.getTag() + " == " + seekBar.getProgress());
            seekBarListener();
            if (videoSeekBar.getTag() != null)
                ((Integer) videoSeekBar.getTag()).intValue();
        }

        if (imageView != null) {
            mVideoThumb = imageView;
        }

        if (playButton != null) {
            playImage = playButton;
            playPauseListener();
        }
    }

    /**
     * Play Pause button listener.
     * User click for playing and pause video.
     * User click for reset and play when play completed.
     */
    void playPauseListener() {
        // The undo glyph means playback completed. The seek bar reset and the replay run together
        // after a 100 ms delay, while the button switches to the pause glyph and hides at once.
        playImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                //Status Complete
                if (playImage.getText().toString().equalsIgnoreCase(getResources().getString(R.string.fa_undo))) {
                    if (videoSeekBar != null) {
                        videoSeekBar.postDelayed(new Runnable() {
                            public void run() {
                                videoSeekBar.setProgress(0);
                                rePlay();
                                isCompleted = false;
                            }
                        }, 100);
                    } else {
                        rePlay();
                        isCompleted = false;
                    }
                    playImage.setText(getResources().getString(R.string.fa_pause));
                    playImage.setVisibility(GONE);
                } else {
                    if (isPlaying()) {
                        pause();
                        playImage.setText(getResources().getString(R.string.fa_play));
                        playImage.setVisibility(View.VISIBLE);
                    } else {
                        play(false);
                        playImage.setText(getResources().getString(R.string.fa_pause));
                        playImage.setVisibility(View.VISIBLE);
                    }
                }

                // Starts the one-second auto-hide. It hides the button only if it still shows the
                // pause glyph, so a play glyph stays visible while paused.
                if (playImage.getVisibility() == View.VISIBLE) showHidePlayPauseIcon();
            }
        });

        // Taps on the video itself do nothing while the spinner is visible or no play button is
        // attached.
        this.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (playImage != null && progressBar.getVisibility() == View.GONE) {
                    // After completion the bar sits at its max, e.g. 6,000,000 for a 60,000 ms
                    // video, so progress/100 equals the duration. If the user dragged away from
                    // the end, the values differ, the completed state is dropped, and the tap
                    // toggles playback instead of offering replay.
                    if (isPrepared && videoSeekBar != null && mediaPlayer != null && videoSeekBar.getProgress() / 100 != getTotalDuration())  isCompleted = false;
                    if (isCompleted) {
                        // Only the glyph changes here; visibility stays as onCompletion left it.
                        playImage.setText(getResources().getString(R.string.fa_undo));
                    } else if (isPlaying()) {
                        pause();
                        playImage.setText(getResources().getString(R.string.fa_play));
                        playImage.setVisibility(View.VISIBLE);
                    } else {
                        play(false);
                        playImage.setText(getResources().getString(R.string.fa_pause));
                        playImage.setVisibility(View.VISIBLE);
                    }

                    if (playImage.getVisibility() == View.VISIBLE) showHidePlayPauseIcon();
                }
            }
        });
    }

    /**
     * Seekbar Listener
     * Move Seekbar & play from seekBar time postion
     */
    void seekBarListener() {

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                // Recorded for every change, including programmatic setProgress calls from
                // onPrepared and onCompletion. Only user drags after the first frame seek the
                // player live.
                seekToPosition = i;
                if (b && isPrepared) {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(i / 100);
                    }

                    displayVideoDurationData(i / 100, false);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pauses only a playing, prepared player and stops polling so the poll cannot pull
                // the thumb back during the drag; seekBarPause remembers that this drag did the
                // pausing.
                Log.d("SimpleVideoView S2 ", seekBar.getProgress() + "==isPrepared" + isPrepared);
                if (mediaPlayer != null && mediaPlayer.isPlaying() && isPrepared) {
                    seekBarPause = true;
                    pause();
                    mHandler.removeCallbacks(runnable);
                }

                if (playImage != null) {
                    playImage.setVisibility(GONE);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Resumes only when the drag paused playback. play(true) seeks again and leaves
                // the start to onSeekComplete, so playback begins only after the seek finishes.
                Log.d("SimpleVideoView S3 ", seekBar.getProgress() + "==seekBarPause " + seekBarPause);
                if (mediaPlayer != null && seekBarPause && isPrepared) {
                    seekBarPause = false;

                    mediaPlayer.seekTo(seekToPosition / 100);
                    mHandler.postDelayed(runnable, videoSeekTimer);
                    displayVideoDurationData(seekToPosition / 100, false);
                    Log.d("SimpleVideoView ", "onStopTrackingTouch " + mediaPlayer.isPlaying());
                    play(true);
                }
            }
        });
    }

    private void init() {
        // The spinner is inflated without attaching and then added explicitly. The TextureView
        // later goes in at index 0, beneath it, and centre gravity keeps the spinner centred.
        progressBar = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.progress_bar, this, false);
        progressBar.setVisibility(GONE);
        addView(progressBar);
        setGravity(Gravity.CENTER);
    }


    //Play Button hide after 1 seconds if it is showing
    void showHidePlayPauseIcon() {
        // Removing first restarts the one-second countdown on each tap instead of stacking several
        // hides.
        mPlayHandler.removeCallbacks(mPlayRunnable);
        mPlayHandler.postDelayed(mPlayRunnable, 1000);
    }

    private Handler mPlayHandler = new Handler();
    Runnable mPlayRunnable = new Runnable() {
        public void run() {
            if (playImage != null && playImage.getText().toString().equalsIgnoreCase(getResources().getString(R.string.fa_pause))) playImage.setVisibility(GONE);
        }
    };

    private void addSurfaceView() {
        if (showSpinner) {
            // The spinner stays visible until the first frame renders or polling sees the position
            // move.
            progressBar.setVisibility(VISIBLE);
        }
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textureView = new TextureView(getContext());
        textureView.setLayoutParams(params);
        // Index 0 keeps the video below the spinner. The data source is set from
        // onSurfaceTextureAvailable, which is why the first start() does not set it.
        addView(textureView, 0);
        textureView.setSurfaceTextureListener(this);
    }

    private void prepareMediaPlayer() {
        isPrepared = false;
        isCompleted = false;
        if (mediaPlayer != null) {
            // Releasing the old player also resets flags and shows the play button and thumbnail
            // until start() hides them again.
            release();
        }
        if (showSpinner) {
            progressBar.setVisibility(VISIBLE);
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        // Looping is applied only here, so setShouldLoop reaches the player at the next start().
        if (loop) {
            mediaPlayer.setLooping(true);
        }
    }

    private void setMediaPlayerDataSource() {
        Log.d("SimpleVideoView", "setMediaPlayerDataSource");
        if (showSpinner) {
            progressBar.setVisibility(VISIBLE);
        }
        // Runs setDataSource and prepareAsync off the calling thread. Exceptions thrown by either
        // call are printed and are not passed to errorTracker.
        new Thread(new Runnable() {
            public void run() {
                try {
                    mediaPlayer.setDataSource(videoUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    mediaPlayer.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Set video URL
     *
     * @param url
     */
    public void setUrl(String url) {
        // Takes effect on the next start(), or on play() before the first frame; a running player
        // keeps its source.
        this.videoUrl = url;
    }

    /**
     * Set Video Duration
     *
     * @param videoTime
     */
    public void setVideoDurationTextView(TextView videoTime) {
        this.videoDuration = videoTime;
    }

    public TextView getVideoDurationTextView() {
        return videoDuration;
    }

    /*
     * Set Video length using Media length.
     * VideoDuration is textview, VideoLength is a media length.
     */
    public void setVideoDurationTextView(TextView videoTime, String videoLength) {
        // The string is parsed as milliseconds and shown as a total length, e.g. "125000" shows
        // 2:05. A non-numeric string of four or more characters makes parseInt throw.
        this.videoDuration = videoTime;
        // Only shown when the length string has more than 3 characters
        if (!TextUtils.isEmpty(videoLength) && videoLength.length() > 3)
            displayVideoDurationData(Integer.parseInt(videoLength));
    }

    //Display remaining media duration in minutes and hours in VideoDuration textView
    void displayVideoDurationData(int position, boolean isComplete) {
        // Shows remaining time, total minus position, e.g. 15,000 ms into a 60,000 ms video shows
        // 0:45; completion shows 0:00. A live player is required because getTotalDuration is read.
        if (videoDuration == null) return;

        if (videoDuration.getVisibility() != VISIBLE) videoDuration.setVisibility(VISIBLE);
        if (isComplete)
            videoDuration.setText(mediaDuration(0));
        else
            videoDuration.setText(mediaDuration(getTotalDuration() - position));
    }

    //Display the given duration in VideoDuration textView
    void displayVideoDurationData(int position) {

        // Shows a fixed length rather than a countdown, so no player is needed.
        if (videoDuration == null) return;
        if (videoDuration.getVisibility() != VISIBLE) videoDuration.setVisibility(VISIBLE);
        videoDuration.setText(mediaDuration(position));
    }

    //Calculation video length
    public static String mediaDuration(int length) {
        // Splits milliseconds into fields, e.g. 3,725,000 gives 3725 s, 62 min, 1 h, then 2 min
        // and 5 s, formatted "1:2:05". 125,000 has no hour part and gives "2:05". Minutes are
        // unpadded in both formats.
        int seconds = length / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;

        minutes = minutes - (hours * 60);
        seconds = (seconds - (hours * 3600)) - (minutes * 60);

        return hours > 0 ? String.format("%d:%d:%02d", hours, minutes, seconds) : String.format("%d:%02d", minutes, seconds);
    }

    //Video Total duration
    int getTotalDuration() {
        // Calls the player directly, so it throws NullPointerException after release. Callers
        // check mediaPlayer first or run inside player callbacks.
        return mediaPlayer.getDuration();
    }

    /**
     * Start playback, creating the TextureView on first call
     */
    public void start() {
        // On the first call the data source waits for the surface callback. On later calls the
        // TextureView and Surface already exist, so the new player is loaded at once.
        if (textureView == null) {
            addSurfaceView();
            prepareMediaPlayer();
        } else {
            prepareMediaPlayer();
            setMediaPlayerDataSource();
        }
        if (showSpinner) {
            progressBar.setVisibility(VISIBLE);
        }
        if (playImage != null) {
            playImage.setVisibility(GONE);
        }

        if (mVideoThumb != null) {
            // Hides the thumbnail immediately; release shows it again.
            mVideoThumb.setVisibility(GONE);
        }

    }

    /**
     * Start playback of the given video
     *
     * @param videoURI Video URI
     */
    public void start(String videoURI) {
        videoUrl = videoURI;
        start();
    }

    /**
     * Start Play
     *
     * @param seekVideo if true play video seeking
     */
    public void play(boolean seekVideo) {
        // Before the first frame, isPrepared is false, so play reloads the stored URL from
        // scratch. With seekVideo true it seeks to seekToPosition and defers the start to
        // onSeekComplete. Otherwise it starts at the current position and restarts polling. A
        // player that is already playing is left alone.
        Log.d("SimpleVideoView ", "play");
        try {
            if (isPrepared) {
                if (!mediaPlayer.isPlaying()) {
                    Log.d("SimpleVideoView ", "play true" + seekToPosition + "==" + mediaPlayer.getCurrentPosition());
                    if (seekVideo) {
                        mediaPlayer.seekTo(seekToPosition / 100);
                        seekToSelf = true;
                    } else {
                        mediaPlayer.start();
                        Log.d("SimpleVideoView ", "play start");
                        mHandler.removeCallbacks(runnable);
                        mHandler.postDelayed(runnable, videoSeekTimer);
                        displayVideoDurationData(mediaPlayer.getCurrentPosition(), false);
                    }
                }
            } else {
                start(videoUrl);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pause video
     */
    public void pause() {
        // Clearing seekToSelf stops a pending play(true) seek from starting playback when it
        // completes. A null player's NullPointerException is caught and printed.
        Log.d("SimpleVideoView ", "pause");
        try {
            if (mediaPlayer.isPlaying()) {
                Log.d("SimpleVideoView ", "pause true");
                mediaPlayer.pause();
                mHandler.removeCallbacks(runnable);
                seekToSelf = false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Play Video from Beginning.
     */
    public void rePlay() {
        // start runs right after the seek request without waiting for it to finish. onCompletion
        // uses this for looping, and the undo button uses it for replay.
        Log.d("SimpleVideoView ", "rePlay");
        try {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, videoSeekTimer);
            displayVideoDurationData(mediaPlayer.getCurrentPosition(), false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Release player
     */
    public void release() {
        // Restores the idle UI of play button and thumbnail, stops polling, then stops and frees
        // the player.
        progressBar.setVisibility(GONE);
        if (playImage != null) {
            playImage.setVisibility(View.VISIBLE);
        }
        if (mVideoThumb != null) {
            mVideoThumb.setVisibility(VISIBLE);
        }
        mHandler.removeCallbacks(runnable);
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        isBuffer = true;
        isPrepared = false;
        isCompleted = false;
        seekToSelf = false;
        // Nulling marks the view as idle; isPlaying and setProgress check for it. seekToPosition
        // is deliberately kept, so the next start resumes there.
        mediaPlayer = null;
    }

    /**
     * Set video looping
     *
     * @param shouldLoop should loop
     */
    public void setShouldLoop(boolean shouldLoop) {
        // onCompletion reads this immediately, but the player's own looping flag changes only at
        // the next start().
        loop = shouldLoop;
    }

    /**
     * Set audio focus request using AudioManager
     *
     * @param muteOtherAudio mute others
     */
    public void setStopSystemAudio(boolean muteOtherAudio) {
        // Read in onPrepared, where it requests gain-type audio focus on the music stream without
        // a focus-change listener.
        stopSystemAudio = muteOtherAudio;
    }

    /**
     * Set show loading spinner
     *
     * @param shouldShow should show
     */
    public void setShowSpinner(boolean shouldShow) {
        // Checked wherever the spinner would be shown; the paths that hide it ignore the flag.
        showSpinner = shouldShow;
    }

    /**
     * Set sound volume
     *
     * @param sound true to mute
     */
    public void setSound(boolean sound) {
        // true mutes. It is applied at once if a player exists and again in onPrepared, so it can
        // be set before start().
        muted = sound;
        if (mediaPlayer != null) {
            if (muted) {
                mediaPlayer.setVolume(0, 0);
            } else {
                mediaPlayer.setVolume(1, 1);
            }
        }
    }

    public boolean isPlaying() {
        try {
            // Any exception from querying a released player counts as not playing.
            return mediaPlayer != null && mediaPlayer.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * The buffering percentage is ignored; the spinner follows onInfo events instead.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }


    /**
     * Rescales each time the decoder reports a new frame size.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer arg0, int arg1, int arg2) {
        scaleVideoSize(arg1, arg2);
    }

    /**
     * Sets Scale Type with scale mScalableType
     */
    private void scaleVideoSize(int videoWidth, int videoHeight) {
        // Zero dimensions mean the size is not yet known and are skipped. The matrix maps the
        // video size into the view's current size according to mScalableType and is applied to the
        // TextureView, so the picture is transformed rather than the view resized. A null matrix
        // keeps the previous transform.
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        Size viewSize = new Size(getWidth(), getHeight());
        Size videoSize = new Size(videoWidth, videoHeight);
        ScaleManager scaleManager = new ScaleManager(viewSize, videoSize);
        Matrix matrix = scaleManager.getScaleMatrix(mScalableType);
        if (matrix != null) {
            textureView.setTransform(matrix);
        }
    }


    @Override
    public boolean onInfo(MediaPlayer m, int what, int extra) {
        // Only the first-frame event marks the player prepared and hides the thumbnail and
        // spinner; when a seek bar is attached it also seeks to the saved position. Buffering end
        // hides the spinner. Any other info code is treated as loading, so it shows the spinner
        // and hides the play button. Returning false leaves the event unhandled.
        Log.d("SimpleVideoView onInfo ", "" + what);
        if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
            if (mVideoThumb != null) {
                mVideoThumb.setVisibility(GONE);
            }
            isPrepared = true;
            progressBar.setVisibility(GONE);

            if (videoSeekBar != null) {
                Log.d("SimpleVideoView onInfo", "In Side" + seekToPosition + " duration " + getTotalDuration());
                mediaPlayer.seekTo(seekToPosition / 100);
                displayVideoDurationData(mediaPlayer.getCurrentPosition(), false);
            }
            isBuffer = false;
        } else if (MediaPlayer.MEDIA_INFO_BUFFERING_END == what) {
            progressBar.setVisibility(GONE);
        } else {
            if (showSpinner) {
                progressBar.setVisibility(VISIBLE);
            }
            if (playImage != null) {
                playImage.setVisibility(GONE);
            }
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // A seekToPosition of zero means nothing was saved, so the bar's own progress is adopted,
        // e.g. a bar already at 3,000,000 resumes at 30,000 ms. The max becomes duration times 100
        // to match the progress scale. The Surface is bound only here, then playback starts and
        // polling begins. Only IllegalArgumentException is caught.
        Log.d("SimpleVideoView", "onPrepared" + seekToPosition);

        if (stopSystemAudio) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        setSound(muted);
        try {

            if (videoSeekBar != null) {
                int seekTo = seekToPosition;
                videoSeekBar.setMax(getTotalDuration() * 100);
                if (seekTo == 0) {
                    seekToPosition = videoSeekBar.getProgress();
                    mediaPlayer.seekTo(seekToPosition / 100);
                    videoSeekBar.setProgress(seekToPosition);
                } else {
                    videoSeekBar.setProgress(seekToPosition);
                }

            }

            Log.d("SimpleVideoView", "onPrepared 1 " + seekToPosition + "==duration" + getTotalDuration());
            displayVideoDurationData(mediaPlayer.getCurrentPosition(), false);

            mediaPlayer.setSurface(surface);
            mediaPlayer.start();
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, videoSeekTimer);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Stops polling, shows 0:00 and pins the bar to its max so the progress-versus-duration
        // check in the view click recognises the end.
        Log.d("SimpleVideoView ", "onCompletion");

        isCompleted = true;
        if (playImage != null) {
            playImage.setText(getResources().getString(R.string.fa_undo));
        }

        mHandler.removeCallbacks(runnable);

        displayVideoDurationData(getTotalDuration(),isCompleted);
        if (videoSeekBar != null) {
            videoSeekBar.animate().cancel();
            videoSeekBar.clearAnimation();
            videoSeekBar.setProgress(videoSeekBar.getMax());
            displayVideoDurationData(getTotalDuration(), isCompleted);
        }

        // Looping replays at once and clears isCompleted; otherwise the visible undo glyph offers
        // replay.
        if (loop) {
            rePlay();
            isCompleted = false;
        } else if (playImage != null) {
            playImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onError(MediaPlayer m, int what, int extra) {
        // Returning true marks the error handled, so MediaPlayer does not follow it with
        // onCompletion. Spinner and button state are left unchanged.
        Log.d("SimpleVideoView", ("what ===extra " + extra));
        if (errorTracker != null)
            errorTracker.onPlaybackError(new RuntimeException("Error playing video! what code: " + what + ", extra code: " + extra));
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        // Wraps the new texture in a Surface and only now sets the data source, because the first
        // start() deferred it until a surface existed.
        surface = new Surface(surfaceTexture);
        setMediaPlayerDataSource();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // Returning false means TextureView does not release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }


    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Only a seek started by play(true) resumes playback. Seeks from onPrepared, onInfo,
        // dragging or rePlay complete with no action here.
        if (seekToSelf) {
            seekToSelf = false;
            mediaPlayer.start();
            mHandler.removeCallbacks(runnable);
            mHandler.postDelayed(runnable, videoSeekTimer);
            displayVideoDurationData(mediaPlayer.getCurrentPosition(), false);

        }
    }


    /**
     * Replaces any previous tracker; null turns reporting off.
     */
    public void setErrorTracker(VideoPlaybackErrorTracker tracker) {
        errorTracker = tracker;
    }

    /**
     * Receives a RuntimeException whose message carries the MediaPlayer what and extra codes.
     */
    public interface VideoPlaybackErrorTracker {
        void onPlaybackError(Exception e);
    }
}
