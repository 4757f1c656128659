/*
 * Robolectric tests hand push payloads to the Firebase messaging service and the GCM intent
 * service, then check the posted notification, the screens started, the stored counts and the push
 * token. Before each test, user 7 is logged in and Foreground is initialised afresh, so whether
 * the app is in front depends only on the activities built in that test. A push arriving while a
 * screen is up starts a dialog screen and updates the main screen's counters, while a chat push
 * with no screen up starts nothing and only posts a notification that opens the chat. Helpers
 * build chat payloads, read the intent saved in notification 0 and log in through the login
 * screen.
 */
package com.fenrino.push;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrino.AppTest;
import com.fenrino.GCMIntentService;
import com.fenrino.MyFirebaseInstanceIDService;
import com.fenrino.MyFirebaseMessagingService;
import com.fenrino.NotificationDialogNew;
import com.fenrino.R;
import com.fenrino.chatting.ChatActivityPhase3;
import com.fenrino.constant.Foreground;
import com.fenrino.constant.Utils;
import com.fenrino.database.DatabaseController;
import com.fenrino.login.LoginActivity;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.myAccount.UserAccount;
import com.fenrino.newsfeed.NewsFeedActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages through Firebase and GCM, the push token; on-screen tips. */
public class PushTest extends AppTest {

    Application app;

    @Before
    public void logInAnn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The password secret1 matches what the logIn helper types on the login screen.
        Utils.saveLoginDettails(app, "7", "ann@example.com", "secret1", "", "", "active", "Ann", "Lee", "3");
        // a new process: Foreground counts this test's screens only
        Field instance = Foreground.class.getDeclaredField("mInstance");
        // mInstance is cleared by reflection so that Foreground.init creates a new instance
        // instead of reusing one left by an earlier test.
        instance.setAccessible(true);
        instance.set(null, null);
        Foreground.init(app);
        // The static chat-screen flag is cleared so a chat left open in an earlier test does not
        // carry over.
        com.fenrino.chatting.ChatActivityPhase3.isOnChatActivity = false;
    }

    /**
     * A chat payload from user 9; the count passed in is what Utils.getchat_count should return
     * after the push.
     */
    static Map<String, String> chat(String count) {
        Map<String, String> data = new HashMap<>();
        data.put("title", "chat");
        data.put("message", "Cleo: see you at Harbor Tap");
        data.put("from_id", "9");
        data.put("username", "Cleo");
        data.put("chat_count", count);
        return data;
    }

    /** The posted notification and the screen it opens. */
    Intent notificationOpens() {
        // The notification with id 0 is the one each push here is expected to post.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(0);
        // getSavedIntent returns the intent wrapped by the PendingIntent, that is, the screen a
        // tap would start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    static void logIn() throws Exception {
        // Logs in through the real login screen with +1 and a ten-digit number, so the login
        // request runs as it does in the app.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.plus)).setText("+1");
        ((EditText) login.findViewById(R.id.phone_number)).setText("5551234567");
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.login).performClick();
        waitForTasks();
    }

    @Test
    public void pushInFrontRefreshesTheMainScreenAndShowsTheDialog() throws Exception {
        // Building the main screen first makes the app count as in front, which is why this push
        // starts a dialog screen.
        MainMenuFragmentAcitivity main = Robolectric.buildActivity(MainMenuFragmentAcitivity.class).setup().get();
        waitForTasks();
        Map<String, String> data = new HashMap<>();
        data.put("title", "EarnPoints");
        data.put("message", "You earned 20 points.");
        data.put("total_coupon", "30");
        data.put("badge", "7");
        // The service is created and called directly with the payload, without Firebase delivering
        // it.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        waitForTasks();

        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationDialogNew.class.getName(), dialog.getComponent().getClassName());
        assertEquals("You earned 20 points.", dialog.getStringExtra("message"));
        // total_coupon 30 shows as $30.00 in the main counter, and badge 7 shows as the news-feed
        // count.
        assertEquals("$30.00", ((TextView) main.findViewById(R.id.notification_count)).getText().toString());
        assertEquals("7", ((TextView) main.findViewById(R.id.notification_newsfeed_count)).getText().toString());
        // A notification is posted as well, and tapping it opens the main screen with the push
        // title in mainNotification.
        Intent opens = notificationOpens();
        assertEquals(MainMenuFragmentAcitivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("EarnPoints", opens.getStringExtra("mainNotification"));
    }

    @Test
    public void aTappedPushOpensTheNewsFeedOnceNotAgainOnRotation() throws Exception {
        // The mainNotification extra is what sends the main screen on to the news feed.
        Intent tapped = new Intent(app, MainMenuFragmentAcitivity.class).putExtra("mainNotification", "EarnPoints");
        ActivityController<MainMenuFragmentAcitivity> main = Robolectric.buildActivity(MainMenuFragmentAcitivity.class, tapped).setup();
        waitForTasks();
        assertEquals(NewsFeedActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // recreate() replays the same intent, as a rotation would, and no second news-feed start
        // may follow.
        main.recreate();
        waitForTasks();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void chatPushInTheBackgroundPostsANotificationThatOpensTheChat() throws Exception {
        assertEquals(28, app.getApplicationInfo().targetSdkVersion); // its PendingIntents need no mutability flag
        // No activity is built here, so the app counts as in the background.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(chat("3")));

        assertEquals("3", Utils.getchat_count(app));
        // In the background the push starts no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent opens = notificationOpens();
        assertEquals(ChatActivityPhase3.class.getName(), opens.getComponent().getClassName());
        // to_id and name come from the payload's from_id and username.
        assertEquals("9", opens.getStringExtra("to_id"));
        assertEquals("Cleo", opens.getStringExtra("name"));
    }

    @Test
    public void pushWithNoDataStillPostsANotification() throws Exception {
        // An empty payload must not throw; its notification opens the main screen.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(new HashMap<String, String>()));

        assertEquals(MainMenuFragmentAcitivity.class.getName(), notificationOpens().getComponent().getClassName());
    }

    @Test
    public void gcmServiceHandlesTheSamePushAndLetsTheWakeLockGo() throws Exception {
        Intent push = new Intent(app, GCMIntentService.class);
        // The GCM path receives the same chat fields as intent extras.
        for (Map.Entry<String, String> e : chat("4").entrySet()) push.putExtra(e.getKey(), e.getValue());
        Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 250 times at 20 ms, about five seconds, until the notification appears.
        for (int i = 0; i < 250 && shadowOf(manager).getNotification(0) == null; i++) Thread.sleep(20); // its own thread

        assertEquals("4", Utils.getchat_count(app));
        assertEquals("9", notificationOpens().getStringExtra("to_id"));
        // The latest wake lock is the one used for this push, and it must already be released.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertFalse(lock.isHeld());
    }

    @Test
    public void refreshedTokenIsKeptAndSentAtLogIn() throws Exception {
        // Calling onTokenRefresh directly makes the service store the current Firebase token
        // through Utils.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, Utils.getToken(app));

        logIn();
        // Logging in sends the stored token, which the backend keeps as gcm_id.
        assertEquals(token, backend.first("users", "id", "7").getString("gcm_id"));
    }

    @Test
    public void refreshedTokenReplacesAnOlderOne() throws Exception {
        // An older stored token must be overwritten by the refreshed one.
        Utils.saveToken(app, "old-token");
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        assertEquals(FirebaseInstanceId.getInstance().getToken(), Utils.getToken(app));
    }

    @Test
    public void tipFromTheLogInShowsOnceOnItsScreen() throws Exception {
        logIn();
        // Login stores three on-screen tips in the local database.
        assertEquals(3, DatabaseController.getCount("on_screen"));

        UserAccount account = Robolectric.buildActivity(UserAccount.class).setup().get();
        waitForTasks();
        LinearLayout tip = (LinearLayout) account.findViewById(R.id.onScreenView);
        assertEquals("Your membership", ((TextView) tip.findViewById(R.id.title)).getText().toString());
        // Closing the tip removes it from its container.
        tip.findViewById(R.id.closeText).performClick();
        assertEquals(0, tip.getChildCount());

        // A second visit shows no tip, and the account screen's tip is gone from the database, so
        // each tip shows only once.
        account = Robolectric.buildActivity(UserAccount.class).setup().get();
        waitForTasks();
        assertEquals(0, ((LinearLayout) account.findViewById(R.id.onScreenView)).getChildCount());
        assertTrue(DatabaseController.fetchOnScreenData(account.getString(R.string.onScreenMyAccount)).isEmpty());
    }
}
