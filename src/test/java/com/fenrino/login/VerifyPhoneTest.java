/*
 * Drives the phone-verification screen on its own for an account that is not yet active. It opens
 * the screen directly with the user's number rather than going through sign-up. The test first
 * asks for a fresh code and then sends a wrong code, which is refused. An empty field is caught on
 * the device, and the right code finally activates the user and leads to the main menu.
 */
package com.fenrino.login;

import android.content.Intent;
import android.widget.EditText;

import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.constant.Utils;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.registration.MobileVerificationNewActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.fenrino.login.LoginTest.alertMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Verify the phone with the SMS code (resend, a wrong code, the right one). */
public class VerifyPhoneTest extends AppTest {

    @Test
    public void inactiveUserResendsTheCodeAndVerifies() throws Exception {
        // A static field keeps whatever an earlier test in the same JVM left in it, so it is
        // cleared before this screen can show alerts.
        Utils.myAlertDialog = null;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MobileVerificationNewActivity.class)
                .putExtra("mobile_num", "+15559876543");
        MobileVerificationNewActivity screen = Robolectric.buildActivity(MobileVerificationNewActivity.class, intent).setup().get();
        // User 8 holds the number passed to the screen, and their row is where the backend writes
        // the code and the status.
        JSONObject user = backend.first("users", "id", "8");

        screen.findViewById(R.id.resend).performClick();
        waitForTasks();
        String code = user.getString("verification_code");
        assertFalse(code.isEmpty());
        // The resent code goes out as a message addressed to the number the screen was opened
        // with.
        assertEquals("+15559876543", backend.table("messages").get(0).getString("to"));

        EditText field = (EditText) screen.findViewById(R.id.verificationEditText);
        // Picks a value that can never equal the real code: "1111" if the code happens to be
        // "0000", else "0000".
        field.setText("0000".equals(code) ? "1111" : "0000");
        screen.findViewById(R.id.footer_text).performClick();
        waitForTasks();
        // A wrong code leaves the account inactive and the screen in place.
        assertEquals("The verification code is not correct.", alertMessage());
        assertEquals("inactive", user.getString("status"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        field.setText("");
        screen.findViewById(R.id.footer_text).performClick();
        // An empty field is refused on the device, so no wait is needed before reading the alert.
        assertEquals(screen.getString(R.string.enterverify), alertMessage());

        field.setText(code);
        screen.findViewById(R.id.footer_text).performClick();
        waitForTasks();
        assertEquals("active", user.getString("status"));
        assertEquals("8", Utils.getuserid(RuntimeEnvironment.getApplication()));
        assertEquals(MainMenuFragmentAcitivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
