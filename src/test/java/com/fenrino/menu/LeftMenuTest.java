/*
 * Checks where each left-menu entry leads from the main screen, and what logging out does when it
 * succeeds and when it fails. opened clicks a view and returns the activity it started. page goes
 * one step further for static pages: it builds the web screen from that intent and reads back the
 * heading together with the page the loaded URL serves. Rows are found by their label through
 * MainScreenTest's menuRow, on a main screen opened by openMain for user 7.
 */
package com.fenrino.menu;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.card.CardsDetailsActivity;
import com.fenrino.constant.Utils;
import com.fenrino.login.LoginActivity;
import com.fenrino.myAccount.UserAccount;
import com.fenrino.shipping.ShippingDetails;
import com.fenrino.staticpages.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import static com.fenrino.menu.MainScreenTest.menuRow;
import static com.fenrino.menu.MainScreenTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Left-menu navigation and the static pages; log-out. */
public class LeftMenuTest extends AppTest {

    /** Clicks the view and returns the screen it started. */
    private static Intent opened(MainMenuFragmentAcitivity main, android.view.View view) {
        // Clicks can post their work to the main looper, so it is idled before asking which
        // activity was started.
        view.performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the page the intent names in WebViewActivity; returns its heading and the served page. */
    private static String page(Intent intent) throws Exception {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Reads the URL the web view was last told to load and fetches that same URL directly. The
        // check therefore covers both the address the screen picks and what is served there.
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // page in one piece.
            return ((TextView) web.findViewById(R.id.heading)).getText() + ": " + new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    @Test
    public void menuKeysOpenTheirScreensAndPages() throws Exception {
        MainMenuFragmentAcitivity main = openMain();
        assertEquals(UserAccount.class.getName(), opened(main, menuRow(main, "MY ACCOUNT")).getComponent().getClassName());
        assertEquals(CardsDetailsActivity.class.getName(), opened(main, menuRow(main, "PAYMENT")).getComponent().getClassName());
        assertEquals(ShippingDetails.class.getName(), opened(main, menuRow(main, "SHIPPING ADDRESS")).getComponent().getClassName());
        assertEquals(PromoCodeActivity.class.getName(), opened(main, menuRow(main, "PROMO CODE")).getComponent().getClassName());

        // The (?s) flag lets the pattern span the page's newlines. The "How It Works" entry is
        // expected to show the FAQ page under its own heading.
        assertTrue(page(opened(main, menuRow(main, "HOW IT WORKS"))).matches("(?s)How It Works: .*<h1>FAQ</h1>.*"));
        assertTrue(page(opened(main, main.findViewById(R.id.privacyTextView))).matches("(?s)Privacy policy: .*<h1>Privacy policy</h1>.*"));
        assertTrue(page(opened(main, main.findViewById(R.id.termsTextView))).matches("(?s)Terms and conditions: .*<h1>Terms and conditions</h1>.*"));

        // Help starts a chooser whose wrapped intent, read from EXTRA_INTENT, is a mailto SENDTO.
        // Its subject carries the signed-in user's name.
        Intent mail = opened(main, main.findViewById(R.id.help)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("help@support.example", mail.getData().getSchemeSpecificPart());
        assertEquals("New message from Ann Lee", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void logOutForgetsTheUserAndShowsLogIn() throws Exception {
        MainMenuFragmentAcitivity main = openMain();
        menuRow(main, "LOG OUT").performClick();
        waitForTasks();
        Intent next = shadowOf(main).getNextStartedActivity();

        // The last request the backend received must be the logout call, sent for user 7.
        assertTrue(backend.received.get(backend.received.size() - 1).path.endsWith("/logout"));
        assertEquals("7", backend.received.get(backend.received.size() - 1).get("id_user"));
        assertEquals("offline", backend.first("users", "id", "7").getString("online_status"));
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Logging out also stops the LocationTrace service, opens the log-in screen, clears the
        // stored user id to an empty string and finishes the main screen.
        assertEquals(LocationTrace.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        assertEquals("", Utils.getuserid(RuntimeEnvironment.getApplication()));
        assertTrue(main.isFinishing());
    }

    @Test
    public void failedLogOutKeepsTheUser() throws Exception {
        MainMenuFragmentAcitivity main = openMain();
        Application app = RuntimeEnvironment.getApplication();
        // Replaces the stored user id with one the backend does not know (mode 0 is MODE_PRIVATE).
        // commit writes it synchronously, before the click.
        app.getSharedPreferences("login_pref", 0).edit().putString("userid", "404").commit();
        menuRow(main, "LOG OUT").performClick();
        waitForTasks();

        // A refused logout shows the backend's message and leaves the stored id and the main
        // screen as they were.
        assertEquals("No such user.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("404", Utils.getuserid(app));
        assertFalse(main.isFinishing());
    }
}
