/*
 * Plays one video full screen on a SurfaceView with a MediaPlayer and a MediaController, showing
 * and hiding a header bar together with the controller. The source is the non-empty "play_video"
 * extra, otherwise the "videoFile" extra read in onCreate. Setup waits until the surface exists:
 * surfaceCreated posts playVideo, which sets the data source and prepares asynchronously.
 * onPrepared binds the controller to this activity, which implements MediaPlayerControl over the
 * same player, and starts playback. Video-size and configuration changes rescale the surface to
 * keep the aspect ratio, onPause and onStart pause and resume, completion finishes the activity,
 * and onDestroy releases the player.
 */
package com.fenrino.chatting;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.Utils;

import java.io.File;

public class MediaVideoViewPlay extends BaseActivity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
MediaPlayer.OnVideoSizeChangedListener,SurfaceHolder.Callback,MediaController.MediaPlayerControl,MediaPlayer.OnInfoListener,View.OnTouchListener
{
	ProgressDialog pDialog;
	public static final int progress_bar_type = 0;
	SurfaceHolder holder;
	String video_link;
	// User for handling MediaPlayer
	MediaPlayer  mMediaPlayer;
	SurfaceView mSurfaceView;
	ProgressBar progressBar1;
	LinearLayout headerLayout;
	MediaController mcontroller;
	private int mDuration;
	int mVideoWidth , mVideoHeight;
	protected int length;
	/**
	 * Set once setDataSource succeeds. Later surfaceCreated calls then skip the setup, since a
	 * MediaPlayer accepts a data source only once until it is reset.
	 */
	private boolean mSourceSet;
	/**
	 * onPause sets this only when the player was playing, and onStart clears it and resumes.
	 */
	private boolean mResumeOnStart;
	/**
	 * Last known video dimensions. setHolderVideoSize keeps using them when it is called without a
	 * player.
	 */
	int videoWidth, videoHeight;

	@SuppressLint("InlinedApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		try
		{
			setContentView(R.layout.play_videoview);
			makeDir();
			headerLayout = (LinearLayout)findViewById(R.id.header);
			progressBar1 = (ProgressBar) findViewById(R.id.progressbar1);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// A missing or empty "videoFile" leaves video_link null; surfaceCreated can still use
			// the "play_video" extra.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("videoFile")))
			{
				video_link = getIntent().getStringExtra("videoFile");
				Utils.SOP("video_link=="+video_link);
			}

			Display display = getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics ();
			display.getMetrics(outMetrics);

			int heightt= outMetrics.heightPixels;
			int widtht=outMetrics.widthPixels;
			mSurfaceView = (SurfaceView) findViewById(R.id.surface_view);
			holder = mSurfaceView.getHolder();
			// With the activity as the surface callback, playback setup waits for surfaceCreated.
			holder.addCallback(this);
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			holder.setKeepScreenOn(true);
			// Overriding show and hide keeps the header's visibility in step with the controller,
			// including when the controller times out.
			mcontroller=new MediaController(this){

				@Override
				public void show()
				{
					super.show();
					headerLayout.setVisibility(View.VISIBLE);
				}
				@Override
				public void hide()
				{
					super.hide();
					headerLayout.setVisibility(View.GONE);
				}
			};
			// The player is created here, but it gets its source only in playVideo and its display
			// only in surfaceCreated.
			mMediaPlayer=new MediaPlayer();
			mSurfaceView.setVisibility(View.VISIBLE);
			mSurfaceView.setOnTouchListener(this);
		} catch (final Exception e) {e.printStackTrace();}
		findViewById(R.id.sechedule_deatils_back_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	void makeDir()
	{
		// Creates a hidden folder on external storage if it is absent. result becomes true when
		// mkdirs returns without a SecurityException, and only then is the log line written.
		File dir = new File(Environment.getExternalStorageDirectory() + "/.Gitr/.GitrVideo/");
		if (!dir.exists())
		{
			boolean result = false;
			try
			{
				dir.mkdirs();
				result = true;
			}
			catch (SecurityException se)
			{}
			if (result)
			{
				Utils.SOP("DIR created");
			}
		}
	}

	private void releaseMediaPlayer()
	{
		if (mMediaPlayer != null)
		{
			// Resetting before release and then nulling the field lets the null checks in the
			// control methods skip a released player.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	/**
	 * Showing Dialog
	 * */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			// Id 0 builds a non-cancelable horizontal progress dialog with a range of 0 to 100;
			// any other id gets no dialog.
			case progress_bar_type: // we set this to 0
				pDialog = new ProgressDialog(this);
				pDialog.setMessage("Downloading videoFile. Please wait...");
				pDialog.setIndeterminate(false);
				pDialog.setMax(100);
				pDialog.setCancelable(false);
				pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				pDialog.show();
				return pDialog;
			default:
				return null;
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1)
	{
		// Each touch flips the controller and header between shown and hidden. Returning false
		// leaves the event unconsumed.
		if(mcontroller.isShowing()==true)
		{
			mcontroller.hide();
			headerLayout.setVisibility(View.GONE);
		}
		else
		{
			mcontroller.show();
			headerLayout.setVisibility(View.VISIBLE);
		}
		return false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {}


	@Override
	public void surfaceCreated(SurfaceHolder arg0) {
		if (!TextUtils.isEmpty(getIntent().getStringExtra("play_video")))
		{
			playVideo(getIntent().getStringExtra("play_video"));
		}
		else
		{
			playVideo(video_link);
		}
		// playVideo only posts its work, so the display is attached here before the data source is
		// set.
		mMediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0)
	{
		if(mcontroller!=null)
		{
			mcontroller.hide();
			headerLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int arg1, int arg2)
	{
		System.out.println("==onVideoSizeChanged== ");
		// The completion listener is registered again before the surface is rescaled to the new
		// video dimensions.
		mMediaPlayer.setOnCompletionListener(this);
		setHolderVideoSize(mp);
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		Utils.SOP("==onVideoSizeChanged== ");
		if(mMediaPlayer!=null &&mcontroller!=null)
		{
			mMediaPlayer.getVideoWidth();
			mMediaPlayer.getVideoHeight();
			// The controller drives this activity, whose MediaPlayerControl methods forward to
			// mMediaPlayer, and is anchored to the surface. Playback then starts and the loading
			// spinner is hidden.
			mcontroller.setMediaPlayer(this);
			mcontroller.setAnchorView(mSurfaceView);
			mcontroller.setEnabled(true);
			start();
			mSurfaceView.requestFocus();
			progressBar1.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		// The spinner shows while the player buffers. When buffering ends, the header is also
		// hidden unless the controller is on screen.
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START)
		{
			progressBar1.setVisibility(View.VISIBLE);
		}
		else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
		{
			progressBar1.setVisibility(View.GONE);
			if(mcontroller.isShowing()==false)
			{
				headerLayout.setVisibility(View.GONE);
			}
		}
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		finish();

	}

	@Override
	public void onBufferingUpdate(MediaPlayer arg0, int percent) {
		// Stored for getBufferPercentage, which the controller reads.
		mCurrentBufferPercentage = percent;
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return 0;
	}

	@Override
	public void start()
	{
		mMediaPlayer.start();
		mSurfaceView.requestFocus();
	}
	@Override
	public void pause() {
		// show(0) keeps the controller up with no timeout while paused, and the header is shown
		// with it.
		mcontroller.show(0);
		headerLayout.setVisibility(View.VISIBLE);
		mMediaPlayer.pause();
	}

	/**
	 * The duration is cached once read while playing. Until then it is reset to -1 and returned as
	 * -1.
	 */
	@Override
	public int getDuration() {
		// For a 90-second clip, a call during playback reads and caches 90000, and later calls
		// return 90000 even while paused. A call before playback has ever started returns -1.
		if(mMediaPlayer.isPlaying() || mDuration>0)
		{
			if(mDuration>0)
			{
				return mDuration;
			}
			mDuration=mMediaPlayer.getDuration();
			return mDuration;
		}
		mDuration=-1;
		return mDuration;
	}

	@Override
	public int getCurrentPosition() {
		if(mMediaPlayer != null)
		{
			return mMediaPlayer.getCurrentPosition();
		}
		else
		{
			return 0;
		}
	}

	@Override
	public void seekTo(int i) {
		if(mMediaPlayer != null)
		{
			mMediaPlayer.seekTo(i);
		}
	}

	@Override
	public boolean isPlaying() {
		if(mMediaPlayer != null)
		{
			return mMediaPlayer.isPlaying();
		}
		else
		{
			return false;
		}
	}

	int mCurrentBufferPercentage;

	@Override
	public int getBufferPercentage() {
		return mCurrentBufferPercentage;
	}


	/**
	 * Setup is posted 1 ms later on the main looper. Data source errors are logged and reported,
	 * and preparation is then skipped.
	 */
	private void playVideo(final String videolink)
	{
		Handler handler = new Handler(getMainLooper());
		handler.postDelayed(new Runnable() {
			public void run() {
				// The source is set only once. If that fails, the spinner is hidden, a toast is
				// shown, and the method returns before preparing.
				if(!mSourceSet && (!mMediaPlayer.isPlaying()||!mMediaPlayer.isLooping()))
				{
					try
					{
						getWindow().setFormat(PixelFormat.TRANSLUCENT);
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
						mMediaPlayer.setDataSource(MediaVideoViewPlay.this, Uri.parse(videolink));
						mSourceSet = true;
					}
					catch(Exception e){
						e.printStackTrace();
						progressBar1.setVisibility(View.GONE);
						Toast.makeText(MediaVideoViewPlay.this, "Unable to play this video", Toast.LENGTH_SHORT).show();
						return;
					}
					try
					{
						// The listeners are registered in the same main-thread run, right after
						// prepareAsync. The player was created on the main thread, so its events
						// are handled only after this run returns, when the listeners are in
						// place.
						mMediaPlayer.prepareAsync(); // might take long! (for buffering, etc)
						mVideoWidth=0;
						mVideoHeight=0;
						mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
						mMediaPlayer.setOnBufferingUpdateListener(MediaVideoViewPlay.this);
						mMediaPlayer.setOnPreparedListener(MediaVideoViewPlay.this);
						mMediaPlayer.setScreenOnWhilePlaying(true);
						mMediaPlayer.setOnVideoSizeChangedListener(MediaVideoViewPlay.this);
						mMediaPlayer.setOnInfoListener(MediaVideoViewPlay.this);
						mMediaPlayer.setOnCompletionListener(MediaVideoViewPlay.this);
					}
					catch (Exception e){
						e.printStackTrace();
					}
				}
			}
		}, 1);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only a player that was playing sets mResumeOnStart, so a video the user paused stays
		// paused on return.
		if(mMediaPlayer != null)
		{
			if(mMediaPlayer.isPlaying()) {
				mResumeOnStart = true;
				pause();
			}
		}
		if(mcontroller!=null)
		{
			mcontroller.hide();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();

	}

	@Override
	protected void onStart() {
		// When coming back to the foreground, playback resumes if it was playing when paused.
		super.onStart();
		invalidateOptionsMenu();
		if (mMediaPlayer != null && mResumeOnStart)
		{
			mResumeOnStart = false;
			start();
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Rescales for the new screen size. With a released player, the cached video dimensions
		// are used.
		setHolderVideoSize(mMediaPlayer);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		// Pauses without setting mResumeOnStart; only onPause arms the resume in onStart.
		if (mMediaPlayer != null)
		{
			if (mMediaPlayer.isPlaying())
			{
				pause();
			}
		}
		if (mcontroller != null)
		{
			mcontroller.hide();
			headerLayout.setVisibility(View.GONE);
		}
	}

	void setHolderVideoSize(MediaPlayer mp)
	{
		// There is nothing to size until either a player or earlier dimensions are available.
		if ((null == mp) && (0 == videoWidth))
		{
			return;
		}
		if (null != mp)
		{
			videoWidth = mp.getVideoWidth();
			videoHeight = mp.getVideoHeight();
		}
		float videoProportion = (float) videoWidth / (float) videoHeight;
		Utils.SOP("VIDEO SIZES: W: " + videoWidth + " H: " + videoHeight + " PROP: " + videoProportion);
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
		// The spacer view's height is set to the screen width.
		findViewById(R.id.spacer).getLayoutParams().height = screenWidth;
		findViewById(R.id.spacer).requestLayout();
		float screenProportion = (float) screenWidth / (float) screenHeight;
		Utils.SOP("VIDEO SIZES: W: " + screenWidth + " H: " + screenHeight + " PROP: " + screenProportion);
		// The video is fitted inside the screen: if it is proportionally wider than the screen it
		// spans the full width, otherwise the full height. For example, a 1280x720 video (1.78) on
		// a 1080x1920 screen (0.56) becomes 1080x607, and a 640x480 video (1.33) on a 1920x1080
		// screen (1.78) becomes 1440x1080.
		if (videoProportion > screenProportion)
		{
			holder.setFixedSize(screenWidth, (int) ((float) screenWidth / videoProportion));
		}
		else
		{
			holder.setFixedSize((int) (videoProportion * (float) screenHeight), screenHeight);
		}
	}
}
