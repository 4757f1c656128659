/*
 * Binds Album entries to grid cells and opens an album on tap. The adapter holds its owner's
 * albums list by reference, so changes the owner makes show after a notify call, and getItemCount
 * reports 0 while the list is null. Each bind sets the name, count and cover; onClick starts
 * ImageSelectActivity for a result with the album's name and type, which that screen reads as its
 * "album" and "type" extras.
 */
package com.melsafen.customgallery.utils.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melsafen.customgallery.R;
import com.melsafen.customgallery.utils.activities.ImageSelectActivity;
import com.melsafen.customgallery.utils.models.Album;

import java.util.ArrayList;

/**
 * Album list: cover, name and item count. A tap opens the album's items in ImageSelectActivity
 * (request 2000, whose result AlbumSelectActivity hands back to its caller).
 */
public class CustomAlbumSelectAdapter extends RecyclerView.Adapter<CustomAlbumSelectAdapter.ViewHolder> {

    private Activity mActivity;
    private ArrayList<Album> albums;

    public CustomAlbumSelectAdapter(Activity activity, ArrayList<Album> albums) {
        this.mActivity = activity;
        this.albums = albums;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the parent supplies only layout params, and RecyclerView adds
        // the view itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_album_select, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Album album = albums.get(position);
        holder.albumName.setText(album.name);
        // The count is converted to text; an int passed straight to setText would be read as a
        // string resource id.
        holder.albumCount.setText(String.valueOf(album.count));
        // An empty cover clears the image and leaves the cell's dark background.
        Glide.with(mActivity).load(album.cover.isEmpty() ? null : album.cover).into(holder.albumCover);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return albums == null ? 0 : albums.size();
    }

    /**
     * Drops the decoded covers held in Glide's memory cache once the album screen is gone.
     */
    public void releaseResources() {
        // Glide.get returns the app-wide instance, so this clears every cached bitmap, not just
        // the covers; Glide requires clearMemory on the main thread.
        Glide.get(mActivity.getApplicationContext()).clearMemory();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView albumCover;
        TextView albumName;
        TextView albumCount;

        ViewHolder(View itemView) {
            super(itemView);
            albumCover = (ImageView) itemView.findViewById(R.id.album_cover);
            albumName = (TextView) itemView.findViewById(R.id.album_name);
            albumCount = (TextView) itemView.findViewById(R.id.album_count);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition gives the current position even after the list shifted since the
            // bind.
            Album album = albums.get(getAdapterPosition());
            Intent intent = new Intent(mActivity, ImageSelectActivity.class);
            intent.putExtra("album", album.name);
            // type decides whether ImageSelectActivity reads stored paths (0, 1) or queries
            // MediaStore (2).
            intent.putExtra("type", album.type);
            // Request 2000 lands in mActivity's onActivityResult when the item screen finishes.
            mActivity.startActivityForResult(intent, 2000);
        }
    }
}
