/*
 * Renders a list of review JSON objects into row_review rows showing comment text, a star rating,
 * a profile thumbnail, and either an edit/delete icon for the signed-in user's own review or
 * like/dislike counts for anyone else's. Taps on a row's controls go through
 * ReviewRowHolder.onClick, which reports an action word and the row position to
 * callBackReview.reviewClick, except profile-image taps, which open a profile screen directly. The
 * list, needCommentUpdate and iconShowing are shared by binding and clicks. Callers swap the data
 * through the two-argument notifyDataSetChanged, which also resets the icon mode before every row
 * is rebound.
 */
package com.fenrino.cart.adapter

import android.content.Intent
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenrino.R
import com.fenrino.constant.CircleImageView
import com.fenrino.constant.Constants
import com.desmond.squarecamera.CustomTextView
import com.fenrino.constant.LikeFormat
import com.fenrino.constant.Utils
import com.fenrino.profile.EditProfileImage
import com.fenrino.profile.OtherUserProfileImage
import com.fenrino.ratingBar.BaseRatingBar

import java.util.ArrayList

import org.json.JSONObject

/**
 * needCommentUpdate is compared case-insensitively with "Yes"; when it matches, the user's own
 * reviews show the trash icon whatever iconShowing holds.
 */
class ReviewAdapter(
    private var mActivity: FragmentActivity,
    reviewList: ArrayList<JSONObject>,
    private var callBackReview: CallBackReview,
    private var needCommentUpdate: String
) : RecyclerView.Adapter<ReviewAdapter.ReviewRowHolder>() {
    private var adapterReviewList = reviewList
    /**
     * Chooses the own-review icon when needCommentUpdate is not "Yes": "edit" shows the edit glyph
     * and any other value shows the trash glyph; notifyDataSetChanged sets it back to "edit".
     */
    private var iconShowing = "edit"

    override fun onBindViewHolder(holder: ReviewRowHolder, position: Int) {
        try {
            // Both branches set visibility explicitly because a recycled holder may carry the
            // previous row's state; INVISIBLE hides the last divider but keeps its space.
            if (position == adapterReviewList!!.size - 1) {
                holder.itemView!!.findViewById<View>(R.id.divider).visibility = View.INVISIBLE
            } else {
                holder.itemView!!.findViewById<View>(R.id.divider).visibility = View.VISIBLE
            }
            val review = adapterReviewList[position]
            // getString throws JSONException for a missing key, so every field read with it must
            // be present; a throw skips all later steps for this row.
            if (!review.getString("comment").isNullOrEmpty()) {
                holder.itemView!!.findViewById<CustomTextView>(R.id.review).text = review.getString("comment")
                holder.itemView!!.findViewById<CustomTextView>(R.id.review).visibility = View.VISIBLE
            } else {
                holder.itemView!!.findViewById<CustomTextView>(R.id.review).visibility = View.GONE
            }
            // item_reviews is read before venue_reviews; if neither has a value the rating bar
            // is cleared.
            if (review.has("item_reviews") && !review.getString("item_reviews").isNullOrEmpty()) {
                // The rating string is parsed with toFloat, so "4.5" gives four and a half stars;
                // a non-numeric value throws NumberFormatException and ends binding of this row.
                holder.itemView!!.findViewById<BaseRatingBar>(R.id.ratingBar).setRating(review.getString("item_reviews").toFloat())
            } else if (review.has("venue_reviews") && !review.getString("venue_reviews").isNullOrEmpty()) {
                holder.itemView!!.findViewById<BaseRatingBar>(R.id.ratingBar).setRating(review.getString("venue_reviews").toFloat())
            } else {
                holder.itemView!!.findViewById<BaseRatingBar>(R.id.ratingBar).setRating(0f)
            }

            if (!review.getString("image_name").isNullOrEmpty()) {

                // thumbnail_file wins when non-empty, so "abc.jpg" becomes imagesurl +
                // "thumb_abc.jpg"; an image_name starting with "http" is used unchanged; any other
                // image_name gets the same "thumb_" prefix.
                val file_name = if (!TextUtils.isEmpty(review.optString("thumbnail_file"))) {
                    Constants.imagesurl + "thumb_" + review.getString("thumbnail_file")
                } else if (review.getString("image_name").startsWith("http")) {
                    review.getString("image_name")
                } else {
                    Constants.imagesurl + "thumb_" + review.getString("image_name")
                }

                // The circular default image shows while Glide loads, and Glide.with(mActivity)
                // ties the request to the activity's lifecycle.
                val options = RequestOptions().placeholder(R.drawable.default_user_image_circle)
                Glide.with(mActivity).load(file_name).apply(options).into(holder.itemView!!.findViewById<CircleImageView>(R.id.profileImage))

            } else {
                // Set explicitly so a recycled row does not keep the previous reviewer's picture.
                holder.itemView!!.findViewById<CircleImageView>(R.id.profileImage).setImageResource(R.drawable.default_user_image_circle)
            }

            // Only the review's author sees the edit/delete control; everyone else sees the like
            // and dislike counts instead.
            if (Utils.getuserid(mActivity) == review.getString("user_id")) {
                if (needCommentUpdate.equals("Yes", ignoreCase = true)) {
                    holder.itemView!!.findViewById<CustomTextView>(R.id.deleteComment).text =
                        mActivity.getString(R.string.fa_trash)
                    // The trash glyph gets a right padding of spacing5dp while the edit glyph gets
                    // none, and each branch sets padding because recycled rows may hold the other
                    // icon.
                    holder.itemView.findViewById<CustomTextView>(R.id.deleteComment).setPadding(0, 0, mActivity.resources.getDimension(R.dimen.spacing5dp).toInt(), 0)

                } else {
                    if (iconShowing == "edit") {
                        holder.itemView!!.findViewById<CustomTextView>(R.id.deleteComment).text =
                            mActivity.getString(R.string.fa_edit)
                        holder.itemView.findViewById<CustomTextView>(R.id.deleteComment).setPadding(0, 0, 0, 0)

                    } else {
                        holder.itemView!!.findViewById<CustomTextView>(R.id.deleteComment).text =
                            mActivity.getString(R.string.fa_trash)
                        holder.itemView.findViewById<CustomTextView>(R.id.deleteComment).setPadding(0, 0, mActivity.resources.getDimension(R.dimen.spacing5dp).toInt(), 0)
                    }
                }
                // The like/dislike block is hidden on the user's own review, yet the like icons
                // below are still set for it.
                holder.itemView!!.findViewById<LinearLayout>(R.id.thumbLayout).visibility = View.GONE
                holder.itemView!!.findViewById<CustomTextView>(R.id.deleteComment).visibility = View.VISIBLE
            } else {
                holder.itemView!!.findViewById<LinearLayout>(R.id.thumbLayout).visibility = View.VISIBLE
                holder.itemView!!.findViewById<CustomTextView>(R.id.deleteComment).visibility = View.GONE
                // Counts arrive as strings and are parsed to Long before LikeFormat.format, so
                // "1200" is passed as 1200; a non-numeric value throws and stops binding.
                holder.itemView!!.findViewById<CustomTextView>(R.id.likeCount).text = LikeFormat.format(review.getString("likecount").toLong())
                holder.itemView!!.findViewById<CustomTextView>(R.id.disLikeCount).text =
                    LikeFormat.format(review.getString("unlikecount").toLong())
            }

            // "like" fills the thumbs-up and leaves thumbs-down as an outline, "unlike" does the
            // reverse, and any other value shows both as outlines.
            if ("like".equals(review.getString("is_like"), ignoreCase = true)) {
                holder.itemView!!.findViewById<CustomTextView>(R.id.likeCountIcon).text = mActivity.getString(R.string.fa_thumbs_up)
                holder.itemView!!.findViewById<CustomTextView>(R.id.disLikeCountIcon).text =
                    mActivity.getString(R.string.fa_thumbs_o_down)
            } else if ("unlike".equals(review.getString("is_like"), ignoreCase = true)) {
                holder.itemView!!.findViewById<CustomTextView>(R.id.likeCountIcon).text =
                    mActivity.getString(R.string.fa_thumbs_o_up)
                holder.itemView!!.findViewById<CustomTextView>(R.id.disLikeCountIcon).text =
                    mActivity.getString(R.string.fa_thumbs_down)
            } else {
                holder.itemView!!.findViewById<CustomTextView>(R.id.likeCountIcon).text =
                    mActivity.getString(R.string.fa_thumbs_o_up)
                holder.itemView!!.findViewById<CustomTextView>(R.id.disLikeCountIcon).text =
                    mActivity.getString(R.string.fa_thumbs_o_down)
            }
        } catch (e: Exception) {
            // The exception is only logged, so the row keeps whatever was set before the failing
            // step plus any recycled values after it.
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewRowHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_review, parent, false)
        return ReviewRowHolder(v)
    }


    override fun getItemCount(): Int {
        return adapterReviewList!!.size
    }

    /**
     * Replaces the list and the flag, restores edit mode, then redraws every row through the base
     * notifyDataSetChanged.
     */
    fun notifyDataSetChanged(reviewList: ArrayList<JSONObject>, needCommentUpdate: String) {
        this.adapterReviewList = reviewList
        iconShowing = "edit"
        this.needCommentUpdate = needCommentUpdate
        super.notifyDataSetChanged()
    }

    /**
     * The holder is the click listener for four child views and for the whole row; a tap on the
     * row itself matches no branch of onClick and does nothing.
     */
    inner class ReviewRowHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        override fun onClick(view: View?) {
            when (view!!.id) {
                R.id.deleteComment -> {
                    // On the user's own review the shown icon decides between delete and edit
                    if (Utils.getuserid(mActivity) == adapterReviewList[adapterPosition].getString("user_id")) {
                        // The action is read back from the glyph currently shown, so the icon
                        // chosen in onBindViewHolder decides what a tap means.
                        if (itemView.findViewById<CustomTextView>(R.id.deleteComment)!!.text ==
                            mActivity.getString(R.string.fa_trash)
                        ) {
                            callBackReview.reviewClick("delete", adapterPosition)
                        } else {
                            // After reporting an edit, the icon turns into trash so the next tap
                            // on this row asks for delete; the next bind sets it again from
                            // needCommentUpdate and iconShowing.
                            callBackReview.reviewClick("edit", adapterPosition)
                            itemView.findViewById<CustomTextView>(R.id.deleteComment)!!.text =
                                mActivity.getString(R.string.fa_trash)
                        }
                    } else {
                        callBackReview.reviewClick("delete", adapterPosition)
                    }
                }
                R.id.likeCountLayout -> {
                    // Like and dislike taps only pass the position; the callback is left to change
                    // the counts and rebind.
                    callBackReview.reviewClick("like", adapterPosition)
                }
                R.id.disLikeCountLayout -> {
                    callBackReview.reviewClick("dislike", adapterPosition)
                }
                R.id.profileImage -> {
                    if (Utils.getuserid(mActivity)==adapterReviewList[adapterPosition].getString("user_id")){
                        // The user's own picture opens EditProfileImage with no extras.
                        val ppicture_item = Intent(mActivity, EditProfileImage::class.java)
                        mActivity.startActivity(ppicture_item)
                        mActivity.overridePendingTransition(
                            R.anim.animation_enter_from_right,
                            R.anim.animation_leave_to_right
                        )
                    }else {
                        val ppicture_item = Intent(mActivity, OtherUserProfileImage::class.java)
                        // Another user's picture opens OtherUserProfileImage with friend_id set to
                        // the review's user_id and section set to its user_type.
                        ppicture_item.putExtra("friend_id", adapterReviewList[adapterPosition].getString("user_id"))
                        if ("local".equals(adapterReviewList[adapterPosition].getString("user_type"), ignoreCase = true)) {
                            ppicture_item.putExtra("section", adapterReviewList[adapterPosition].getString("user_type"))
                        } else {
                            ppicture_item.putExtra("section", adapterReviewList[adapterPosition].getString("user_type"))
                        }
                        mActivity.startActivity(ppicture_item)
                        // Both profile screens open with the same enter-from-right and
                        // leave-to-right transition.
                        mActivity.overridePendingTransition(
                            R.anim.animation_enter_from_right,
                            R.anim.animation_leave_to_right
                        )
                    }
                }
            }
        }


        /**
         * Listeners are attached once per holder, not on every bind, so recycled rows keep them.
         */
        init {
            itemView.findViewById<CustomTextView>(R.id.deleteComment).setOnClickListener(this)
            itemView.findViewById<LinearLayout>(R.id.likeCountLayout).setOnClickListener(this)
            itemView.findViewById<LinearLayout>(R.id.disLikeCountLayout).setOnClickListener(this)
            itemView.findViewById<CircleImageView>(R.id.profileImage).setOnClickListener(this)
            itemView.setOnClickListener(this)
        }
    }
}
