package com.melsafen.customgallery.utils.activities;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.melsafen.customgallery.R;

/**
 * Base of the gallery screens: holds the content view, wires the back button and asks for the
 * storage permission. A subclass loads its media in permissionGranted and clears its loading
 * state in hideViews when the permission is refused.
 */
public class HelperActivity extends Activity {

    private static final int REQUEST_STORAGE = 1000;
    protected View view;
    protected Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mActivity = this;
    }

    protected void setView(View view) {
        this.view = view;
    }

    protected void backClick() {
        findViewById(R.id.gallery_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Calls permissionGranted at once when storage may be read; otherwise asks, and the answer
     * comes back in onRequestPermissionsResult.
     */
    protected void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            permissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_STORAGE) {
            return;
        }
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            permissionGranted();
        } else {
            hideViews();
            Toast.makeText(this, R.string.gallery_permission_denied, Toast.LENGTH_SHORT).show();
        }
    }

    protected void permissionGranted() {
    }

    protected void hideViews() {
    }
}
