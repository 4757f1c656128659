/*
 * Image picker that gets a photo from the camera or the gallery, sends its file path to
 * ImagecropingActivity, and returns the cropped file path to its caller in a "filePath" extra.
 * Each button asks PermissionCheck for storage access, and the camera button also for camera
 * access; when requestPermissions returns false nothing is launched, and a grant reported to
 * onRequestPermissionsResult replays the choice recorded in type. For the camera, a blank
 * MediaStore image row is inserted and its uri is handed over as EXTRA_OUTPUT, kept across
 * recreation, and deleted if the capture does not succeed.
 */
package com.fenrino.constant;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenrino.R;
import com.fenrino.RunTimePermission.PermissionCheck;

import java.io.File;
import java.util.Date;

public class ChooseImageActivity extends Activity implements OnClickListener, OnTouchListener {

    final int REQUEST_FOR_CAMERA = 900;
    final int REQUEST_FOR_GALLERY = 901;
    /**
     * Used for the crop step, whose result ends this activity.
     */
    final int REQUEST_FOR_SELECT_CROP = 902;

    PermissionCheck mPermissionCheck;
    /**
     * Path of the captured image, read back from the MediaStore row after the camera returns; it
     * stays unchanged if that lookup finds nothing.
     */
    String filePath = "";
    /**
     * MediaStore row created for the current camera capture, or null when none is pending.
     */
    private Uri uri;

    String type = "";
    String imagePath;
    private Button btnFromCamera, btnFromGallery, cancel;
    LinearLayout upper_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_action_sheet);
        mPermissionCheck = new PermissionCheck(this);
        findViewById();
        registerListners();
        upper_layout.setOnTouchListener(this);
        // get the Uri if there is one
        if (savedInstanceState != null) {
            // Restores the capture uri so a recreated activity can still read or delete the row
            // inserted before the camera was launched.
            uri = savedInstanceState.getParcelable("imageCaptureUri");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved under the same key that onCreate reads back.
        outState.putParcelable("imageCaptureUri", uri);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void registerListners() {
        btnFromGallery.setOnClickListener(this);
        btnFromCamera.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    private void findViewById() {
        btnFromGallery = (Button) findViewById(R.id.gallery_action);
        btnFromCamera = (Button) findViewById(R.id.camera_action);
        upper_layout = (LinearLayout) findViewById(R.id.upper_layout);
        cancel = (Button) findViewById(R.id.cancel_action);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gallery_action:
                try {
                    type = "gallery";
                    // Request code 0 matches the case in onRequestPermissionsResult; the gallery
                    // opens here only when requestPermissions returns true.
                    if (mPermissionCheck.requestPermissions(null, mPermissionCheck.STORAGE, 0)) {
                        Intent intent = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(intent, REQUEST_FOR_GALLERY);
                    }
                } catch (Exception e) {
                    // Any exception while launching the picker is reported as a toast instead of
                    // propagating.
                    e.printStackTrace();
                    Toast.makeText(this, "No Image In Gallery.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.id.camera_action:
                type = "camera";
                // Storage is checked before camera, so with neither granted the first click
                // requests storage only; after that grant the replayed click reaches the camera
                // check and requests it.
                if (mPermissionCheck.requestPermissions(null, mPermissionCheck.STORAGE, 0)) {
                    if (mPermissionCheck.requestPermissions(null, mPermissionCheck.CAMERA_PERMISSION, 0)) {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        ContentValues values = new ContentValues(3);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        // Inserting an empty JPEG row gives the camera a content uri to write
                        // into; onActivityResult later reads its DATA path or deletes it.
                        uri = getContentResolver().insert(
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        startActivityForResult(intent, REQUEST_FOR_CAMERA);
                    }
                }
                break;

            case R.id.cancel_action:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Utils.SOP("====onRequestPermissionsResult" + this.getClass().getName());
        switch(requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // permission granted, retry the action the user picked
                    if(type.equalsIgnoreCase("camera")){
                        btnFromCamera.performClick();
                    }else{
                        btnFromGallery.performClick();
                    }
                }

                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Storage access is checked on every result; finish() does not return, so the branches
        // below still run in this call.
        if(!mPermissionCheck.checkPermissionGranted(mPermissionCheck.STORAGE)){
            finish();
        }
        // Three result paths: a finished crop returns the path, camera or gallery success goes on
        // to cropping, and any other camera result removes the placeholder row.
        if (requestCode == REQUEST_FOR_SELECT_CROP) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                try {
                    Intent intent = new Intent();
                    Utils.SOP("==222==saveimage_crop" + data.getStringExtra("filepath"));
                    // The crop screen replies under "filepath" and the path is passed on under
                    // "filePath".
                    intent.putExtra("filePath", data.getStringExtra("filepath"));
                    setResult(RESULT_OK, intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (REQUEST_FOR_CAMERA == requestCode && resultCode == Activity.RESULT_OK) {
                /* store the path of captured image */
            if (uri != null) {
                // The DATA column holds the file path of the row the camera wrote into.
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = getContentResolver().query(uri, projection, null,
                        null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int column_index = cursor
                                .getColumnIndex(projection[0]);
                        filePath = cursor.getString(column_index);
                    }
                    cursor.close();
                }

            }
            Utils.SOP("====capturefilepathuri" + uri);
            Utils.SOP("====capturefilepath" + filePath);
            // Cropping is the next step for both camera and gallery images, and its result arrives
            // as REQUEST_FOR_SELECT_CROP.
            Intent intent = new Intent(this, ImagecropingActivity.class);
            intent.putExtra("filepath", filePath);
            startActivityForResult(intent, REQUEST_FOR_SELECT_CROP);
        } else if (requestCode == REQUEST_FOR_GALLERY && resultCode == RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            imagePath = getRealPathFromURI(selectedImage);
            Utils.SOP("====selectedimagepath" + imagePath);
            Intent intent = new Intent(this, ImagecropingActivity.class);
            intent.putExtra("filepath", imagePath);
            startActivityForResult(intent, REQUEST_FOR_SELECT_CROP);
        } else if (requestCode == REQUEST_FOR_CAMERA && uri != null) {
            // Reached on a cancelled or failed capture; deleting the row leaves no empty image
            // entry in the MediaStore, and clearing uri stops a later call from reusing it.
            getContentResolver().delete(uri, null, null);
            uri = null;
        }
    }

    /**
     * Falls back to the uri's own path when the resolver returns no cursor, an empty cursor or
     * no DATA column.
     */
    private String getRealPathFromURI(Uri contentUri) {
        // A null projection fetches every column, and the DATA index is looked up by name, so a
        // missing column gives -1 and keeps the uri's own path.
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            String str = contentUri.getPath();
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index >= 0) {
                    str = cursor.getString(index);
                }
            }
            cursor.close();
            return str;
        }
    }

    private Uri setImageUri() {
        File file = new File(Environment.getExternalStorageDirectory() + "/.Gitr/.GitrImages",
                "gitr" + new Date().getTime() + ".png");
        Uri imgUri = Uri.fromFile(file);
        this.filePath = file.getAbsolutePath();
        return imgUri;
    }

    private String getImagePath() {
        return filePath;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Any touch event on the outside area cancels the picker; returning false leaves the event
        // unconsumed.
        switch (v.getId()) {
            case R.id.upper_layout:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
        return false;
    }
}
