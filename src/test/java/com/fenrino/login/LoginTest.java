/*
 * Covers phone-and-password login from the splash screen, with the country code taken from a
 * picker. The helpers are shared with ResetPasswordTest. fromSplash opens the splash, taps LOG IN
 * or SIGN UP and "No", then returns the started Intent. openLogin builds the login screen from
 * that Intent. logIn fills both fields and submits. alertMessage reads and closes the current
 * dialog. The checks cover the request sent, the next screen, and the session values Utils saves.
 */
package com.fenrino.login;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.Splash;
import com.fenrino.constant.ListingActivityJsonObjectWeb;
import com.fenrino.constant.Utils;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.registration.MobileVerificationNewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Log in with phone number and password; the country code comes from the picker. */
public class LoginTest extends AppTest {

    /** Splash, then LOG IN or SIGN UP (by the view id) and "No" (not with Facebook): the screen opened. */
    static Intent fromSplash(int button) throws Exception {
        // Utils.myAlertDialog is static and outlives each test, so it is cleared first to keep an
        // earlier test's dialog out of this one.
        Utils.myAlertDialog = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitForTasks();
        splash.findViewById(button).performClick();
        // The negative button chooses not to use Facebook.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Returns whatever screen was started; each caller checks its class.
        return shadowOf(splash).getNextStartedActivity();
    }

    static LoginActivity openLogin() throws Exception {
        Intent next = fromSplash(R.id.login);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** The message of the dialog on show, which is then closed with its Ok button. */
    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message is read before the click, since the click dismisses the dialog.
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the dismissal and any action posted by the button.
        ShadowLooper.idleMainLooper();
        return message;
    }

    static void logIn(LoginActivity login, String phone, String password) throws Exception {
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        // The login request is background work; waiting lets its response be handled before the
        // asserts.
        waitForTasks();
    }

    @Test
    public void activeUserLogsInWithPickedCountryCode() throws Exception {
        LoginActivity login = openLogin();
        // pick "United States" (+1) from the country list
        login.findViewById(R.id.plus).performClick();
        waitForTasks();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        ListingActivityJsonObjectWeb list = Robolectric.buildActivity(ListingActivityJsonObjectWeb.class, picker.intent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listView_dialog);
        shadowOf(rows).populateItems();
        // The first row of the country list is United States (+1).
        rows.getChildAt(0).performClick();
        // The picker's result code and Intent are handed back by hand, since Robolectric does not
        // deliver them.
        shadowOf(login).receiveResult(picker.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("+1", ((TextView) login.findViewById(R.id.plus)).getText().toString());

        logIn(login, "(555) 123-4567", "secret1");

        // The formatting characters are dropped and the picked code is prefixed: "(555) 123-4567"
        // with +1 is sent as "+15551234567".
        assertEquals("+15551234567", backend.received.get(backend.received.size() - 1).get("mobile_num"));
        assertEquals(MainMenuFragmentAcitivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("7", Utils.getuserid(app));
        assertEquals("active", Utils.getloginstatus(app));
        // The drink count and membership title come from user 7's backend row.
        assertEquals("25", Utils.getbottel_count(app));
        assertEquals("Silver", Utils.getmembership_title(app));
        assertEquals("00:00:15", Utils.getMediaDuration(app)); // the camera's limit, as ChatActivityPhase3 reads it
    }

    @Test
    public void inactiveUserGetsACodeAndGoesToVerification() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "(555) 987-6543", "secret2");

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MobileVerificationNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("+15559876543", next.getStringExtra("mobile_num"));
        // Logging in as an inactive user stores a fresh verification code for that user.
        assertFalse(backend.first("users", "id", "8").getString("verification_code").isEmpty());
        assertEquals("inactive", Utils.getloginstatus(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = openLogin();
        logIn(login, "(555) 123-4567", "wrong");

        assertEquals("Invalid phone number or password.", alertMessage());
        // The password field is cleared and no user id is saved.
        assertEquals("", ((EditText) login.findViewById(R.id.password)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Utils.getuserid(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void emptyFieldsAreNotSent() throws Exception {
        LoginActivity login = openLogin();
        // Taking the count first shows that neither empty field sends a request.
        int requests = backend.received.size();
        logIn(login, "", "secret1");
        assertEquals(login.getString(R.string.enterphone), alertMessage());
        logIn(login, "(555) 123-4567", "");
        assertEquals(login.getString(R.string.enterpassword), alertMessage());
        assertEquals(requests, backend.received.size());
    }
}
