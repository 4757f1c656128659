/*
 * Robolectric tests of the Splash screen, run against the backend that AppTest starts and resets.
 * The first test launches with nothing stored, checks the log-in and sign-up controls, and waits
 * for background tasks to cache the backend's schools and workplaces. The second stores a user
 * twice, with an active and then an inactive status, grants permissions, advances the main looper
 * three seconds and reads which service and screen Splash started.
 */
package com.fenrino;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fenrino.constant.Utils;
import com.fenrino.database.DatabaseController;
import com.fenrino.login.LoginActivity;
import com.fenrino.menu.LocationTrace;
import com.fenrino.menu.MainMenuFragmentAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start. */
public class SplashTest extends AppTest {

    /**
     * These are granted to the application in nextScreenFor before Splash is built.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void firstRunShowsLogInAndSignUpAndCachesSchoolsAndWork() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertEquals("LOG IN", ((TextView) splash.findViewById(R.id.login)).getText().toString());
        assertEquals("SIGN UP", ((TextView) splash.findViewById(R.id.signup)).getText().toString());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.bottomlayout).getVisibility());
        // Called twice so that a task started from a result posted during the first wait also
        // finishes before the counts are read.
        waitForTasks();
        waitForTasks();
        // Three rows each is the number served after backend.reset().
        assertEquals(3, DatabaseController.getCount("school"));
        assertEquals(3, DatabaseController.getCount("work"));
        // Matching the quoted name checks a whole value, not part of a longer name.
        assertTrue(DatabaseController.fetchAllDataFromValues("work").toString().contains("\"City Library\""));
    }

    @Test
    public void storedUserGoesOnByLoginStatus() throws Exception {
        // "active" goes to the main menu and "inactive" goes to login.
        assertEquals(MainMenuFragmentAcitivity.class.getName(), nextScreenFor("active"));
        assertEquals(LoginActivity.class.getName(), nextScreenFor("inactive"));
    }

    private String nextScreenFor(String loginStatus) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(PERMISSIONS);
        Utils.saveLoginDettails(app, "7", "ann@example.com", "secret", "", "", loginStatus, "Ann", "Lee", "1");
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // With a user stored, the log-in and sign-up bar stays hidden.
        assertEquals(View.GONE, splash.findViewById(R.id.bottomlayout).getVisibility());
        // Advances main-looper time by 3000 ms so that posts delayed up to then run.
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationTrace.class.getName(), service.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Returns the class name of the next started activity, which the caller compares.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }
}
