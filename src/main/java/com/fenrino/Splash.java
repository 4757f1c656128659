/*
 * Entry screen that decides where the app starts. A logged-out user sees login and sign-up
 * buttons, each of which asks whether to use Facebook. A logged-in user is routed after a 3000 ms
 * delay by myRunnable, to LoginActivity or the main menu depending on the saved login status, and
 * the LocationTrace service is started. The type field connects myRunnable with
 * onRequestPermissionsResult: only a permission request made from the runnable leads to
 * navigation.
 */
package com.fenrino;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.fenrino.RunTimePermission.PermissionCheck;
import com.fenrino.background.General;
import com.fenrino.constant.Constants;
import com.fenrino.constant.LetterSpacingTextView;
import com.fenrino.constant.Utils;
import com.fenrino.login.LoginActivity;
import com.fenrino.menu.LocationTrace;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.registration.Registration;
import com.google.firebase.iid.FirebaseInstanceId;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Splash extends Activity implements View.OnClickListener {

    LetterSpacingTextView login, signup;
    LinearLayout bottomlayout;
    Context c;
    Handler handler;
    AsyncTask mAsyncTask;
    AlertDialog.Builder alertDialog;
    ProgressBar progress_bar_horiz;
    String type = "";

    PermissionCheck mPermissionCheck;

    String TAG = "haskey";

    /**
     * Computes a SHA digest of each signing certificate and logs it in Base64. Any failure is
     * logged and swallowed, so startup goes on.
     */
    public void printHashKey(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64 flag 0 is DEFAULT, which ends the logged string with a line break.
                String hashKey = new String(Base64.encode(md.digest(), 0));
                Log.i(TAG, "printHashKey() Hash Key: " + hashKey);
            }
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "printHashKey()", e);
        } catch (Exception e) {
            Log.e(TAG, "printHashKey()", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        printHashKey(this);
        mPermissionCheck = new PermissionCheck(this);
        Utils.saveActivityCurrentActivity(this, "");
        alertDialog = new AlertDialog.Builder(Splash.this);
        login = (LetterSpacingTextView) findViewById(R.id.login);
        signup = (LetterSpacingTextView) findViewById(R.id.signup);
        bottomlayout = (LinearLayout) findViewById(R.id.bottomlayout);

        login.setSpacing(5);
        login.setText("LOG IN");
        login.setCustomFont(this, "Roboto-Regular_0.ttf");


        signup.setSpacing(5);
        signup.setText("SIGN UP");
        signup.setCustomFont(this, "Roboto-Regular_0.ttf");

        // A token is fetched and saved only when none is stored, so an existing saved token is
        // kept.
        if (Utils.getToken(this).isEmpty()) {
            Utils.saveToken(this, FirebaseInstanceId.getInstance().getToken());
        }
        login.setOnClickListener(this);
        signup.setOnClickListener(this);
        c = this;
        progress_bar_horiz = (ProgressBar) findViewById(com.desmond.squarecamera.R.id.progress_bar_horiz);

        CommonUtilities.setProgressDialog(progress_bar_horiz, c, true);
        // The university list is requested only when a network connection is available.
        if (Utils.checkNetworkConnection(this)) {
            new General(this, null, null, Constants.fetchUniversities, "school", new Bundle());
        }


        // For a logged-out user, type stays "", so the permission result that follows does not
        // navigate. Saved folders and images are deleted, and the visible buttons drive what
        // happens next.
        if (Utils.getuserid(c).isEmpty() || Utils.getuserid(c).equals("")) {
            type = "";
            bottomlayout.setVisibility(View.VISIBLE);
            mPermissionCheck.requestPermissions(null, mPermissionCheck.IMPORTANT_PERMISSION, PermissionCheck.PermissionRequestCode);
            Utils.deleteAllFolderAndImages(this);
        } else {
            // For a logged-in user, the buttons are hidden and routing is deferred by 3000 ms to
            // myRunnable.
            bottomlayout.setVisibility(View.GONE);
            handler = new Handler();
            handler.postDelayed(myRunnable, 3000);


        }

    }

    /**
     * Navigation happens only when the request came from myRunnable, whatever grantResults holds.
     * If the login status is neither "inactive" nor "active", no screen is started, but the
     * service still starts and Splash finishes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,  int[] grantResults) {
        if (type.equalsIgnoreCase("handler")) {
            if (Utils.getuserid(c).equals("")) {
                startActivity(new Intent(Splash.this, LoginActivity.class));
                Utils.deleteAllFolderAndImages(this);
            } else {
                if (Utils.getloginstatus(c).equals("inactive")) {
                    startActivity(new Intent(Splash.this, LoginActivity.class));
                } else if (Utils.getloginstatus(c).equals("active")) {
                    startActivity(new Intent(Splash.this, MainMenuFragmentAcitivity.class));
                }
            }
            startService(new Intent(Splash.this, LocationTrace.class));
            finish();
        }
    }

    /**
     * Routes a logged-in user once the splash delay has passed. Routing waits for permissions when
     * they still have to be requested.
     */
    Runnable myRunnable = new Runnable() {

        @Override
        public void run() {
            // type is set before the request so that onRequestPermissionsResult knows to continue
            // the routing.
            type = "handler";
            // When requestPermissions returns true, routing happens at once. Otherwise it waits
            // for onRequestPermissionsResult, which repeats the same branches.
            if (mPermissionCheck.requestPermissions(null, mPermissionCheck.IMPORTANT_PERMISSION, PermissionCheck.PermissionRequestCode)) {
                if (Utils.getuserid(c).equals("")) {
                    startActivity(new Intent(Splash.this, LoginActivity.class));
                } else {
                    if (Utils.getloginstatus(c).equals("inactive")) {
                        startActivity(new Intent(Splash.this, LoginActivity.class));
                    } else if (Utils.getloginstatus(c).equals("active")) {
                        startActivity(new Intent(Splash.this, MainMenuFragmentAcitivity.class));
                    }
                }
                startService(new Intent(Splash.this, LocationTrace.class));
                finish();
            }


        }
    };

    @Override
    protected void onDestroy() {
        // Removing the pending runnable stops a delayed route from starting activities after
        // Splash is gone.
        if (handler != null) {
            handler.removeCallbacks(myRunnable);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        switch (v.getId()) {
            case R.id.signup:

                // Any pending delayed routing is cancelled before the choice dialog opens.
                if (handler != null)
                {handler.removeCallbacks(myRunnable);}


                // The same builder is reused for both buttons, so each click sets its message and
                // both buttons again.
                alertDialog.setMessage(getString(R.string.SignupwithFacebook));
                // From Lollipop on, "Yes" is the positive button. On older versions the labels
                // swap slots, but each label keeps its action: Yes goes to Facebook and No goes to
                // the form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialog.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    Intent in = new Intent(Splash.this, LoginToSocial.class).putExtra("type", "facebook");
                                    // Request code FACEBOOK_REQUEST identifies the result from the Facebook
                                    // login.
                                    startActivityForResult(in, LoginToSocial.FACEBOOK_REQUEST);

                                }
                            });
                    alertDialog.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    // Declining Facebook on sign-up opens Registration and leaves
                                    // Splash on the back stack.
                                    startActivity(new Intent(Splash.this, Registration.class));

                                }
                            });
                } else {

                    alertDialog.setPositiveButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    startActivity(new Intent(Splash.this, Registration.class));
                                }
                            });

                    alertDialog.setNegativeButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    Intent in = new Intent(Splash.this, LoginToSocial.class).putExtra("type", "facebook");
                                    startActivityForResult(in, LoginToSocial.FACEBOOK_REQUEST);
                                }
                            });

                }
                alertDialog.show();

                break;
            case R.id.login:
                if (handler != null)
                {handler.removeCallbacks(myRunnable);}


               alertDialog.setMessage(getString(R.string.loginwithFacebook));
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    alertDialog.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    Intent in = new Intent(Splash.this, LoginToSocial.class).putExtra("type", "facebook");
                                    startActivityForResult(in, LoginToSocial.FACEBOOK_REQUEST);

                                }
                            });
                    alertDialog.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    startActivity(new Intent(Splash.this, LoginActivity.class));
                                    // Declining Facebook on login, unlike on sign-up, finishes
                                    // Splash after opening LoginActivity.
                                    finish();

                                }
                            });
                } else {
                    alertDialog.setPositiveButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    startActivity(new Intent(Splash.this, LoginActivity.class));
                                    finish();

                                }
                            });

                    alertDialog.setNegativeButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    Intent in = new Intent(Splash.this, LoginToSocial.class).putExtra("type", "facebook");
                                    startActivityForResult(in, LoginToSocial.FACEBOOK_REQUEST);


                                }
                            });

                }
                alertDialog.show();
                break;

            default:
                break;
        }
    }


    @Override
    public void onBackPressed() {
        if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        super.onBackPressed();
    }

}
