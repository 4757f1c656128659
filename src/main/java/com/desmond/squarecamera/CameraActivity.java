package com.desmond.squarecamera;

import android.content.Intent;
import android.content.res.Resources;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melsafen.customgallery.utils.activities.AlbumSelectActivity;
import com.melsafen.customgallery.utils.utils.ImageUtility;

import java.io.File;
import java.util.ArrayList;

/**
 * Square camera screen: takes a photo, records a video up to the "mediaTimeDuration" extra (ms),
 * or picks media from the gallery. The caller asks for the camera, audio and storage permissions
 * before starting it.
 * Results (RESULT_OK):
 * - photo: "picturecaptured", "rotation", "frontCamera" and "type" [1]; the JPEG bytes are left in
 *   ImageUtility.pictureTaken.
 * - video (recorded, or picked and shown in VideoPreviewFragmentNew): "images", "type" [3],
 *   "folder_type" 2, "duration" and "videoThumb" (see returnMediaList).
 * - any other gallery pick: AlbumSelectActivity's result as it is.
 * ImageUtility.CLICKED_FOR_SINGLE == 1 limits the gallery to one item.
 */
public class CameraActivity extends FragmentActivity implements View.OnClickListener, SurfaceHolder.Callback,
        MediaRecorder.OnInfoListener {
    public static final String TAG = "CameraActivity";
    private static final int REQUEST_GALLERY = 1001;

    private Camera mCamera;
    private int mCameraID;
    private int mRotation;
    private boolean isSurfaceReady;
    private SurfaceView mPreview;
    private SurfaceHolder mSurfaceHolder;
    private MediaRecorder mMediaRecorder;
    private File mVideoFile;
    private boolean isRecording;
    private int mediaTimeDuration;

    private TextView mCameraError;
    private Button mCaptureImage;
    private Button mRecordVideo;
    private Button mChangeCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera);
        mediaTimeDuration = getIntent().getIntExtra("mediaTimeDuration", 60000);

        mPreview = (SurfaceView) findViewById(R.id.camera_preview);
        mCameraError = (TextView) findViewById(R.id.camera_error);
        mCaptureImage = (Button) findViewById(R.id.capture_image_button);
        mRecordVideo = (Button) findViewById(R.id.record_video_button);
        mChangeCamera = (Button) findViewById(R.id.change_camera);
        mSurfaceHolder = mPreview.getHolder();
        mSurfaceHolder.addCallback(this);

        mCaptureImage.setOnClickListener(this);
        mRecordVideo.setOnClickListener(this);
        mChangeCamera.setOnClickListener(this);
        findViewById(R.id.gallery_button).setOnClickListener(this);
        findViewById(R.id.close_camera).setOnClickListener(this);
        mChangeCamera.setEnabled(Camera.getNumberOfCameras() > 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording cut short by leaving the screen is dropped.
        if (isRecording) {
            releaseRecorder();
            isRecording = false;
            mRecordVideo.setText(R.string.camera_video);
            mVideoFile.delete();
        }
        releaseCamera();
    }

    /**
     * Without a camera (none on the device, or it is held by another app) the screen says so and
     * only the gallery stays usable.
     */
    private void openCamera() {
        try {
            if (Camera.getNumberOfCameras() == 0) {
                throw new RuntimeException("no camera");
            }
            mCamera = Camera.open(mCameraID);
            mRotation = getCameraRotation();
            mCamera.setDisplayOrientation(getDisplayOrientation());
            sizePreview();
            mCameraError.setVisibility(View.GONE);
            startPreview();
        } catch (RuntimeException e) {
            Log.e(TAG, "camera not available: " + e.getMessage());
            releaseCamera();
            mCameraError.setVisibility(View.VISIBLE);
        }
        mCaptureImage.setEnabled(mCamera != null);
        mRecordVideo.setEnabled(mCamera != null);
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void startPreview() {
        if (mCamera == null || !isSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (Exception e) {
            Log.e(TAG, "preview failed: " + e.getMessage());
        }
    }

    /**
     * The preview keeps the camera's aspect ratio at the screen's width; the square frame around it
     * crops the rest. Example: a 640x480 preview turned 90 degrees is 1080x1440 on a 1080 screen.
     */
    private void sizePreview() {
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        int side = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = mRotation % 180 == 0 ? side * size.height / size.width : side * size.width / size.height;
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mPreview.getLayoutParams();
        params.width = side;
        params.height = height;
        mPreview.setLayoutParams(params);
    }

    private boolean isFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraID, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Degrees a picture from the sensor must turn to stand upright on this screen.
     */
    private int getCameraRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraID, info);
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * The front preview is mirrored, so it turns the other way.
     */
    private int getDisplayOrientation() {
        return isFrontCamera() ? (360 - mRotation) % 360 : mRotation;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        isSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        isSurfaceReady = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.capture_image_button) {
            takePicture();
        } else if (id == R.id.record_video_button) {
            if (isRecording) {
                stopRecording();
            } else {
                startRecording();
            }
        } else if (id == R.id.change_camera && !isRecording) {
            releaseCamera();
            mCameraID = (mCameraID + 1) % Camera.getNumberOfCameras();
            openCamera();
        } else if (id == R.id.gallery_button) {
            Intent intent = new Intent(this, AlbumSelectActivity.class);
            intent.putExtra("limit", ImageUtility.CLICKED_FOR_SINGLE == 1 ? 1 : ImageUtility.SELECT_MEDIA_COUNT);
            startActivityForResult(intent, REQUEST_GALLERY);
        } else if (id == R.id.close_camera) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void takePicture() {
        mCaptureImage.setEnabled(false);
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                ImageUtility.pictureTaken = data;
                ArrayList<Integer> type = new ArrayList<>();
                type.add(1);
                Intent intent = new Intent();
                intent.putExtra("picturecaptured", true);
                intent.putExtra("rotation", mRotation);
                intent.putExtra("frontCamera", isFrontCamera());
                intent.putIntegerArrayListExtra("type", type);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void startRecording() {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.Gitr/.GitrVideos");
        folder.mkdirs();
        mVideoFile = new File(folder, System.currentTimeMillis() + ".mp4");
        try {
            mCamera.unlock();
            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setProfile(CamcorderProfile.get(mCameraID, CamcorderProfile.QUALITY_HIGH));
            mMediaRecorder.setOutputFile(mVideoFile.getAbsolutePath());
            mMediaRecorder.setMaxDuration(mediaTimeDuration);
            mMediaRecorder.setOrientationHint(mRotation);
            mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
            mMediaRecorder.setOnInfoListener(this);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
            isRecording = true;
            mRecordVideo.setText(R.string.camera_stop);
            mCaptureImage.setEnabled(false);
        } catch (Exception e) {
            Log.e(TAG, "recording failed: " + e.getMessage());
            releaseRecorder();
            Toast.makeText(this, R.string.camera_record_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The recording is shown in VideoPreviewFragmentNew, where the user picks the thumbnail frame.
     */
    private void stopRecording() {
        boolean recorded = true;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded yet; the empty file is dropped.
            recorded = false;
            mVideoFile.delete();
        }
        releaseRecorder();
        isRecording = false;
        mRecordVideo.setText(R.string.camera_video);
        mCaptureImage.setEnabled(true);
        if (recorded) {
            showVideoPreview(mVideoFile, "camera");
        }
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            mCamera.lock();
        }
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && isRecording) {
            stopRecording();
        }
    }

    private void showVideoPreview(File file, String type) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, VideoPreviewFragmentNew.newInstance(mRotation, file, type, mCameraID), VideoPreviewFragmentNew.TAG)
                .addToBackStack(VideoPreviewFragmentNew.TAG)
                .commit();
    }

    /**
     * A picked local video first goes to VideoPreviewFragmentNew for its thumbnail; everything
     * else is handed back as the gallery returned it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_GALLERY || resultCode != RESULT_OK || data == null) {
            return;
        }
        ArrayList<Integer> type = data.getIntegerArrayListExtra("type");
        if (data.getIntExtra("folder_type", 2) == 2 && type != null && !type.isEmpty() && type.get(0) == 3) {
            showVideoPreview(new File(data.getStringArrayListExtra("images").get(0)), "gallery");
        } else {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Called by VideoPreviewFragmentNew on save with the video, the saved frame and the video's
     * length in ms; cameraId and the frame position are not needed by the callers.
     */
    public void returnMediaList(ArrayList<String> paths, String thumbPath, ArrayList<String> durations, int cameraId, int position) {
        Log.d(TAG, "returnMediaList camera " + cameraId + " frame at " + position);
        ArrayList<Integer> type = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            type.add(3);
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("images", paths);
        intent.putIntegerArrayListExtra("type", type);
        intent.putExtra("folder_type", 2);
        intent.putStringArrayListExtra("duration", durations);
        intent.putExtra("videoThumb", thumbPath);
        setResult(RESULT_OK, intent);
        finish();
    }
}
