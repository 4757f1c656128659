/*
 * Tests the screen for one gallery item as user 7, reached from another user's gallery or from
 * user 7's own. Each test opens a gallery, taps a grid row, and opens the screen the gallery
 * started for a result. It then acts on that screen: likes, comments, sharing, page swipes after a
 * recreate, setting the profile picture and deleting. Where the gallery needs the outcome, the
 * item screen's result is handed back to it. The helpers find the comment list inside that
 * screen's fragments and send text through its message box.
 */
package com.fenrino.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrino.R;
import com.fenrino.menu.Recommended_Activity;
import com.fenrino.profile.EditProfileImage;
import com.fenrino.profile.MediaDetails;
import com.fenrino.profile.OtherUserProfileImage;
import com.fenrino.profile.fragments.MediaCommentFragement;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One media item: views, likes and comments; like, comment, edit, delete a comment, share; delete, make profile picture. */
public class MediaItemTest extends GalleryTestBase {

    static RecyclerView comments(MediaDetails media) {
        // The comment list lives in a fragment, so it is found by type among the attached
        // fragments; the result is null when no comment fragment is attached.
        for (Fragment f : media.getSupportFragmentManager().getFragments()) {
            if (f instanceof MediaCommentFragement) return (RecyclerView) f.getView().findViewById(R.id.commentList);
        }
        return null;
    }

    static void send(MediaDetails media, String text) throws Exception {
        ((EditText) media.findViewById(R.id.message_box)).setText(text);
        media.findViewById(R.id.chat_button).performClick();
        waitForTasks();
    }

    @Test
    public void likeCommentEditDeleteAndShareAFriendsPhoto() throws Exception {
        logInAnn();
        OtherUserProfileImage cleo = open(OtherUserProfileImage.class, new Intent(RuntimeEnvironment.getApplication(), OtherUserProfileImage.class)
                .putExtra("friend_id", "9").putExtra("section", "friend"));
        row((RecyclerView) cleo.findViewById(R.id.send_list_recycler), 0).performClick();
        MediaDetails media = openForResult(cleo, MediaDetails.class, new ShadowActivity.IntentForResult[1]);
        // Opening the item records the viewer once in media_views for file 3.
        assertEquals(1, backend.where("media_views", "file_id", "3").size()); // Ann's view is counted once

        media.findViewById(R.id.like_button).performClick();
        waitForTasks();
        assertEquals("7", backend.first("likes", "file_id", "3").getString("user_id"));

        send(media, "Great shot");
        JSONObject mine = backend.first("comments", "file_id", "3");
        assertEquals("Great shot", mine.getString("comments"));
        RecyclerView list = comments(media);
        assertEquals(1, list.getAdapter().getItemCount());

        // The same button toggles: its first tap loads the comment into the message box for
        // editing, and sending then updates that comment instead of adding one.
        row(list, 0).findViewById(R.id.deleteeditbtn).performClick(); // first tap: edit
        assertEquals("Great shot", ((EditText) media.findViewById(R.id.message_box)).getText().toString());
        send(media, "Great shot, Cleo");
        // This reads the comment object fetched before the edit, so it passes only if the backend
        // changed that same object.
        assertEquals("Great shot, Cleo", mine.getString("comments"));

        row(list, 0).findViewById(R.id.deleteeditbtn).performClick(); // edit again, then the trash
        row(list, 0).findViewById(R.id.deleteeditbtn).performClick();
        // The second tap asks before deleting; confirming removes the row from the backend and
        // from the list.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertNull(backend.first("comments", "file_id", "3"));
        assertEquals(0, list.getAdapter().getItemCount());

        // Sharing starts Recommended_Activity for the item, passing its file id 3.
        media.findViewById(R.id.share_pic).performClick();
        Intent share = shadowOf(media).getNextStartedActivity();
        assertEquals(Recommended_Activity.class.getName(), share.getComponent().getClassName());
        assertEquals("3", share.getStringExtra("file_id"));
    }

    @Test
    public void aTurnedScreenStillSwipesToTheNextItem() throws Exception {
        logInAnn();
        // A second item for user 9 at img_index 1, so the pager has a page 1 to swipe to.
        JSONObject second = backend.insert("media", "id", new JSONObject().put("user_id", "9").put("image_name", "cleo_1.png")
                .put("thumbnail_file", "").put("duration", "").put("image_type", "image").put("img_index", "1"));
        OtherUserProfileImage cleo = open(OtherUserProfileImage.class, new Intent(RuntimeEnvironment.getApplication(), OtherUserProfileImage.class)
                .putExtra("friend_id", "9").putExtra("section", "friend"));
        row((RecyclerView) cleo.findViewById(R.id.send_list_recycler), 0).performClick();
        ActivityController<MediaDetails> screen = Robolectric.buildActivity(MediaDetails.class, shadowOf(cleo).getNextStartedActivityForResult().intent).setup();
        waitForTasks();
        // Recreating the activity rebuilds it the way a rotation does; the swipe below must still
        // load the data of the page it lands on.
        screen.recreate(); // the phone is turned
        waitForTasks();
        ((ViewPager) screen.get().findViewById(R.id.profile_pic_pager)).setCurrentItem(1);
        waitForTasks();
        assertEquals(second.getString("id"), screen.get().previousPageData.getString("id"));
    }

    @Test
    public void makeMyPhotoTheProfilePictureThenDeleteAnother() throws Exception {
        EditProfileImage gallery = MyGalleryTest.openGallery();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.grid_images);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];

        // Row 1 is ann_2.png, the item seeded with another user's like, comment and view.
        row(grid, 1).performClick(); // ann_2, with Cleo's like, comment and view
        MediaDetails media = openForResult(gallery, MediaDetails.class, request);
        assertEquals("What a night!", ((TextView) row(comments(media), 0).findViewById(R.id.comment_txt)).getText().toString());
        media.findViewById(R.id.add_pic).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        // Confirming sets the picture and finishes with RESULT_OK. The gallery refreshes only
        // after that result is handed back to it.
        assertEquals(Activity.RESULT_OK, shadowOf(media).getResultCode());
        giveBack(gallery, request[0], media);
        assertEquals("ann_2.png", backend.first("users", "id", "7").getString("profile_image"));
        // The new picture is stored twice, in the users row and in the login_pref preferences the
        // app reads locally.
        assertEquals("ann_2.png", gallery.getSharedPreferences("login_pref", 0).getString("profile_image", ""));

        // After the change, row 1 of the grid holds ann_1.png.
        row(grid, 1).performClick(); // now ann_1
        media = openForResult(gallery, MediaDetails.class, request);
        media.findViewById(R.id.delete_pic).performClick();
        answer(AlertDialog.BUTTON_POSITIVE);
        giveBack(gallery, request[0], media);
        assertNull(backend.first("media", "image_name", "ann_1.png"));
        // Deleting ann_1.png leaves one item in the grid once the gallery has the result.
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        EditProfileImage gallery = MyGalleryTest.openGallery();
        row((RecyclerView) gallery.findViewById(R.id.grid_images), 1).performClick();
        MediaDetails media = openForResult(gallery, MediaDetails.class, new ShadowActivity.IntentForResult[1]);
        int requests = backend.received.size();
        // Spaces only: the enterComment alert is shown, no request is counted, and file 2 keeps
        // its single seeded comment.
        send(media, "   ");
        assertEquals(media.getString(R.string.enterComment), answer(AlertDialog.BUTTON_POSITIVE));
        assertEquals(requests, backend.received.size());
        assertEquals(1, backend.where("comments", "file_id", "2").size());
    }
}
