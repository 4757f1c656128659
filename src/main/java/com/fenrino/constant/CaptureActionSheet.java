/*
 * Action-sheet activity that lets the user pick a camera or gallery source, launches the matching
 * system activity and relays its result intent back to its own caller unchanged. The "video" and
 * "image" extras of the launching intent choose the media kind; with neither, images are used.
 * Cancel, or a touch on the area outside the sheet, returns RESULT_CANCELED with a back animation.
 */
package com.fenrino.constant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenrino.R;

public class CaptureActionSheet extends Activity implements OnClickListener,OnTouchListener{

	Context c;
	Button camera_action,cancel_action,gallery_action;
	LinearLayout upper_layout;
	/**
	 * These request codes name the source, camera or gallery, not the media kind.
	 */
	final int REQUEST_FOR_CAMERA = 900;
	final int REQUEST_FOR_GALLERY = 901;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_action_sheet);
		c = this;
		gallery_action = (Button)findViewById(R.id.gallery_action);
		camera_action = (Button)findViewById(R.id.camera_action);
		upper_layout = (LinearLayout)findViewById(R.id.upper_layout);
		cancel_action = (Button)findViewById(R.id.cancel_action);
		
		gallery_action.setOnClickListener(this);
		camera_action.setOnClickListener(this);
		upper_layout.setOnTouchListener(this);
		cancel_action.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Non-OK results fall through both checks, leaving the sheet open so the user can choose
		// again or cancel.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_FOR_CAMERA) {
			setResult(RESULT_OK,data);
			finish();
		}
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_FOR_GALLERY) {
			setResult(RESULT_OK,data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.gallery_action:
			// "video" is checked first, so an intent carrying both extras picks videos.
			if (getIntent().hasExtra("video")) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), REQUEST_FOR_GALLERY);
			} else if (getIntent().hasExtra("image")) {
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_FOR_GALLERY);
			} else { 
				Intent intent = new Intent(
						Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				startActivityForResult(intent, REQUEST_FOR_GALLERY);
			}
			break;
			
		case R.id.camera_action:
			// capture Video
			if (getIntent().hasExtra("video")) {
				startActivityForResult(new Intent(
						android.provider.MediaStore.ACTION_VIDEO_CAPTURE),
						REQUEST_FOR_CAMERA);
			} else if (getIntent().hasExtra("image")) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_FOR_CAMERA);
			} else {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_FOR_CAMERA);
			}
			break;
			
		case R.id.cancel_action:
			setResult(RESULT_CANCELED);
			finish();
			// The override follows finish so the exit uses the back animation pair.
			overridePendingTransition(R.anim.out_back_animation,R.anim.in_back_animation);
			break;

		default:
			break;
		}
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.upper_layout:
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.out_back_animation,R.anim.in_back_animation);
			break;
		}
		return false;
	}
}
