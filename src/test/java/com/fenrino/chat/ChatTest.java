/*
 * Tests the conversation list and a single conversation against the test backend, with user 7
 * logged in. The static helpers are shared with the media tests: they log in, open a chat as the
 * list would, build an adapter row, and read then dismiss the latest alert. Each test seeds or
 * changes backend tables first, then drives the screen. Between steps it runs pending tasks or
 * advances the main looper, so that requests and the polling timer complete before the asserts.
 * Assertions look both at what the screens show and at the rows the backend holds.
 */
package com.fenrino.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.chatting.ChatActivityPhase3;
import com.fenrino.chatting.UserChatListingFragment;
import com.fenrino.constant.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The conversation list, one conversation, gifts and friend requests from the chat. */
public class ChatTest extends AppTest {

    /** The chat screens of a test are never paused: let later tests see no chat open (push notifications). */
    @After
    public void leaveChat() {
        ChatActivityPhase3.isOnChatActivity = false;
    }

    static void logInAnn() {
        // Saves user 7 as the logged-in user and sets a drink balance of 25; the gift tests count
        // from that 25.
        Utils.saveLoginDettails(RuntimeEnvironment.getApplication(), "7", "ann@example.com", "secret1", "", "", "active", "Ann", "Lee", "3");
        Utils.savebottle_count(RuntimeEnvironment.getApplication(), "25");
    }

    /** The chat with a user as the conversation list opens it (local: not a friend). */
    static ChatActivityPhase3 openChat(String toId, String name, boolean local) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivityPhase3.class).putExtra("to_id", toId).putExtra("name", name);
        // A "local" chat is one with a user who is not a friend; the list adds these two extras
        // only in that case.
        if (local) intent.putExtra("local", "local").putExtra("is_message_chatList", "yes");
        ChatActivityPhase3 chat = Robolectric.buildActivity(ChatActivityPhase3.class, intent).setup().get();
        // Setup only starts the chat's history request; running tasks lets its reply fill the list
        // before the chat is returned.
        waitForTasks();
        return chat;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int i) {
        // Builds a fresh row view from the adapter with no recycled view, so clicks on it reach
        // the listeners the adapter attaches.
        return list.getAdapter().getView(i, null, list);
    }

    static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Confirming closes the alert, and idling the looper runs whatever that click posted, so
        // the next test step starts with no dialog pending.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    @Test
    public void conversationsAreListedSearchedAndDeleted() throws Exception {
        logInAnn();
        // Copying chat row 4 a further 123 times gives user 10's conversation 124 unread messages,
        // enough to test how the counter is shown.
        for (int i = 0; i < 123; i++) backend.insert("chats", "id", new JSONObject(backend.first("chats", "id", "4").toString())); // 124 unread from Dana
        UserChatListingFragment screen = Robolectric.buildActivity(UserChatListingFragment.class).setup().get();
        waitForTasks();
        ListView list = (ListView) screen.findViewById(R.id.chat_frndz_listing);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Dana Cruz", text(row(list, 0), R.id.user_name));
        assertEquals("Hi Ann, we met at the Harbor Tap quiz.", text(row(list, 0), R.id.description));
        // With 124 unread the counter is expected to read "12+", while a single unread message in
        // the other row shows as "1".
        assertEquals("12+", text(row(list, 0), R.id.counter));
        assertEquals("1", text(row(list, 1), R.id.counter));

        ((EditText) screen.findViewById(R.id.search)).setText("cle");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Cleo Park", text(row(list, 0), R.id.user_name));
        screen.findViewById(R.id.clear_textView).performClick();
        assertEquals(2, list.getAdapter().getCount());

        // a tap opens the chat (Dana is no friend: "local"), the delete action asks first
        row(list, 0).findViewById(R.id.detailsLayout).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatActivityPhase3.class.getName(), next.getComponent().getClassName());
        assertEquals("10", next.getStringExtra("to_id"));
        assertEquals("local", next.getStringExtra("local"));

        ((EditText) screen.findViewById(R.id.search)).setText("dan"); // deleted while searched
        row(list, 0).findViewById(R.id.tvDelete).performClick();
        // The first dialog asks for confirmation; only the positive button sends the delete
        // request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
        assertEquals("The conversation has been deleted.", alertMessage());
        screen.findViewById(R.id.clear_textView).performClick();
        // Even with the filter cleared the deleted conversation stays gone, leaving one row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Cleo Park", text(row(list, 0), R.id.user_name));
        // The delete does not remove the message; it adds the user's id to the comma-bounded
        // hidden_for list, changing "," to ",7,".
        assertEquals(",7,", backend.first("chats", "id", "4").getString("hidden_for"));
    }

    @Test
    public void chatShowsHistoryLoadsOlderSendsAndPollsForNew() throws Exception {
        logInAnn();
        // Twenty messages from user 9, timed 20:10 to 20:29, fill exactly the first page, so all
        // older seeded messages are left for the refresh.
        for (int i = 0; i < 20; i++) {
            backend.insert("chats", "id", new JSONObject().put("from_id", "9").put("to_id", "7").put("message", "Round " + i)
                    .put("file_type", "").put("addedon", "2024-05-06 20:" + (10 + i) + ":00").put("is_read", "no").put("hidden_for", ","));
        }
        ChatActivityPhase3 chat = openChat("9", "Cleo Park", false);
        ListView list = (ListView) chat.findViewById(R.id.message_listing);
        assertEquals("Cleo Park", ((TextView) chat.findViewById(R.id.heading)).getText().toString());
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("Round 19", text(row(list, 19), R.id.latest_message));

        // pull to refresh: the older page goes on top
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(chat.findViewById(R.id.swipeContainer))).onRefresh();
        waitForTasks();
        // 20 + 3 = 23: the three older seeded messages are added above the first page, so the
        // oldest one is at row 0.
        assertEquals(23, list.getAdapter().getCount());
        assertEquals("Are you coming out tonight?", text(row(list, 0), R.id.latest_message));

        ((EditText) chat.findViewById(R.id.message_box)).setText("On my way to the café");
        chat.findViewById(R.id.chat_button).performClick();
        waitForTasks();
        JSONObject sent = backend.table("chats").get(backend.table("chats").size() - 1);
        assertEquals("7", sent.getString("from_id"));
        assertEquals("On my way to the caf\\u00E9", sent.getString("message"));
        // The sent message is appended at index 23, the 24th row, and the message box is emptied
        // after sending.
        assertEquals("On my way to the café", text(row(list, 23), R.id.latest_message));
        assertEquals("", ((EditText) chat.findViewById(R.id.message_box)).getText().toString());

        // Cleo answers; the next poll (every 3 s) shows it
        backend.insert("chats", "id", new JSONObject().put("from_id", "9").put("to_id", "7").put("message", "Cheers!")
                .put("file_type", "").put("addedon", "2024-05-06 21:00:00").put("is_read", "no").put("hidden_for", ","));
        // Advancing the clock by 3 s fires the poll timer; the following task round lets its reply
        // arrive, so the answer becomes row 24 of 25.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitForTasks();
        assertEquals(25, list.getAdapter().getCount());
        assertEquals("Cheers!", text(row(list, 24), R.id.latest_message));
    }

    @Test
    public void answerArrivingBeforeASendIsShownByThePoll() throws Exception {
        logInAnn();
        ChatActivityPhase3 chat = openChat("9", "Cleo Park", false);
        ListView list = (ListView) chat.findViewById(R.id.message_listing);
        int rows = list.getAdapter().getCount();
        // The answer is inserted before the user's own message is sent. A poll that resumed after
        // the sent message would miss it.
        backend.insert("chats", "id", new JSONObject().put("from_id", "9").put("to_id", "7").put("message", "Cheers!")
                .put("file_type", "").put("addedon", "2024-05-06 21:00:00").put("is_read", "no").put("hidden_for", ","));
        ((EditText) chat.findViewById(R.id.message_box)).setText("On my way");
        chat.findViewById(R.id.chat_button).performClick();
        waitForTasks();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitForTasks();
        // Both the sent message and the earlier answer must appear, with the answer after the sent
        // one at index rows + 1.
        assertEquals(rows + 2, list.getAdapter().getCount());
        assertEquals("Cheers!", text(row(list, rows + 1), R.id.latest_message));
    }

    @Test
    public void emptyMessageIsNotSent() throws Exception {
        logInAnn();
        ChatActivityPhase3 chat = openChat("9", "Cleo Park", false);
        // The request count before the click; an equal count afterwards shows that no request went
        // out.
        int requests = backend.received.size();
        ((EditText) chat.findViewById(R.id.message_box)).setText("   ");
        chat.findViewById(R.id.chat_button).performClick();
        assertEquals(chat.getString(R.string.enter_message), alertMessage());
        assertEquals(requests, backend.received.size());
    }

    /**
     * Opens the drink dialog, types the amount into its EditText and confirms, then lets any
     * request it started finish.
     */
    static void gift(ChatActivityPhase3 chat, String amount) throws Exception {
        chat.findViewById(R.id.send_drink).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(amount);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
    }

    @Test
    public void giftCouponsAndFriendRequestFromTheChat() throws Exception {
        logInAnn();
        // Removing friends row 2, the request user 10 had already made, clears the way for user 7
        // to send a new one.
        backend.table("friends").remove(backend.first("friends", "id", "2")); // Dana's own request to Ann, so Ann can send one
        ChatActivityPhase3 chat = openChat("10", "Dana Cruz", true);
        ListView list = (ListView) chat.findViewById(R.id.message_listing);
        int rows = list.getAdapter().getCount();
        // Tapping the other user's picture in a local chat opens the profile with section "local",
        // the mode that offers Add Friend.
        row(list, 0).findViewById(R.id.receiver_user_image).performClick();
        assertEquals("local", shadowOf(chat).getNextStartedActivity().getStringExtra("section")); // Dana's profile offers Add Friend

        gift(chat, "2");
        assertEquals("You sent 2 drinks to Dana Cruz.", alertMessage());
        // Sending 2 drinks takes the saved balance from 25 to 23, and the gift itself appears as
        // one new chat row.
        assertEquals("23", Utils.getbottel_count(chat));
        assertEquals("5", backend.first("users", "id", "10").getString("total_coupon"));
        assertEquals(rows + 1, list.getAdapter().getCount());

        assertEquals(View.VISIBLE, chat.findViewById(R.id.send_request).getVisibility());
        chat.findViewById(R.id.send_request).performClick();
        assertEquals("Send Dana Cruz a friend request?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
        assertEquals("Your friend request has been sent to Dana Cruz.", alertMessage());
        // Scans every pending friends row for one from user 7 to user 10, since the new row's id
        // is not known to the test.
        boolean pending = false;
        for (JSONObject f : backend.where("friends", "status", "pending"))
            pending |= f.getString("user_id").equals("7") && f.getString("friend_id").equals("10");
        assertTrue(pending);

        // A second request to the same user is refused with its own message instead of creating
        // another pending row.
        chat.findViewById(R.id.send_request).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
        assertEquals("You have already sent a request to Dana Cruz.", alertMessage());
    }

    @Test
    public void giftBeyondTheBalanceNeedsACardAndAPayment() throws Exception {
        logInAnn();
        ChatActivityPhase3 chat = openChat("9", "Cleo Park", false);
        int requests = backend.received.size();
        // 30 drinks is more than the balance of 25; without a saved card the alert appears and no
        // request is made.
        gift(chat, "30");
        assertEquals(chat.getString(R.string.inSufficientUserCredit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(requests, backend.received.size());

        // with a card on file the stand-in charges for the drinks lacking: unpaid, declined
        Utils.isCardSave(chat, "yes");
        gift(chat, "30");
        assertEquals("Your card was declined, so the 5 drinks you lack could not be bought.", alertMessage());
        assertEquals("25", backend.first("users", "id", "7").getString("total_coupon"));
    }
}
