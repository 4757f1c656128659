/*
 * Lists one album's items in a three-column grid and returns the tapped one to the caller.
 * onCreate reads the "album" and "type" extras, hands the adapter the same images list object and
 * calls checkPermission. HelperActivity then calls permissionGranted, which starts ImageLoader, or
 * hideViews if the permission is refused. ImageLoader builds the list off the main thread and
 * copies it into images on the main thread, so images must be changed in place and never
 * reassigned. A tap comes back from the adapter into toggleSelection, which puts the result and
 * finishes.
 */
package com.melsafen.customgallery.utils.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melsafen.customgallery.R;
import com.melsafen.customgallery.utils.adapters.CustomImageSelectAdapter;
import com.melsafen.customgallery.utils.models.Image;
import com.melsafen.customgallery.utils.utils.ImageUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The items of one album, newest first. Extras: "album" (the folder name, or Facebook/Instagram)
 * and "type" (0 Facebook, 1 Instagram: paths stored in prefs; 2 a MediaStore folder). A tap
 * returns the item with the extras AlbumSelectActivity returns, with folder_type = type.
 */
public class ImageSelectActivity extends HelperActivity {

    private String album;
    private int type;
    private ArrayList<Image> images = new ArrayList<>();
    private CustomImageSelectAdapter adapter;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TextView errorDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_select);
        setView(findViewById(R.id.layout_image_select));
        backClick();

        album = getIntent().getStringExtra("album");
        // The default of 2 makes an intent without "type" query MediaStore by the album name.
        type = getIntent().getIntExtra("type", 2);

        ((TextView) view.findViewById(R.id.text_view_album_name)).setText(album);
        errorDisplay = (TextView) view.findViewById(R.id.text_view_error);
        // INVISIBLE keeps the text's space in the layout; onPostExecute shows it when nothing
        // loads.
        errorDisplay.setVisibility(View.INVISIBLE);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar_image_select);

        recyclerView = (RecyclerView) view.findViewById(R.id.image_recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
        // The adapter keeps this list by reference, so onPostExecute only needs to refill it and
        // notify.
        adapter = new CustomImageSelectAdapter(mActivity, images);
        recyclerView.setAdapter(adapter);

        // Loading starts only from here: at once if storage may be read, otherwise after the user
        // answers the request.
        checkPermission();
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED tells the caller that nothing was picked, unlike the RESULT_OK from
        // toggleSelection.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void permissionGranted() {
        new ImageLoader().execute();
    }

    @Override
    protected void hideViews() {
        // Runs when the permission is refused, so the spinner stops; the error text stays hidden.
        progressBar.setVisibility(View.GONE);
    }

    private class ImageLoader extends AsyncTask<Void, Void, ArrayList<Image>> {

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<Image> doInBackground(Void... params) {
            ArrayList<Image> list = new ArrayList<>();
            // Types 0 and 1 return early without touching MediaStore: each id is the position in
            // the stored list, name and duration are empty, and every item is typed as an image.
            if (type == 0 || type == 1) {
                // Social items are the URLs stored in prefs, joined with ", ".
                String stored = ImageUtility.getPreferenceValues(mActivity, type == 0 ? ImageUtility.FACEBOOK_IMAGE : ImageUtility.INSTAGRAM_IMAGE).trim();
                // "".split(", ") yields one empty element, so an empty stored value is skipped to
                // keep the list empty.
                if (!stored.isEmpty()) {
                    // For example, "a.jpg, b.jpg" splits into two paths with ids 0 and 1; a comma
                    // with no space after it does not split.
                    List<String> paths = Arrays.asList(stored.split(", "));
                    for (int i = 0; i < paths.size(); i++) {
                        list.add(new Image(i, "", paths.get(i), false, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, ""));
                    }
                }
                return list;
            }
            String[] projection = new String[]{MediaStore.Files.FileColumns._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Files.FileColumns.MEDIA_TYPE,
                    MediaStore.Video.Media.DURATION};
            // Keeps images (1) and videos (3) whose bucket name equals album, newest DATE_ADDED
            // first; album goes in as a bound argument, so quotes in a folder name need no
            // escaping.
            Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection,
                    "( media_type=1 OR media_type=3 ) AND ( bucket_display_name )=?", new String[]{album},
                    MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
            if (cursor == null) {
                // onPostExecute treats this null the same as an empty result.
                return null;
            }
            while (cursor.moveToNext()) {
                // Column indexes follow the projection order: 0 id, 1 name, 2 path, 3 media type,
                // 4 duration.
                long mediaType = cursor.getLong(3);
                // Duration is read only for videos and can still be null, which the next line
                // turns into "".
                String duration = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? cursor.getString(4) : "";
                list.add(new Image(cursor.getLong(0), cursor.getString(1), cursor.getString(2), false, mediaType, duration == null ? "" : duration));
            }
            cursor.close();
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<Image> result) {
            progressBar.setVisibility(View.GONE);
            // On null or empty, the error text shows and the list stays unchanged.
            if (result == null || result.isEmpty()) {
                errorDisplay.setVisibility(View.VISIBLE);
                return;
            }
            // clear plus addAll keeps the list object the adapter holds.
            images.clear();
            images.addAll(result);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Like AlbumSelectActivity, a tap ends the screen at once, returning the tapped item.
     */
    public void toggleSelection(int position) {
        Image image = images.get(position);
        // The item is marked and redrawn before finishing, so the cell shows the mark while the
        // screen closes.
        image.isSelected = true;
        adapter.notifyItemChanged(position);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(image.path);
        ArrayList<Integer> mediaType = new ArrayList<>();
        // The long media type is cast to fit the integer list extra; the values 1 and 3 fit.
        mediaType.add((int) image.MEDIA_TYPE);
        ArrayList<String> durationList = new ArrayList<>();
        // durationList stays empty for an image, so it has zero or one entry, while "images" and
        // "type" always have exactly one.
        if (!TextUtils.isEmpty(image.duration)) {
            durationList.add(image.duration);
        }
        Intent intent = new Intent();
        intent.putStringArrayListExtra("images", paths);
        intent.putIntegerArrayListExtra("type", mediaType);
        // folder_type tells the caller whether the path came from prefs (0, 1) or from a
        // MediaStore folder (2).
        intent.putExtra("folder_type", type);
        intent.putStringArrayListExtra("duration", durationList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
