/*
 * Runtime permission helper bound to one activity. Permission groups are exposed as string arrays
 * alongside request codes. requestPermissions asks only for the entries of a group not yet
 * granted, through the fragment when given and otherwise through the activity, and returns true
 * only when nothing is missing. checkPermissionGranted does the same check without prompting. The
 * answer arrives later in the caller's onRequestPermissionsResult with the code passed here.
 */
package com.fenrino.RunTimePermission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.fenrino.constant.Utils;

import java.util.ArrayList;
import java.util.List;

public class PermissionCheck {

    Activity mActivity;
    /**
     * These codes are handed back in the permission result callback and are how callers tell
     * requests apart.
     */
    public static final int StorageRequestCode = 0;
    public static final int LocationRequestCode = 1;
    public static final int ContactRequestCode = 3;
    public static final int CallPhoneRequestCode = 1;
    public static final int CameraRequestCode = 5;
    public static final int PermissionRequestCode = 4;
    public String[] STORAGE = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    public String[] LOCATION = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    public String[] CONTACTS = new String[]{
            Manifest.permission.READ_CONTACTS
    };

    public String[] CALL_PHONE = new String[]{
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * The trailing comma is allowed in a Java array initializer and adds no element.
     */
    public String[] IMPORTANT_PERMISSION = new String[]{
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    public String[] CAMERA_PERMISSION = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO
    };

    public PermissionCheck(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * True means every permission is already granted, including for an empty array. False means a
     * prompt was started, not that anything was denied.
     */
    public boolean requestPermissions(Fragment frag, String[] permission, int requestCode) {
        List<String> missingPermissions = getMissingPermissions(permission);
        Utils.SOP("=====missingPermissions" + missingPermissions);
        if (missingPermissions.isEmpty()) {
            return true;
        } else {
            if (frag != null) {
                // Asking through the fragment sends the result to the fragment's callback instead
                // of the activity's.
                frag.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), requestCode);
            } else {
                ActivityCompat.requestPermissions(mActivity, missingPermissions.toArray(new String[missingPermissions.size()]), requestCode);
            }
        }
        return false;
    }

    /**
     * Keeps the input order and any duplicates, so the prompt lists entries exactly as the group
     * declares them.
     */
    private List<String> getMissingPermissions(String[] Permission) {
        List<String> mPermission = new ArrayList<>();
        for (String string : Permission) {
            if (ContextCompat.checkSelfPermission(mActivity, string) != PackageManager.PERMISSION_GRANTED) {
                mPermission.add(string);
            }
        }
        return mPermission;
    }

    /**
     * True as soon as any entry should show a rationale, which the platform reports after an
     * earlier denial without "don't ask again".
     */
    private boolean needPermissionsRationale(List<String> permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same granted test as requestPermissions, but it never prompts.
     */
    public boolean checkPermissionGranted(String[] permission) {
        List<String> permissions = getMissingPermissions(permission);
        if (permissions.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }
}
