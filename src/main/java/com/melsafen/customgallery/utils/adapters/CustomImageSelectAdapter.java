/*
 * Shows Image items as thumbnail cells and routes taps back to the screen that hosts the adapter.
 * Each bind sets the selection mark, shows the duration label only for videos and loads the path
 * with Glide. The list is shared by reference with the host, which sets isSelected and calls
 * notify methods. A tap is forwarded by adapter position to toggleSelection on either of the two
 * gallery screens; any other host ignores it.
 */
package com.melsafen.customgallery.utils.adapters;

import android.app.Activity;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melsafen.customgallery.R;
import com.melsafen.customgallery.utils.activities.AlbumSelectActivity;
import com.melsafen.customgallery.utils.activities.ImageSelectActivity;
import com.melsafen.customgallery.utils.models.Image;
import com.melsafen.customgallery.utils.utils.AppUtils;

import java.util.ArrayList;

/**
 * Thumbnails of images and videos; a video shows its length, a selected item its mark. A tap is
 * passed to the hosting screen's toggleSelection.
 */
public class CustomImageSelectAdapter extends RecyclerView.Adapter<CustomImageSelectAdapter.ViewHolder> {

    private Activity mActivity;
    private ArrayList<Image> images;

    public CustomImageSelectAdapter(Activity activity, ArrayList<Image> images) {
        this.mActivity = activity;
        this.images = images;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image_select, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Image image = images.get(position);
        // Both visibilities are set on every bind because holders are recycled, and a mark or
        // label left from another item would otherwise stay visible.
        holder.selectedMark.setVisibility(image.isSelected ? View.VISIBLE : View.GONE);
        // MEDIA_TYPE_VIDEO is 3; items built from stored social paths are always typed as images,
        // so they never show a duration.
        if (image.MEDIA_TYPE == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            holder.duration.setVisibility(View.VISIBLE);
            holder.duration.setText(AppUtils.mediaDuration(image.duration));
        } else {
            holder.duration.setVisibility(View.GONE);
        }
        // path may be a local file path or a URL; Glide loads either into the cell.
        Glide.with(mActivity).load(image.path).into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return images == null ? 0 : images.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView thumbnail;
        View selectedMark;
        TextView duration;

        ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.image_thumbnail);
            selectedMark = itemView.findViewById(R.id.image_selected);
            duration = (TextView) itemView.findViewById(R.id.image_duration);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The tap is passed on by the host's class; a host of any other class gets no
            // callback.
            if (mActivity instanceof AlbumSelectActivity) {
                ((AlbumSelectActivity) mActivity).toggleSelection(getAdapterPosition());
            } else if (mActivity instanceof ImageSelectActivity) {
                ((ImageSelectActivity) mActivity).toggleSelection(getAdapterPosition());
            }
        }
    }
}
