/*
 * Stands in for the device's media content provider under the "media" authority, keeping rows in
 * an in-memory SQLite table that lives only as long as the provider. photo and video write a real
 * file under the external DCIM folder and then add its row through add, so the screens under test
 * can both query the row and open the file at its path. query serves single-row lookups when the
 * URI ends in a number, and otherwise passes the caller's filter through. insert, update and
 * delete act on the one table whatever the URI is.
 */
package com.fenrino.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Test fixture: the device's MediaStore ("media" authority) as an SQLite table of files, with the
 * columns the gallery screens read; a URI ending in a row id reads that row.
 */
public class MediaStoreRows extends ContentProvider {

    /**
     * Created in onCreate and used by every method, so nothing here works before the provider has
     * been created.
     */
    private SQLiteDatabase db;

    /**
     * Registers the provider under the "media" authority, which MediaStore content URIs use, so
     * queries from the app land here.
     */
    public static MediaStoreRows install() {
        return Robolectric.setupContentProvider(MediaStoreRows.class, "media");
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so rows never survive the provider.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _display_name TEXT, _data TEXT, title TEXT, parent INTEGER,"
                + " date_added INTEGER, media_type INTEGER, mime_type TEXT, duration TEXT, bucket_display_name TEXT)");
        return true;
    }

    /** A real JPEG of the given size in the album's folder on external storage, and its row; returns the path. */
    public String photo(String album, String name, int width, int height, long added) throws Exception {
        // Every file goes under "DCIM/<album>/" on external storage. mkdirs creates the album
        // folder the first time a file goes into it.
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album + "/" + name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The bitmap is a solid color. Writing it as a real JPEG means decoders see its true width
        // and height, which the crop and gallery tests rely on.
        bitmap.eraseColor(Color.rgb(200, 60, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Media type 1 is MediaStore's value for images.
        add(file, album, 1, "image/jpeg", null, added);
        return file.getAbsolutePath();
    }

    /** A small file standing for a video of the given length (ms), and its row; returns the path. */
    public String video(String album, String name, String duration, long added) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + album + "/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes only eight header bytes, which is not playable content, so tests have to
            // supply duration, frames and player info through the media shadows.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        // Media type 3 is MediaStore's value for video. The duration column is text in
        // milliseconds, for example "15000".
        add(file, album, 3, "video/mp4", duration, added);
        return file.getAbsolutePath();
    }

    /**
     * Returns the new row id. In a fresh table the ids go 1, 2, 3 in insertion order, which is why
     * tests can address the first stored photo as row 1.
     */
    public long add(File file, String album, int mediaType, String mime, String duration, long added) {
        ContentValues v = new ContentValues();
        v.put("_display_name", file.getName());
        v.put("_data", file.getAbsolutePath());
        v.put("title", file.getName());
        // Uses the album name's hash, so every file in the same album shares one parent value.
        v.put("parent", album.hashCode());
        v.put("date_added", added);
        v.put("media_type", mediaType);
        v.put("mime_type", mime);
        v.put("duration", duration);
        v.put("bucket_display_name", album);
        return db.insert("files", null, v);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // For a URI such as ".../images/media/1" the last segment is "1". The row is then looked
        // up by _id alone, whatever the URI's media kind, selection or sort.
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            return db.query("files", projection, "_id=?", new String[]{last}, null, null, null);
        }
        return db.query("files", projection, selection, args, null, null, sort);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the given URI with the new row id appended. A failed insert yields -1 as the id.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert("files", null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // The URI is ignored, and a null selection deletes every row.
        return db.delete("files", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Like delete, this ignores the URI, and a null selection updates every row.
        return db.update("files", values, selection, args);
    }
}
