/*
 * Shows the comments and likes on one media item as rows with an avatar, a name and text. It lets
 * the current user edit or delete comments and open the profile behind each row. Each row is a
 * JSONObject, and both binding and click handling compare its "comment_user_id" and "user_type"
 * with Utils.getuserid. The host activity is cast to MediaDetails wherever its fields or methods
 * are used. Its "from" value picks between venue mode and user mode, and its editComment and
 * deleteComment receive the chosen row. The public clickerAction field is shared by binding and
 * the button listener so that only one row at a time shows the trash icon.
 */
package com.fenrino.profile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrino.R;
import com.fenrino.constant.ButtonAwesome;
import com.fenrino.constant.CircleImageView;
import com.fenrino.constant.Constants;
import com.fenrino.constant.Utils;
import com.fenrino.imageloader.WebImageLoader;
import com.fenrino.profile.EditProfileImage;
import com.fenrino.profile.MediaDetails;
import com.fenrino.profile.OtherUserProfileImage;
import com.fenrino.venueProfilePhase3.VenueProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaCommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String TAG = getClass().getName();
    WebImageLoader webImageLoader;
    List<JSONObject> commentList = new ArrayList<>();
    Activity activity;
    // Position of the comment whose button currently shows the delete icon, or -1
    public int clickerAction = -1;
    /**
     * Holds the base URL chosen for the row being bound; it is reassigned before each use, so its
     * value means nothing between rows.
     */
    String appendUrl = "";

    /**
     * The list is kept by reference, so changes the caller makes to it show up on the next rebind.
     */
    public MediaCommentAdapter(List<JSONObject> commentList, Activity activity) {
        this.activity = activity;
        this.commentList = commentList;
        clickerAction = -1;
        webImageLoader = new WebImageLoader(activity);
    }

    /**
     * Replaces both the activity and the list, then rebinds everything. It clears clickerAction so
     * a position from the old list cannot leave a row of the new list in delete mode.
     */
    public void notifyDataSetChanged(Activity activity, List<JSONObject> commentList) {
        this.activity = activity;
        this.commentList = commentList;
        clickerAction = -1;
        super.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v_ = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.include_comment_row, parent, false);
        return new MyRowViewHolder(v_);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof MediaCommentAdapter.MyRowViewHolder) {
            final MediaCommentAdapter.MyRowViewHolder myRowViewHolder = (MediaCommentAdapter.MyRowViewHolder) holder;
            try {
                // Only rows of type "comment" get a visible button and text; "like", any other
                // type and a missing type hide both. Visibility is set on every path because
                // recycled holders keep whatever an earlier row left.
                if (commentList.get(position).has("comment_type")) {
                    if (commentList.get(position).getString("comment_type").equalsIgnoreCase("comment")) {
                        myRowViewHolder.deleteeditbtn.setVisibility(View.VISIBLE);
                        myRowViewHolder.comment_txt.setVisibility(View.VISIBLE);
                    } else if (commentList.get(position).getString("comment_type").equalsIgnoreCase("like")) {
                        myRowViewHolder.deleteeditbtn.setVisibility(View.GONE);
                        myRowViewHolder.comment_txt.setVisibility(View.GONE);
                    } else {
                        myRowViewHolder.deleteeditbtn.setVisibility(View.GONE);
                        myRowViewHolder.comment_txt.setVisibility(View.GONE);
                    }
                } else {
                    myRowViewHolder.deleteeditbtn.setVisibility(View.GONE);
                    myRowViewHolder.comment_txt.setVisibility(View.GONE);
                }
                // Java escape sequences in the stored text are turned into characters first, and
                // the result is then parsed as HTML. Setting text does not change visibility, so a
                // like row that has text stays hidden.
                if (commentList.get(position).has("comments") && !commentList.get(position).getString("comments").isEmpty()) {
                    myRowViewHolder.comment_txt.setText(Html.fromHtml(StringEscapeUtils.unescapeJava(commentList.get(position)
                            .getString("comments"))));
                } else {
                    myRowViewHolder.comment_txt.setVisibility(View.GONE);
                }
                // "profile_image" is read with optString, so a row without it is treated as empty.
                // An absent or empty value shows the default picture.
                if (!commentList.get(position).optString("profile_image").isEmpty()) {
                    // A bare file name is joined to a base URL with a "thumb_" prefix. For "a.jpg"
                    // in a "venue_user" row the loader gets Constants.venue_imagesurl +
                    // "thumb_a.jpg", and any other user_type uses Constants.imagesurl. A value
                    // starting with "http" is used unchanged.
                    if (!commentList.get(position).getString("profile_image").startsWith("http")) {
                        if (commentList.get(position).has("user_type") && commentList.get(position).getString("user_type").equalsIgnoreCase("venue_user"))
                            appendUrl = Constants.venue_imagesurl;
                        else
                            appendUrl = Constants.imagesurl;
                        webImageLoader.DisplayImageBlackCircle(
                                appendUrl
                                        + "thumb_" + commentList.get(position).getString("profile_image"), myRowViewHolder.profile_image);
                    } else {
                        webImageLoader.DisplayImageBlackCircle(commentList.get(position).getString("profile_image"), myRowViewHolder.profile_image);
                    }
                } else
                    myRowViewHolder.profile_image.setImageResource(R.drawable.default_user_image_circle);
                // Venue mode shows "user_name" and offers the button only on "gitr_user" rows
                // written by the current user. The button may still be VISIBLE from the
                // comment_type step, so every other case hides it here.
                if (((MediaDetails) activity).from.equalsIgnoreCase("venue")) {
                    myRowViewHolder.username_txt.setText(commentList.get(position).optString("user_name"));
                    if (commentList.get(position).has("user_type") && commentList.get(position).getString("user_type").equalsIgnoreCase("gitr_user")) {
                        if (commentList.get(position).has("comment_user_id") && Utils.getuserid(activity).equalsIgnoreCase(commentList.get(position).getString("comment_user_id"))) {
                            // The row remembered in clickerAction shows the trash icon with 5dp of
                            // right padding. Every other own row shows the edit icon with zero
                            // padding, which also resets a recycled holder.
                            if (clickerAction == position) {
                                myRowViewHolder.deleteeditbtn.setText(activity.getString(R.string.fa_trash));
                                myRowViewHolder.deleteeditbtn.setPadding(0, 0, (int) activity.getResources().getDimension(R.dimen.spacing5dp), 0);
                            } else {
                                myRowViewHolder.deleteeditbtn.setText(activity.getString(R.string.fa_edit));
                                myRowViewHolder.deleteeditbtn.setPadding(0, 0, 0, 0);
                            }
                        } else
                            myRowViewHolder.deleteeditbtn.setVisibility(View.GONE);
                    } else
                        myRowViewHolder.deleteeditbtn.setVisibility(View.GONE);

                } else {
                    // getString throws when "fName" or "lName" is missing, and the catch below
                    // then ends binding for this row. The button is left as the comment_type step
                    // set it.
                    myRowViewHolder.username_txt.setText(commentList.get(position).getString("fName") + " " + commentList.get(position).getString("lName"));
                    if (commentList.get(position).has("comment_user_id") && Utils.getuserid(activity).equalsIgnoreCase(commentList.get(position).getString("comment_user_id"))) {
                        if (clickerAction == position) {
                            myRowViewHolder.deleteeditbtn.setText(activity.getString(R.string.fa_trash));
                            myRowViewHolder.deleteeditbtn.setPadding(0, 0, (int) activity.getResources().getDimension(R.dimen.spacing5dp), 0);
                        } else {
                            myRowViewHolder.deleteeditbtn.setText(activity.getString(R.string.fa_edit));
                            myRowViewHolder.deleteeditbtn.setPadding(0, 0, 0, 0);
                        }
                    } else if (((MediaDetails) activity).previousPageData != null && ((MediaDetails) activity).previousPageData.has("uploader_id") &&
                            Utils.getuserid(activity).equalsIgnoreCase(((MediaDetails) activity).previousPageData.getString("uploader_id"))) {
                        myRowViewHolder.deleteeditbtn.setText(activity.getString(R.string.fa_trash));
                        myRowViewHolder.deleteeditbtn.setPadding(0, 0, (int) activity.getResources().getDimension(R.dimen.spacing5dp), 0);
                    } else
                        myRowViewHolder.deleteeditbtn.setVisibility(View.GONE);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return commentList.size();
    }

    /**
     * Holds one row's views and is the click listener for both the whole row and its button,
     * telling them apart by view id.
     */
    public class MyRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CircleImageView profile_image;
        public TextView username_txt, comment_txt, loveIcon;
        public ButtonAwesome deleteeditbtn;

        public MyRowViewHolder(View view) {
            super(view);
            username_txt = (TextView) view.findViewById(R.id.username_txt);
            comment_txt = (TextView) view.findViewById(R.id.comment_txt);
            profile_image = (CircleImageView) view.findViewById(R.id.profile_image);
            loveIcon = (TextView) view.findViewById(R.id.love_icon);
            loveIcon.setVisibility(View.GONE);
            deleteeditbtn = (ButtonAwesome) view.findViewById(R.id.deleteeditbtn);

            deleteeditbtn.setOnClickListener(this);
            view.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Row taps open a profile or go back, depending on the mode, the comment's author and
            // how the screen was opened; button taps edit or delete.
            if (v.getId() != R.id.deleteeditbtn) {
                if (((MediaDetails) activity).from.equalsIgnoreCase("venue")) {
                    try {
                        // In venue mode a "gitr_user" author opens the profile editor when it is
                        // the current user. Otherwise it opens that user's profile, with section
                        // "friend" when "is_friend" is "yes" and "local" otherwise.
                        if (commentList.get(getAdapterPosition()).has("user_type") && commentList.get(getAdapterPosition()).getString("user_type").equalsIgnoreCase("gitr_user")) {
                            if (commentList.get(getAdapterPosition()).has("comment_user_id") && Utils.getuserid(activity).equalsIgnoreCase(commentList.get(getAdapterPosition()).getString("comment_user_id"))) {
                                Intent intent = new Intent(activity, EditProfileImage.class);
                                activity.startActivity(intent);
                            } else {
                                Intent intent = new Intent(activity, OtherUserProfileImage.class);
                                if ("yes".equalsIgnoreCase(commentList.get(getAdapterPosition()).optString("is_friend")))
                                    intent.putExtra("section", "friend");
                                else intent.putExtra("section", "local");
                                intent.putExtra("friend_id", commentList.get(getAdapterPosition()).optString("comment_user_id"));
                                activity.startActivity(intent);
                            }
                        } else {
                            // Other rows in venue mode open the venue profile for otherUserId when
                            // the screen was opened with a "newsFeed" extra, and go back
                            // otherwise.
                            if (activity.getIntent().hasExtra("newsFeed")) {
                                Intent intent = new Intent(activity, VenueProfile.class);
                                intent.putExtra("venue_id", ((MediaDetails) activity).otherUserId);
                                activity.startActivity(intent);
                            } else activity.onBackPressed();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // In user mode the current user's own comment goes back when "from" is
                    // "editProfile", and opens the profile editor otherwise.
                    if (Utils.getuserid(activity).equalsIgnoreCase(commentList.get(getAdapterPosition()).optString("comment_user_id"))) {
                        if (activity.getIntent().getStringExtra("from").equalsIgnoreCase("editProfile")) {
                            activity.onBackPressed();
                        } else {
                            Intent intent = new Intent(activity, EditProfileImage.class);
                            activity.startActivity(intent);
                        }
                    } else if (activity.getIntent().hasExtra("newsFeed")) {
                        // From the news feed any other author opens that author's profile; the
                        // section is "friend" only when user_type is "friend".
                        Intent intent = new Intent(activity, OtherUserProfileImage.class);
                        if ("friend".equalsIgnoreCase(commentList.get(getAdapterPosition()).optString("user_type")))
                            intent.putExtra("section", "friend");
                        else
                            intent.putExtra("section", "local");
                        intent.putExtra("friend_id", commentList.get(getAdapterPosition()).optString("comment_user_id"));
                        activity.startActivity(intent);
                    } else {
                        // Outside the news feed, a comment by the user whose id is
                        // MediaDetails.otherUserId goes back instead of opening a profile screen
                        // for that same id.
                        if (!((MediaDetails) activity).otherUserId.equalsIgnoreCase(commentList.get(getAdapterPosition()).optString("comment_user_id"))) {
                            Intent intent = new Intent(activity, OtherUserProfileImage.class);
                            if ("friend".equalsIgnoreCase(commentList.get(getAdapterPosition()).optString("user_type")))
                                intent.putExtra("section", "friend");
                            else
                                intent.putExtra("section", "local");
                            intent.putExtra("friend_id", commentList.get(getAdapterPosition()).optString("comment_user_id"));
                            activity.startActivity(intent);
                        } else activity.onBackPressed();
                    }
                }
            } else {
                try {
                    int pos = getAdapterPosition();
                    // The icon text is the state: edit means a first tap and trash a second.
                    // Example: tapping edit on row 2 while row 5 is selected schedules a rebind of
                    // row 5. clickerAction becomes 2 before that rebind runs, so row 5 returns to
                    // the edit icon. Row 2's icon changes at once, and row 2 goes to editComment.
                    // Tapping row 2 again calls deleteComment.
                    if (deleteeditbtn.getText().toString().equalsIgnoreCase(activity.getString(R.string.fa_edit))) {
                        if (clickerAction != -1)
                            notifyItemChanged(clickerAction);
                        clickerAction = pos;
                        deleteeditbtn.setText(activity.getString(R.string.fa_trash));
                        deleteeditbtn.setPadding(0, 0, (int) activity.getResources().getDimension(R.dimen.spacing5dp), 0);
                        ((MediaDetails) activity).editComment(commentList.get(pos));
                    } else
                        ((MediaDetails) activity).deleteComment(commentList.get(pos));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
