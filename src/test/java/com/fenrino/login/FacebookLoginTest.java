/*
 * Walks the Facebook login path from the splash screen to the social login screen. The Facebook
 * account to use comes from the fenrino.facebook.account system property. openFacebook grants the
 * permissions, gives the app a package signature, taps LOG IN, chooses "Yes", and builds the
 * social screen from the Intent the splash started. The tests then check three cases: a new
 * account is signed up, a known Facebook id logs in as its existing user, and no account closes
 * the screen without a signup request.
 */
package com.fenrino.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;

import com.fenrino.AppTest;
import com.fenrino.LoginToSocial;
import com.fenrino.R;
import com.fenrino.Splash;
import com.fenrino.constant.Utils;
import com.fenrino.menu.MainMenuFragmentAcitivity;

import backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in (or sign up) with Facebook, through the Facebook stand-in's configured account. */
public class FacebookLoginTest extends AppTest {

    @After
    public void signOut() {
        // Clearing the property after each test keeps one test's account from reaching the next.
        // The no-account test depends on this.
        System.clearProperty("fenrino.facebook.account");
    }

    /** Splash, LOG IN, "Yes" (with Facebook): the social screen, run until it settles. */
    private LoginToSocial openFacebook() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // an installed app is signed: the screen logs its key hash
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[]{new Signature("0102")};
        // setup runs the splash through create, start and resume before waiting for its tasks.
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        waitForTasks();
        splash.findViewById(R.id.login).performClick();
        // The positive button chooses logging in with Facebook.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The same launch was made for a result, with this request code.
        assertEquals(2211, shadowOf(splash).getNextStartedActivityForResult().requestCode);
        assertEquals("facebook", next.getStringExtra("type"));
        // Robolectric does not start the next screen on its own, so it is built from the recorded
        // Intent.
        LoginToSocial social = Robolectric.buildActivity(LoginToSocial.class, next).setup().get();
        waitForTasks();
        return social;
    }

    @Test
    public void newFacebookAccountReachesTheMainScreen() throws Exception {
        System.setProperty("fenrino.facebook.account", new JSONObject().put("id", "555000111").put("name", "Eve Stone")
                .put("first_name", "Eve").put("last_name", "Stone").put("email", "eve@example.com")
                .put("gender", "female").put("birthday", "03/04/1992").toString());
        LoginToSocial social = openFacebook();

        // The Facebook id becomes the new user's aouthId, and the name is stored as fName.
        JSONObject user = backend.first("users", "aouthId", "555000111");
        assertNotNull(user);
        assertEquals("Eve Stone", user.getString("fName"));
        assertEquals(MainMenuFragmentAcitivity.class.getName(), shadowOf(social).getNextStartedActivity().getComponent().getClassName());
        assertTrue(social.isFinishing());
        // The session's user id and email are saved locally for the new user.
        assertEquals(user.getString("id"), Utils.getuserid(RuntimeEnvironment.getApplication()));
        assertEquals("eve@example.com", Utils.getuserEmail(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void knownFacebookAccountLogsInAsItsUser() throws Exception {
        System.setProperty("fenrino.facebook.account", new JSONObject().put("id", "100200300").put("name", "Cleo Park")
                .put("email", "cleo@example.com").toString());
        int users = backend.table("users").size();
        LoginToSocial social = openFacebook();

        // A known Facebook id adds no user row and logs in as user 9.
        assertEquals(users, backend.table("users").size());
        assertEquals("9", Utils.getuserid(RuntimeEnvironment.getApplication()));
        assertEquals(MainMenuFragmentAcitivity.class.getName(), shadowOf(social).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noFacebookAccountClosesTheScreen() throws Exception {
        LoginToSocial social = openFacebook();

        assertTrue(social.isFinishing());
        assertNull(shadowOf(social).getNextStartedActivity());
        // Any request whose path ends with signup_facebook would fail the test.
        for (Backend.Request request : backend.received) {
            assertFalse(request.path.endsWith("signup_facebook"));
        }
    }
}
