/*
 * Drives the main screen under Robolectric after storing user 7 as logged in. It opens the left
 * drawer, switches between the map and locals panels with the footer icon and the HOME menu row,
 * and reads the footer counters. openMain does the shared setup, which other test classes also
 * import, and menuRow finds a drawer row by its label. The counters are checked twice: first as
 * filled from the backend's reply when the screen opens, and again as redrawn from stored values
 * after the main broadcast.
 */
package com.fenrino.menu;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.constant.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen with drawer, left menu, home page and footer counters. */
public class MainScreenTest extends AppTest {

    /** Stores Ann (7) as logged in, as a log-in does, and opens the main screen. */
    static MainMenuFragmentAcitivity openMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Utils.myAlertDialog is static and outlives a single test, so it is reset before each
        // screen is opened.
        Utils.myAlertDialog = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Utils.saveLoginDettails(app, "7", "ann@example.com", "secret1", "", "", "active", "Ann", "Lee", "3");
        // setup() takes the activity through create, start and resume. waitForTasks then lets the
        // screen's startup requests finish before any assertion reads their results.
        MainMenuFragmentAcitivity main = Robolectric.buildActivity(MainMenuFragmentAcitivity.class).setup().get();
        waitForTasks();
        return main;
    }

    /** The left menu's row with the label. */
    static View menuRow(MainMenuFragmentAcitivity main, String label) {
        ListView rows = (ListView) main.findViewById(R.id.list_menus);
        // Robolectric lays nothing out, so without populateItems the ListView has no child rows
        // and getChildCount is 0.
        shadowOf(rows).populateItems();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // The label must match exactly, case included. If no row matches, the loop ends and an
            // AssertionError is thrown instead of returning null.
            View row = rows.getChildAt(i).findViewById(R.id.label);
            if (((TextView) row).getText().toString().equals(label)) return row;
        }
        throw new AssertionError("no menu row " + label);
    }

    @Test
    public void mainScreenShowsHomeMenuAndCounters() throws Exception {
        MainMenuFragmentAcitivity main = openMain();

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        View left = main.findViewById(R.id.drawer_list_left);
        main.findViewById(R.id.menu).performClick();
        // nothing draws under Robolectric: step the drawer's slide by hand
        for (int i = 0; i < 60; i++) {
            // Each pass advances the drawer's drag animation by one frame and then idles the
            // looper for 16 ms. Sixty passes cover about 0.96 s of simulated time for the slide to
            // finish.
            drawer.computeScroll();
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
        assertTrue(drawer.isDrawerOpen(left));
        // menuRow throws when the label is absent, so this line asserts that the LOG OUT row
        // exists.
        menuRow(main, "LOG OUT");
        assertEquals(View.VISIBLE, main.findViewById(R.id.mapFrameLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.localsFrameLayout).getVisibility());
        // The icon swaps the two panels: the map was visible and locals hidden, and afterwards it
        // is the other way round.
        main.findViewById(R.id.local_map_icon).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.localsFrameLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.mapFrameLayout).getVisibility());
        menuRow(main, "HOME").performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mapFrameLayout).getVisibility());

        // the footer's counters come from the people list's reply
        assertEquals("2", ((TextView) main.findViewById(R.id.notification_chat_count)).getText().toString());
        // The coupon balance is shown as dollars with two decimals.
        assertEquals("$25.00", ((TextView) main.findViewById(R.id.notification_count)).getText().toString());
        assertEquals("4", ((TextView) main.findViewById(R.id.notification_newsfeed_count)).getText().toString());
        // The crown's tag holds the resource id of the drawable chosen for it, so the assertion
        // compares ids rather than images.
        assertEquals(R.drawable.silver_icon, main.findViewById(R.id.crown).getTag());
    }

    @Test
    public void storedCountersShowAfterTheMainBroadcast() throws Exception {
        MainMenuFragmentAcitivity main = openMain();
        // A count of "0" is expected to hide the chat badge.
        Utils.savechat_count(main, "0");
        // "7.5" should come back as "$7.50" once the broadcast redraws the footer.
        Utils.savebottle_count(main, "7.5");
        // An empty news feed count should also hide its badge.
        Utils.saveNewsFeedCount(main, "");
        main.sendBroadcast(new Intent(Utils.MainActivityBroadCast));
        // The broadcast is only delivered when the main looper runs.
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, main.findViewById(R.id.notification_chat_count).getVisibility());
        assertEquals("$7.50", ((TextView) main.findViewById(R.id.notification_count)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.notification_newsfeed_count).getVisibility());
    }
}
