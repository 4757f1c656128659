/*
 * Action sheet with separate take and choose buttons for photos and videos; each launches a system
 * camera or picker activity and, on success, returns the result intent to its caller with a "type"
 * extra of "image" or "video". Request codes here split by media kind, not by source, so taking
 * and choosing a photo share one code and the caller reads the kind from "type". Cancel or a touch
 * outside the sheet returns RESULT_CANCELED without an exit animation.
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

public class CaptureActionSheetNew extends Activity implements OnClickListener, OnTouchListener {

    final int REQUEST_FOR_IMAGE = 900;
    final int REQUEST_FOR_VIDEO = 901;

    Context c;
    Button choosePhoto, takePhoto, cancel_action, chooseVideo, takeVideo;
    LinearLayout upper_layout;

    /**
     * Holds the most recently launched intent; each click replaces it.
     */
    Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_action_sheet_new);

        c = this;
        takePhoto = (Button) findViewById(R.id.takePhoto);
        takeVideo = (Button) findViewById(R.id.takeVideo);
        choosePhoto = (Button) findViewById(R.id.choosePhoto);
        chooseVideo = (Button) findViewById(R.id.chooseVideo);
        upper_layout = (LinearLayout) findViewById(R.id.upper_layout);
        cancel_action = (Button) findViewById(R.id.cancel_action);

        takePhoto.setOnClickListener(this);
        takeVideo.setOnClickListener(this);
        choosePhoto.setOnClickListener(this);
        chooseVideo.setOnClickListener(this);
        upper_layout.setOnTouchListener(this);
        cancel_action.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For example, choosing a photo returns request code 900 with RESULT_OK, so the picker's
        // intent gains type "image" and becomes this sheet's result.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FOR_IMAGE) {

            // data can be null here, for example when a camera app saves to EXTRA_OUTPUT and
            // returns no intent, so an empty intent carries the type instead.
            if (data == null) data = new Intent();
            data.putExtra("type", "image");
            setResult(RESULT_OK, data);
            finish();
        }
        // Failed or cancelled results match neither check, so the sheet stays open.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FOR_VIDEO) {

            if (data == null) data = new Intent();
            data.putExtra("type", "video");
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Every launch case passes one of the two request codes, which onActivityResult matches by
        // media kind.
        switch (v.getId()) {

            case R.id.choosePhoto:
                mIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                mIntent.setType("image/*");
                startActivityForResult(mIntent, REQUEST_FOR_IMAGE);
                break;

            case R.id.takePhoto:
                mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(mIntent, REQUEST_FOR_IMAGE);
                break;

            case R.id.cancel_action:
                setResult(RESULT_CANCELED);
                // Unlike CaptureActionSheet, no exit animation override follows.
                finish();
                break;

            case R.id.chooseVideo:
                mIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(mIntent, REQUEST_FOR_VIDEO);
                break;

            case R.id.takeVideo:
                mIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                startActivityForResult(mIntent, REQUEST_FOR_VIDEO);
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
                break;
        }
        return false;
    }
}
