/*
 * Robolectric tests drive the profile screens of a logged-in user through their views, then check
 * the backend records and the reopened screens. Static helpers log a user in through Utils, build
 * each activity with setup() and wait for background tasks, and pass each started intent to the
 * next screen, so a test follows the app's own navigation. Dialogs are read and dismissed through
 * ShadowAlertDialog, and picker and verification results are handed back with receiveResult.
 * RecyclerView rows are laid out by hand before they are read, and every test uses backend and
 * waitForTasks from AppTest.
 */
package com.fenrino.profile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.Splash;
import com.fenrino.constant.ListingActivityMultipleSelect;
import com.fenrino.constant.Utils;
import com.fenrino.menu.EditProfileVerificationNew;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My profile details, a new phone, my password, privacy per field, blocked users. */
public class ProfileTest extends AppTest {

    /**
     * Robolectric's application for the running test; the other helpers use it for permissions,
     * login details and intents.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void logIn(String id) {
        // Clears the static dialog reference first, because static fields outlive a single test in
        // the same JVM.
        Utils.myAlertDialog = null;
        // Contacts and location are granted up front, so the screens' permission checks pass
        // without a prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The password secret1 is the one the password tests type as the current password; the
        // user id is the only value that changes from test to test.
        Utils.saveLoginDettails(app(), id, "", "secret1", "", "", "active", "", "", "3");
    }

    /**
     * setup() takes the activity through create, start, resume and visible; waitForTasks then lets
     * its startup loads finish before the caller reads any view.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitForTasks();
        return activity;
    }

    /** The start (caching schools), my gallery (caching work), then its header button: the details screen. */
    static EditProfileNew openDetails(String id) throws Exception {
        logIn(id);
        Robolectric.buildActivity(Splash.class).setup();
        waitForTasks();
        EditProfileImage gallery = open(EditProfileImage.class, null);
        // The gallery's privacyButtonAwesome starts the details screen, and that started intent is
        // reused so the details screen gets exactly what the gallery sends.
        gallery.findViewById(R.id.privacyButtonAwesome).performClick();
        return open(EditProfileNew.class, shadowOf(gallery).getNextStartedActivity());
    }

    /**
     * EditText and AutoCompleteTextView are TextViews, so this one reader serves plain labels and
     * input fields alike.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's text watchers as typing would, which the suggestion fields in the
     * first test rely on.
     */
    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** The message of the dialog on show, closed with its first button. */
    static String dialog() throws Exception {
        // Only the latest dialog is taken, so two calls in a row read a confirmation first and
        // then the dialog its button led to.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(d).getMessage());
        // The button may start a request, so tasks are drained before the message is returned and
        // the next assertion runs.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
        return message;
    }

    /**
     * In these tests, leaving by the back button is what triggers validation and the save.
     */
    static void back(EditProfileNew details) throws Exception {
        details.findViewById(R.id.backButtonAwesome).performClick();
        waitForTasks();
    }

    @Test
    public void detailsAreEditedWithSchoolAndWorkFromSqliteAndReadBack() throws Exception {
        // User 7 starts with a name, a birthday shown spelled out, and a phone field that cannot
        // be edited.
        EditProfileNew details = openDetails("7");
        assertEquals("Ann Lee", text(details, R.id.name_edit));
        assertEquals("July 5, 1990", text(details, R.id.birthday_text));
        // The same field is editable for user 9 in aNewPhoneNumberIsVerified.
        assertFalse(details.findViewById(R.id.phone_edit).isEnabled());

        // school and work suggestions come from SQLite as one types, the state abbreviated; a tap fills the field
        AutoCompleteTextView school = (AutoCompleteTextView) details.findViewById(R.id.school_auto);
        // Three letters are enough to query the cached schools; exactly one entry matches, shown
        // with its state abbreviated.
        school.setText("Bro");
        waitForTasks();
        assertEquals(1, school.getAdapter().getCount());
        // getView with null parents builds a suggestion row directly, and clicking its text_search
        // view fills the field.
        View first = school.getAdapter().getView(0, null, null).findViewById(R.id.text_search);
        assertEquals("Brooklyn College - Brooklyn, NY", ((TextView) first).getText().toString());
        first.performClick();
        AutoCompleteTextView work = (AutoCompleteTextView) details.findViewById(R.id.work_auto);
        work.setText("Cit");
        waitForTasks();
        ((TextView) work.getAdapter().getView(0, null, null).findViewById(R.id.text_search)).performClick();
        type(details, R.id.about_edit, "Jazz on Sundays.");
        // Back validates and saves the edited details.
        back(details);

        // A successful save finishes the screen.
        assertTrue(details.isFinishing());
        org.json.JSONObject ann = backend.first("users", "id", "7");
        assertEquals("Jazz on Sundays.", ann.getString("about_me"));
        assertEquals("Brooklyn College - Brooklyn, NY", ann.getString("school"));
        assertEquals("City Library", ann.getString("work"));
        // The birthday shown as July 5, 1990 is stored as 1990-07-05.
        assertEquals("1990-07-05", ann.getString("user_dob"));

        // A new screen opened with no intent shows the saved about text and work, so they come
        // from stored data and not from the closed screen.
        EditProfileNew again = open(EditProfileNew.class, null);
        assertEquals("Jazz on Sundays.", text(again, R.id.about_edit));
        assertEquals("City Library", text(again, R.id.work_auto));
    }

    @Test
    public void detailsRulesLocalAndServer() throws Exception {
        logIn("7");
        EditProfileNew details = open(EditProfileNew.class, null);
        // Counting requests first lets the test prove that an empty name is refused without any
        // request being sent.
        int requests = backend.received.size();
        type(details, R.id.name_edit, "");
        back(details);
        // The empty-name message comes from app resources, while the duplicate-email message below
        // is compared as the server's literal text.
        assertEquals(details.getString(R.string.entername), dialog());
        assertEquals(requests, backend.received.size());

        type(details, R.id.name_edit, "Ann Lee");
        type(details, R.id.email_edit, "cleo@example.com");
        back(details);
        // The e-mail typed here is one the server reports as already used by another account.
        assertEquals("This e-mail is already used by another account.", dialog());
        // The refused save keeps the screen open, and the stored e-mail keeps its old value.
        assertFalse(details.isFinishing());
        assertEquals("ann@example.com", backend.first("users", "id", "7").getString("u_email"));
    }

    @Test
    public void aNewPhoneNumberIsVerified() throws Exception {
        logIn("9");
        EditProfileNew details = open(EditProfileNew.class, null);
        assertTrue(details.findViewById(R.id.phone_edit).isEnabled());
        // Cleo has not said whom she is interested in: pick "Male"
        pickInterestedIn(details, false);

        // A formatted number is normalised before saving: (555) 444-1212 becomes +15554441212,
        // stored as pending_mobile_num while mobile_num is left as it was.
        type(details, R.id.phone_edit, "(555) 444-1212");
        back(details);
        assertEquals("+15554441212", backend.first("users", "id", "9").getString("pending_mobile_num"));
        // Instead of finishing, the details screen starts verification for a result.
        ShadowActivity.IntentForResult verify = shadowOf(details).getNextStartedActivityForResult();
        assertEquals(EditProfileVerificationNew.class.getName(), verify.intent.getComponent().getClassName());

        EditProfileVerificationNew screen = open(EditProfileVerificationNew.class, verify.intent);
        // The code is read from the record that the number change produced, so the test needs no
        // fixed code.
        type(screen, R.id.verificationEditText, backend.first("users", "id", "9").getString("verification_code"));
        type(screen, R.id.passwordEditText, "karaoke9");
        type(screen, R.id.confirmPasswordEditText, "karaoke9");
        screen.findViewById(R.id.verifyTextView).performClick();
        waitForTasks();

        // RESULT_OK, the moved number and the new password show verification completed;
        // intrested_in shows the earlier pick was saved along with it.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("+15554441212", backend.first("users", "id", "9").getString("mobile_num"));
        assertEquals("karaoke9", backend.first("users", "id", "9").getString("u_pwd"));
        assertEquals("Male", backend.first("users", "id", "9").getString("intrested_in"));
        // Handing the verification result back to the details screen is what makes it finish.
        shadowOf(details).receiveResult(verify.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertTrue(details.isFinishing());
    }

    @Test
    public void backFromThePickerReturnsThePick() throws Exception {
        logIn("9");
        // Same pick as in aNewPhoneNumberIsVerified, but left by the back key, which must still
        // return the ticked choice.
        pickInterestedIn(open(EditProfileNew.class, null), true);
    }

    /** Ticks the picker's first choice for "interested in" and leaves it by its footer or by back. */
    private void pickInterestedIn(EditProfileNew details, boolean byBack) throws Exception {
        details.findViewById(R.id.interested_in_layout).performClick();
        // The picker is started for a result, and that request is later answered with the picker's
        // own result.
        ShadowActivity.IntentForResult pick = shadowOf(details).getNextStartedActivityForResult();
        ListingActivityMultipleSelect picker = open(ListingActivityMultipleSelect.class, pick.intent);
        ListView rows = (ListView) picker.findViewById(R.id.listView_dialog);
        // Robolectric creates ListView rows only after populateItems, so getChildAt(0) would be
        // null without it.
        shadowOf(rows).populateItems();
        // The check area of the first row ticks the first choice, which the final assertion
        // expects to read as Male.
        rows.getChildAt(0).findViewById(R.id.lin_check_val).performClick();
        if (byBack) {
            picker.onBackPressed();
        } else {
            picker.findViewById(R.id.footer_text).performClick();
        }
        // Both ways out must finish the picker with a result in place.
        assertTrue(picker.isFinishing());
        // The picker's result code and intent go back to the details screen as the system would
        // deliver them.
        shadowOf(details).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Male", text(details, R.id.interested_in_text));
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        logIn("9");
        // A pending number with the known code 4321 is written straight into the record, so the
        // verification screen can open without the details screen.
        backend.first("users", "id", "9").put("pending_mobile_num", "+15554441212").put("verification_code", "4321");
        EditProfileVerificationNew screen = open(EditProfileVerificationNew.class,
                new Intent(app(), EditProfileVerificationNew.class).putExtra("fromEditProfile", "(555) 444-1212"));
        // 1111 differs from the stored 4321, so the server refuses it.
        type(screen, R.id.verificationEditText, "1111");
        type(screen, R.id.passwordEditText, "karaoke9");
        type(screen, R.id.confirmPasswordEditText, "karaoke9");
        screen.findViewById(R.id.verifyTextView).performClick();
        waitForTasks();
        assertEquals("The verification code is not correct.", dialog());
        // mobile_num stays empty: a refused code moves nothing.
        assertEquals("", backend.first("users", "id", "9").getString("mobile_num"));
    }

    /**
     * Opens password change from user 7's details screen; logIn set that user's password to
     * secret1.
     */
    static ChangePasswordActivity openChangePassword() throws Exception {
        logIn("7");
        EditProfileNew details = open(EditProfileNew.class, null);
        details.findViewById(R.id.change_password_layout).performClick();
        return open(ChangePasswordActivity.class, shadowOf(details).getNextStartedActivity());
    }

    static void change(ChangePasswordActivity screen, String old, String password, String confirm) throws Exception {
        type(screen, R.id.oldPasswordEditText, old);
        type(screen, R.id.passwordEditText, password);
        type(screen, R.id.confirmPasswordEditText, confirm);
        // One click sends all three fields, and waitForTasks lets the request and its dialog
        // finish.
        screen.findViewById(R.id.changePasswordTextView).performClick();
        waitForTasks();
    }

    @Test
    public void passwordIsChanged() throws Exception {
        ChangePasswordActivity screen = openChangePassword();
        change(screen, "secret1", "newpass7", "newpass7");
        assertEquals("Your password has been changed.", dialog());
        // A successful change closes the screen.
        assertTrue(screen.isFinishing());
        assertEquals("newpass7", backend.first("users", "id", "7").getString("u_pwd"));
    }

    @Test
    public void passwordRulesLocalAndServer() throws Exception {
        ChangePasswordActivity screen = openChangePassword();
        // A mismatched confirmation is caught locally before any request; a wrong current password
        // is refused by the server and leaves the stored password as it was.
        int requests = backend.received.size();
        change(screen, "secret1", "newpass7", "newpass8");
        assertEquals(screen.getString(R.string.confirm_and_pass_not_matched), dialog());
        assertEquals(requests, backend.received.size());
        change(screen, "wrong1", "newpass7", "newpass7");
        assertEquals("Your current password is not correct.", dialog());
        assertEquals("secret1", backend.first("users", "id", "7").getString("u_pwd"));
    }

    static View privacyRow(EditProfilePrivacy privacy, int i) {
        // RecyclerView creates view holders only during layout, so without the scroll, measure and
        // layout below findViewHolderForAdapterPosition returns null.
        RecyclerView list = (RecyclerView) privacy.findViewById(R.id.recycler_view);
        // Scrolling first brings far rows, such as row 9, into the laid-out window.
        list.scrollToPosition(i);
        // The list is given a width of exactly 1080 and a height of up to 4000 so several rows fit
        // at once.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /**
     * The one-element array works as an out-parameter that hands back the request which started
     * the privacy screen.
     */
    static EditProfilePrivacy openPrivacy(ShadowActivity.IntentForResult[] request) throws Exception {
        logIn("7");
        EditProfileNew details = open(EditProfileNew.class, null);
        // On the details screen the same button id starts privacy for a result; on the gallery it
        // opens the details screen.
        details.findViewById(R.id.privacyButtonAwesome).performClick();
        request[0] = shadowOf(details).getNextStartedActivityForResult();
        return open(EditProfilePrivacy.class, request[0].intent);
    }

    @Test
    public void privacyIsSetPerField() throws Exception {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        EditProfilePrivacy privacy = openPrivacy(request);
        // row 0 (who sees my profile) offers no "no one"; hometown (3) to friends, phone (5) to no one
        assertEquals(View.GONE, privacyRow(privacy, 0).findViewById(R.id.no_one_layout).getVisibility());
        privacyRow(privacy, 3).findViewById(R.id.friends_layout).performClick();
        privacyRow(privacy, 5).findViewById(R.id.no_one_layout).performClick();
        // A ticked option shows the checked-square icon string in its check view.
        assertEquals(privacy.getString(R.string.fa_check_square), ((TextView) privacyRow(privacy, 5).findViewById(R.id.no_one_check)).getText().toString());
        // The header back button saves the choices and finishes the screen.
        privacy.findViewById(R.id.heading_back_btn).performClick();
        waitForTasks();

        assertTrue(privacy.isFinishing());
        // Privacy is stored as one letter per field: F for the friends option and N for no one;
        // profile_view was not touched and reads E.
        org.json.JSONObject saved = backend.first("users", "id", "7").getJSONObject("privacy");
        assertEquals("F", saved.getString("hometown"));
        assertEquals("N", saved.getString("phone"));
        assertEquals("E", saved.getString("profile_view"));
        // The same choices return to the caller as JSON text in the privacyData extra.
        assertTrue(shadowOf(privacy).getResultIntent().getStringExtra("privacyData").contains("\"phone\":\"N\""));
    }

    @Test
    public void aBlockedUserIsUnblocked() throws Exception {
        // Adds a block from user 7 to user 10 alongside the blocks already stored, so the list
        // holds at least two users.
        backend.insert("blocks", "id", new org.json.JSONObject().put("user_from", "7").put("user_to", "10"));
        EditProfilePrivacy privacy = openPrivacy(new ShadowActivity.IntentForResult[1]);
        // Row 9 of the privacy list opens the blocked-user list.
        privacyRow(privacy, 9).performClick();
        UnBlockUser unblock = open(UnBlockUser.class, shadowOf(privacy).getNextStartedActivity());
        ListView rows = (ListView) unblock.findViewById(R.id.frndz_listing);
        // The search narrows the list, and the first matching row is tapped.
        type(unblock, R.id.search_box, "dana");
        shadowOf(rows).populateItems();
        rows.getChildAt(0).performClick();
        // A tap brings up two dialogs: a confirmation that shows the unblock string, then the
        // result message.
        assertEquals(unblock.getString(R.string.unblock), dialog());
        assertEquals("Dana Cruz has been unblocked.", dialog());
        // The unblocked user leaves the filtered list, so it is now empty.
        assertEquals(0, rows.getAdapter().getCount());
        // Clearing the search shows the one blocked user left.
        unblock.findViewById(R.id.clear_textView).performClick();
        shadowOf(rows).populateItems();
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Ben Ortiz", text(unblock, R.id.name));
        rows.getChildAt(0).performClick();
        assertEquals(unblock.getString(R.string.unblock), dialog());
        assertEquals("Ben Ortiz has been unblocked.", dialog());
        // After both unblocks, no block from user 7 remains.
        assertTrue(backend.where("blocks", "user_from", "7").isEmpty());
        // The static unblockUser flag records that something was unblocked; it is reset because
        // static fields carry over to later tests.
        assertTrue(UnBlockUser.unblockUser);
        UnBlockUser.unblockUser = false;
        // With no blocked users left, the empty-content view shows.
        assertEquals(View.VISIBLE, unblock.findViewById(R.id.no_content_layout).getVisibility());
    }
}
