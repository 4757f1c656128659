/*
 * Lets the signed-in user change their password. A tap on the change button trims the three fields
 * and runs validate. A failure shows the first broken rule's text; a pass posts the user id and
 * the three values to CHANGEPASSWORD through AsyncTaskRequest, which hands the reply to
 * callBackFunction. mAsyncTask keeps a second request from starting while one runs, and onDestroy
 * cancels it.
 */
package com.fenrino.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrino.CommonUtilities;
import com.fenrino.R;
import com.fenrino.constant.BaseActivity;
import com.fenrino.constant.Constants;
import com.fenrino.constant.Utils;
import com.fenrino.request.AsyncTaskRequest;
import com.fenrino.request.CallBackWebservice;

import org.json.JSONObject;


/**
 * Changes the logged-in user's password: current, new and confirmed new password are checked
 * here and sent to CHANGEPASSWORD; on success the server's message is shown and the screen closes.
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener, CallBackWebservice {

    /**
     * The request in flight, if any: onClick starts no second one while it is RUNNING, and
     * onDestroy cancels it.
     */
    private AsyncTask mAsyncTask;
    ProgressBar progress_bar_horiz;
    EditText oldPasswordEditText, passwordEditText, confirmPasswordEditText;
    TextView changePasswordTextView;
    /**
     * Error text left by validate for onClick to show; it is reset to empty at the start of each
     * check.
     */
    String message = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        setHeading(getString(R.string.changePassword));
        backclick("");
        progress_bar_horiz = (ProgressBar) findViewById(R.id.progress_bar_horiz);
        CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true);
        oldPasswordEditText = (EditText) findViewById(R.id.oldPasswordEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirmPasswordEditText);
        changePasswordTextView = (TextView) findViewById(R.id.changePasswordTextView);
        changePasswordTextView.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
            mAsyncTask.cancel(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.changePasswordTextView) {
            Utils.hideSoftKeyboard(mActivity);
            // The fields are trimmed before they are checked and sent, so "  abc123 " counts as
            // six characters and goes out without the spaces.
            String oldPassword = oldPasswordEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString().trim();
            String confirmPassword = confirmPasswordEditText.getText().toString().trim();
            if (!validate(oldPassword, password, confirmPassword)) {
                Utils.showAlertDialog(mActivity, message);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("showHtml", "no");
            bundle.putString("u_id", Utils.getuserid(mActivity));
            bundle.putString("old_pass", oldPassword);
            bundle.putString("new_pass", password);
            bundle.putString("conf_pass", confirmPassword);
            // The network check comes before the running-task check, so an offline tap always gets
            // the network alert, even while a request runs.
            if (Utils.checkNetworkConnection(mActivity)) {
                if (mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    // A tap while a request is running is dropped without any message.
                    return;
                }
                mAsyncTask = new AsyncTaskRequest(this, progress_bar_horiz, Constants.CHANGEPASSWORD, "change_password").execute(bundle);
            } else {
                Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
            }
        }
    }

    /**
     * The rules are checked in screen order and stop at the first failure, whose field gets focus.
     * For example, old "x" with new "abc12" fails the length rule (5 < 6) before the confirmation
     * is looked at.
     */
    private boolean validate(String oldPassword, String password, String confirmPassword) {
        message = "";
        if (TextUtils.isEmpty(oldPassword)) {
            message = getString(R.string.enteroldpassword);
            oldPasswordEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(password)) {
            message = getString(R.string.enternewpassword);
            passwordEditText.requestFocus();
            return false;
        } else if (password.length() < 6) {
            message = getString(R.string.entercorrectpassword);
            passwordEditText.requestFocus();
            return false;
        } else if (TextUtils.isEmpty(confirmPassword)) {
            message = getString(R.string.enterconfirmpassword);
            confirmPasswordEditText.requestFocus();
            return false;
        } else if (!password.equals(confirmPassword)) {
            message = getString(R.string.confirm_and_pass_not_matched);
            confirmPasswordEditText.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public void callBackFunction(String result, String action) {
        // The bar is hidden for every result. For a null, SMTP-error or timeout result nothing
        // else happens and no dialog appears.
        progress_bar_horiz.setVisibility(View.GONE);
        Utils.SOP("result >>>>" + result);
        if (result != null && !result.equals(Constants.Error_SMTP) && !result.equals(Constants.ConnectionTimeOut)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                // This local message hides the field of the same name, so the field is left
                // unchanged here.
                String message = jsonObject.getString("message");
                // A status other than failed or success leaves the screen as it is, with no
                // dialog.
                if (status.equalsIgnoreCase("failed")) {
                    Utils.showAlertDialog(mActivity, message);
                } else if (status.equalsIgnoreCase("success")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setMessage(message);
                    // The dialog cannot be cancelled, so it is left only through Ok, which closes
                    // the screen.
                    builder.setCancelable(false);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Utils.finishactivity(mActivity);
                        }
                    });
                    builder.create().show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage);
            }
        }
    }
}
