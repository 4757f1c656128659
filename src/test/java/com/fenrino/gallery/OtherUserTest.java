/*
 * Drives another user's profile screen as user 7, covering its favourite toggle, chat message,
 * drink gift, report, block, friend request and phone call. Each action is checked both on screen
 * and in the backend's tables or received requests. profile logs in and opens the screen for a
 * given user id and section. drawer finds a row of the right-hand drawer by its displayed text and
 * taps it. last returns the newest row of a table query, since earlier rows may already exist.
 */
package com.fenrino.gallery;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrino.R;
import com.fenrino.chatting.ChatActivityPhase3;
import com.fenrino.constant.Utils;
import com.fenrino.profile.OtherUserProfileImage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Another user's profile: gallery, chat, gift, friend request, call, favourite, report, block. */
public class OtherUserTest extends GalleryTestBase {

    static OtherUserProfileImage profile(String id, String section) throws Exception {
        logInAnn();
        return open(OtherUserProfileImage.class, new Intent(RuntimeEnvironment.getApplication(), OtherUserProfileImage.class)
                .putExtra("friend_id", id).putExtra("section", section));
    }

    /**
     * An empty list makes get(-1) throw, so callers use this only after something should have been
     * stored.
     */
    static JSONObject last(java.util.List<JSONObject> rows) {
        return rows.get(rows.size() - 1);
    }

    /** Taps the right drawer's row with the given text. */
    static void drawer(OtherUserProfileImage profile, int text) throws Exception {
        // Lookup is scoped to the right drawer, so a recycler_view elsewhere on the screen isn't
        // picked up.
        RecyclerView rows = (RecyclerView) profile.findViewById(R.id.drawer_frame_right).findViewById(R.id.recycler_view);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = row(rows, i);
            // Rows are matched by the localized string of the resource id. The first match wins.
            if (profile.getString(text).equals(((TextView) row.findViewById(R.id.profile_text)).getText().toString())) {
                row.performClick();
                // Waiting before returning lets the tap's background request finish before the
                // caller checks the backend.
                waitForTasks();
                return;
            }
        }
        // Fails the test with the label that was not found, rather than silently tapping nothing.
        throw new AssertionError("no drawer row " + profile.getString(text));
    }

    @Test
    public void aFriendsProfile() throws Exception {
        OtherUserProfileImage cleo = profile("9", "friend");
        assertEquals("Cleo Park", ((TextView) cleo.findViewById(R.id.heading)).getText().toString());
        assertEquals(1, ((RecyclerView) cleo.findViewById(R.id.send_list_recycler)).getAdapter().getItemCount());
        // Opening a profile records a visit with user 7 as the viewer.
        assertEquals("9", backend.first("last_seen", "seen_by", "7").getString("seen_to"));
        assertEquals(View.VISIBLE, cleo.findViewById(R.id.user_fav_status).getVisibility());

        drawer(cleo, R.string.favorite); // seeded favourite: removed, then added again
        assertTrue(backend.where("favourites", "from_user", "7").isEmpty());
        assertEquals(View.GONE, cleo.findViewById(R.id.user_fav_status).getVisibility());
        drawer(cleo, R.string.favorite);
        assertEquals("9", backend.first("favourites", "from_user", "7").getString("to_user"));
        assertEquals(View.VISIBLE, cleo.findViewById(R.id.user_fav_status).getVisibility());

        ((EditText) cleo.findViewById(R.id.message_box)).setText("Hi Cleo");
        cleo.findViewById(R.id.chat_button).performClick();
        waitForTasks();
        // The newest chat row to user 9 is the one just sent.
        assertEquals("Hi Cleo", last(backend.where("chats", "to_id", "9")).getString("message"));
        Intent chat = shadowOf(cleo).getNextStartedActivity();
        assertEquals(ChatActivityPhase3.class.getName(), chat.getComponent().getClassName());

        cleo.findViewById(R.id.send_drink).performClick();
        ShadowLooper.idleMainLooper(); // the dialog's buttons get their actions once it shows
        AlertDialog amount = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(amount).getView()).setText("2");
        amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
        assertEquals("You sent 2 drinks to Cleo Park.", answer(AlertDialog.BUTTON_POSITIVE));
        // The local drink count drops from user 7's 25 by the 2 sent: 25 - 2 = 23.
        assertEquals("23", Utils.getbottel_count(cleo));

        drawer(cleo, R.string.report);
        Intent report = shadowOf(cleo).getNextStartedActivity();
        // Report starts a chooser whose wrapped EXTRA_INTENT is an ACTION_SENDTO.
        assertEquals(Intent.ACTION_SENDTO, ((Intent) report.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        drawer(cleo, R.string.block);
        assertEquals(cleo.getString(R.string.blockHeader), answer(AlertDialog.BUTTON_POSITIVE));
        assertEquals("9", backend.first("blocks", "user_to", "9").getString("user_to"));
        // Confirming the block also closes the blocked user's profile.
        assertTrue(cleo.isFinishing());
    }

    @Test
    public void aLocalUsersProfileOffersARequestAndACall() throws Exception {
        JSONObject dana = backend.first("users", "id", "10");
        // The privacy object is replaced before the screen loads, leaving only phone set to E. The
        // phone icon and call row checked below depend on this.
        dana.put("privacy", new JSONObject().put("phone", "E"));
        // Removing the friends row that ties Dana to the user lets the screen offer a new friend
        // request.
        backend.table("friends").remove(backend.first("friends", "user_id", "10"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        // Call permissions and a ready SIM are set so the call action can start an ACTION_CALL
        // activity.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
        OtherUserProfileImage profile = profile("10", "local");

        profile.findViewById(R.id.send_request).performClick();
        // The first dialog confirms sending; the second reports the result.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Your friend request has been sent to Dana Cruz.", answer(AlertDialog.BUTTON_POSITIVE));
        assertEquals("10", last(backend.where("friends", "user_id", "7")).getString("friend_id"));
        assertEquals("pending", last(backend.where("friends", "user_id", "7")).getString("status"));

        assertEquals(View.VISIBLE, profile.findViewById(R.id.phoneIcon).getVisibility());
        drawer(profile, R.string.call);
        Intent call = shadowOf(profile).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getData().toString().endsWith("5552223333"));
    }

    @Test
    public void anEmptyMessageIsNotSentAndAGiftBeyondTheCreditFailsWhenTheCardIsNotCharged() throws Exception {
        OtherUserProfileImage cleo = profile("9", "friend");
        // Counts are taken first, so the asserts below show that neither a request nor a chat row
        // was added.
        int requests = backend.received.size(), chats = backend.table("chats").size();
        cleo.findViewById(R.id.chat_button).performClick();
        assertEquals(cleo.getString(R.string.enter_message), answer(AlertDialog.BUTTON_POSITIVE));
        assertEquals(requests, backend.received.size());
        assertEquals(chats, backend.table("chats").size());

        cleo.findViewById(R.id.send_drink).performClick();
        ShadowLooper.idleMainLooper(); // the dialog's buttons get their actions once it shows
        AlertDialog amount = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(amount).getView()).setText("100");
        amount.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
        assertTrue(answer(AlertDialog.BUTTON_POSITIVE).startsWith("Your card was declined"));
        assertEquals("25", backend.first("users", "id", "7").getString("total_coupon"));
        assertTrue(backend.where("coupons", "receiver_id", "9").isEmpty());
    }
}
