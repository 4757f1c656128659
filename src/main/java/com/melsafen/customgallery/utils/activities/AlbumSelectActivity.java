/*
 * Lets the user browse device images and videos as albums, alongside a strip of the newest items,
 * and returns the chosen paths to the caller. onStart builds the Handler and ContentObserver and
 * asks for permission. permissionGranted posts 1001, which starts a background loader; the loader
 * queries MediaStore, groups rows into albums and keeps the newest items, then refills the shared
 * lists albums and mRecentImages on the main thread and posts 2002 to attach or refresh the
 * adapters. Tapping a recent item finishes with the selection at once, while a pick made in
 * ImageSelectActivity comes back through onActivityResult. onStop stops the loader, unregisters
 * the observer and drops the handler.
 */
package com.melsafen.customgallery.utils.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melsafen.customgallery.R;
import com.melsafen.customgallery.utils.adapters.CustomAlbumSelectAdapter;
import com.melsafen.customgallery.utils.adapters.CustomImageSelectAdapter;
import com.melsafen.customgallery.utils.helpers.GalleryConstants;
import com.melsafen.customgallery.utils.models.Album;
import com.melsafen.customgallery.utils.models.Image;
import com.melsafen.customgallery.utils.utils.AppUtils;
import com.melsafen.customgallery.utils.utils.ImageUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * This is the activity for showing the albums.
 */

public class AlbumSelectActivity extends HelperActivity {

    /**
     * Column order matters: the loader reads these by index 0 to 8, using PARENT as the album key,
     * MEDIA_TYPE to tell videos apart and DURATION only for videos.
     */
    String[] projection = new String[]{MediaStore.Files.FileColumns._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.TITLE,
            MediaStore.Files.FileColumns.PARENT,
            MediaStore.Images.Media.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns.MIME_TYPE,
            MediaStore.Video.Media.DURATION};
    /**
     * Rebuilt by getSelected on each call and sent by sendIntent as the "type" extra, in the same
     * order as the selected paths.
     */
    ArrayList<Integer> mediaType;
    /**
     * Holds only the non-empty durations of selected items, so it can be shorter than the path
     * list when images are selected.
     */
    ArrayList<String> durationList;
    private Handler handler;
    private RecyclerView albumRecyclerView;
    private RecyclerView recentRecyclerView;
    private ProgressBar progressBar;

    private TextView errorDisplay;
    private ArrayList<Album> albums;
    private ArrayList<Image> mRecentImages;

    /**
     * At most one loader runs at a time, because startThread stops the previous one before
     * starting another.
     */
    private Thread thread;
    private CustomAlbumSelectAdapter adapter;  // the data Adapter
    private CustomImageSelectAdapter mCustomImageSelectAdapter;
    private ContentObserver observer;

    RecyclerView.LayoutManager mLayoutManager;
    StaggeredGridLayoutManager rLayoutManager;

    Uri queryUri;
    String selection;
    ArrayList<String> selectedImages;

    /**
     * Number of recent items currently selected; toggleSelection compares it with
     * GalleryConstants.limit, and deselectAll resets it to zero.
     */
    private int countSelected;

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {

        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_album_select );
        setView ( findViewById ( R.id.layout_album_select ) );

        Intent intent = getIntent ();
        if ( intent == null ) {
            finish ();
        }

        backClick ();

        // The limit is stored in a static shared field and defaults to 10 when the caller passes
        // no "limit" extra.
        GalleryConstants.limit = intent.getIntExtra ( "limit", 10 );

        errorDisplay = ( TextView ) findViewById ( R.id.text_view_error );
        errorDisplay.setVisibility ( View.INVISIBLE ); // by default it should be hidden

        progressBar = ( ProgressBar ) findViewById ( R.id.progress_bar_album_select );
        progressBar.setVisibility ( View.GONE );

        recentRecyclerView = ( RecyclerView ) view.findViewById ( R.id.recent_recycler_view );
        // Orientation 0 is horizontal, so the recent strip scrolls sideways in two rows until the
        // span count is lowered after loading.
        rLayoutManager = new StaggeredGridLayoutManager ( 2, 0 );
        recentRecyclerView.setLayoutManager ( rLayoutManager );
        recentRecyclerView.setItemAnimator ( new DefaultItemAnimator () );


        albumRecyclerView = ( RecyclerView ) view.findViewById ( R.id.album_recycler_view );
        mLayoutManager = new LinearLayoutManager ( mActivity );
        albumRecyclerView.setLayoutManager ( mLayoutManager );
        albumRecyclerView.setItemAnimator ( new DefaultItemAnimator () );


        queryUri = MediaStore.Files.getContentUri ( "external" );
        // Restricts the Files table to image and video rows, so other file types never reach the
        // loader.
        selection = "media_type=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

    }

    @Override
    protected void onStart () {
        super.onStart ();
        // Created in onStart and cleared in onStop, so sendMessage drops any message that arrives
        // while the activity is stopped.
        handler = new Handler () {
            @Override
            public void handleMessage ( Message message ) {
                switch ( message.what ) {
                    // loading of albums started
                    case 2001:
                        break;
                    // loading of albums finished
                    case 2002:
                        // The first finished load creates both adapters on the albums and
                        // mRecentImages lists; later loads clear and refill those same list
                        // objects, so a notify is enough.
                        if ( adapter == null ) {

                            adapter = new CustomAlbumSelectAdapter ( mActivity, albums );
                            albumRecyclerView.setAdapter ( adapter );

                            mCustomImageSelectAdapter = new CustomImageSelectAdapter ( mActivity, mRecentImages );
                            // With 10 or fewer recent items the strip uses one row; for example, 8
                            // items give 1 row and 20 items keep 2 rows.
                            if ( mRecentImages.size () <= 10 ) {
                                rLayoutManager.setSpanCount ( 1 );
                            }
                            recentRecyclerView.setAdapter ( mCustomImageSelectAdapter );
                        } else {
                            adapter.notifyDataSetChanged ();
                            mCustomImageSelectAdapter.notifyDataSetChanged ();
                        }
                        break;
                    // media query failed
                    case 2005:
                        progressBar.setVisibility ( View.INVISIBLE );
                        break;

                    // permission granted
                    case 1001:
                        loadAlbums ();
                        break;

                    default:
                        super.handleMessage ( message );
                }
            }
        };

        // onChange is delivered through the handler, so on the main thread, and each change
        // reloads everything; startThread first interrupts any load still running.
        observer = new ContentObserver ( handler ) {
            @Override
            public void onChange ( boolean selfChange,
                                   Uri uri ) {
                loadAlbums ();
            }
        };

        // Only image changes are observed, and notifyForDescendants is false.
        getContentResolver ().registerContentObserver (
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer );

        // When permission is granted, permissionGranted below posts 1001, which triggers the first
        // load.
        checkPermission ();
    }

    @Override
    protected void onStop () {
        super.onStop ();
        // Interrupts the loader and waits for it to end before the handler is cleared, so no load
        // is still running once the activity is stopped.
        stopThread ();

        getContentResolver ().unregisterContentObserver ( observer );
        observer = null;

        if ( handler != null ) {
            // Drops pending messages, such as a 2002 already queued, so they are not handled after
            // stop.
            handler.removeCallbacksAndMessages ( null );
            handler = null;
        }
    }

    @Override
    protected void onDestroy () {
        super.onDestroy ();

        albums = null;
        mRecentImages = null;

        if ( adapter != null )
            adapter.releaseResources ();
    }

    @Override
    public void onBackPressed () {
        super.onBackPressed ();
        setResult ( RESULT_CANCELED );
        finish ();
    }

    @Override
    protected void onActivityResult ( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult ( requestCode, resultCode, data );
        ImageUtility.printLog ( "", "onActivityResult requestCode" + requestCode + " ====resultCode" + resultCode + " ====data" + data );
        // 2000 is the request code used to open ImageSelectActivity, and a successful pick there
        // is passed on unchanged as this activity's result.
        if ( requestCode == 2000 && resultCode == RESULT_OK && data != null ) {

            setResult ( Activity.RESULT_OK, data );
            finish ();

        } else if ( requestCode == ImageUtility.FACEBOOK && resultCode == RESULT_OK ) {
            // The preference holds paths joined by ", "; for example, "a.jpg, b.jpg" splits into 2
            // paths. A blank first entry means nothing is stored, so no album screen opens.
            List<String> facebookPaths = Arrays.asList ( ImageUtility.getPreferenceValues ( mActivity, ImageUtility.FACEBOOK_IMAGE ).trim ().split ( ", " ) );
            if ( facebookPaths != null && facebookPaths.size () > 0 && !facebookPaths.get ( 0 ).trim ().isEmpty () ) {
                Intent intent = new Intent ( mActivity, ImageSelectActivity.class );
                intent.putExtra ( "album", "Facebook" );
                intent.putExtra ( "type", 0 );
                mActivity.startActivityForResult ( intent, 2000 );
                if ( mActivity instanceof AlbumSelectActivity ) {
                    AlbumSelectActivity activity = ( AlbumSelectActivity ) mActivity;
                    // Clears any recent-strip selection so the count starts from zero again.
                    activity.deselectAll ();
                }
            }
        } else if ( requestCode == ImageUtility.INSTAGRAM && resultCode == RESULT_OK ) {
            List<String> instagramPaths = Arrays.asList ( ImageUtility.getPreferenceValues ( mActivity, ImageUtility.INSTAGRAM_IMAGE ).trim ().split ( ", " ) );
            if ( instagramPaths != null && instagramPaths.size () > 0 && !instagramPaths.get ( 0 ).trim ().isEmpty () ) {
                Intent intent = new Intent ( mActivity, ImageSelectActivity.class );
                intent.putExtra ( "album", "Instagram" );
                intent.putExtra ( "type", 1 );
                mActivity.startActivityForResult ( intent, 2000 );
                if ( mActivity instanceof AlbumSelectActivity ) {
                    AlbumSelectActivity activity = ( AlbumSelectActivity ) mActivity;
                    activity.deselectAll ();
                }
            }
        }
    }

    private void loadAlbums () {
        startThread ( new AlbumLoaderRunnable () );
    }

    //  Returns the number of images and videos in the album named dir
    int getTotalFileCount ( String dir ) {
        // Counts image and video rows (media types 1 and 3) whose bucket display name equals dir;
        // the loader runs this once for each new album.
        Cursor photoCursor = getContentResolver ().query ( queryUri, projection, "( media_type=1 OR media_type=3 ) AND ( bucket_display_name )" + "=?", new String[]{dir}, MediaStore.Files.FileColumns.DATE_ADDED );
        int count = 0;
        if ( photoCursor != null ) {
            count = photoCursor.getCount ();
            photoCursor.close ();
        }
        return count;
    }

    private class AlbumLoaderRunnable implements Runnable {
        @Override
        public void run () {
            // Runs at background priority so the query does not compete with UI work.
            Process.setThreadPriority ( Process.THREAD_PRIORITY_BACKGROUND );
            // Sends 2001 only on the first load, before any adapter exists.
            if ( null == adapter ) {
                sendMessage ( 2001 );
            }

            final Cursor cursor = getContentResolver ().query ( queryUri, projection, selection, null, MediaStore.Files.FileColumns.DATE_ADDED );

            if ( cursor == null ) {
                // A null cursor posts 2005, which hides the progress bar, and the current lists
                // stay as they are.
                sendMessage ( 2005 );
                return;
            }

            final ArrayList<Album> temp = new ArrayList<> ( cursor.getCount () );

            final ArrayList<Image> tempImage = new ArrayList<> ( cursor.getCount () );

            // Parent ids already made into albums; because rows are walked newest first, the first
            // existing file met in each folder becomes that album's cover.
            final HashSet<Long> albumSet = new HashSet<Long> ();
            File file;
            // newest entries first
            if ( cursor.moveToLast () ) {
                do {
                    // Checked on every row so that stopThread's interrupt ends the walk and its
                    // join returns soon.
                    if ( Thread.interrupted () ) {
                        return;
                    }

                    String duration = "";
                    long id = cursor.getLong ( cursor.getColumnIndex ( projection[0] ) );
                    String name = cursor.getString ( cursor.getColumnIndex ( projection[1] ) );
                    String path = cursor.getString ( cursor.getColumnIndex ( projection[2] ) );
                    cursor.getString ( cursor.getColumnIndex ( projection[3] ) );
                    long albumId = cursor.getLong ( cursor.getColumnIndex ( projection[4] ) );
                    cursor.getLong ( cursor.getColumnIndex ( projection[5] ) );
                    long mediaType = cursor.getLong ( cursor.getColumnIndex ( projection[6] ) );
                    cursor.getString ( cursor.getColumnIndex ( projection[7] ) );
                    // Only video rows get a duration; images keep the empty string.
                    if ( mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ) {
                        duration = cursor.getString ( cursor.getColumnIndex ( projection[8] ) );
                        AppUtils.print ( "Album cursor duration" + duration );
                    }

                    if ( !albumSet.contains ( albumId ) ) {
                        file = new File ( path );
                        // A path missing on disk leaves the parent id unmarked, so an older row
                        // from the same folder can still become the cover.
                        if ( file.exists () ) {
                            String album = file.getParentFile ().getName ();
                            // Local albums get 2 in this position, as folder_type does in
                            // sendIntent, while the Facebook and Instagram entries get 0 and 1.
                            temp.add ( new Album ( album, path, getTotalFileCount ( album ), 2, mediaType, duration ) );
                            albumSet.add ( albumId );
                        }
                    }

                    // Takes the first 20 rows in newest-first order, whatever their album, and
                    // does not check whether the files exist.
                    if ( tempImage.size () < 20 ) {
                        tempImage.add ( new Image ( id, name, path, false, mediaType, duration ) );
                    }

                } while ( cursor.moveToPrevious () );
            }
            cursor.close ();

            AppUtils.print ( "Album cursor temp" + temp.size () );
            // The lists that the adapters read are refilled on the main thread, which draws them.
            runOnUiThread ( new Runnable () {
                @Override
                public void run () {
                    // Runs on the main thread, which also draws these lists, so the adapters never
                    // see them half filled.
                    if ( null == albums ) {
                        albums = new ArrayList<> ();
                    }
                    albums.clear ();
                    albums.addAll ( temp );

                    List<String> facebookPaths = Arrays.asList ( ImageUtility.getPreferenceValues ( mActivity, ImageUtility.FACEBOOK_IMAGE ).trim ().split ( ", " ) );
                    if ( facebookPaths != null && facebookPaths.size () > 0 && !facebookPaths.get ( 0 ).trim ().isEmpty () ) {
                        // Facebook is always at index 0, with the first stored path as cover and
                        // the number of paths as count; for example, "x.jpg, y.jpg" gives count 2.
                        // With nothing stored, an empty placeholder is used.
                        albums.add ( 0, new Album ( "Facebook", facebookPaths.get ( 0 ), facebookPaths.size (), 0, 1, "" ) );
                    } else {
                        albums.add ( 0, new Album ( "Facebook", "", 0, 0, 1, "" ) );
                    }

                    List<String> instagramPaths = Arrays.asList ( ImageUtility.getPreferenceValues ( mActivity, ImageUtility.INSTAGRAM_IMAGE ).trim ().split ( ", " ) );
                    if ( instagramPaths != null && instagramPaths.size () > 0 && !instagramPaths.get ( 0 ).trim ().isEmpty () ) {
                        // Instagram is always inserted at index 1, just after Facebook, following
                        // the same rules.
                        albums.add ( 1, new Album ( "Instagram", instagramPaths.get ( 0 ), instagramPaths.size (), 1, 1, "" ) );
                    } else {
                        albums.add ( 1, new Album ( "Instagram", "", 0, 1, 1, "" ) );
                    }


                    if ( null == mRecentImages ) {
                        mRecentImages = new ArrayList<> ();
                    }
                    mRecentImages.clear ();
                    mRecentImages.addAll ( tempImage );


                    AppUtils.print ( "Album albums list" + albums.size () );
                    AppUtils.print ( "Album albums mRecentImages" + mRecentImages.size () );
                    // Sent only after both lists are filled, so the 2002 case always sees the
                    // finished data.
                    sendMessage ( 2002 );
                }
            } );
        }
    }

    private void startThread ( Runnable runnable ) {
        // stopThread joins the old thread, so the caller waits until the previous load has ended.
        stopThread ();
        thread = new Thread ( runnable );
        thread.start ();
    }

    private void stopThread () {
        // Nothing to stop when no loader was started or it has already finished.
        if ( thread == null || !thread.isAlive () ) {
            return;
        }

        // The interrupt is seen by the loader's Thread.interrupted check on its next row.
        thread.interrupt ();

        try {
            thread.join ();
        } catch ( InterruptedException ex ) {
            ex.printStackTrace ();
        }
    }

    private void sendMessage ( int what ) {
        // The handler is null after onStop, so the message is dropped instead of being sent.
        if ( handler == null ) {
            return;
        }

        Message message = handler.obtainMessage ();
        message.what = what;
        message.sendToTarget ();
    }

    @Override
    protected void permissionGranted () {
        Message message = handler.obtainMessage ();
        message.what = 1001;
        message.sendToTarget ();
    }

    @Override
    protected void hideViews () {
        progressBar.setVisibility ( View.GONE );
    }

    public void toggleSelection ( int position ) {
        // The limit blocks only new selections; for example, with limit 10 and 10 already
        // selected, an unselected item shows the toast, but a selected one can still be cleared.
        if ( ( !mRecentImages.get ( position ).isSelected ) && ( countSelected >= GalleryConstants.limit ) ) {
            Toast.makeText ( getApplicationContext (),
                    String.format ( getString ( R.string.limit_exceeded ), GalleryConstants.limit ),
                    Toast.LENGTH_SHORT ).show ();
            return;
        }

        mRecentImages.get ( position ).isSelected = !mRecentImages.get ( position ).isSelected;

        if ( mRecentImages.get ( position ).isSelected )
            countSelected++;
        else {
            countSelected--;
        }

        mCustomImageSelectAdapter.notifyItemChanged ( position );
        // Every toggle that passes the limit check ends the activity through sendIntent, so the
        // result holds the selection as it is after this tap.
        sendIntent ();
    }

    public void deselectAll () {
        int size1 = mRecentImages.size ();
        for ( int i = 0; i < size1; i++ ) {
            mRecentImages.get ( i ).isSelected = false;
        }
        countSelected = 0;
        mCustomImageSelectAdapter.notifyDataSetChanged ();
    }

    /**
     * folder_type 2 marks this result as coming from the recent strip, unlike results forwarded
     * from ImageSelectActivity.
     */
    private void sendIntent () {
        Intent intent = new Intent ();
        intent.putStringArrayListExtra ( "images", getSelected () );
        intent.putIntegerArrayListExtra ( "type", mediaType );
        intent.putExtra ( "folder_type", 2 );
        intent.putStringArrayListExtra ( "duration", durationList );
        setResult ( Activity.RESULT_OK, intent );
        finish ();
    }

    private ArrayList<String> getSelected () {

        // All three lists are rebuilt in recent-strip order; for example, a selected image
        // followed by a selected video gives 2 paths, types [1, 3] and 1 duration.
        selectedImages = new ArrayList<> ();
        mediaType = new ArrayList<> ();
        durationList = new ArrayList<> ();
        int size = mRecentImages.size ();

        for ( int i = 0; i < size; i++ ) {
            if ( mRecentImages.get ( i ).isSelected ) {
                selectedImages.add ( mRecentImages.get ( i ).path );
                mediaType.add ( ( int ) mRecentImages.get ( i ).MEDIA_TYPE );
                if ( !TextUtils.isEmpty ( mRecentImages.get ( i ).duration ) ) {
                    durationList.add ( mRecentImages.get ( i ).duration );
                }
            }
        }

        return selectedImages;
    }
}
