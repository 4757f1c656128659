/*
 * Drives the chat's media flows end to end, the way a user would. It passes each screen's intent
 * to the next screen and hands its result back by hand: chat to camera, camera to gallery, gallery
 * result to camera, camera result to chat, then chat to the crop screen. After that it checks the
 * stored upload, and that the sent photo opens full screen and can be dragged. A second test seeds
 * a video message and makes the surface callbacks fire by hand, so the player starts and then
 * closes itself once the clip's length has passed.
 */
package com.fenrino.chat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.desmond.squarecamera.CameraActivity;
import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.chatting.ChatActivityPhase3;
import com.fenrino.chatting.MediaVideoViewPlay;
import com.fenrino.chatting.ViewImage;
import com.fenrino.constant.Constants;
import com.fenrino.constant.ImagecropingActivity;
import com.fenrino.media.MediaStoreRows;
import com.fenrino.media.MediaTest;
import com.melsafen.customgallery.utils.activities.AlbumSelectActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo sent in the chat through the camera, gallery and crop screens; chat media opened full screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMediaTest extends AppTest {

    /** The chat screens of a test are never paused: let later tests see no chat open (push notifications). */
    @After
    public void leaveChat() {
        ChatActivityPhase3.isOnChatActivity = false;
    }

    @Test
    public void photoFromTheGalleryIsCroppedAndSent() throws Exception {
        ChatTest.logInAnn();
        // Granting these up front means none of the camera, gallery or recording screens stops on
        // a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // One 400×300 photo in the "Camera" album; the crop checks further down depend on these
        // sizes.
        MediaStoreRows.install().photo("Camera", "beach.jpg", 400, 300, 100);
        ChatActivityPhase3 chat = ChatTest.openChat("9", "Cleo Park", false);

        chat.findViewById(R.id.media_option).performClick();
        ShadowActivity.IntentForResult toCamera = shadowOf(chat).getNextStartedActivityForResult();
        // The chat passes a media time limit of 60000 to the camera in the intent extra it starts
        // the camera with.
        assertEquals(60000, toCamera.intent.getIntExtra("mediaTimeDuration", 0));
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, toCamera.intent).setup().get();
        camera.findViewById(R.id.gallery_button).performClick();
        ShadowActivity.IntentForResult toGallery = shadowOf(camera).getNextStartedActivityForResult();
        AlbumSelectActivity gallery = Robolectric.buildActivity(AlbumSelectActivity.class, toGallery.intent).setup().get();
        // The camera is waiting for the gallery's reply, so the gallery pick is delivered to the
        // camera as the result of its own request.
        shadowOf(camera).receiveResult(toGallery.intent, Activity.RESULT_OK, MediaTest.pickFromAlbum(gallery, 2, 0));
        // The camera finishes as soon as it has the gallery pick, which is why its result code and
        // intent can be read on the next line.
        assertTrue(camera.isFinishing());
        shadowOf(chat).receiveResult(toCamera.intent, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        // Once the chat has the picked photo, it starts the crop screen for a result rather than
        // sending straight away.
        ShadowActivity.IntentForResult toCrop = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ImagecropingActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        String cropped = MediaTest.crop(toCrop.intent);
        shadowOf(chat).receiveResult(toCrop.intent, Activity.RESULT_OK, new Intent().putExtra("filepath", cropped));
        waitForTasks();

        List<JSONObject> chats = backend.table("chats");
        JSONObject sent = chats.get(chats.size() - 1);
        assertEquals("7", sent.getString("from_id"));
        assertEquals("image", sent.getString("file_type"));
        Bitmap stored = BitmapFactory.decodeFile(new File(backend.uploads, "bucket/uploads/" + sent.getString("image")).getPath());
        // The 400×300 source comes back 300×300: square, with the side of its shorter edge.
        assertEquals(300, stored.getWidth());
        assertEquals(300, stored.getHeight());

        // The sent photo opens full screen from the chat, loaded from the server, and zooms
        ListView list = (ListView) chat.findViewById(R.id.message_listing);
        // The newest row, the last one in the adapter, is the photo just sent.
        ChatTest.row(list, list.getAdapter().getCount() - 1).findViewById(R.id.show_media).performClick();
        Intent toViewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(ViewImage.class.getName(), toViewer.getComponent().getClassName());
        assertEquals(Constants.chatimagesurl + sent.getString("image"), toViewer.getStringExtra("image_chat"));
        ViewImage viewer = Robolectric.buildActivity(ViewImage.class, toViewer).setup().get();
        ImageView image = (ImageView) viewer.findViewById(R.id.image);
        // The image is loaded from the server URL asynchronously, so this runs task rounds until a
        // drawable appears, giving up after 100 rounds.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) waitForTasks();
        assertNotNull(image.getDrawable());
        assertEquals(View.GONE, viewer.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(ImageView.ScaleType.FIT_CENTER, image.getScaleType());
        long t = SystemClock.uptimeMillis();
        // A single-pointer press at (100,100) and a move to (160,140) is a drag of 60 by 40. The
        // view must switch to a MATRIX scale type and carry a non-zero x translation.
        image.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 160, 140, 0));
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
        assertTrue(values[Matrix.MTRANS_X] != 0);
    }

    @Test
    public void chatVideoPlaysFullScreenAndClosesAtTheEnd() throws Exception {
        ChatTest.logInAnn();
        File clip = new File(backend.uploads, "bucket/uploads/chat/clip.mp4");
        clip.getParentFile().mkdirs();
        // A few header bytes are enough for the file to exist on the server side; the media player
        // never reads this content.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // A video message from user 9 to user 7 with a 4000 duration. It becomes the newest row of
        // the chat opened below.
        backend.insert("chats", "id", new JSONObject().put("from_id", "9").put("to_id", "7").put("message", "").put("file_type", "video")
                .put("image", "chat/clip.mp4").put("video_thumb", "").put("video_duration", "4000").put("source_url", "")
                .put("addedon", "2024-05-06 21:00:00").put("is_read", "no").put("hidden_for", ","));
        ChatActivityPhase3 chat = ChatTest.openChat("9", "Cleo Park", false);
        ListView list = (ListView) chat.findViewById(R.id.message_listing);
        ChatTest.row(list, list.getAdapter().getCount() - 1).findViewById(R.id.show_media).performClick();
        Intent toPlayer = shadowOf(chat).getNextStartedActivity();
        String url = Constants.chatimagesurl + "chat/clip.mp4";
        assertEquals(url, toPlayer.getStringExtra("videoFile"));

        // Registers the URL with a 4000 ms duration and no preparation delay. Without this, the
        // player would reject the data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(4000, 0));
        // created only: its onStart calls start() on the new player, which the player stand-in can't take before a source
        MediaVideoViewPlay player = Robolectric.buildActivity(MediaVideoViewPlay.class, toPlayer).create().get();
        SurfaceView surface = (SurfaceView) player.findViewById(R.id.surface_view);
        SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Calling surfaceCreated on every registered callback stands in for the real surface
        // appearing, which is the point where the screen hands the surface to the player.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) callback.surfaceCreated(holder);
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertTrue(player.isPlaying());
        assertEquals(View.GONE, player.findViewById(R.id.progressbar1).getVisibility());
        assertFalse(player.isFinishing());
        // Five seconds passes the 4000 ms clip, so its completion has fired and the screen has
        // finished.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(player.isFinishing());
    }
}
