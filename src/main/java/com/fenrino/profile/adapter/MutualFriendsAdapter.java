/*
 * Lists mutual friends by first name and avatar and opens a friend's profile when a row is tapped.
 * Rows are JSONObjects whose "fName", "profile_image" and "id" fields feed binding and the click.
 * The list can be swapped through the notifyDataSetChanged overload.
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

import com.fenrino.R;
import com.fenrino.constant.Constants;
import com.fenrino.imageloader.WebImageLoader;
import com.fenrino.profile.OtherUserProfileImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MutualFriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity mActivity;
    WebImageLoader imageLoader;
    List<JSONObject> mutualFriendsList = new ArrayList<>();
    public MutualFriendsAdapter(Activity activity, List<JSONObject> mutualFriendsList){
        this.mutualFriendsList=mutualFriendsList;
        this.mActivity=activity;
        imageLoader= new WebImageLoader(activity);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View v_ = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_relation_user, parent, false);
        return new RowHolder(v_);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MutualFriendsAdapter.RowHolder) {
            final MutualFriendsAdapter.RowHolder rowHolder = (MutualFriendsAdapter.RowHolder) holder;
            rowHolder.name.setText(mutualFriendsList.get(position).optString("fName"));
            // optString yields an empty string for a missing key, so rows without "profile_image"
            // get the default picture. A bare name such as "a.jpg" becomes Constants.imagesurl +
            // "thumb_a.jpg", and a value starting with "http" is loaded unchanged.
            if(!TextUtils.isEmpty(mutualFriendsList.get(position).optString("profile_image"))){
                if (!mutualFriendsList.get(position).optString("profile_image").startsWith("http")) {
                    imageLoader.DisplayImage(Constants.imagesurl+"thumb_"+mutualFriendsList.get(position).optString("profile_image"),rowHolder.profile);
                }else{
                    imageLoader.DisplayImage(mutualFriendsList.get(position).optString("profile_image"),rowHolder.profile);
                }
            }else{
                rowHolder.profile.setImageResource(R.drawable.default_user_image_circle);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mutualFriendsList.size();
    }

    /**
     * Swaps in the new list by reference, then rebinds every row.
     */
    public void notifyDataSetChanged(List<JSONObject> commentList) {
        this.mutualFriendsList = commentList;
        super.notifyDataSetChanged();
    }

    class RowHolder extends RecyclerView.ViewHolder {
        TextView relation, name;
        ImageView profile;

        public RowHolder(final View view) {
            super(view);
            profile = (ImageView) view.findViewById(R.id.profile);
            relation = (TextView) view.findViewById(R.id.relation);
            name = (TextView) view.findViewById(R.id.name);
            // The relation label is hidden at creation and never shown by this adapter.
            relation.setVisibility(View.GONE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's "id" is sent as friend_id with section always "friend". The
                    // profile screen then slides in from the right.
                    Intent intent=new Intent(mActivity, OtherUserProfileImage.class);
                    intent.putExtra("section","friend");
                    intent.putExtra("friend_id",mutualFriendsList.get(getAdapterPosition()).optString("id"));
                    mActivity.startActivity(intent);
                    mActivity.overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_to_right);
                }
            });
        }
    }
}
