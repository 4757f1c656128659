/*
 * Shows JSON media items as a grid of thumbnails with an optional video-duration overlay, backed
 * by the list reference the constructor stores and getImageArrayList returns. Drag callbacks from
 * an item-touch helper swap or remove entries in that same list, so the caller sees the new order.
 * Tapping a cell passes the item, its position and the whole list to
 * EditProfileImage.navigateToMediaDetails, and notifyDataSetChanged(List) replaces the backing
 * list and redraws every cell.
 */
package com.fenrino.profile.adapter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenrino.R;
import com.fenrino.constant.Constants;
import com.fenrino.constant.Utils;
import com.fenrino.profile.EditProfileImage;
import com.fenrino.profile.helper.ItemTouchHelperAdapter;
import com.fenrino.profile.helper.ItemTouchHelperViewHolder;
import com.fenrino.profile.helper.OnStartDragListener;
import com.zalderel.android.simple_videoview.SimpleVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder>
        implements ItemTouchHelperAdapter {

    /**
     * The constructor keeps the caller's reference, so moves and removals here change the caller's
     * list too.
     */
    private List<JSONObject> imageArrayList = new ArrayList<>();
    /**
     * Rewritten on every bind; only the value set for the cell being bound is used.
     */
    String imagePath = "";
    private Activity mActivity;
    EditProfileImage editProfileImage;

    public List<JSONObject> getImageArrayList() {
        return this.imageArrayList;
    }

    private final OnStartDragListener mDragStartListener;

    public GridAdapter(OnStartDragListener dragListener, List<JSONObject> imageArrayList,
                       Activity activity, EditProfileImage editProfileImage) {
        mDragStartListener = dragListener;
        this.imageArrayList = imageArrayList;
        this.mActivity = activity;
        this.editProfileImage = editProfileImage;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type inflates the same row layout, so getItemViewType's value does not change
        // how a cell is built.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_profile_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // A duration is shown only when its string is longer than 3 characters; shorter values
            // hide the overlay. The value must parse as an int, or Integer.valueOf throws and the
            // catch clears the cell to the black placeholder.
            if (imageArrayList.get(position).has("duration") &&
                    !TextUtils.isEmpty(imageArrayList.get(position).getString("duration")) &&
                    imageArrayList.get(position).getString("duration").length() > 3) {
                holder.videoDuration.setVisibility(View.VISIBLE);
                holder.gradientOverlap.setVisibility(View.VISIBLE);
                holder.videoDuration.setText(SimpleVideoView.mediaDuration(Integer.valueOf(imageArrayList.get(position).getString("duration"))));
            } else {
                holder.videoDuration.setVisibility(View.GONE);
                holder.gradientOverlap.setVisibility(View.GONE);
            }
            // Uses thumbnail_file when non-empty, else image_name. A name not starting with "http"
            // gets Constants.imagesurl plus "thumb_" in front, e.g. an empty thumbnail_file with
            // image_name "p1.jpg" gives imagesurl + "thumb_p1.jpg", while a full http URL is
            // loaded as given.
            if (imageArrayList.get(position).getString("thumbnail_file").isEmpty()) {
                if (!imageArrayList.get(position).getString("image_name").startsWith("http")) {
                    imagePath = Constants.imagesurl + "thumb_" + imageArrayList.get(position).getString("image_name");
                } else {
                    imagePath = imageArrayList.get(position).getString("image_name");
                }
            } else {
                if (!imageArrayList.get(position).getString("thumbnail_file").startsWith("http")) {
                    imagePath = Constants.imagesurl + "thumb_" + imageArrayList.get(position).getString("thumbnail_file");
                } else {
                    imagePath = imageArrayList.get(position).getString("thumbnail_file");
                }
            }
            Glide.with(mActivity)
                    .load(imagePath)
                    .apply(new RequestOptions().placeholder(R.drawable.black_bg))
                    .into(holder.single_img);

        } catch (Exception e) {
            // A missing key or unparsable duration lands here: any pending Glide load for the cell
            // is cleared so a recycled view cannot show a stale image, then the black placeholder
            // is set.
            e.printStackTrace();
            Glide.with(mActivity).clear(holder.single_img);
            holder.single_img.setImageResource(R.drawable.black_bg);
        }
    }

    @Override
    public int getItemCount() {
        return imageArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 reports type 1, and every other position gets the default type, 0.
        if ( isHeader(position) )
            return 1;
        return super.getItemViewType(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries in the backing list so the data order matches the grid, then
        // animates the move; returning true accepts the drag step.
        Collections.swap(imageArrayList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes from the list before notifying, so the count the RecyclerView reads afterwards
        // is already one smaller.
        imageArrayList.remove(position);
        notifyItemRemoved(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements ItemTouchHelperViewHolder, View.OnClickListener {

        public ImageView single_img;
        public ImageView gradientOverlap;
        TextView videoDuration;
        /**
         * Row view whose background changes while the cell is being dragged.
         */
        View handleView;

        public ViewHolder(View itemView) {
            super(itemView);
            single_img = (ImageView) itemView.findViewById(R.id.single_img);
            gradientOverlap = (ImageView) itemView.findViewById(R.id.gradient_overlap);
            videoDuration = (TextView) itemView.findViewById(R.id.videoDuration);
            handleView = itemView.findViewById(R.id.view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemSelected() {
            // Sets the handle to the transparent color resource while the cell is picked up.
            handleView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.transparent));
        }

        @Override
        public void onItemClear() {
            // 0 is the fully transparent ARGB color, resetting the handle background when the drag
            // ends.
            handleView.setBackgroundColor(0);
        }

        @Override
        public void onClick(View v) {
            Utils.SOP("getAdapterPosition()==" + getAdapterPosition());
            Utils.SOP("imageArrayList()==" + String.valueOf(imageArrayList));
            // getAdapterPosition may be NO_POSITION (-1) while a layout is pending, in which case
            // the click is ignored.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // Hands over the tapped item, its current position and the entire backing list, so any
            // order changed by dragging is what the callee receives.
            editProfileImage.navigateToMediaDetails(imageArrayList.get(position), position, imageArrayList);
        }
    }

    /**
     * Replaces the list of items and refreshes the grid.
     *
     * @param list
     */

    public void notifyDataSetChanged(List<JSONObject> list) {
        // Swaps the reference, so getImageArrayList and later drags use the new list and the old
        // one is no longer changed by this adapter.
        this.imageArrayList = list;
        super.notifyDataSetChanged();
    }


    public boolean isHeader(int position) {
        // Only the first position counts as the header.
        return position == 0;
    }

}
