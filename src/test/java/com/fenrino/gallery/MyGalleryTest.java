/*
 * Drives the signed-in user's own gallery screen through photo uploads, the "make it the profile
 * picture?" prompt and drag reordering, then checks both the grid and the backend's media rows.
 * openGallery logs in as user 7 and grants the needed permissions before building the screen.
 * footerPick taps the footer, checks that the camera screen was started for a result, and hands
 * the gallery a picked-item Intent built by picked. mediaOrder lays out user 7's media ids by
 * img_index, so each test can compare the order before and after a move with the order after a
 * save.
 */
package com.fenrino.gallery;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.fenrino.R;
import com.fenrino.profile.EditProfileImage;
import com.fenrino.profile.adapter.GridAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My gallery: upload photos, make one the profile picture, reorder by drag. */
public class MyGalleryTest extends GalleryTestBase {

    static EditProfileImage openGallery() throws Exception {
        logInAnn();
        // Permissions are granted on the application before the activity is built, so any check
        // the screen makes while starting already finds them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        return open(EditProfileImage.class, new Intent(RuntimeEnvironment.getApplication(), EditProfileImage.class));
    }

    /** The camera screen's answer for one picked item: gallery photo (folder 2) or Facebook URL (folder 0). */
    static Intent picked(String path, int folder) {
        // Both lists hold one element each: the path, and a type of 1. In these tests folder_type
        // 2 leads on to the crop screen, while folder_type 0 goes straight to the profile-picture
        // prompt.
        return new Intent().putStringArrayListExtra("images", new ArrayList<>(Arrays.asList(path)))
                .putIntegerArrayListExtra("type", new ArrayList<>(Arrays.asList(1))).putExtra("folder_type", folder);
    }

    static void footerPick(EditProfileImage gallery, Intent result) throws Exception {
        gallery.findViewById(R.id.footer_text).performClick();
        // The click's background work has to finish before the started activity is read, or the
        // queue may still be empty.
        waitForTasks();
        ShadowActivity.IntentForResult camera = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals("com.desmond.squarecamera.CameraActivity", camera.intent.getComponent().getClassName());
        // The gallery receives RESULT_OK with the picked Intent, as if the camera screen had
        // returned it.
        shadowOf(gallery).receiveResult(camera.intent, android.app.Activity.RESULT_OK, result);
        waitForTasks();
    }

    List<String> mediaOrder() throws Exception {
        // The array is sized by the row count, so img_index must run from 0 to n-1 with no gaps or
        // repeats, or this fails or leaves nulls. Example: rows with img_index 1 and 0 give
        // [second row's id, first row's id].
        String[] ids = new String[backend.where("media", "user_id", "7").size()];
        for (JSONObject m : backend.where("media", "user_id", "7")) ids[m.getInt("img_index")] = m.getString("id");
        return Arrays.asList(ids);
    }

    @Test
    public void uploadMakeProfilePictureAndReorder() throws Exception {
        EditProfileImage gallery = openGallery();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.grid_images);
        // The gallery starts with two photos.
        assertEquals(2, grid.getAdapter().getItemCount());

        // a gallery photo goes through the crop screen, then "make it the profile picture?" No
        File photo = File.createTempFile("pick", ".png");
        Files.write(photo.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        footerPick(gallery, picked(photo.getPath(), 2));
        ShadowActivity.IntentForResult crop = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals("com.fenrino.constant.ImagecropingActivity", crop.intent.getComponent().getClassName());
        // The crop screen's answer carries the same file under filepath; only after it does the
        // profile prompt appear.
        shadowOf(gallery).receiveResult(crop.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("filepath", photo.getPath()));
        // Declining keeps the upload in the gallery, as the two counts of 3 below show (2 existing
        // + 1).
        assertEquals(gallery.getString(R.string.makeProfile), answer(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(3, backend.where("media", "user_id", "7").size());
        assertEquals(3, grid.getAdapter().getItemCount());

        // two Facebook photos: the first only added, the second made the profile picture
        footerPick(gallery, picked("https://graph.example/ann_a.jpg", 0));
        answer(AlertDialog.BUTTON_NEGATIVE);
        footerPick(gallery, picked("https://graph.example/ann_b.jpg", 0));
        answer(AlertDialog.BUTTON_POSITIVE);
        // Accepting updates the backend's user row and also the login_pref copy that the app reads
        // locally.
        assertEquals("https://graph.example/ann_b.jpg", backend.first("users", "id", "7").getString("profile_image"));
        assertEquals("https://graph.example/ann_b.jpg", gallery.getSharedPreferences("login_pref", 0).getString("profile_image", ""));
        // 2 existing + 1 gallery upload + 2 Facebook photos = 5 cells.
        assertEquals(5, grid.getAdapter().getItemCount());

        // drag the second cell onto the third, then back saves the order and closes
        List<String> before = mediaOrder();
        ((GridAdapter) grid.getAdapter()).onItemMove(1, 2);
        gallery.onBackPressed();
        waitForTasks();
        // Moving position 1 to 2 swaps those two, so [a,b,c,d,e] is stored as [a,c,b,d,e]. The
        // back press saves that order before the screen finishes.
        assertEquals(Arrays.asList(before.get(0), before.get(2), before.get(1), before.get(3), before.get(4)), mediaOrder());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void aMoveAfterAnEarlierSaveIsSavedToo() throws Exception {
        EditProfileImage gallery = openGallery();
        List<String> seeded = mediaOrder();
        GridAdapter cells = (GridAdapter) ((RecyclerView) gallery.findViewById(R.id.grid_images)).getAdapter();
        // Swaps the first two cells: [a,b] becomes [b,a].
        cells.onItemMove(0, 1);
        gallery.findViewById(R.id.privacyButtonAwesome).performClick(); // opens my details, saving the order quietly
        waitForTasks();
        // The details button has already stored the swapped order, before the screen closes.
        assertEquals(Arrays.asList(seeded.get(1), seeded.get(0)), mediaOrder());
        // Swapping again restores [a,b]. The back press must save this second move even though an
        // order was already saved once.
        cells.onItemMove(0, 1);
        gallery.onBackPressed();
        waitForTasks();
        assertEquals(seeded, mediaOrder());
        assertTrue(gallery.isFinishing());
    }
}
