/*
 * Exercises the news feed screen against the test backend. Some tests first seed the backend with
 * notifications through MenuApi.notify, and others rely on the backend's seed data. The helpers
 * log a user in, open the feed and wait for its requests, force the RecyclerView to lay out around
 * a position so that row's holder exists, and read an entry's text, the item count and the next
 * started screen. The tests cover paging and pull-to-refresh, what each kind of entry opens,
 * accepting and declining friend and relationship requests, the empty feed, a request removed on
 * the server, and inline video playback, muting and the seek position across pause and resume.
 */
package com.fenrino.newsfeed;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.fenrino.AdminNotification.AdminNotificationDetails;
import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.cart.ItemProfileDetails;
import com.fenrino.constant.Constants;
import com.fenrino.constant.Utils;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.profile.MediaDetails;
import com.fenrino.profile.OtherUserProfileImage;
import com.fenrino.venueProfilePhase3.VenueProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import backend.MenuApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news feed, its requests and its inline videos. */
public class NewsFeedTest extends AppTest {

    static void logIn(String id) {
        Application app = RuntimeEnvironment.getApplication();
        // The static dialog reference is reset, as in the main screen tests, so a dialog from an
        // earlier test does not linger.
        Utils.myAlertDialog = null;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Only the id and password differ from an empty profile. The email and names are left
        // blank.
        Utils.saveLoginDettails(app, id, "", "secret1", "", "", "active", "", "", "3");
    }

    static NewsFeedActivity open() throws Exception {
        NewsFeedActivity feed = Robolectric.buildActivity(NewsFeedActivity.class).setup().get();
        waitForTasks();
        return feed;
    }

    /** Lays the list out around row i and returns its holder. */
    static NewsFeedActivity.NewsAdapter.ItemViewHolder row(NewsFeedActivity feed, int i) {
        RecyclerView list = (RecyclerView) feed.findViewById(R.id.mRecyclerView);
        // Scrolling first and then measuring at 1080 px wide and up to 3000 px high binds the rows
        // around i. Without this, findViewHolderForAdapterPosition returns null, because
        // Robolectric never lays the list out itself.
        list.scrollToPosition(i);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 3000);
        return (NewsFeedActivity.NewsAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(i);
    }

    static String text(NewsFeedActivity feed, int i) {
        return row(feed, i).news_feed_message.getText().toString();
    }

    static int count(NewsFeedActivity feed) {
        return ((RecyclerView) feed.findViewById(R.id.mRecyclerView)).getAdapter().getItemCount();
    }

    static String next(NewsFeedActivity feed, String extra) {
        Intent intent = shadowOf(feed).getNextStartedActivity();
        // The regex removes everything up to the last dot, so for example
        // ".cart.ItemProfileDetails" with extra "502" becomes "ItemProfileDetails 502".
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra(extra);
    }

    JSONObject user(String id) {
        return backend.first("users", "id", id);
    }

    @Test
    public void feedPagesRefreshesAndOpensWhatIsBehindAnEntry() throws Exception {
        logIn("7");
        // Seeds user 7's feed with a recommendation, a shared item and four notes from user 10.
        // put adds the venue and item fields to the notification that notify returns.
        MenuApi.notify(backend, "recommend", user("9"), "7", "Cleo Park recommends Harbor Tap.").put("venue_id", "21").put("venue_name", "Harbor Tap");
        MenuApi.notify(backend, "shared_item", user("9"), "7", "Cleo Park shared Pier Lager with you.").put("item_id", "502").put("venue_id", "21");
        for (int i = 0; i < 4; i++) MenuApi.notify(backend, "others", user("10"), "7", "Dana Cruz note " + i + ".");
        MainMenuFragmentAcitivity main = Robolectric.buildActivity(MainMenuFragmentAcitivity.class).setup().get();
        waitForTasks();
        // The feed is opened through the main screen's icon, using the intent that tap started.
        main.findViewById(R.id.newsfeed_icon_layout).performClick();
        NewsFeedActivity feed = Robolectric.buildActivity(NewsFeedActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitForTasks();

        // page 1 holds 10 entries; reaching its end asks for page 2, which holds the seed's last 2
        assertEquals("Dana Cruz note 3.", text(feed, 0));
        // The cast assumes the row's background is a plain color.
        assertEquals(android.graphics.Color.BLACK, ((android.graphics.drawable.ColorDrawable) row(feed, 0).itemView.getBackground()).getColor()); // the white name reads
        // Laying out up to row 9, the last row of page 1, makes the feed ask for page 2. That
        // gives 10 + 2 = 12 entries, and the last request carries offset "2".
        row(feed, 9);
        waitForTasks();
        assertEquals(12, count(feed));
        assertEquals("2", backend.received.get(backend.received.size() - 1).get("offset"));
        // Entry 10 comes from the backend's seed data, not from this test's notify calls.
        assertEquals("Cleo Park changed the profile picture.", text(feed, 10));
        // Opening the feed is expected to reset the stored unread count to "0".
        assertEquals("0", Utils.getNewsFeedCount(feed));

        // a pull to refresh reloads page 1 with a new entry
        MenuApi.notify(backend, "others", user("10"), "7", "Dana Cruz is back.");
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(feed.findViewById(R.id.swipe_refresh_layout), "mListener")).onRefresh();
        waitForTasks();
        // The refresh reloads page 1 with the new entry at the top. Paging again then gives 12 + 1
        // = 13 entries.
        assertEquals("Dana Cruz is back.", text(feed, 0));
        row(feed, 9);
        waitForTasks();
        assertEquals(13, count(feed));

        // what each entry opens: item, venue, admin notice, a friend's profile, a medium
        row(feed, 5).news_feed_message.performClick();
        // Entries run newest first: 0 is the refresh entry, 1 to 4 are the notes, 5 is the shared
        // item, 6 is the recommendation, and 7 onward come from the seed. The shared item opens
        // from its message text and carries item 502.
        assertEquals(ItemProfileDetails.class.getSimpleName() + " 502", next(feed, "itemId"));
        row(feed, 6).itemView.performClick();
        assertEquals(VenueProfile.class.getSimpleName() + " 21", next(feed, "venue_id"));
        row(feed, 7).itemView.performClick();
        // The notice intent is kept so that AdminNotificationDetails can be built from it below.
        Intent notice = shadowOf(feed).getNextStartedActivity();
        assertEquals("How it works", notice.getStringExtra("notification_header"));
        row(feed, 9).profile_pic.performClick();
        assertEquals(OtherUserProfileImage.class.getSimpleName() + " 9", next(feed, "friend_id"));
        row(feed, 11).itemView.performClick();
        assertEquals(MediaDetails.class.getSimpleName() + " 9", next(feed, "otherUserId"));

        AdminNotificationDetails details = Robolectric.buildActivity(AdminNotificationDetails.class, notice).setup().get();
        WebView web = (WebView) ((LinearLayout) details.findViewById(R.id.loadWebView)).getChildAt(0);
        // The details screen adds a WebView as the first child of loadWebView and loads a help
        // page under the backend's base URL.
        assertEquals(backend.base + "gitr_golive/help", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void anEmptyFeedShowsNoContent() throws Exception {
        logIn("10");
        NewsFeedActivity feed = open();
        // User 10 has no entries, so the no-content layout is shown and the list is hidden.
        assertEquals(View.VISIBLE, feed.findViewById(R.id.no_content_layout).getVisibility());
        assertEquals(View.GONE, feed.findViewById(R.id.swipe_refresh_layout).getVisibility());
    }

    static void decline(NewsFeedActivity feed, View button) throws Exception {
        button.performClick();
        // Declines ask for confirmation first, and the positive button confirms. The wait lets the
        // resulting request finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
    }

    @Test
    public void friendRequestAcceptedAndRelationshipDeclined() throws Exception {
        logIn("7");
        NewsFeedActivity feed = open();
        // In the seed, user 7's feed has six entries, with a pending friend request at index 1 and
        // a relationship request at index 2.
        assertEquals("Dana Cruz sent you a friend request.", text(feed, 1));
        assertEquals(View.VISIBLE, row(feed, 1).accept.getVisibility());
        row(feed, 1).accept.performClick();
        waitForTasks();
        // Accepting removes the request entry, so 6 entries become 5. The backend marks friends
        // row 2 accepted and adds a notice for user 10.
        assertEquals(5, count(feed));
        assertEquals("accepted", backend.first("friends", "id", "2").getString("status"));
        assertEquals("Ann Lee accepted your friend request.", backend.first("newsfeed", "to_userID", "10").getString("notification_msg"));

        assertEquals(View.VISIBLE, row(feed, 2).relationShipLayout.getVisibility());
        decline(feed, row(feed, 2).relationshipNo);
        // Declining the relationship removes one more entry (5 to 4) and sets is_confirmed to
        // "rejected".
        assertEquals(4, count(feed));
        assertEquals("rejected", backend.first("relations", "id", "1").getString("is_confirmed"));
    }

    @Test
    public void friendRequestDeclinedAndRelationshipConfirmed() throws Exception {
        logIn("7");
        NewsFeedActivity feed = open();
        decline(feed, row(feed, 1).decline);
        // Declining a friend request deletes the friends row instead of changing its status.
        assertNull(backend.first("friends", "id", "2"));
        row(feed, 2).relationshipYes.performClick();
        waitForTasks();
        assertEquals("confirmed", backend.first("relations", "id", "1").getString("is_confirmed"));
        // Both requests are handled, so 6 - 2 = 4 entries remain.
        assertEquals(4, count(feed));
    }

    @Test
    public void aRequestNoLongerPendingShowsTheServersMessage() throws Exception {
        logIn("7");
        NewsFeedActivity feed = open();
        // The friends row is removed on the server before the tap, so the accept fails.
        backend.table("friends").remove(backend.first("friends", "id", "2"));
        row(feed, 1).accept.performClick();
        waitForTasks();
        // The dialog shows the server's message, and the list keeps all 6 entries.
        assertEquals("This friend request is no longer pending.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        assertEquals(6, count(feed));
    }

    @Test
    public void mostVisibleVideoPlaysAndMutes() throws Exception {
        logIn("7");
        // Adds a 12000 ms video from user 9. The image_upload notification below points at it
        // through file_id.
        JSONObject video = backend.insert("media", "id", new JSONObject().put("user_id", "9").put("image_name", "cleo_clip.mp4")
                .put("thumbnail_file", "cleo_1.png").put("duration", "12000").put("image_type", "video").put("img_index", "1"));
        MenuApi.notify(backend, "image_upload", user("9"), "7", "Cleo Park added a new video.").put("file_id", video.getString("id"));
        NewsFeedActivity feed = open();

        NewsFeedActivity.NewsAdapter.ItemViewHolder holder = (NewsFeedActivity.NewsAdapter.ItemViewHolder)
                ((RecyclerView) feed.findViewById(R.id.mRecyclerView)).findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, holder.videoContainer.getVisibility());
        // A duration of 12000 ms is shown as "0:12".
        assertEquals("0:12", holder.videoDuration.getText().toString());
        // the most visible row is active: its player starts and the thumbnail gives way to it
        assertEquals(0, feed.visibleViewPosition);
        assertEquals(View.GONE, holder.profile_video_image.getVisibility());
        // More than one child in videoView is taken to mean the player's view was added next to
        // the thumbnail.
        assertTrue(holder.videoView.getChildCount() > 1);

        assertFalse(feed.isMute);
        holder.soundIconLayout.performClick();
        assertTrue(feed.isMute);
        // The muted flag is read by reflection from the video view.
        assertTrue(ReflectionHelpers.<Boolean>getField(holder.videoView, "muted"));
        // getCreatedFromResId shows which drawable resource the icon was set from.
        assertEquals(R.drawable.mute_icon, shadowOf(holder.soundIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void aVideoPreparedAgainKeepsTheSeekBarWhereTheUserLeftIt() throws Exception {
        logIn("7");
        for (String id : new String[]{"9", "10"}) {
            JSONObject video = backend.insert("media", "id", new JSONObject().put("user_id", id).put("image_name", "clip_" + id + ".mp4")
                    .put("thumbnail_file", "cleo_1.png").put("duration", "12000").put("image_type", "video").put("img_index", "1"));
            MenuApi.notify(backend, "image_upload", user(id), "7", "A new video.").put("file_id", video.getString("id"));
        }
        // Only clip 9 is registered, with a 12000 ms duration and no preparation delay.
        // Notifications run newest first, so clip 9 is at position 1, the row this test presses.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.imagesurl + "thumb_clip_9.mp4"), new ShadowMediaPlayer.MediaInfo(12000, 0));
        ActivityController<NewsFeedActivity> screen = Robolectric.buildActivity(NewsFeedActivity.class).setup();
        waitForTasks();
        // The tall screen shows both video rows. Row 0 plays on its own; row 1 plays on a long press
        // and is released when the feed is left.
        // Robolectric's TextureView reports no surface, so the first press only sets the player up.
        NewsFeedActivity.NewsAdapter.ItemViewHolder below = (NewsFeedActivity.NewsAdapter.ItemViewHolder)
                ((RecyclerView) screen.get().findViewById(R.id.mRecyclerView)).findViewHolderForAdapterPosition(1);
        below.profile_video_image.performLongClick();
        // Pausing and resuming releases that row's player, as leaving the feed does. The wait lets
        // any queued work finish before the next press.
        screen.pause().resume();
        waitForTasks();
        below.profile_video_image.performLongClick();
        waitForTasks();
        // The bar's maximum is the duration times 100, here 12000 × 100 = 1,200,000.
        assertEquals(12000 * 100, below.videoSeekBar.getMax());

        // a tap halfway along the bar, then leaving and a long press again: the player is prepared anew
        below.videoSeekBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 160, 5, 0));
        below.videoSeekBar.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 160, 5, 0));
        int left = below.videoSeekBar.getProgress();
        // The tap must move the progress off zero, or the check after re-preparing would prove
        // nothing.
        assertTrue(left > 0);
        screen.pause().resume();
        waitForTasks();
        below.profile_video_image.performLongClick();
        waitForTasks();
        assertTrue(below.videoView.isPlaying());
        // After the player is prepared again, the bar shows the same progress as before leaving.
        assertEquals(left, below.videoSeekBar.getProgress());
    }
}
