/*
 * Exercises the people features on top of a fake contacts provider: the nearby grid with its
 * friend and online filters, a search that merges phone contacts with app users, invites and drink
 * gifts, and sharing or recommending to a friend from the friend picker. logInAnn registers the
 * provider and grants the permissions before any screen opens. openMainMenu then adds the main
 * screen, and the tests move from its locals icon into the Locals fragment nested in the main
 * frame. pickFriend and gift drive the picker and the amount dialog. The backend rows checked
 * afterwards hold the balances, with Ann at 25 and Cleo at 5 before any gift.
 */
package com.fenrino.people;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.cart.ItemProfileDetails;
import com.fenrino.constant.Utils;
import com.fenrino.menu.Locals;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.menu.Recommended_Activity;
import com.fenrino.profile.OtherUserProfileImage;
import com.fenrino.venueProfilePhase3.VenueProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Nearby people and friends, contacts merged with app users, gifts, shares, recommendations. */
public class PeopleTest extends AppTest {

    /** The phone's contacts: one stranger and one app user (Dana), as the contacts provider answers. */
    public static class Contacts extends ContentProvider {
        /**
         * Each row holds a contact id, display name, phone number and email. The stranger has an
         * empty email, so the email query skips him.
         */
        static final Object[][] ROWS = {{"1", "zed moss", "(555) 777-8888", ""}, {"2", "Dana Cruz", "+1 555-222-3333", "dana@example.com"}};
        /**
         * Sticky: once any query runs on the main looper, this stays true until a test resets it.
         */
        static boolean queriedOnMainThread;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Looper.myLooper() is the calling thread's looper, so this catches a query made on
            // the main thread.
            queriedOnMainThread |= Looper.myLooper() == Looper.getMainLooper();
            // The cursor takes the caller's projection as its columns, and MatrixCursor.addRow
            // throws when a row's length differs. Each branch therefore assumes the caller asks
            // for two or three columns in this order.
            MatrixCursor cursor = new MatrixCursor(projection);
            String path = uri.getPath();
            for (Object[] r : ROWS) {
                // The ending of the URI path chooses the table. Contacts give id and name; phones
                // give number, a type and the contact id; any other path is answered from the
                // emails.
                if (path.endsWith("contacts")) cursor.addRow(new Object[]{r[0], r[1]});
                else if (path.endsWith("phones")) cursor.addRow(new Object[]{r[2], 2, r[0]});
                else if (!r[3].toString().isEmpty()) cursor.addRow(new Object[]{r[3], 1, r[0]});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Ann (7) logged in at her position, with the phone's contacts and permissions. */
    public static void logInAnn() {
        Utils.myAlertDialog = null;
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the app can read contacts and location without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // Registers Contacts under the system contacts authority, so queries for ContactsContract
        // URIs reach this fake provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Utils.saveLoginDettails(app, "7", "ann@example.com", "secret1", "", "", "active", "Ann", "Lee", "1");
        // Saves Ann's position for the screens that read it.
        Utils.saveLatLong("40.7589", "-73.9851", app);
    }

    /** The main screen of the logged-in Ann after its first answers. */
    public static MainMenuFragmentAcitivity openMainMenu() throws Exception {
        logInAnn();
        MainMenuFragmentAcitivity main = Robolectric.buildActivity(MainMenuFragmentAcitivity.class).setup().get();
        waitForTasks();
        return main;
    }

    static Fragment homePage(MainMenuFragmentAcitivity main, int frame) {
        // Locals sits inside the fragment in R.id.Frame_Layout, so it is found through that
        // fragment's child manager.
        return main.getSupportFragmentManager().findFragmentById(R.id.Frame_Layout).getChildFragmentManager().findFragmentById(frame);
    }

    /** The rows an adapter view shows now. */
    static View row(AbsListView list, int position) {
        // populateItems makes the adapter view create its children, which getChildAt needs before
        // any layout pass has run.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    /** Opens the amount dialog by the view, types the amount and presses Send. */
    static void gift(View giftButton, String amount) throws Exception {
        Utils.myAlertDialog = null;
        giftButton.performClick();
        // The main looper is idled so the dialog is shown before getLatestAlertDialog reads it.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(amount);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
    }

    static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void peoplePageListsUsersByFilterAndSearch() throws Exception {
        MainMenuFragmentAcitivity main = openMainMenu();
        main.findViewById(R.id.local_map_icon).performClick();
        waitForTasks();
        Locals locals = (Locals) homePage(main, R.id.localsFrameLayout);
        AbsListView grid = (AbsListView) locals.getView().findViewById(R.id.local_listing);
        assertEquals(3, grid.getAdapter().getCount()); // Ann herself, her friend Cleo, Dana nearby

        main.findViewById(R.id.combineFriendsLayout).performClick();
        waitForTasks();
        // The friends filter is sent to the server as friends=yes, and only Cleo comes back.
        assertEquals("yes", backend.received.get(backend.received.size() - 1).get("friends"));
        assertEquals(1, grid.getAdapter().getCount());
        row(grid, 0).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(OtherUserProfileImage.class.getName(), profile.getComponent().getClassName());
        // The profile screen receives the friend as JSON, and Cleo's id is 9.
        assertEquals("9", new JSONObject(profile.getStringExtra("friend_detail")).getString("id"));

        main.findViewById(R.id.clearFilter).performClick();
        waitForTasks();
        assertEquals(3, grid.getAdapter().getCount());

        // typing searches the people (app users and the phone's contacts) over the grid
        ((EditText) locals.getView().findViewById(R.id.search_box)).setText("dan");
        // Text in the search box alone brings up the contact list over the grid; no search button
        // is pressed.
        assertEquals(View.VISIBLE, locals.getView().findViewById(R.id.contactFrameLayout).getVisibility());
        View dana = row((ListView) locals.getView().findViewById(R.id.contactList), 0);
        assertEquals("Dana", ((TextView) dana.findViewById(R.id.nameTextView)).getText().toString());
        dana.findViewById(R.id.profile).performClick();
        // Dana is app user 10, so her profile opens by that id.
        assertEquals("10", shadowOf(main).getNextStartedActivity().getStringExtra("friend_id"));
    }

    @Test
    public void thePhonesContactsAreReadOffTheMainThread() throws Exception {
        // Reset here because the flag never clears on its own.
        Contacts.queriedOnMainThread = false;
        MainMenuFragmentAcitivity main = openMainMenu();
        main.findViewById(R.id.local_map_icon).performClick();
        waitForTasks();
        // Both phone contacts are uploaded for Ann by the time the tasks settle.
        assertEquals(2, backend.where("contacts", "user_id", "7").size());
        assertFalse(Contacts.queriedOnMainThread);
    }

    @Test
    public void contactsMergeWithAppUsersForInvitesAndGifts() throws Exception {
        MainMenuFragmentAcitivity main = openMainMenu();
        main.findViewById(R.id.local_map_icon).performClick();
        waitForTasks();
        Locals locals = (Locals) homePage(main, R.id.localsFrameLayout);
        assertEquals(2, backend.where("contacts", "user_id", "7").size());
        EditText search = (EditText) locals.getView().findViewById(R.id.search_box);
        ListView contacts = (ListView) locals.getView().findViewById(R.id.contactList);

        search.setText("z"); // the phone's contact that is no app user: invite by SMS, gift to the number
        assertEquals(View.VISIBLE, locals.getView().findViewById(R.id.contactFrameLayout).getVisibility());
        assertEquals(1, contacts.getAdapter().getCount());
        View zed = row(contacts, 0);
        // The contact's lower-case name shows capitalised as "Zed Moss".
        assertEquals("Zed Moss", ((TextView) zed.findViewById(R.id.nameTextView)).getText().toString());
        zed.findViewById(R.id.inviteTextView).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        // The invite addresses the number by its digits only, so "(555) 777-8888" becomes
        // 5557778888.
        assertEquals("smsto:5557778888", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("Ann Lee invites you"));
        gift(zed.findViewById(R.id.cheersTextView), "2");
        // The gift to a non-user is stored against the number in +1 form, +15557778888.
        assertEquals("+15557778888", lastRow("coupons").getString("mob_number"));

        search.setText("dana"); // the same number is Dana's: one row, the app user's, with chat
        assertEquals(1, contacts.getAdapter().getCount());
        View dana = row(contacts, 0);
        // The chat action marks the row as the app user's.
        assertEquals(View.VISIBLE, dana.findViewById(R.id.chatTextView).getVisibility());
        gift(dana.findViewById(R.id.cheersTextView), "5");
        // Ann's 25, less the 2 sent to Zed and the 5 sent to Dana, leaves 18, and the local count
        // matches.
        assertEquals("18", backend.first("users", "id", "7").getString("total_coupon"));
        assertEquals("8", backend.first("users", "id", "10").getString("total_coupon"));
        assertEquals("18", Utils.getbottel_count(main));
        assertEquals("You sent 5 drinks to Dana Cruz.", alertMessage());
    }

    /** Recommended_Activity as its starters open it; its friend list's first row (Cleo) tapped. */
    Recommended_Activity pickFriend(Intent intent, boolean confirm) throws Exception {
        Utils.myAlertDialog = null;
        // Built from the given intent, so its extras choose the mode: earning points, sharing a
        // comment's media, or recommending an item or venue.
        Recommended_Activity screen = Robolectric.buildActivity(Recommended_Activity.class, intent).setup().get();
        waitForTasks();
        View cleo = row((ListView) screen.findViewById(R.id.frndz_listing), 0);
        // With confirm, the row tap raises a question that is accepted with its positive button.
        // Otherwise the row opens the amount dialog and 4 drinks are sent.
        if (confirm) {
            cleo.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitForTasks();
        } else {
            gift(cleo, "4");
        }
        return screen;
    }

    /** Opens the screen, taps its shown view and gives the intent that the tap started. */
    static Intent tapped(Class<? extends android.app.Activity> screen, Intent intent, int view) throws Exception {
        // Uses the real screen's tap to build the intent, so pickFriend receives the same extras
        // that screen put on it.
        android.app.Activity shown = Robolectric.buildActivity(screen, intent).setup().get();
        waitForTasks();
        assertEquals(View.VISIBLE, shown.findViewById(view).getVisibility());
        shown.findViewById(view).performClick();
        return shadowOf(shown).getNextStartedActivity();
    }

    JSONObject lastRow(String table) {
        // The newest row of the table, taken as the last one in the list.
        return backend.table(table).get(backend.table(table).size() - 1);
    }

    @Test
    public void friendGetsAGiftASharedMediaAndItemAndARecommendedVenue() throws Exception {
        logInAnn();
        Utils.savebottle_count(RuntimeEnvironment.getApplication(), "25");
        pickFriend(new Intent().putExtra("fromEarnPoints", "yes"), false);
        assertEquals("You sent 4 drinks to Cleo Park.", alertMessage());
        // 25 − 4 = 21 for Ann and 5 + 4 = 9 for Cleo.
        assertEquals("21", backend.first("users", "id", "7").getString("total_coupon"));
        assertEquals("9", backend.first("users", "id", "9").getString("total_coupon"));

        pickFriend(new Intent().putExtra("fromComment", "yes").putExtra("file_id", "1").putExtra("file_type", "photo")
                .putExtra("app_type", "gitr").putExtra("venue_id", ""), true);
        assertEquals("shared_media", lastRow("newsfeed").getString("notification_type"));
        assertEquals("9", lastRow("newsfeed").getString("to_userID"));
        // The item screen's recommend button carries item 501 into the picker, and the share is
        // stored with that item id.
        pickFriend(tapped(ItemProfileDetails.class, new Intent().putExtra("itemId", "501").putExtra("venueId", "21"), R.id.similarRecommend), true);
        assertEquals("501", lastRow("newsfeed").getString("item_id"));
        pickFriend(tapped(VenueProfile.class, new Intent().putExtra("venue_id", "21"), R.id.recommendTextView), true);
        assertEquals("You recommended Harbor Tap to Cleo Park.", alertMessage());
        assertEquals("recommend", lastRow("newsfeed").getString("notification_type"));
        assertEquals("21", lastRow("newsfeed").getString("venue_id"));
    }

    @Test
    public void giftAmountsTheAppRefusesAreNotSent() throws Exception {
        logInAnn();
        Application app = RuntimeEnvironment.getApplication();
        Utils.savebottle_count(app, "25");
        // With no saved card, the 30 beyond Ann's 25 is refused on the device, unlike the next
        // test.
        Utils.isCardSave(app, "no");
        Recommended_Activity screen = Robolectric.buildActivity(Recommended_Activity.class,
                new Intent().putExtra("fromEarnPoints", "yes")).setup().get();
        waitForTasks();
        int requests = backend.received.size();
        View cleo = row((ListView) screen.findViewById(R.id.frndz_listing), 0);
        // Each refusal appears as an alert without any request, which the count check at the end
        // proves for all three.
        gift(cleo, "");
        assertEquals("Enter amount.", alertMessage());
        gift(cleo, "0");
        assertEquals("Enter valid amount.", alertMessage());
        gift(cleo, "30");
        assertEquals(screen.getString(R.string.inSufficientUserCredit), alertMessage());
        assertEquals(requests, backend.received.size());
    }

    @Test
    public void giftBeyondTheBalanceShowsTheServersRefusal() throws Exception {
        logInAnn();
        Application app = RuntimeEnvironment.getApplication();
        Utils.savebottle_count(app, "25");
        Utils.isCardSave(app, "yes"); // Ann has a card, but the charge for the missing drinks fails
        Recommended_Activity screen = Robolectric.buildActivity(Recommended_Activity.class,
                new Intent().putExtra("fromEarnPoints", "yes")).setup().get();
        waitForTasks();
        gift(row((ListView) screen.findViewById(R.id.frndz_listing), 0), "30");
        // Here the request is sent and the server's decline is shown.
        assertTrue(alertMessage().startsWith("Your card was declined"));
        // Both balances stay at 25 and 5 after the declined charge.
        assertEquals("25", backend.first("users", "id", "7").getString("total_coupon"));
        assertEquals("5", backend.first("users", "id", "9").getString("total_coupon"));
    }

    @Test
    public void filtersThatMatchNoOneEmptyTheGridWithTheServersMessage() throws Exception {
        MainMenuFragmentAcitivity main = openMainMenu();
        main.findViewById(R.id.local_map_icon).performClick();
        waitForTasks();
        main.findViewById(R.id.combineFriendsLayout).performClick();
        waitForTasks();
        main.findViewById(R.id.combineOnLineNowLayout).performClick(); // Cleo, the one friend, is idle
        waitForTasks();
        // The server's message for an empty result is shown as the alert.
        assertEquals("No one matches these filters.", alertMessage());
        Locals locals = (Locals) homePage(main, R.id.localsFrameLayout);
        // The grid is emptied rather than left showing the friends-only result.
        assertEquals(0, ((AbsListView) locals.getView().findViewById(R.id.local_listing)).getAdapter().getCount());
    }

    @Test
    public void friendSearchAfterARecommendationListsTheServersMatches() throws Exception {
        logInAnn();
        // After recommending Harbor Tap to Cleo, the same screen is used to search friends.
        Recommended_Activity screen = pickFriend(new Intent().putExtra("venueName", "Harbor Tap").putExtra("venue_id", "21"), true);
        EditText box = (EditText) screen.findViewById(R.id.search_box);
        box.setText("zz");
        screen.findViewById(R.id.search_icon).performClick();
        waitForTasks();
        // A query that matches no one shows the no-content view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_content).getVisibility());
        box.setText("cle");
        screen.findViewById(R.id.search_icon).performClick();
        waitForTasks();
        // The search term goes to the server as the search field, and its one match fills the
        // list.
        assertEquals("cle", backend.received.get(backend.received.size() - 1).get("search"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.frndz_listing).getVisibility());
        assertEquals(1, ((ListView) screen.findViewById(R.id.frndz_listing)).getAdapter().getCount());
    }
}
