/*
 * Shows another user's media as a grid of thumbnails, marking videos with a duration label and a
 * gradient, and opens MediaDetails for the tapped item. Each JSONObject supplies "duration",
 * "thumbnail_file" and "image_name", and a non-empty thumbnail takes priority over the image name.
 * The host activity must be an OtherUserProfileImage. Its otherUserId is passed on together with
 * the whole list and the tapped position.
 */
package com.fenrino.profile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melsafen.customgallery.utils.utils.ImageUtility;
import com.fenrino.R;
import com.fenrino.constant.Constants;
import com.fenrino.profile.MediaDetails;
import com.fenrino.profile.OtherUserProfileImage;
import com.zalderel.android.simple_videoview.SimpleVideoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherUserGridAdapter extends RecyclerView.Adapter<OtherUserGridAdapter.ViewHolder> {
    List<JSONObject> imageArrayList = new ArrayList<>();
    Activity mActivity;
    /**
     * Reassigned for every bound row and read right away by Glide, so it holds no state between
     * rows.
     */
    String imagePath = "";

    public OtherUserGridAdapter(List<JSONObject> imageArrayList, Activity mActivity) {
        this.imageArrayList = imageArrayList;
        this.mActivity = mActivity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View v_ = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_profile_row, parent, false);
        return new ViewHolder(v_);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int i) {
        try {
            // Only a duration string longer than three characters counts as a video: "45000" shows
            // the label and "900" does not. A non-numeric value makes Integer.valueOf throw, and
            // the catch below then skips the thumbnail load for that row as well.
            if (imageArrayList.get(i).has("duration") && !TextUtils.isEmpty(imageArrayList.get(i).getString("duration")) && imageArrayList.get(i).getString("duration").length() > 3) {
                viewHolder.gradientOverlap.setVisibility(View.VISIBLE);
                viewHolder.videoDuration.setVisibility(View.VISIBLE);
                viewHolder.videoDuration.setText(SimpleVideoView.mediaDuration(Integer.valueOf(imageArrayList.get(i).getString("duration"))));
            } else {
                viewHolder.videoDuration.setVisibility(View.GONE);
                viewHolder.gradientOverlap.setVisibility(View.GONE);
            }
            // getString throws if "thumbnail_file" or "image_name" is missing, which also leaves
            // the cell without a new image. Bare names get Constants.imagesurl + "thumb_" in
            // front, and names starting with "http" are used unchanged.
            if (imageArrayList.get(i).getString("thumbnail_file").isEmpty()) {
                if (!imageArrayList.get(i).getString("image_name").startsWith("http")) {
                    imagePath = Constants.imagesurl + "thumb_" + imageArrayList.get(i).getString("image_name");
                } else
                    imagePath = imageArrayList.get(i).getString("image_name");
            } else if (!imageArrayList.get(i).getString("thumbnail_file").startsWith("http")) {
                imagePath = Constants.imagesurl + "thumb_" + imageArrayList.get(i).getString("thumbnail_file");
            } else {
                imagePath = imageArrayList.get(i).getString("thumbnail_file");
            }
           // The black placeholder shows while the image loads, replacing a recycled cell's old
           // picture in the meantime.
           Glide.with(mActivity).load(imagePath)
                    .apply(new RequestOptions().placeholder(R.drawable.black_bg)).into(viewHolder.single_img);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return imageArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 gets view type 1 and other positions get the default type, while
        // onCreateViewHolder inflates the same row layout for every type.
        if (isHeader(position)) {
            return 1;
        }
        return super.getItemViewType(position);
    }

    public boolean isHeader(int position) {
        return position == 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView single_img;
        TextView videoDuration;
        public ImageView gradientOverlap;

        public ViewHolder(View view) {
            super(view);
            single_img = (ImageView) view.findViewById(R.id.single_img);
            videoDuration = (TextView) view.findViewById(R.id.video_Duration);
            gradientOverlap = (ImageView) view.findViewById(R.id.gradient_overlap);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        MediaDetails.isConnected=true;
                        Intent intent = new Intent(mActivity, MediaDetails.class);
                        intent.putExtra("from", "otherUser");
                        // headerProfile gets the same choice as binding: the thumbnail file, or
                        // the image name when the thumbnail is empty. It is passed as the raw
                        // value, without the base URL.
                        if (imageArrayList.get(getAdapterPosition()).getString("thumbnail_file").isEmpty())
                            intent.putExtra("headerProfile", imageArrayList.get(getAdapterPosition()).getString("image_name"));
                        else intent.putExtra("headerProfile", imageArrayList.get(getAdapterPosition()).getString("thumbnail_file"));
                        intent.putExtra("otherUserId",((OtherUserProfileImage)mActivity).otherUserId);
                        // put writes "position" into the list's own JSONObject, so the key stays
                        // on that item afterwards. It also appears in imageListing, which is
                        // serialized after it.
                        intent.putExtra("data", imageArrayList.get(getAdapterPosition()).put("position", getAdapterPosition()).toString().toString());

                        intent.putExtra("imageListing", imageArrayList.toString());
                        // The position is sent again as a string, and the detail screen is started
                        // for a result under ImageUtility.MEDIA_DETAILS.
                        intent.putExtra("position", String.valueOf(getAdapterPosition()));
                        mActivity.startActivityForResult(intent, ImageUtility.MEDIA_DETAILS);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

}
