/*
 * Shows the "message" extra in a non-cancelable alert over this activity's layout. The activity
 * finishes when Ok is pressed.
 */
package com.fenrino;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.fenrino.constant.Utils;

public class NotificationDialogNew extends Activity {


    Activity context;
    String action;
    AlertDialog.Builder mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.SOP("===onCreateNotificationDialogNew");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_redeem_layout);
        context = this;


        mDialog = new AlertDialog.Builder(context);
        // The dialog ignores back and outside touches, and setFinishOnTouchOutside(false) stops
        // touches outside the activity from closing it. Ok is therefore the exit.
        mDialog.setCancelable(false);
        setFinishOnTouchOutside(false);
        mDialog.setMessage(getIntent().getStringExtra("message"));
        mDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        mDialog.show();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
