/*
 * Shows relation entries, each a JSON object, in a RecyclerView, with an optional extra last row
 * when the footer flag is set. Entry rows show the relation name, first name and a profile image.
 * In footer mode they also show a confirmation status and a delete button, and the footer row
 * opens a screen for adding a relation. Tapping a row opens either the current user's own profile
 * screen or another user's profile screen, decided by comparing the entry's friend_id with the
 * stored user id. The delete and footer actions cast the hosting Activity to EditProfileNew, so
 * footer mode requires that activity as host.
 */
package com.fenrino.profile.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrino.R;
import com.fenrino.constant.Constants;
import com.fenrino.constant.Utils;
import com.fenrino.imageloader.WebImageLoader;
import com.fenrino.profile.AddRelationFriend;
import com.fenrino.profile.EditProfileImage;
import com.fenrino.profile.EditProfileNew;
import com.fenrino.profile.OtherUserProfileImage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RelationUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Replaced by the constructor with the caller's list reference. Changes the caller makes to
     * that list are only drawn after the adapter is notified.
     */
    List<JSONObject> relationUserList = new ArrayList<JSONObject>();
    /**
     * Switches on edit mode: an extra footer row at the end, a status suffix on unconfirmed
     * entries, and a visible delete button on each row.
     */
    boolean footer;
    Activity mActivity;
    WebImageLoader imageLoader;

    public RelationUserAdapter(Activity mActivity, List<JSONObject> relationUserList, boolean footer) {
        this.relationUserList = relationUserList;
        this.mActivity = mActivity;
        this.footer = footer;

        imageLoader = new WebImageLoader(mActivity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 1 is returned by getItemViewType only for the position just past the last entry;
        // every other position gets the default type from super.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_relation_user_footer, parent, false);
            return new FooterHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_relation_user, parent, false);
            return new RowHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // FooterHolder has nothing to bind, so only entry rows are filled. Their positions are
        // always below the list size, so get(position) is in range.
        if (holder instanceof RowHolder) {
            RowHolder holder1 = (RowHolder) holder;
            // In footer mode an unconfirmed entry shows its status in brackets. For example,
            // relation_name "Brother" with is_confirmed "pending" gives "Brother (pending)", while
            // "confirmed" in any letter case shows just "Brother".
            if (footer) {
                if ("confirmed".equalsIgnoreCase(relationUserList.get(position).optString("is_confirmed"))) {
                    holder1.relation.setText(relationUserList.get(position).optString("relation_name"));
                } else {
                    holder1.relation.setText(relationUserList.get(position).optString("relation_name") + " (" + relationUserList.get(position).optString("is_confirmed") + ")");
                }
            } else {
                holder1.relation.setText(relationUserList.get(position).optString("relation_name"));
            }

            holder1.name.setText(relationUserList.get(position).optString("fName"));

            if (!TextUtils.isEmpty(relationUserList.get(position).optString("profile_image"))) {
                // A relative file name gets the image base URL and a "thumb_" prefix, so "a.jpg"
                // becomes imagesurl + "thumb_a.jpg". A value starting with "http" is loaded
                // unchanged.
                if (!relationUserList.get(position).optString("profile_image").startsWith("http")) {
                    imageLoader.DisplayImage(Constants.imagesurl + "thumb_" + relationUserList.get(position).optString("profile_image"),
                            holder1.profile);
                } else {
                    imageLoader.DisplayImage(relationUserList.get(position).optString("profile_image"),
                            holder1.profile);
                }
            } else {
                // An empty image field sets the default picture explicitly, which replaces any
                // image still shown by a recycled view.
                holder1.profile.setImageResource(R.drawable.default_user_image_circle);
            }
        }
    }

    @Override
    public int getItemCount() {
        // With 3 entries and the footer on, the count is 4: positions 0–2 are entries and position
        // 3 is the footer.
        if (footer) {
            return relationUserList.size() + 1;
        } else {
            return relationUserList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (footer && position == relationUserList.size()) {
            return 1;// footer
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Swaps in a new list and redraws every row. The inherited no-argument notifyDataSetChanged
     * would keep drawing the old list reference.
     */
    public void notifyDataSetChanged(List<JSONObject> relationUserList) {
        this.relationUserList = relationUserList;
        super.notifyDataSetChanged();
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView profile;
        TextView relation, name;
        TextView delete;
        AlertDialog.Builder alertDialog;

        public RowHolder(View view) {
            super(view);

            profile = (ImageView) view.findViewById(R.id.profile);
            relation = (TextView) view.findViewById(R.id.relation);
            name = (TextView) view.findViewById(R.id.name);
            delete = (TextView) view.findViewById(R.id.delete);

            // The delete button is only made visible and wired in footer mode; otherwise it keeps
            // the visibility set in the layout.
            if (footer) {
                delete.setVisibility(View.VISIBLE);
                delete.setOnClickListener(this);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows without a user_type field ignore taps. The position is read at click
                    // time, so it follows rows that have moved since binding.
                    if (relationUserList.get(getAdapterPosition()).has("user_type")) {
                        // Opens the own-profile editor when friend_id matches the current user id,
                        // ignoring case. Otherwise it opens the other user's profile, passing
                        // friend_id and section "friend" for user_type "friend" or "local" for any
                        // other type.
                        if (Utils.getuserid(mActivity).equalsIgnoreCase(relationUserList.get(getAdapterPosition()).optString("friend_id"))) {
                            Intent intent = new Intent(mActivity, EditProfileImage.class);
                            mActivity.startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_to_right);
                        } else {
                            Intent intent = new Intent(mActivity, OtherUserProfileImage.class);
                            if ("friend".equalsIgnoreCase(relationUserList.get(getAdapterPosition()).optString("user_type"))) {
                                intent.putExtra("section", "friend");
                            } else {
                                intent.putExtra("section", "local");
                            }
                            intent.putExtra("friend_id", relationUserList.get(getAdapterPosition()).optString("friend_id"));
                            mActivity.startActivity(intent);
                            mActivity.overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_to_right);
                        }
                    }
                }
            });
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.delete) {
                // A delete tap is ignored while the activity's last AsyncTask is still running, so
                // a second request cannot start on top of the first.
                if (((EditProfileNew) mActivity).mAsyncTask != null && ((EditProfileNew) mActivity).mAsyncTask.getStatus() == AsyncTask.Status.RUNNING) {
                    // a request is still running, ignore the click
                } else {
                    alertDialog = new AlertDialog.Builder(mActivity);
                    alertDialog.setMessage(mActivity.getString(R.string.delete_pic_message));
                    // Both branches give an OK button that calls deleteRelationShipData with the
                    // row's friend_id and a Cancel button that only closes the dialog. Below API
                    // 21, OK is attached as the negative button and Cancel as the positive one.
                    if (Build.VERSION.SDK_INT >= 21) {
                        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ((EditProfileNew) mActivity).deleteRelationShipData(relationUserList.get(getAdapterPosition()).optString("friend_id"));
                            }
                        });
                        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                    } else {
                        alertDialog.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        alertDialog.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ((EditProfileNew) mActivity).deleteRelationShipData(relationUserList.get(getAdapterPosition()).optString("friend_id"));
                            }
                        });
                    }
                    alertDialog.show();
                }
            }
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder {

        public FooterHolder(View view) {
            super(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Start for Result
                    Intent intent = new Intent(mActivity, AddRelationFriend.class);
                    // Starts AddRelationFriend for a result with EditProfileNew's
                    // REQUEST_FOR_ADD_RELATION code, so that activity's onActivityResult receives
                    // the outcome under that code.
                    mActivity.startActivityForResult(intent, ((EditProfileNew) mActivity).REQUEST_FOR_ADD_RELATION);
                    mActivity.overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_to_right);
                }
            });
        }
    }
}
