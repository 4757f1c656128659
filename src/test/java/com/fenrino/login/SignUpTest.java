/*
 * Walks a new account through the sign-up form and phone verification to the main screen, and
 * checks the two ways the form refuses to go on. openRegistration reaches the form the way a user
 * would, from the splash screen's sign-up button, and fill types a complete set of fields. Each
 * test builds on these two helpers. Each one then checks the backend's records and the next
 * activity the screen started.
 */
package com.fenrino.login;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.constant.Utils;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.registration.MobileVerificationNewActivity;
import com.fenrino.registration.Registration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.fenrino.login.LoginTest.alertMessage;
import static com.fenrino.login.LoginTest.fromSplash;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Sign up with the form, then verify the phone with the SMS code and reach the main screen. */
public class SignUpTest extends AppTest {

    /**
     * Fails at once if the splash button leads anywhere but the registration form, so the later
     * steps never run against the wrong screen.
     */
    static Registration openRegistration() throws Exception {
        Intent next = fromSplash(R.id.signup);
        assertEquals(Registration.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Registration.class, next).setup().get();
    }

    /**
     * Overwrites every field on each call, so a test can call it again with one value changed and
     * nothing from the earlier attempt carries over. The last name and the gender radio button are
     * fixed because no test varies them.
     */
    static void fill(Registration form, String first, String email, String phone, String password) {
        ((EditText) form.findViewById(R.id.first_name)).setText(first);
        ((EditText) form.findViewById(R.id.last_name)).setText("Quinn");
        ((EditText) form.findViewById(R.id.email)).setText(email);
        ((EditText) form.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) form.findViewById(R.id.password)).setText(password);
        ((RadioButton) form.findViewById(R.id.female)).setChecked(true);
    }

    @Test
    public void newUserSignsUpVerifiesAndReachesTheMainScreen() throws Exception {
        Registration form = openRegistration();
        fill(form, "Eve", "eve@example.com", "(555) 444-5555", "pass123");
        form.findViewById(R.id.footer_text).performClick();
        // Sign-up is sent off the main thread, so the backend row and the started activity exist
        // only after the pending work has run.
        waitForTasks();

        // The typed formatted number "(555) 444-5555" is looked up with a +1 prefix and digits
        // only, which shows the form normalizes the number before sending it. The account starts
        // inactive until the code is confirmed.
        JSONObject user = backend.first("users", "mobile_num", "+15554445555");
        assertEquals("inactive", user.getString("status"));
        assertEquals("Eve", user.getString("fName"));
        Intent verify = shadowOf(form).getNextStartedActivity();
        assertEquals(MobileVerificationNewActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("+15554445555", verify.getStringExtra("mobile_num"));

        // Builds the verification screen from the exact intent the form started, so it sees the
        // same normalized number the form passed on.
        MobileVerificationNewActivity screen = Robolectric.buildActivity(MobileVerificationNewActivity.class, verify).setup().get();
        ((EditText) screen.findViewById(R.id.verificationEditText)).setText(user.getString("verification_code"));
        screen.findViewById(R.id.footer_text).performClick();
        waitForTasks();

        // The same user object is read again without fetching it anew, so the backend must update
        // the row in place when the code matches.
        assertEquals("active", user.getString("status"));
        assertEquals(MainMenuFragmentAcitivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Besides the backend change, the user id and the active status must be stored locally.
        assertEquals(user.getString("id"), Utils.getuserid(RuntimeEnvironment.getApplication()));
        assertEquals("active", Utils.getloginstatus(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aRegisteredNumberIsRefused() throws Exception {
        Registration form = openRegistration();
        fill(form, "Ann", "ann2@example.com", "(555) 123-4567", "pass123");
        form.findViewById(R.id.footer_text).performClick();
        waitForTasks();

        // The number already belongs to an account the backend holds. The refusal comes back as an
        // alert, and no verification screen is opened.
        assertEquals("This phone number is already registered.", alertMessage());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void emptyOrBadFieldsAreNotSent() throws Exception {
        Registration form = openRegistration();
        // Counts requests before any click. Every refusal below comes from checks on the device,
        // which is also why these clicks need no wait.
        int requests = backend.received.size();
        fill(form, "", "dana@example.com", "(555) 222-3333", "pass123");
        form.findViewById(R.id.footer_text).performClick();
        assertEquals(form.getString(R.string.entername), alertMessage());
        // An email cut off after the @ must fail the format check, even though the name is now
        // filled in.
        fill(form, "Dana", "dana@", "(555) 222-3333", "pass123");
        form.findViewById(R.id.footer_text).performClick();
        assertEquals(form.getString(R.string.entervalidemail), alertMessage());
        fill(form, "Dana", "dana@example.com", "(555) 222-3333", "");
        form.findViewById(R.id.footer_text).performClick();
        assertEquals(form.getString(R.string.enterpassword), alertMessage());
        // None of the three refused submissions may have reached the backend.
        assertEquals(requests, backend.received.size());
    }
}
