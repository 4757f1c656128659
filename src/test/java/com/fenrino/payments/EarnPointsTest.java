/*
 * Drives the earn-points screen reached from the memberships grid and checks how its actions
 * change Ann's standing. openEarnPoints taps the grid cell that follows the plans and launches the
 * intent that tap started, so each test begins on the fragment inside R.id.Frame_Layout. The first
 * test subscribes and then likes the venue's page, tracing 120 → 130 in the header and 140 in the
 * stored points. The second marks the subscription as done in the backend before the screen opens,
 * and expects no request and no change.
 */
package com.fenrino.payments;

import android.content.Intent;
import android.view.View;

import com.fenrino.R;
import com.fenrino.menu.MainMenuFragmentWithBackAcitivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Earn points by subscribing and by liking the venue's pages. */
public class EarnPointsTest extends PaymentsBase {

    static MainMenuFragmentWithBackAcitivity openEarnPoints() throws Exception {
        MainMenuFragmentWithBackAcitivity memberships = MembershipTest.openMemberships();
        MembershipTest.cell(memberships, 5).performClick(); // the cell after the five plans
        // Launching the exact intent the tap produced carries any extras the memberships screen
        // put on it into the new activity.
        return launch(MainMenuFragmentWithBackAcitivity.class, shadowOf(memberships).getNextStartedActivity());
    }

    @Test
    public void subscribingAndLikingEarnPoints() throws Exception {
        MainMenuFragmentWithBackAcitivity host = openEarnPoints();
        View fragment = host.getSupportFragmentManager().findFragmentById(R.id.Frame_Layout).getView();
        assertEquals("120 to Silver.", text(fragment, R.id.header_text));
        assertEquals(View.GONE, fragment.findViewById(R.id.alpha_rate_subscribe).getVisibility());

        fragment.findViewById(R.id.subscribe_layout).performClick();
        waitForTasks();
        assertEquals("Thank you for subscribing.", alert());
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.alpha_rate_subscribe).getVisibility());
        assertEquals("130 to Silver.", text(fragment, R.id.header_text));

        fragment.findViewById(R.id.facebook_layout).performClick();
        waitForTasks();
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());
        assertEquals("140", backend.first("users", "id", "7").getString("points"));
    }

    @Test
    public void anActionDoneEarnsNoMorePoints() throws Exception {
        // Written before the screen opens so that the screen reads the subscription as already
        // done when it loads.
        backend.first("users", "id", "7").put("likedata", new org.json.JSONObject().put("subscribe", "yes"));
        View fragment = openEarnPoints().getSupportFragmentManager().findFragmentById(R.id.Frame_Layout).getView();
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.alpha_rate_subscribe).getVisibility());
        int requests = backend.received.size();
        fragment.findViewById(R.id.subscribe_layout).performClick();
        waitForTasks();
        assertEquals(requests, backend.received.size());
        assertEquals("120", backend.first("users", "id", "7").getString("points"));
    }
}
