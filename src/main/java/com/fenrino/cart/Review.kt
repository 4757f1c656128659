/*
 * Shows the ratings and reviews for either an item or a venue, and lets the user rate, comment,
 * edit, delete, like or unlike reviews. The "from" intent extra decides whether the item or the
 * venue variant is used. Every server call builds a Bundle of form fields and runs it through
 * AsyncTaskRequest on the thread pool. Each reply lands in callBackWebService, which parses the
 * JSON and refreshes reviewList, the star-breakdown labels, the header image and which input panel
 * is visible. Fields such as isPurchased, isCommented, isUserReview and needCommentUpdate carry
 * server state from one reply to the next. Only one request runs at a time, because the senders
 * return early while mAsyncTask is RUNNING.
 */
package com.fenrino.cart

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenrino.CommonUtilities
import com.fenrino.R
import com.fenrino.cart.adapter.CallBackReview
import com.fenrino.cart.adapter.ReviewAdapter
import com.fenrino.constant.BaseActivity
import com.fenrino.constant.Constants
import com.fenrino.constant.Utils
import com.fenrino.ratingBar.BaseRatingBar
import com.fenrino.request.AsyncTaskRequest
import com.fenrino.request.CallBackWebservice

import kotlinx.android.synthetic.main.activity_review.*

import org.json.JSONArray
import org.json.JSONObject

class Review : BaseActivity(), View.OnClickListener {
    /**
     * Holds the last started request, so onBackPressed can cancel it and the senders can skip new
     * requests while it runs.
     */
    internal var mAsyncTask: AsyncTask<*, *, *>? = null
    /**
     * Latest star value chosen on ratingBar, sent as review_point for "addRating"; for example,
     * 4.0f is sent as the string "4.0".
     */
    var selectRating: Float = 0.0f
    /**
     * The same instance is handed to ReviewAdapter and is cleared and refilled in place on each
     * reply, so the adapter always sees the current rows.
     */
    private var reviewList: ArrayList<JSONObject> = ArrayList()
    var reviewAdapter: ReviewAdapter? = null
    private var itemId: String = ""
    private var venueId: String = ""
    /**
     * Server flags compared case-insensitively with "yes" or "no"; an empty value means not yet
     * known, and displayCommentLayoutFromServer then hides both panels.
     */
    private var isPurchased: String = ""
    private var isCommented: String = ""
    private var colorCode: String = ""
    /**
     * Holds "edit" while the user edits a review picked from the list; it is cleared on every list
     * click and after every successful write.
     */
    private var isEdit: String = ""
    /**
     * Index into reviewList of the last row clicked in the adapter; deleteReview reads review_id
     * and id_comment from that row.
     */
    private var clickedPosition: Int = 0
    /**
     * The current user's own review from the server, or null. It supplies review_id, plus
     * whichever half of the review (comment or points) the current request does not change.
     */
    private var isUserReview: JSONObject? = null
    /**
     * Set to "Yes" only right after a successful addRating when the user's review already has a
     * comment. It is passed to the adapter and opens the comment panel prefilled.
     */
    private var needCommentUpdate: String = "No"
    /**
     * Becomes "Yes" after any successful rating, review or delete, so onBackPressed returns
     * RESULT_OK to the caller.
     */
    private var userGiveReview: String = "No"
    /**
     * Every sender overwrites action and serverUrl just before starting a request. The action
     * string comes back in callBackFunction and tells the reply kinds apart.
     */
    private var action: String = ""
    private var serverUrl: String = ""
    /**
     * One callback serves every request. Blank results and the two Constants error strings are
     * dropped without notice. A status other than "success" only shows the message. A parse
     * failure or a missing "status" or "message" falls into the outer catch, which prints the
     * trace and leaves the screen unchanged.
     */
    private val callBackWebService = object : CallBackWebservice {
        override fun callBackFunction(result: String, action: String) {
            if (!result.isBlank() && result != Constants.Error_SMTP && result != Constants.ConnectionTimeOut) {
                try {
                    var json: JSONObject? = null
                    try {
                        json = JSONObject(result)
                    } catch (e: Exception) {
                        try {
                            json = JSONObject(result)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    val status = json!!.getString("status")
                    val message = json.getString("message")
                    if (status.equals("success", ignoreCase = true)) {
                        // After a write the form is reset. If clearing the stars fires the change
                        // listener, it sends only for ratings above zero, so the reset starts no
                        // request.
                        if (action == "addRating" || action == "addReview" || action == "deleteReview") {
                            userGiveReview = "Yes"
                            isEdit = ""
                            Utils.hideSoftKeyboard(mActivity)
                            if (ratingBar.rating != 0f)
                                ratingBar.rating = 0f
                            messageBox.setText("")
                        }
                        // A reply without a "data" object leaves the list, the labels and the
                        // panels as they were.
                        val data = json.optJSONObject("data")
                        if (data != null) {
                            val dataArray = data.optJSONArray("review_data")
                            val reviewPercentage = data.optJSONArray("review_percentage")
                            displayReviewPercentage(reviewPercentage)
                            // The list is cleared before refilling, so it mirrors the server's
                            // review_data; a missing or empty array leaves it empty.
                            reviewList.clear()
                            if (dataArray != null && dataArray.length() > 0) {
                                for (i in 0 until dataArray.length()) {
                                    reviewList.add(dataArray.getJSONObject(i))
                                }
                            }
                            if (data.has("title"))
                                setHeading(data.getString("title"))
                            // Venue reviews force isPurchased to "yes", so any venue user may
                            // review. For items, the old value is kept when the reply lacks
                            // is_purchased.
                            if (intent.getStringExtra("from") == "itemProfile") {
                                if (data.has("is_purchased")) {
                                    isPurchased = data.getString("is_purchased")
                                }
                            } else {
                                isPurchased = "yes"
                            }
                            if (data.has("is_commented")) {
                                isCommented = data.getString("is_commented")
                            }
                            // When the key is absent, isUserReview keeps the object from an
                            // earlier reply.
                            if (data.has("is_user_review")) {
                                isUserReview = data.optJSONObject("is_user_review")
                            }
                            // Example: the user earlier commented "Great" and now changes the
                            // stars. The addRating reply carries that non-empty comment, so this
                            // yields "Yes" and the comment panel opens with "Great" filled in.
                            // Every other action resets the flag to "No".
                            needCommentUpdate = if (action == "addRating" && isUserReview != null) {
                                if (isUserReview!!.getString("comment").isNotEmpty()) "Yes" else "No"
                            } else {
                                "No"
                            }
                            // displayReviewData calls displayCommentLayoutFromServer again at its
                            // end, so the panel state is applied twice from the same inputs.
                            displayCommentLayoutFromServer()
                            displayReviewData()
                            if (intent.getStringExtra("from") == "itemProfile") {
                                if (data.has("item_images")) {
                                    val itemImageArray = data.optJSONArray("item_images")
                                    // color_code is stored before displayItemImage runs, because
                                    // that method falls back to the colour when there are no
                                    // images.
                                    if (data.has("color_code")) {
                                        colorCode = data.getString("color_code")
                                    }
                                    displayItemImage(itemImageArray)
                                }
                            } else {
                                if (data.has("venue_images")) {
                                    val imageArray = data.optJSONArray("venue_images")
                                    displayVenueImage(imageArray)
                                }
                            }
                        }
                    } else {
                        if (message.isNotBlank())
                            Utils.showAlertDialog(mActivity, message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review)
        // Both panels and the contact-seller banner start hidden, and the first reply decides
        // which of them to show.
        CommonUtilities.setProgressDialog(progress_bar_horiz, mActivity, true)
        commentLayout.visibility = View.GONE
        addReviewLayout.visibility = View.GONE
        contactSeller.visibility = View.GONE
        backbtn.setOnClickListener(this)
        contactSeller.text = getString(R.string.noReview)
        contactSeller.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.black))
        // The header image is a square one third of the screen width on each side.
        itemImage.layoutParams.width = Utils.getScreenWidth() / 3
        itemImage.layoutParams.height = Utils.getScreenWidth() / 3
        clickListener()
        // The listeners are attached before the first fetch, so the buttons work as soon as the
        // screen appears.
        getAllReview()
    }

    private fun clickListener() {
        sendText.setOnClickListener(this)
        ratingBar.setOnRatingChangeListener(object : BaseRatingBar.OnRatingChangeListener {
            override fun onRatingChange(ratingBar: BaseRatingBar?, rating: Float) {}
            override fun onFinishedRatingChange(ratingBar: BaseRatingBar?, rating: Float) {
                Log.i("TAG", "---" + rating)
                selectRating = rating
                if (selectRating > 0) {
                    sendReviewData(messageBox.text.toString().trim(), "addRating")
                }
            }
        })
    }

    /**
     * Reads the ids and the title from the intent and fetches the list. The item and venue cases
     * both use action "reviewListing" and differ only in URL and the extra item_id field. A
     * missing id extra is sent as an empty string.
     */
    private fun getAllReview() {
        if (intent.hasExtra("venueName")) {
            setHeading(intent.getStringExtra("venueName"))
        }
        if (intent.hasExtra("venueId")) {
            venueId = intent.getStringExtra("venueId")
        }
        if (intent.hasExtra("itemId")) {
            itemId = intent.getStringExtra("itemId")
        }
        val mHashMap = Bundle()
        mHashMap.putString("showHtml", "no")
        mHashMap.putString("id_user", Utils.getuserid(mActivity))
        mHashMap.putString("id_venue", venueId)
        if (intent.getStringExtra("from") == "itemProfile") {
            mHashMap.putString("item_id", itemId)
            serverUrl = Constants.getReviewData
            action = "reviewListing"
        } else {
            serverUrl = Constants.getVenueReviewData
            action = "reviewListing"
        }
        if (Utils.checkNetworkConnection(mActivity)) {
            mAsyncTask = AsyncTaskRequest(callBackWebService, progress_bar_horiz, serverUrl, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mHashMap)
        } else {
            // With no network only an alert is shown, and the panels stay hidden.
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage)
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // An empty or whitespace-only comment is refused with an alert; otherwise the trimmed
            // text is sent as "addReview".
            R.id.sendText ->
                if (messageBox.text.toString().trim().isNotBlank()) {
                    sendReviewData(messageBox.text.toString().trim(), "addReview")
                } else {
                    Utils.showAlertDialog(mActivity, getString(R.string.errorReview))
                }
            R.id.backbtn ->
                onBackPressed()
        }
    }

    override fun onBackPressed() {
        // A running request is asked to cancel before the screen closes. RESULT_OK is set only
        // when a write succeeded; otherwise the default result stays.
        if (mAsyncTask?.status == AsyncTask.Status.RUNNING) {
            mAsyncTask!!.cancel(true)
        }
        if (userGiveReview == "Yes") {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    /**
     * Builds a write request, where type is "addRating" (stars only) or "addReview" (comment
     * only). It returns silently while another request runs, so a tap during loading is lost.
     */
    private fun sendReviewData(data: String, type: String) {
        if (mAsyncTask?.status == AsyncTask.Status.RUNNING) {
            return
        }
        Utils.hideSoftKeyboard(mActivity)
        val mHashMap = Bundle()
        mHashMap.putString("showHtml", "no")
        mHashMap.putString("id_user", Utils.getuserid(mActivity))
        mHashMap.putString("id_venue", venueId)
        // When the user already has a review, the half not being changed is copied from
        // isUserReview so the server gets both. Example: an existing review with item_reviews
        // "4.00" and a new comment "good" sends comment "good", review_id, and review_point
        // "4.00".
        if ("addRating" == type) {
            mHashMap.putString("review_point", "$selectRating")
        }
        if (type != "addRating") {
            mHashMap.putString("comment", data)
        }
        if (isUserReview != null) {
            if (isUserReview!!.has("review_id")) {
                mHashMap.putString("review_id", "" + isUserReview!!.getString("review_id"))
                if (type == "addRating") {
                    mHashMap.putString("comment", isUserReview!!.getString("comment"))
                } else {
                    // item_reviews is checked before venue_reviews, and whichever key the server
                    // put in the object supplies the points.
                    if (isUserReview!!.has("item_reviews")) {
                        mHashMap.putString("review_point", isUserReview!!.getString("item_reviews"))
                    } else if (isUserReview!!.has("venue_reviews")) {
                        mHashMap.putString("review_point", isUserReview!!.getString("venue_reviews"))
                    }
                }
            }
        }
        if (intent.getStringExtra("from") == "itemProfile") {
            mHashMap.putString("item_id", itemId)
            serverUrl = Constants.addReviews
            action = type
        } else {
            serverUrl = Constants.addVenueReview
            action = type
        }
        if (Utils.checkNetworkConnection(mActivity)) {
            mAsyncTask = AsyncTaskRequest(callBackWebService, progress_bar_horiz, serverUrl, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mHashMap)
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage)
        }
    }

    /**
     * Asks the user to confirm a delete. From Lollipop on, the confirm label goes on the positive
     * button. Below that, the labels and actions swap buttons, but the confirm action still stays
     * with the positiveBtn label. Cancel calls displayReviewData, which shows again the panels the
     * delete click hid.
     */
    private fun confirmRating(positiveBtn: String, negBtn: String, from: String) {
        val builder = AlertDialog.Builder(mActivity, R.style.AboutDialog)
        builder.setMessage(getString(R.string.confirmDelete))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setPositiveButton(positiveBtn, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    sendDataToServer(from)
                }
            })
            builder.setNegativeButton(negBtn, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    displayReviewData()
                }
            })
        } else {
            builder.setPositiveButton(negBtn, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    displayReviewData()
                }
            })
            builder.setNegativeButton(positiveBtn, object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    sendDataToServer(from)
                }
            })
        }
        builder.show()
    }

    private fun sendDataToServer(from: String) {
        deleteReview(from)
    }

    /**
     * Adapter callback. It records the clicked row and clears edit mode first, so every branch
     * starts from a known state.
     */
    private var callBackReview = object : CallBackReview {
        override fun reviewClick(type: String, position: Int) {
            clickedPosition = position
            isEdit = ""
            when (type) {
                "delete" -> {
                    // The dialog does not block, so the panels are hidden at once, before the user
                    // answers.
                    confirmRating("Ok", "Cancel", type)
                    addReviewLayout.visibility = View.GONE
                    commentLayout.visibility = View.GONE
                }
                "edit" -> {
                    // Edit opens the add-review panel showing the row's current stars; for
                    // example, "4.00" parses to 4.0f.
                    isEdit = "edit"
                    commentLayout.visibility = View.GONE
                    addReviewLayout.visibility = View.VISIBLE
                    addReviewText.text = getString(R.string.editReview)
                    if (reviewList[position].has("item_reviews")) {
                        ratingBar.setRating(reviewList[position].getString("item_reviews").toFloat())
                    } else if (reviewList[position].has("venue_reviews")) {
                        ratingBar.setRating(reviewList[position].getString("venue_reviews").toFloat())
                    }
                }
                "like" -> {
                    // Like and dislike skip the dialog and go straight to deleteReview, which
                    // handles all three row actions.
                    deleteReview("like")
                }
                "dislike" -> {
                    deleteReview("dislike")
                }
            }
        }
    }

    /**
     * Sends a delete, like or unlike for reviewList[clickedPosition], and skips silently while
     * another request runs. Any from other than "delete" and "like" is sent as comment_type
     * "unlike", so "dislike" becomes "unlike". Only the "deleteReview" reply resets the form and
     * sets userGiveReview; like and unlike replies just refresh the list.
     */
    private fun deleteReview(from: String) {
        if (mAsyncTask?.status == AsyncTask.Status.RUNNING) {
            return
        }
        val reviewMap = Bundle()
        reviewMap.putString("showHtml", "no")
        reviewMap.putString("id_user", Utils.getuserid(mActivity))
        reviewMap.putString("review_id", reviewList[clickedPosition].getString("review_id"))
        reviewMap.putString("id_venue", venueId)
        if (intent.getStringExtra("from") == "itemProfile") {
            reviewMap.putString("item_id", itemId)
            if (from == "delete") {
                serverUrl = Constants.deleteReview
                action = "deleteReview"
            } else {
                serverUrl = Constants.likeUnlikeReview
                action = "likeUnlikeReview"
                if (from == "like") {
                    reviewMap.putString("comment_type", "like")
                } else {
                    reviewMap.putString("comment_type", "unlike")
                }
                // id_comment is sent only when the row has a non-empty value.
                if (!reviewList[clickedPosition].getString("id_comment").isEmpty()) {
                    reviewMap.putString("id_comment", reviewList[clickedPosition].getString("id_comment"))
                }
            }
        } else {
            if (from == "delete") {
                serverUrl = Constants.deleteVenueReview
                action = "deleteReview"
            } else {
                serverUrl = Constants.likeUnlikeVenueReview
                action = "likeUnlikeReview"
                if (from == "like") {
                    reviewMap.putString("comment_type", "like")
                } else {
                    reviewMap.putString("comment_type", "unlike")
                }
                if (!reviewList[clickedPosition].getString("id_comment").isEmpty()) {
                    reviewMap.putString("id_comment", reviewList[clickedPosition].getString("id_comment"))
                }
            }
        }
        if (Utils.checkNetworkConnection(mActivity)) {
            mAsyncTask = AsyncTaskRequest(callBackWebService, progress_bar_horiz, serverUrl, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reviewMap)
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage)
        }
    }

    /**
     * Chooses the visible panel from the server flags. If purchased and not commented, the
     * add-review panel shows. If commented but the user's comment is empty, the comment panel
     * shows. If a comment exists and needCommentUpdate is "Yes", the comment panel shows
     * prefilled. Otherwise both panels are hidden. It also resets the panel title, undoing the
     * edit-review label.
     */
    private fun displayCommentLayoutFromServer() {
        addReviewText.text = getString(R.string.addReview)
        if (isPurchased.isNotBlank()) {
            if (isPurchased.equals("yes", true)) {
                contactSeller.visibility = View.GONE
                if (isCommented.isNotBlank()) {
                    if (isCommented.equals("no", true)) {
                        commentLayout.visibility = View.GONE
                        addReviewLayout.visibility = View.VISIBLE
                    } else {
                        if (isUserReview != null) {
                            if (isUserReview!!.getString("comment").isEmpty()) {
                                commentLayout.visibility = View.VISIBLE
                                addReviewLayout.visibility = View.GONE
                            } else if (isUserReview != null && needCommentUpdate.equals("Yes", true)) {
                                commentLayout.visibility = View.VISIBLE
                                addReviewLayout.visibility = View.GONE
                                messageBox.setText(isUserReview!!.getString("comment"))
                            } else {
                                commentLayout.visibility = View.GONE
                                addReviewLayout.visibility = View.GONE
                            }
                        } else {
                            commentLayout.visibility = View.GONE
                            addReviewLayout.visibility = View.GONE
                        }
                    }
                } else {
                    commentLayout.visibility = View.GONE
                    addReviewLayout.visibility = View.GONE
                }
            } else {
                commentLayout.visibility = View.GONE
                addReviewLayout.visibility = View.GONE
                if (intent.getStringExtra("from") == "itemProfile") {
                    contactSeller.visibility = View.VISIBLE
                }
            }
        } else {
            commentLayout.visibility = View.GONE
            addReviewLayout.visibility = View.GONE
            if (intent.getStringExtra("from") == "itemProfile") {
                contactSeller.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Opens the comment panel with keyboard focus. In edit mode it prefills the clicked row's
     * comment and puts the cursor at the end before forcing the soft keyboard open.
     */
    private fun displayCommentLayout() {
        commentLayout.visibility = View.VISIBLE
        addReviewLayout.visibility = View.GONE
        messageBox.requestFocus()
        if ("edit" == isEdit) {
            messageBox.setText(reviewList[clickedPosition].getString("comment"))
            messageBox.setSelection(messageBox.text.length)
        }
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
    }

    /**
     * The adapter is created once, on the first reply. Later replies pass the same reviewList and
     * the new flag to the adapter's own two-argument notifyDataSetChanged.
     */
    private fun displayReviewData() {
        if (reviewAdapter == null) {
            if (recyclerView != null)
                recyclerView.layoutManager = LinearLayoutManager(mActivity)
            reviewAdapter = ReviewAdapter(mActivity, reviewList, callBackReview, needCommentUpdate)
            if (recyclerView != null)
                recyclerView.adapter = reviewAdapter
        } else {
            reviewAdapter!!.notifyDataSetChanged(reviewList, needCommentUpdate)
        }
        displayCommentLayoutFromServer()
    }

    /**
     * Only the first image is used, and the URL is chosen in order. A non-empty thumbnail_file is
     * prefixed with "thumb_" under Constants.venue_imagesurl, so "a.jpg" becomes venue_imagesurl +
     * "thumb_a.jpg". Next comes image_url if it starts with "http", then image_name if it starts
     * with "http". Otherwise "thumb_" plus image_name is used.
     */
    private fun displayItemImage(itemImageArray: JSONArray) {
        if (itemImageArray != null && itemImageArray.length() > 0) {
            itemImage.visibility = View.VISIBLE
            itemImageLayout.setBackgroundColor(Color.TRANSPARENT)
            val itemJsonObject = itemImageArray.optJSONObject(0)
            var url = ""
            if (!TextUtils.isEmpty(itemJsonObject.optString("thumbnail_file"))) {
                url = Constants.venue_imagesurl + "thumb_" + itemJsonObject.getString("thumbnail_file")
            } else if (itemJsonObject.getString("image_url").startsWith("http")) {
                url = itemJsonObject.getString("image_url")
            } else if (itemJsonObject.getString("image_name").startsWith("http")) {
                url = itemJsonObject.getString("image_name")
            } else {
                url = Constants.venue_imagesurl + "thumb_" + itemJsonObject.getString("image_name")
            }
            // A black placeholder shows until Glide finishes loading.
            Glide.with(mActivity).load(url).apply(RequestOptions().placeholder(R.drawable.black_bg)).into(itemImage)
        } else {
            // With no images, a given color_code is painted on the layout while the image view
            // becomes INVISIBLE and keeps its space. Color.parseColor expects forms such as
            // "#RRGGBB". Without a colour, nothing changes.
            if (colorCode.isNotEmpty()) {
                itemImage.visibility = View.INVISIBLE
                itemImageLayout.setBackgroundColor(Color.parseColor(colorCode))
            }
        }
    }

    /**
     * Follows the same order as item images but has no image_url step and no colour fallback. The
     * image view is made visible even when the array is null or empty.
     */
    private fun displayVenueImage(itemImageArray: JSONArray?) {
        itemImage.visibility = View.VISIBLE
        if (itemImageArray != null && itemImageArray.length() > 0) {
            itemImageLayout.setBackgroundColor(Color.TRANSPARENT)
            val itemJsonObject = itemImageArray.optJSONObject(0)
            var url = ""
            if (!TextUtils.isEmpty(itemJsonObject.optString("thumbnail_file"))) {
                url = Constants.venue_imagesurl + "thumb_" + itemJsonObject.getString("thumbnail_file")
            } else if (itemJsonObject.getString("image_name").startsWith("http")) {
                url = itemJsonObject.getString("image_name")
            } else {
                url = Constants.venue_imagesurl + "thumb_" + itemJsonObject.getString("image_name")
            }
            Glide.with(mActivity).load(url).apply(RequestOptions().placeholder(R.drawable.black_bg)).into(itemImage)
        }
    }

    /**
     * Labels are reset first, so star levels missing from the reply show "0 (0%)". Keys must match
     * exactly "1.00" to "5.00"; any other form, such as "4", leaves that label at zero. Example:
     * item_reviews "4.00", review_count "3" and review_percentage "60" set review4 to "3 (60%)".
     */
    private fun displayReviewPercentage(reviewPercentage: JSONArray?) {
        resetReviewPercentage()
        if (reviewPercentage != null && reviewPercentage.length() > 0) {
            for (i in 0 until reviewPercentage.length()) {
                val data = reviewPercentage.getJSONObject(i)
                val key: String
                if (intent.getStringExtra("from") == "itemProfile") {
                    key = data.getString("item_reviews")
                } else {
                    key = data.getString("venue_reviews")
                }
                when (key) {
                    "1.00" -> {
                        review1.text = data.getString("review_count") + " (" + data.getString("review_percentage") + "%)"
                    }
                    "2.00" -> {
                        review2.text = data.getString("review_count") + " (" + data.getString("review_percentage") + "%)"
                    }
                    "3.00" -> {
                        review3.text = data.getString("review_count") + " (" + data.getString("review_percentage") + "%)"
                    }
                    "4.00" -> {
                        review4.text = data.getString("review_count") + " (" + data.getString("review_percentage") + "%)"
                    }
                    "5.00" -> {
                        review5.text = data.getString("review_count") + " (" + data.getString("review_percentage") + "%)"
                    }
                }
            }
        }
    }

    /**
     * The zero text uses the same "count (percent%)" form that displayReviewPercentage writes.
     */
    private fun resetReviewPercentage() {
        review5.text = "0 (0%)"
        review4.text = "0 (0%)"
        review3.text = "0 (0%)"
        review2.text = "0 (0%)"
        review1.text = "0 (0%)"
    }
}
