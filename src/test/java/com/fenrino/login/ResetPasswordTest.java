/*
 * Covers the forgotten-password flow: ask for a code by phone or email, reset the password with
 * the code, then log in with the new password. openForgotPassword reaches the screen through the
 * login screen's link and reuses LoginTest's helpers. The first test reads the real code from the
 * backend and sends a code guaranteed to differ before sending the right one. The other tests
 * check the Facebook-only account case and the rule that exactly one of phone or email is given.
 */
package com.fenrino.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.constant.Utils;
import com.fenrino.menu.MainMenuFragmentAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.fenrino.login.LoginTest.alertMessage;
import static com.fenrino.login.LoginTest.logIn;
import static com.fenrino.login.LoginTest.openLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reset a forgotten password with the code, then log in with the new one. */
public class ResetPasswordTest extends AppTest {

    private ForgotPasswordActivity openForgotPassword() throws Exception {
        LoginActivity login = openLogin();
        // The link starts the next screen directly; there is no dialog or background task to wait
        // for.
        login.findViewById(R.id.forgot_password).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        return Robolectric.buildActivity(ForgotPasswordActivity.class, next).setup().get();
    }

    @Test
    public void forgottenPasswordIsResetWithTheCode() throws Exception {
        ForgotPasswordActivity forgot = openForgotPassword();
        ((EditText) forgot.findViewById(R.id.phone_number)).setText("(555) 123-4567");
        forgot.findViewById(R.id.footer_text).performClick();
        waitForTasks();

        Intent next = shadowOf(forgot).getNextStartedActivity();
        assertEquals(ResetPasswordNew.class.getName(), next.getComponent().getClassName());
        assertEquals("+15551234567", next.getStringExtra("mobile_num"));
        // The code is only in the backend's user row, so the test reads it from there.
        String code = backend.first("users", "id", "7").getString("verification_code");
        // The code goes out as a message to the number in its +1 form.
        assertEquals("+15551234567", backend.table("messages").get(0).getString("to"));

        ResetPasswordNew reset = Robolectric.buildActivity(ResetPasswordNew.class, next).setup().get();
        EditText codeField = (EditText) reset.findViewById(R.id.verificationEditText);
        ((EditText) reset.findViewById(R.id.passwordEditText)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.confirmPasswordEditText)).setText("newpass1");
        // Picks a code sure to be wrong: "1111" if the real code is "0000", otherwise "0000".
        codeField.setText("0000".equals(code) ? "1111" : "0000");
        reset.findViewById(R.id.verifyTextView).performClick();
        // The mismatch alert is present without waiting for tasks, and the password is not
        // changed.
        assertEquals(reset.getString(R.string.entercorrectverify), alertMessage());

        codeField.setText(code);
        reset.findViewById(R.id.verifyTextView).performClick();
        waitForTasks();
        // The new password is stored in the user's u_pwd column.
        assertEquals("newpass1", backend.first("users", "id", "7").getString("u_pwd"));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(reset.getString(R.string.resetPasswordMessage), shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping OK on the success dialog returns to the login screen.
        Intent back = shadowOf(reset).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
        logIn(login, "(555) 123-4567", "newpass1");
        assertEquals(MainMenuFragmentAcitivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("7", Utils.getuserid(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void facebookOnlyAccountIsToldToUseFacebook() throws Exception {
        ForgotPasswordActivity forgot = openForgotPassword();
        ((EditText) forgot.findViewById(R.id.email)).setText("cleo@example.com");
        forgot.findViewById(R.id.footer_text).performClick();
        waitForTasks();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log in with Facebook.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Closing the dialog also finishes the screen.
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void phoneOrEmailMustBeGivenButNotBoth() throws Exception {
        ForgotPasswordActivity forgot = openForgotPassword();
        // With neither field filled, the screen shows the validation message.
        forgot.findViewById(R.id.footer_text).performClick();
        assertEquals(forgot.getString(R.string.forgot_password_validation), alertMessage());
        ((EditText) forgot.findViewById(R.id.phone_number)).setText("(555) 123-4567");
        ((EditText) forgot.findViewById(R.id.email)).setText("ann@example.com");
        // With both fields filled, the screen asks for only one.
        forgot.findViewById(R.id.footer_text).performClick();
        assertEquals(forgot.getString(R.string.enteronlyone), alertMessage());
    }
}
