/*
 * Exercises the media flows that run through the square camera, the album and image pickers, the
 * crop screen and the capture sheets, against rows and files in MediaStoreRows. The @Before method
 * grants the needed permissions and installs a fresh store. The tests then seed photos and videos
 * and build each activity from the intent the previous one started. Results are handed back with
 * receiveResult, so one chain goes from camera to album list to album screen and back. Helpers lay
 * out RecyclerViews before tapping rows, and they wait for the gallery's background loading.
 */
package com.fenrino.media;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.desmond.squarecamera.CameraActivity;
import com.desmond.squarecamera.VideoPreviewFragmentNew;
import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.constant.CaptureActionSheet;
import com.fenrino.constant.CaptureActionSheetNew;
import com.fenrino.constant.ChooseImageActivity;
import com.fenrino.constant.ImagecropingActivity;
import com.melsafen.customgallery.utils.activities.AlbumSelectActivity;
import com.melsafen.customgallery.utils.activities.ImageSelectActivity;
import com.melsafen.customgallery.utils.utils.ImageUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The square camera, picking from gallery albums, cropping, and the capture sheet. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest extends AppTest {

    /**
     * Replaced before every test, so rows from one test never show up in another.
     */
    MediaStoreRows store;

    @Before
    public void gallery() {
        // Grants storage, camera and audio permissions up front, so the screens run their normal
        // path instead of asking for access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        store = MediaStoreRows.install();
        // This is a static field, so it keeps its value across tests in the same JVM and is set
        // again before each one.
        ImageUtility.CLICKED_FOR_SINGLE = 1;
    }

    @After
    public void noCamera() {
        // Camera info registered with ShadowCamera is static and would otherwise carry over into
        // the next test.
        ShadowCamera.clearCameraInfo();
    }

    /** Lays the list out and taps the row at the adapter's position. */
    public static void tapRow(RecyclerView list, int position) {
        rowView(list, position).performClick();
    }

    /** Waits for the gallery's loader thread and what it posts back. */
    static void waitFor(RecyclerView list) throws Exception {
        // Polls at most 200 times, 20 ms apart (about 4 s), until the loader thread has set the
        // adapter. Each time it idles the main looper so results the thread posted are delivered.
        for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        waitForTasks();
    }

    /** Picks from AlbumSelectActivity, through the album's own screen, the row at position; returns its result. */
    public static Intent pickFromAlbum(Activity gallery, int album, int row) throws Exception {
        // The order matters: the album list must finish loading before a row can be tapped, and
        // the album's screen is built from the intent the tap started.
        RecyclerView albums = (RecyclerView) gallery.findViewById(R.id.album_recycler_view);
        waitFor(albums);
        tapRow(albums, album);
        ShadowActivity.IntentForResult open = shadowOf(gallery).getNextStartedActivityForResult();
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class, open.intent).setup().get();
        waitForTasks();
        tapRow((RecyclerView) select.findViewById(R.id.image_recycler_view), row);
        // A single pick finishes the image screen at once. Its result is then handed to the album
        // list by hand, as the system would do.
        assertTrue(select.isFinishing());
        shadowOf(gallery).receiveResult(open.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // The album list passes the pick on to its own caller and finishes, so the returned intent
        // is what the caller receives.
        assertTrue(gallery.isFinishing());
        return shadowOf(gallery).getResultIntent();
    }

    @Test
    public void albumsListTheFoldersAndAPickReturnsTheItem() throws Exception {
        store.photo("Camera", "beach.jpg", 400, 300, 100);
        String party = store.photo("Camera", "party.jpg", 300, 400, 200);
        String clip = store.video("Movies", "clip.mp4", "15000", 300);
        // A limit of 1 makes a single tap return the item straight away.
        AlbumSelectActivity gallery = Robolectric.buildActivity(AlbumSelectActivity.class, new Intent().putExtra("limit", 1)).setup().get();
        RecyclerView albums = (RecyclerView) gallery.findViewById(R.id.album_recycler_view);
        waitFor(albums);
        // The list holds four album rows for two seeded folders. Row 2 is the video folder and row
        // 3 the photo folder with its two photos.
        assertEquals(4, albums.getAdapter().getItemCount());
        assertEquals("Movies", ((TextView) rowView(albums, 2).findViewById(R.id.album_name)).getText().toString());
        assertEquals("2", ((TextView) rowView(albums, 3).findViewById(R.id.album_count)).getText().toString());

        Intent picked = pickFromAlbum(gallery, 3, 0);
        // Row 0 of the photo album is party.jpg, added at 200 after beach.jpg at 100, so the album
        // lists the newest first. Photos come back with type 1 and folder type 2.
        assertEquals(Arrays.asList(party), picked.getStringArrayListExtra("images"));
        assertEquals(Arrays.asList(1), picked.getIntegerArrayListExtra("type"));
        assertEquals(2, picked.getIntExtra("folder_type", -1));

        // the recent strip: newest first, a tap returns it with its length
        AlbumSelectActivity again = Robolectric.buildActivity(AlbumSelectActivity.class, new Intent().putExtra("limit", 1)).setup().get();
        RecyclerView recent = (RecyclerView) again.findViewById(R.id.recent_recycler_view);
        waitFor(recent);
        // The recent strip holds all three seeded items, and the clip, added at 300, is first.
        assertEquals(3, recent.getAdapter().getItemCount());
        tapRow(recent, 0);
        Intent video = shadowOf(again).getResultIntent();
        assertEquals(Arrays.asList(clip), video.getStringArrayListExtra("images"));
        assertEquals(Arrays.asList(3), video.getIntegerArrayListExtra("type"));
        assertEquals(Arrays.asList("15000"), video.getStringArrayListExtra("duration"));
    }

    static View rowView(RecyclerView list, int position) {
        // A RecyclerView creates view holders only after measure and layout, so the list is given
        // a fixed 1080 x 1920 size before a position is looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void anEmptyAlbumSaysSo() throws Exception {
        // No rows are seeded, so the album named here has nothing to show.
        ImageSelectActivity select = Robolectric.buildActivity(ImageSelectActivity.class,
                new Intent().putExtra("album", "Camera").putExtra("type", 2)).setup().get();
        waitForTasks();
        assertEquals(View.VISIBLE, select.findViewById(R.id.text_view_error).getVisibility());
        assertEquals(0, ((RecyclerView) select.findViewById(R.id.image_recycler_view)).getAdapter().getItemCount());
    }

    static CameraActivity openCamera(boolean withCamera) {
        // Cleared first so the device has either exactly one back camera or none at all.
        ShadowCamera.clearCameraInfo();
        if (withCamera) {
            Camera.CameraInfo back = new Camera.CameraInfo();
            back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
            // The back camera's sensor orientation of 90 comes back as the photo's rotation extra
            // in the capture test.
            back.orientation = 90;
            ShadowCamera.addCameraInfo(0, back);
        }
        // The duration extra of 15000 ms is the same length the picked-video tests use for the
        // clip.
        return Robolectric.buildActivity(CameraActivity.class, new Intent().putExtra("mediaTimeDuration", 15000)).setup().get();
    }

    @Test
    public void cameraTakesAPhotoTurnedUpright() throws Exception {
        CameraActivity camera = openCamera(true);
        assertEquals(View.GONE, camera.findViewById(R.id.camera_error).getVisibility());
        camera.findViewById(R.id.capture_image_button).performClick();
        // A capture finishes the camera screen with RESULT_OK and a type list holding 1, the image
        // type.
        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        assertTrue(result.getBooleanExtra("picturecaptured", false));
        assertEquals(90, result.getIntExtra("rotation", -1));
        assertFalse(result.getBooleanExtra("frontCamera", true));
        assertEquals(Arrays.asList(1), result.getIntegerArrayListExtra("type"));
    }

    @Test
    public void withoutACameraOnlyTheGalleryIsOffered() throws Exception {
        CameraActivity camera = openCamera(false);
        assertEquals(View.VISIBLE, camera.findViewById(R.id.camera_error).getVisibility());
        // With no camera info, both capture buttons are disabled and an error is shown. The
        // gallery button still opens the album list, limited to one item.
        assertFalse(camera.findViewById(R.id.capture_image_button).isEnabled());
        assertFalse(camera.findViewById(R.id.record_video_button).isEnabled());
        camera.findViewById(R.id.gallery_button).performClick();
        Intent gallery = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(AlbumSelectActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(1, gallery.getIntExtra("limit", 0));
    }

    @Test
    public void aPickedVideoGetsItsThumbnailFromThePreview() throws Exception {
        Intent result = savePickedVideo(true);
        Bitmap thumb = BitmapFactory.decodeFile(result.getStringExtra("videoThumb"));
        // The preview takes a square thumbnail from the 640 x 480 frame at 1000 ms. Its side is
        // 480, the shorter of the two sides.
        assertEquals(480, thumb.getWidth());
        assertEquals(480, thumb.getHeight());
    }

    @Test
    public void aPickedVideoWithoutADurationTakesThePlayersDuration() throws Exception {
        // Registers no metadata duration, so the "15000" that savePickedVideo checks must come
        // from the media player's info for the clip.
        savePickedVideo(false);
    }

    private Intent savePickedVideo(boolean withDuration) throws Exception {
        String clip = store.video("Movies", "clip.mp4", "15000", 300);
        // The retriever shadow is keyed by the file URI, while the player shadow below is keyed by
        // the plain path. Each screen looks the clip up its own way.
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(clip)));
        if (withDuration) {
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "15000");
        }
        ShadowMediaMetadataRetriever.addFrame(source, 1000, Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        // The player shadow reports the clip as 15000 ms long.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(15000, 0));

        CameraActivity camera = openCamera(true);
        camera.findViewById(R.id.gallery_button).performClick();
        ShadowActivity.IntentForResult open = shadowOf(camera).getNextStartedActivityForResult();
        AlbumSelectActivity gallery = Robolectric.buildActivity(AlbumSelectActivity.class, open.intent).setup().get();
        Intent picked = pickFromAlbum(gallery, 2, 0);
        // Hands the pick back to the camera as the system would. The camera then shows the video
        // preview instead of finishing.
        shadowOf(camera).receiveResult(open.intent, Activity.RESULT_OK, picked);
        waitForTasks();
        assertFalse(camera.isFinishing());
        VideoPreviewFragmentNew preview = (VideoPreviewFragmentNew) ((FragmentActivity) camera).getSupportFragmentManager().findFragmentByTag(VideoPreviewFragmentNew.TAG);
        // Saving from the preview finishes the camera with the clip's path, type 3 and its
        // duration.
        preview.getView().findViewById(R.id.save_photo).performClick();

        assertTrue(camera.isFinishing());
        Intent result = shadowOf(camera).getResultIntent();
        assertEquals(Arrays.asList(clip), result.getStringArrayListExtra("images"));
        assertEquals(Arrays.asList(3), result.getIntegerArrayListExtra("type"));
        assertEquals(Arrays.asList("15000"), result.getStringArrayListExtra("duration"));
        return result;
    }

    /** Crops the image at path with the screen's Crop button; returns the cropped file's path. */
    public static String crop(Intent intent) throws Exception {
        ImagecropingActivity crop = Robolectric.buildActivity(ImagecropingActivity.class, intent).setup().get();
        crop.findViewById(R.id.crop_done).performClick();
        waitForTasks();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop screen reports the new file under "filepath" and only after its background
        // work, hence the wait before checking that it finished.
        return shadowOf(crop).getResultIntent().getStringExtra("filepath");
    }

    @Test
    public void chooseImageSheetPicksFromTheGalleryAndCropsToASquare() throws Exception {
        String beach = store.photo("Camera", "beach.jpg", 400, 300, 100);
        ChooseImageActivity sheet = Robolectric.buildActivity(ChooseImageActivity.class).setup().get();
        sheet.findViewById(R.id.gallery_action).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Row 1 is the beach photo, the first row inserted. The provider resolves any URI ending
        // in "1" to that row, which is how the sheet gets its file path.
        Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        shadowOf(sheet).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(row));

        ShadowActivity.IntentForResult cropping = shadowOf(sheet).getNextStartedActivityForResult();
        assertEquals(beach, cropping.intent.getStringExtra("filepath"));
        String cropped = crop(cropping.intent);
        Bitmap square = BitmapFactory.decodeFile(cropped);
        // The 400 x 300 photo is cropped to a square with the shorter side, 300 x 300.
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());

        shadowOf(sheet).receiveResult(cropping.intent, Activity.RESULT_OK, new Intent().putExtra("filepath", cropped));
        assertTrue(sheet.isFinishing());
        // The sheet passes the cropped path on under "filePath", with a capital P, not the crop
        // screen's "filepath".
        assertEquals(cropped, shadowOf(sheet).getResultIntent().getStringExtra("filePath"));
    }

    @Test
    public void captureSheetsPickAVideoOrCancel() throws Exception {
        CaptureActionSheetNew sheet = Robolectric.buildActivity(CaptureActionSheetNew.class).setup().get();
        sheet.findViewById(R.id.chooseVideo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(sheet).getNextStartedActivityForResult();
        // The picker is asked for video content. The URI returned for row 3 is passed back
        // unchanged and tagged with type "video".
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        Uri clip = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "3");
        shadowOf(sheet).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(clip));
        assertTrue(sheet.isFinishing());
        assertEquals(clip, shadowOf(sheet).getResultIntent().getData());
        assertEquals("video", shadowOf(sheet).getResultIntent().getStringExtra("type"));

        // The older sheet, opened with "video" set to "yes", starts a video capture from its
        // camera action. Cancel finishes it with RESULT_CANCELED.
        CaptureActionSheet old = Robolectric.buildActivity(CaptureActionSheet.class, new Intent().putExtra("video", "yes")).setup().get();
        old.findViewById(R.id.camera_action).performClick();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(old).getNextStartedActivityForResult().intent.getAction());
        old.findViewById(R.id.cancel_action).performClick();
        assertTrue(old.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(old).getResultCode());
    }

    @Test
    public void aFileThatIsNoImageIsNotCropped() throws Exception {
        String clip = store.video("Movies", "clip.mp4", "15000", 300);
        // The clip file cannot be decoded as an image, so the crop screen gives up while starting:
        // it finishes cancelled and shows a toast.
        ImagecropingActivity crop = Robolectric.buildActivity(ImagecropingActivity.class, new Intent().putExtra("filepath", clip)).setup().get();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertEquals(crop.getString(R.string.crop_open_failed), ShadowToast.getTextOfLatestToast());
    }
}
