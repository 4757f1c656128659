/*
 * Shows the "message" extra in a non-cancelable alert and reports RESULT_OK to the caller when Ok
 * is pressed. When launched with a "block" extra, it also asks an open main-menu screen to reload
 * its data.
 */
package com.fenrino;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.fenrino.constant.Utils;
import com.fenrino.menu.MainMenuFragmentAcitivity;

public class NotificationRedeem extends Activity {

    AlertDialog.Builder mDialog;
    Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_redeem_layout);
        context = this;

        mDialog = new AlertDialog.Builder(context);
        mDialog.setCancelable(false);
        mDialog.setMessage(getIntent().getStringExtra("message"));
        mDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // The caller started with startActivityForResult gets RESULT_OK only through this
                // button.
                setResult(RESULT_OK);
                finish();
            }
        });
        mDialog.show();

        // Only the presence of "block" matters, not its value. The first MainMenuFragmentAcitivity
        // found in Utils.mActivityList is refreshed, and the loop stops there.
        if (getIntent().hasExtra("block")) {
            for (int i = 0; i < Utils.mActivityList.size(); i ++) {
                if (Utils.mActivityList.get(i) instanceof MainMenuFragmentAcitivity) {
                    MainMenuFragmentAcitivity mainMenuFragmentAcitivity = (MainMenuFragmentAcitivity) Utils.mActivityList.get(i);
                    mainMenuFragmentAcitivity.refreshData();
                    break;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
