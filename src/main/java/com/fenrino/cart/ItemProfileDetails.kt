/*
 * Shows one shop item and lets the user pick a size, add it to the cart or buy it now, while
 * keeping the cart badge and cart total current. onCreate reads the item and venue ids from the
 * launching intent and posts a "details" request. The shared callBackWebService parses the reply,
 * stores cart and membership data, runs calculation() for the cart total and then displayData() to
 * fill the screen. Size choices live in two index-aligned lists, and lastTimeSelectPosition picks
 * the entry that add-to-cart and buy-now send. Item images go through SamplePagerAdapter into a
 * ViewPager, and results from the cart screen (1206) and review screen (1207) return through
 * onActivityResult.
 */
package com.fenrino.cart

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StrikethroughSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.fenrino.ApplicationData
import com.fenrino.CommonUtilities
import com.fenrino.PagerSliding.PagerSlidingTabStrip
import com.fenrino.R
import com.fenrino.constant.BaseActivity
import com.fenrino.constant.ButtonAwesome
import com.fenrino.constant.CircleImageView
import com.fenrino.constant.Constants
import com.desmond.squarecamera.CustomTextView
import com.fenrino.constant.Utils
import com.fenrino.imageloader.WebImageLoaderVenuProfile
import com.fenrino.menu.Recommended_Activity
import com.fenrino.onscreen.OnScreenTip
import com.fenrino.ratingBar.BaseRatingBar
import com.fenrino.request.AsyncTaskRequest
import com.fenrino.request.CallBackWebservice
import com.fenrino.venueProfilePhase3.VenueProfile
import com.zalderel.android.simple_videoview.SimpleVideoView

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

class ItemProfileDetails : BaseActivity(), View.OnClickListener,
        ItemFragment.SaveReferance {
    private var mIntent: Intent? = null
    /**
     * Holds only the add-to-cart request, so onClick can ignore repeated taps while it runs and
     * onBackPressed can cancel it; the details requests are not kept here.
     */
    private var mAsyncTask: AsyncTask<*, *, *>? = null
    /**
     * Image JSON objects fed to SamplePagerAdapter; displayData puts the "item_images" entries
     * here and getCount returns its size.
     */
    private var imageList: ArrayList<JSONObject> = ArrayList()
    private var mSamplePagerAdapter: SamplePagerAdapter? = null
    private var itemId: String = ""
    private var venueId: String = ""
    private var displayFilePath: String = ""
    private var imageLoader: WebImageLoaderVenuProfile? = null
    /**
     * The "data" object of the last successful details reply; it is passed on as "itemData" to
     * CartDetails.
     */
    var dataJsonObject: JSONObject? = null
    /**
     * Cart entries from the server or from CartDetails; calculation() reads them through itemList,
     * not from this array directly.
     */
    private var cartData: JSONArray = JSONArray()


    //data store for calculation
    private var subTotal: Double = 0.0
    /**
     * subTotal minus memberShipDiscountAmount, before tax and shipping.
     */
    private var finalSubTotal: Double = 0.0
    private var memberShipDiscountAmount: Double = 0.0
    /**
     * Credits applied to this cart, capped at total by calculation().
     */
    private var credits: Double = 0.0
    private var shippingAndHandling: Double = 0.0
    private var salesTaxAmount: Double = 0.0
    /**
     * Amount still to pay after credits; it stays 0.0 when credits cover the whole total.
     */
    private var finalTotal: Double = 0.0
    private var total: Double = 0.0
    /**
     * Read from stored preferences by getDefaultData and only overwritten when the stored value is
     * non-empty and not "0".
     */
    private var userCredits: Double = 0.0
    //this is how much Member ship discount user get when member place an order
    private var memberShipDiscount: Int = 0

    /**
     * The "userDetails" object of the details reply; its "cost" is saved so getDefaultData can
     * derive memberShipDiscount.
     */
    private var userData: JSONObject? = null

    //calculation data
    private var itemList: ArrayList<JSONObject> = ArrayList()
    /**
     * Constant 1.0 that getDefaultData subtracts the stored membership cost from.
     */
    private var minusMembership: Double = 1.0

    /**
     * Set by displayData from venue_data.happy_hour; displaySizeData reads it, so displayData must
     * run first.
     */
    var isHappyHour: String = ""

    private var inventoriesJsonArray: JSONArray = JSONArray()
    /**
     * Labels shown in the size dialog, one per entry of inventoriesJsonList at the same index; the
     * two lists must stay aligned because the dialog's index is used directly on
     * inventoriesJsonList.
     */
    private var sizeNameList: ArrayList<String> = ArrayList()
    /**
     * Index of the confirmed size in inventoriesJsonList; add-to-cart and buy-now send that
     * entry's "id_size".
     */
    private var lastTimeSelectPosition: Int = 0
    /**
     * Size tapped in the open dialog, copied into lastTimeSelectPosition only when Select is
     * pressed.
     */
    private var choosePosition: Int = 0
    /**
     * Inventory entries whose quantity is neither empty nor "0"; an empty list hides the buy
     * buttons and makes add-to-cart do nothing.
     */
    private var inventoriesJsonList: ArrayList<JSONObject> = ArrayList()

    /**
     * Video views handed over by an ItemFragment page through SaveReferance; they stay null until
     * a page sends them.
     */
    var videoContainer: FrameLayout? = null
    var videoFrame: FrameLayout? = null
    var imgPhoto: ImageView? = null
    var simpleVideoView: SimpleVideoView? = null
    internal var isMute = false


    /**
     * Receives the page's video and photo views; onPageSelected and onPause use these references
     * to stop playback and show the photo again.
     */
    override fun SaveReferance(videoContainer: FrameLayout?, videoFrame: FrameLayout?, mSimpleVideoView: SimpleVideoView?, imgPhoto: ImageView?) {
        this.videoContainer = videoContainer
        this.videoFrame = videoFrame
        this.simpleVideoView = mSimpleVideoView
        this.imgPhoto = imgPhoto
    }

    /**
     * Handles replies for both request kinds: action "addToCart" only refreshes cart data and
     * totals, and any other action (here "details") also stores item data and redraws the screen.
     * Any exception inside, including from displayData or calculation, is printed and stops the
     * remaining updates for that reply.
     */
    private val callBackWebService=object : CallBackWebservice {
        override fun callBackFunction(result: String, action: String) {

            if(!result.isBlank()) {
                var resultObject: JSONObject? =null
                try {
                    resultObject = JSONObject(result)
                } catch (e: Exception) {
                    try {
                        resultObject = JSONObject(result)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                try {
                    // A reply that is not valid JSON leaves resultObject null, and throwing here
                    // sends control to the catch below so nothing on screen changes.
                    if (resultObject== null){
                        throw NullPointerException()
                    }
                    val status = resultObject.getString("status")
                    val message = resultObject.getString("message")
                    if ("success".equals(status, true)) {

                        if (action.equals("addToCart",true)){

                            val jObj =resultObject.getJSONObject("data")
                            try{
                                // cart_count comes as a string; a missing or empty value leaves
                                // the stored count unchanged, and a non-numeric value is caught so
                                // the rest of the reply is still handled.
                                if (!jObj.optString("cart_count").isNullOrEmpty()){
                                    Utils.saveTotalCartCount(mActivity, jObj.getString("cart_count").toInt())
                                }
                            }catch (ex:Exception){
                                ex.printStackTrace()
                            }

                            if (jObj.has("cart_data")){
                                cartData =jObj.optJSONArray("cart_data")
                            }

                            itemList.clear()
                            if (cartData != null && cartData.length() > 0) {
                                for (j in 0 until cartData.length()) {
                                    itemList.add(cartData.getJSONObject(j))
                                }
                            }
                            // update the cart amount and credits
                            calculation()

                        }else{
                            dataJsonObject = resultObject.getJSONObject("data")

                            // The cost is saved before calculation() runs because getDefaultData
                            // reads it back from storage to set memberShipDiscount.
                            userData = dataJsonObject!!.optJSONObject("userDetails")
                            if (userData != null) {
                                Utils.saveMembershipCost(mActivity, userData!!.getString("cost"))
                            }

                            try{
                                if (!dataJsonObject!!.optString("cart_count").isNullOrEmpty()){
                                    Utils.saveTotalCartCount(mActivity, dataJsonObject!!.getString("cart_count").toInt())
                                }
                            }catch (ex:Exception){
                                ex.printStackTrace()
                            }

                            // Same cart refresh as the add-to-cart branch, so a fresh details load
                            // also updates the total shown at the bottom.
                            if (dataJsonObject!!.has("cart_data")){
                                cartData =dataJsonObject!!.optJSONArray("cart_data")
                            }

                            itemList.clear()
                            if (cartData != null && cartData.length() > 0) {
                                for (j in 0 until cartData.length()) {
                                    itemList.add(cartData.getJSONObject(j))
                                }
                            }
                            // update the cart amount and credits
                            calculation()
                            // Runs after calculation(), so a failure while drawing the item does
                            // not stop the stored cart total from being updated.
                            displayData(dataJsonObject!!)
                        }

                        // update the cart data info
                        displayCartCountData()

                    }else if (action== "addToCart"){
                        // Failure messages are shown only for add-to-cart; a failed details load
                        // leaves the screen in its onCreate state.
                        Utils.showAlertDialog(mActivity, message)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Sets the initial state before any data arrives: the image frame is sized to the screen width
     * plus padding but hidden, and reviews start in their no-reviews form. getDataViaIntent then
     * posts the details request, and its reply fills in the rest.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_view_details)
        var noteText = getString(R.string.onScreenItemProfile)
        OnScreenTip.onScreenTutorial(noteText,this.findViewById(R.id.onScreenView) as LinearLayout)
        imageLoader =WebImageLoaderVenuProfile(mActivity)
        // The horizontal progress bar is also passed to every AsyncTaskRequest in this class as
        // the request indicator.
        CommonUtilities.setProgressDialog(findViewById(R.id.progress_bar_horiz) as ProgressBar, mActivity, true)
        (findViewById(R.id.profile_image) as CircleImageView).visibility = View.VISIBLE
        (findViewById(R.id.profile_image) as CircleImageView).setOnClickListener(this)
        (findViewById(R.id.venue_root) as ButtonAwesome).visibility = View.VISIBLE
        (findViewById(R.id.venue_root) as ButtonAwesome).text = getString(R.string.fa_share)
        (findViewById(R.id.imageFrame) as LinearLayout).layoutParams.height = (Utils.getScreenWidth() + resources.getDimension(R.dimen.padding10)).toInt()
        backclick("")
        (findViewById(R.id.imageFrame) as LinearLayout).visibility = View.GONE
        (findViewById(R.id.beFirstReview) as CustomTextView).visibility = View.VISIBLE
        (findViewById(R.id.ratingBar) as BaseRatingBar).visibility = View.GONE
        (findViewById(R.id.allReviews) as CustomTextView).visibility = View.GONE
        (findViewById(R.id.contactSeller) as CustomTextView).visibility = View.GONE
        (findViewById(R.id.clickHereText) as CustomTextView).text=getString(R.string.clickHereReview)

        findViewById<View>(R.id.clickHereToPay).setOnClickListener(this)
        findViewById<View>(R.id.venue_root).setOnClickListener(this)
        findViewById<View>(R.id.buyNow).setOnClickListener(this)
        findViewById<View>(R.id.addToCart).setOnClickListener(this)
        findViewById<View>(R.id.sizeAvailability).setOnClickListener(this)
        findViewById<View>(R.id.selectSize).setOnClickListener(this)
        findViewById<View>(R.id.allReviews).setOnClickListener(this)
        findViewById<View>(R.id.beFirstReview).setOnClickListener(this)
        findViewById<View>(R.id.similarRecommend).setOnClickListener(this)

        getDataViaIntent()




        (findViewById(R.id.imageViewPager) as ViewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Changing page stops any video the previous page started: the player is released, the
            // photo and frame shown again, the page indicator restored and the reference cleared,
            // so the next page starts with no player held.
            override fun onPageSelected(position: Int) {

                if (simpleVideoView!=null) {
                    Utils.SOP("=====getvisiblity11="+position)
                    simpleVideoView?.release()
                    videoFrame?.visibility = View.VISIBLE
                    imgPhoto?.visibility = View.VISIBLE
                    videoContainer?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.indicatorLayout).visibility = View.VISIBLE
                    simpleVideoView = null
                }

            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
    }


    /**
     * Routes clicks on the views registered in onCreate; size-dependent actions first check that a
     * size label has been set, and open the size dialog instead when it still shows the select
     * prompt.
     */
    override fun onClick(v: View?) {

        val id = v!!.id
        when (id) {
            R.id.addToCart -> {

                ApplicationData.getInstance().trackEvent("Add Cart", "Click", "Add to Cart is clicked.");

                // A second tap while the previous add-to-cart request is still running is ignored,
                // so the same item is not posted twice.
                if (mAsyncTask?.status == AsyncTask.Status.RUNNING) {
                    return
                }

                // With no in-stock sizes there is no "id_size" to send, so the tap does nothing.
                if(inventoriesJsonList.size==0)
                {
                    return
                }

                if (Utils.checkNetworkConnection(mActivity)) {

                    if ((findViewById(R.id.sizeAvailability) as CustomTextView).getText().equals(getString(R.string.selectOption))) {
                        showSizePopUp()
                    } else {
                        val data = Bundle()
                        data.putString("item_id", itemId)
                        data.putString("venue_id", venueId)
                        data.putString("user_id", Utils.getuserid(mActivity))
                        data.putString("quantity", "1")
                        // Sends the size at lastTimeSelectPosition, which displayData sets to the
                        // cheapest size and the dialog's Select button changes.
                        data.putString("id_size", inventoriesJsonList[lastTimeSelectPosition].getString("id_size"))
                        // The reply comes back to callBackWebService with action "addToCart",
                        // which updates the cart count and total.
                        mAsyncTask = AsyncTaskRequest(callBackWebService, findViewById(R.id.progress_bar_horiz) as ProgressBar, Constants.addToCart, "addToCart").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data)
                    }



                } else {
                    Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage)
                }
            }

            R.id.allReviews -> {
                navigateToReviewScreen()
            }

            R.id.sizeAvailability -> {
                showSizePopUp()
            }

            R.id.selectSize -> {
                showSizePopUp()
            }

            R.id.beFirstReview -> {
                val textReview = (findViewById(R.id.beFirstReview) as CustomTextView).text.toString()

                // displayData clears this text when the item already has reviews, so the click
                // only navigates while the prompt text is present.
                if (!textReview.isNullOrEmpty()) {
                    navigateToReviewScreen()
                }
            }


            // Opens the cart with the current item and cart data; request code 1206 lets
            // onActivityResult take the updated cart back.
            R.id.clickHereToPay -> {
                mIntent = Intent(mActivity, CartDetails::class.java)
                mIntent!!.putExtra("from", "clickHere")
                if (dataJsonObject != null) {
                    mIntent!!.putExtra("itemData", dataJsonObject.toString())
                }
                if (cartData != null && cartData.length() > 0) {
                    mIntent!!.putExtra("cartData", cartData.toString())
                }
                startActivityForResult(mIntent, 1206)
                overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_to_right)
            }

            R.id.buyNow -> {

                ApplicationData.getInstance().trackEvent("Buy Now", "Click", "Buy now button is clicked.");

                if ((findViewById(R.id.sizeAvailability) as CustomTextView).getText().equals(getString(R.string.selectOption))) {
                    showSizePopUp()
                } else {
                    mIntent = Intent(mActivity, CartDetails::class.java)
                    mIntent!!.putExtra("from", "buyNow")
                    // Unlike add-to-cart, this branch does not check inventoriesJsonList first,
                    // and the chosen size and ids are passed to CartDetails instead of posted
                    // here.
                    mIntent!!.putExtra("itemData", dataJsonObject.toString())
                    mIntent!!.putExtra("id_size", inventoriesJsonList.get(lastTimeSelectPosition).getString("id_size"))
                    mIntent!!.putExtra("item_id", itemId)
                    mIntent!!.putExtra("venue_id", venueId)
                    startActivity(mIntent)
                    overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_to_right)
                }
            }

            R.id.similarRecommend -> {
                mIntent = Intent(mActivity, Recommended_Activity::class.java)
                mIntent!!.putExtra("fromItemProfile", "fromItemProfile")
                mIntent!!.putExtra("item_id", itemId)
                mIntent!!.putExtra("venue_id", venueId)
                startActivity(mIntent)
                overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_to_right)
            }

            R.id.profile_image -> {
                mIntent = Intent(mActivity, VenueProfile::class.java)
                mIntent!!.putExtra("venue_id", venueId)
                startActivity(mIntent)
                overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_to_right)
            }
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Only the add-to-cart request is stored in mAsyncTask, so only that one is cancelled;
        // details requests run to completion.
        if (mAsyncTask?.status == AsyncTask.Status.RUNNING) {
            mAsyncTask!!.cancel(true)
        }
    }

    private fun showSizePopUp() {
        // The dialog only opens when there are at least two sizes to choose from; with one size
        // the label is fixed by displayData.
        if (sizeNameList.size > 1) {
            onCreateDialogSingleChoice().show()
        }
    }

    /**
     * Request code 1207 makes onActivityResult reload the item details when the review screen
     * returns RESULT_OK, so new review counts show up.
     */
    private fun navigateToReviewScreen() {
        mIntent = Intent(mActivity, Review::class.java)
        mIntent!!.putExtra("itemId", itemId)
        mIntent!!.putExtra("venueId", venueId)
        mIntent!!.putExtra("from", "itemProfile")
        startActivityForResult(mIntent, 1207)
        overridePendingTransition(R.anim.animation_enter_from_right,
                R.anim.animation_leave_to_right)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The cart screen returns its cart as a JSON string; only cartData is replaced here, and
        // itemList and the totals keep their values until the next server reply.
        if (resultCode == Activity.RESULT_OK && requestCode == 1206 && data != null) {

            val sCart = data.getStringExtra("cartData")
            cartData = JSONArray(sCart)

            Utils.SOP("===cartData IN ITEM" + cartData)

        } else if (resultCode == Activity.RESULT_OK && requestCode == 1207) {

            // Posts the same "details" request as getDataViaIntent, and its reply redraws the
            // whole screen, including reviews.
            if (Utils.checkNetworkConnection(mActivity)) {
                val data = Bundle()
                data.putString("item_id", itemId)
                data.putString("venue_id", venueId)
                data.putString("user_id", Utils.getuserid(mActivity))
                AsyncTaskRequest(callBackWebService, findViewById(R.id.progress_bar_horiz) as ProgressBar, Constants.itemProfile, "details").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data)
            } else {
                Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage)
            }
        }
    }

    /**
     * Reads ids from the launching intent, which comes in two shapes: from "menuDetails" the item
     * id is "id_drink_detail" inside the JSON string extra "data", and otherwise "itemId" is a
     * plain extra. Both read "venueId" directly.
     */
    private fun getDataViaIntent() {

        if (intent?.getStringExtra("from") == "menuDetails") {
            venueId = intent.getStringExtra("venueId")
            val data = intent.getStringExtra("data")
            val mJsonObject: JSONObject? = JSONObject(data)
            Utils.SOP("==mJsonObject" + mJsonObject)
            itemId = mJsonObject!!.getString("id_drink_detail")!!
        } else {
            venueId = intent.getStringExtra("venueId")
            itemId = intent.getStringExtra("itemId")
        }


        // The details request is only posted when an item id was found; otherwise the screen keeps
        // its onCreate state.
        if (!itemId.isBlank()) {
            if (Utils.checkNetworkConnection(mActivity)) {
                val data = Bundle()
                data.putString("item_id", itemId)
                data.putString("venue_id", venueId)
                data.putString("user_id", Utils.getuserid(mActivity))
                AsyncTaskRequest(callBackWebService, findViewById(R.id.progress_bar_horiz) as ProgressBar, Constants.itemProfile, "details").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data)
            } else {
                Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage)
            }
        }
    }

    /**
     * Refreshes the badge on every return to this screen, because other screens may have changed
     * the stored cart count and amount.
     */
    override fun onResume() {
        super.onResume()
        displayCartCountData()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen releases any playing video and restores the photo view, the same way
        // a page change does.
        if (simpleVideoView!=null) {
            simpleVideoView?.release()
            videoFrame?.visibility = View.VISIBLE
            imgPhoto?.visibility = View.VISIBLE
            videoContainer?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.indicatorLayout).visibility = View.VISIBLE
            simpleVideoView = null
        }

    }


    /**
     * Draws the cart total and badge from the values stored through Utils rather than from this
     * screen's fields. When the count is above zero the badge is shown and the cart icon gets left
     * padding; at zero the badge is hidden and the padding removed.
     */
    private fun displayCartCountData() {
        (findViewById(R.id.totalPrice) as CustomTextView).text = "$" + Utils.getTotalCartAmount(mActivity)

        if (Utils.getTotalCartCount(mActivity) >0) {
            (findViewById(R.id.cartCount) as CustomTextView).visibility = View.VISIBLE
            (findViewById(R.id.cartIcon) as CustomTextView).setPadding(resources.getDimension(R.dimen.padding17).toInt(), 0, 0, 0)
            (findViewById<View>(R.id.cartCount) as CustomTextView).text = Utils.getTotalCartCount(mActivity).toString()
        } else {
            (findViewById(R.id.cartCount) as CustomTextView).visibility = View.GONE
            (findViewById(R.id.cartIcon) as CustomTextView).setPadding(0, 0, 0, 0)
        }
    }


    /**
     * Fills the screen from one details reply, in this order: title and shipping, price, sizes,
     * description rows, venue image, item images and reviews. isHappyHour is set before any
     * displaySizeData call because that method reads it.
     */
    private fun displayData(mJSONObject: JSONObject) {
        (findViewById(R.id.itemText) as CustomTextView).text = mJSONObject.getString("drink_title")

        // An empty "shipping_fee" shows the free-shipping text, and a fee that formats to "$0.00"
        // is turned into the same text by the check below.
        if (!mJSONObject.getString("shipping_fee").isNullOrEmpty()) {
            (findViewById(R.id.shipping) as CustomTextView).text = "$" + Utils.getFormatedAmount(mJSONObject.getString("shipping_fee").toDouble())
        } else {
            (findViewById(R.id.shipping) as CustomTextView).text = getString(R.string.freeShipping)
        }
        if ((findViewById(R.id.shipping) as CustomTextView).text.toString() == "$0.00") {
            (findViewById(R.id.shipping) as CustomTextView).text = getString(R.string.freeShipping)

        }
        // Happy hour counts only when the venue value equals "now", ignoring case.
        isHappyHour = mJSONObject.optJSONObject("venue_data").getString("happy_hour")
        if ("now".equals(isHappyHour, true)) {
            val deal_Price = mJSONObject.getString("drink_price")
            val drink_Price = mJSONObject.getString("hh_drink_price")
            // When both prices are the same string the raw price is shown without a currency sign;
            // otherwise both prices and the saving are listed.
            if (drink_Price.equals(deal_Price)) {
                (findViewById(R.id.price) as CustomTextView).text = deal_Price
            } else {
                // The saving is drink_price minus hh_drink_price, e.g. 10 and 8 give a saving of
                // 2; the first price gets a strikethrough span.
                val text = "$" + Utils.getFormatedAmount(deal_Price.toDouble()) + " $" + Utils.getFormatedAmount(drink_Price.toDouble()) + " (Buy now and save $" + Utils.getFormatedAmount(deal_Price.toDouble() - drink_Price.toDouble()) + ")"
                val spannableString = SpannableString(text)
                spannableString.setSpan(StrikethroughSpan(), 0, Utils.getFormatedAmount(deal_Price.toDouble()).length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                (findViewById(R.id.price) as CustomTextView).setText(spannableString, TextView.BufferType.SPANNABLE)
            }
        } else {
            (findViewById(R.id.price) as CustomTextView).text = "$" + mJSONObject.getString("drink_price")
        }

        // Both size lists and the array are reset on every reload so entries from an earlier reply
        // never remain.
        inventoriesJsonArray = JSONArray()
        inventoriesJsonList.clear()
        sizeNameList.clear()
        // "inventories" arrives as a JSON string and is parsed separately; a missing or blank
        // value leaves an empty array.
        if (mJSONObject.has("inventories") && !mJSONObject.getString("inventories").isNullOrBlank()) {
            inventoriesJsonArray = JSONArray(mJSONObject.getString("inventories"))
        }
        if (inventoriesJsonArray.length() > 0) {
            for (i in 0 until inventoriesJsonArray.length()) {
                var mJson: JSONObject = inventoriesJsonArray.getJSONObject(i)
                // Sizes with an empty or "0" quantity are skipped, and the label and object are
                // added together to keep both lists aligned.
                if (!mJson.getString("quantity").isNullOrEmpty() && mJson.getString("quantity") != "0") {
                    sizeNameList.add(mJson.getString("size_name") + " - $" + Utils.getFormatedAmount(mJson.getString("item_price").toDouble()))
                    inventoriesJsonList.add(inventoriesJsonArray.getJSONObject(i))
                }
            }

            // With several sizes the cheapest one is preselected. Prices "12.00", "9.50" and
            // "15.00" give id 1; ties keep the earlier entry because the test is a strict
            // less-than.
            if (inventoriesJsonList.size > 1) {
                (findViewById(R.id.selectSize) as CustomTextView).visibility = View.VISIBLE
                var smallest: Float = inventoriesJsonList.get(0).getString("item_price").toFloat()
                var sizeName: String = ""
                var id: Int = 0
                for (i in 0 until inventoriesJsonList.size) {
                    if (inventoriesJsonList.get(i).getString("item_price").toFloat() < smallest) {
                        smallest = inventoriesJsonList.get(i).getString("item_price").toFloat()
                        id = i
                    }
                    sizeName = inventoriesJsonList.get(id).getString("size_name")
                    Utils.SOP("====sizeName" + sizeName)
                    Utils.SOP("====smallest" + smallest)
                }
                (findViewById(R.id.sizeAvailability) as CustomTextView).text = sizeName
                // The cheapest index becomes the default selection, and displaySizeData overwrites
                // price and shipping with that size's values.
                lastTimeSelectPosition = id
                displaySizeData(inventoriesJsonList.get(id))
            } else if (inventoriesJsonList.size == 1) {
                (findViewById(R.id.selectSize) as CustomTextView).visibility = View.GONE
                // With one size the dialog is not offered, so index 0 is the only selection.
                lastTimeSelectPosition = 0
                displaySizeData(inventoriesJsonList.get(0))
                (findViewById(R.id.sizeAvailability) as CustomTextView).text = inventoriesJsonList.get(0).getString("size_name")
            }
        }

        // Buy and size controls appear only when some size is in stock; otherwise an out-of-stock
        // label in red replaces them.
        if (inventoriesJsonList.size > 0) {
            findViewById<View>(R.id.buyNowAddCart).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.sizeLayout).visibility = View.VISIBLE
            (findViewById(R.id.contactSeller) as CustomTextView).visibility = View.GONE
        } else {
            findViewById<View>(R.id.buyNowAddCart).visibility = View.GONE
            findViewById<LinearLayout>(R.id.sizeLayout).visibility = View.GONE
            (findViewById(R.id.contactSeller) as CustomTextView).visibility = View.VISIBLE
            (findViewById(R.id.contactSeller) as CustomTextView).text = getString(R.string.outOfStock)
            (findViewById(R.id.contactSeller) as CustomTextView).setBackgroundColor(ContextCompat.getColor(mActivity, R.color.red))
        }

        (findViewById(R.id.descriptionAndFeatures) as LinearLayout).removeAllViews()
        // Brand, description and each feature become one inflated row in descriptionAndFeatures,
        // which was emptied first so a reload does not duplicate rows.
        if (mJSONObject.has("brand") && !mJSONObject.getString("brand").isNullOrEmpty()) {
            val descriptionAndFeature = View.inflate(mActivity, R.layout.row_description_features, null)
            descriptionAndFeature.findViewById<CustomTextView>(R.id.descriptionText).setText("Brand: " + mJSONObject.getString("brand"))
            (findViewById(R.id.descriptionAndFeatures) as LinearLayout).addView(descriptionAndFeature)
        }
        if (mJSONObject.has("description") && !mJSONObject.getString("description").isNullOrEmpty()) {
            val descriptionAndFeature = View.inflate(mActivity, R.layout.row_description_features, null)
            descriptionAndFeature.findViewById<CustomTextView>(R.id.descriptionText).setText("Description: " + mJSONObject.getString("description"))
            (findViewById(R.id.descriptionAndFeatures) as LinearLayout).addView(descriptionAndFeature)
        }
        // A bad "features" value is caught here, so review and image data below are still drawn.
        try {
            var featuresArray: JSONArray = JSONArray()
            if (mJSONObject.has("features") && !mJSONObject.getString("features").isNullOrBlank()) {
                featuresArray = JSONArray(mJSONObject.getString("features"))
            }
            if (featuresArray.length() > 0) {
                for (i in 0 until featuresArray.length()) {
                    val descriptionAndFeature = View.inflate(mActivity, R.layout.row_description_features, null)
                    // Feature texts are keyed by position: the first object holds "features1", the
                    // second "features2", and so on.
                    val data = featuresArray.getJSONObject(i).getString("features" + (i + 1))
                    descriptionAndFeature.findViewById<CustomTextView>(R.id.descriptionText).setText(data)
                    // Rows with empty text are inflated but not added to the layout.
                    if (!data.isNullOrEmpty()) {
                        (findViewById(R.id.descriptionAndFeatures) as LinearLayout).addView(descriptionAndFeature)
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Only the first venue image is used, for the profile circle.
        if (mJSONObject.has("venue_images")) {
            displayVenueImage(mJSONObject.optJSONArray("venue_images"))
        }

        // The "item_images" entries replace imageList and the pager is rebuilt.
        if (mJSONObject.has("item_images")) {
            val data = mJSONObject.getJSONArray("item_images")
            imageList.clear()
            for (i in 0 until data.length()) {
                imageList.add(data.getJSONObject(i))
            }
            showViewPager()
        }

        var reviewCount = 0
        if (mJSONObject.has("review")) {
            val reviewObject: JSONObject = mJSONObject.optJSONObject("review")
            // totalcount replaces the "X" in the all-reviews string, e.g. 4 gives that text with
            // 4; reviewPercentage, when present, sets the rating bar.
            reviewCount = reviewObject.getString("totalcount").toInt()
            (findViewById(R.id.allReviews) as CustomTextView).text = getString(R.string.allReviewReplace).replace("X", "" + reviewCount)
            if (!reviewObject.getString("reviewPercentage").isNullOrEmpty()) {
                (findViewById(R.id.ratingBar) as BaseRatingBar).rating = reviewObject.getString("reviewPercentage").toFloat()
            }

        }

        // With no reviews the prompt is shown and the rating is hidden; otherwise the prompt text
        // is cleared, which is what onClick checks before navigating.
        if (reviewCount <= 0) {
            (findViewById(R.id.beFirstReview) as CustomTextView).text = getString(R.string.beTheFirstReview)
            (findViewById(R.id.beFirstReview) as CustomTextView).visibility = View.VISIBLE
            (findViewById(R.id.ratingBar) as BaseRatingBar).visibility = View.GONE
            (findViewById(R.id.allReviews) as CustomTextView).visibility = View.GONE
        } else {
            (findViewById(R.id.beFirstReview) as CustomTextView).visibility = View.GONE
            (findViewById(R.id.beFirstReview) as CustomTextView).text = ""
            (findViewById(R.id.ratingBar) as BaseRatingBar).visibility = View.VISIBLE
            (findViewById(R.id.allReviews) as CustomTextView).visibility = View.VISIBLE
        }


        // The extra section is shown only when at least one brand, description or feature row was
        // added.
        if ((findViewById(R.id.descriptionAndFeatures) as LinearLayout).childCount > 0) {
            (findViewById(R.id.extraLayout) as LinearLayout).visibility = View.VISIBLE
        } else {
            (findViewById(R.id.extraLayout) as LinearLayout).visibility = View.GONE
        }

    }


    /**
     * Builds the size picker from sizeNameList with the current selection checked. Taps only
     * record choosePosition; the Select button commits it to lastTimeSelectPosition and redraws
     * price and shipping through displaySizeData.
     */
    private fun onCreateDialogSingleChoice(): Dialog {

        val builder = AlertDialog.Builder(this@ItemProfileDetails)
        builder.setTitle(getString(R.string.selectOption))
        choosePosition = lastTimeSelectPosition
        builder.setSingleChoiceItems(sizeNameList.toTypedArray(), lastTimeSelectPosition, DialogInterface.OnClickListener { dialog, which ->
            choosePosition = which
        })


        // The Select and Cancel roles swap with the API level: from Lollipop Select is the
        // positive button, below it the negative one. Both Select handlers run the same code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


            builder.setPositiveButton("Select", DialogInterface.OnClickListener { di, i ->
                lastTimeSelectPosition = choosePosition
                displaySizeData(inventoriesJsonList.get(choosePosition))

            })

            builder.setNegativeButton("Cancel", DialogInterface.OnClickListener { di, i ->

            })
        } else {

            builder.setPositiveButton("Cancel", DialogInterface.OnClickListener { di, i ->


            })

            builder.setNegativeButton("Select", DialogInterface.OnClickListener { di, i ->
                lastTimeSelectPosition = choosePosition
                displaySizeData(inventoriesJsonList.get(choosePosition))
            })

        }

        // Create the AlertDialog object and return it
        return builder.create()
    }

    /**
     * Shows one size entry: its name in black, its shipping fee and its price. During happy hour,
     * when "item_deal_price" differs from "item_price", both prices and the saving are shown with
     * a strikethrough span; otherwise only "item_price".
     */
    private fun displaySizeData(jsonObject: JSONObject) {
        Utils.SOP("====jsonObject" + jsonObject)

        (findViewById(R.id.sizeAvailability) as CustomTextView).text = "" + jsonObject.getString("size_name")
        (findViewById(R.id.sizeAvailability) as CustomTextView).setTextColor(ContextCompat.getColor(mActivity, R.color.black))

        // Same shipping rule as in displayData: an empty fee or one that formats to "$0.00" shows
        // the free-shipping text.
        if (!jsonObject.getString("item_shipping_price").isNullOrEmpty()) {
            (findViewById(R.id.shipping) as CustomTextView).text = "$" + Utils.getFormatedAmount(jsonObject.getString("item_shipping_price").toDouble())
        } else {
            (findViewById(R.id.shipping) as CustomTextView).text = getString(R.string.freeShipping)
        }
        if ((findViewById(R.id.shipping) as CustomTextView).text.toString() == "$0.00") {
            (findViewById(R.id.shipping) as CustomTextView).text = getString(R.string.freeShipping)

        }

        // The text and span are always built, but only used in the happy-hour branch below; e.g.
        // prices 20 and 15 give a saving of 5.
        val deal_Price = "" + jsonObject.getString("item_price")
        val drink_Price = "" + jsonObject.getString("item_deal_price")
        val text = "$" + Utils.getFormatedAmount(deal_Price.toDouble()) + " $" + Utils.getFormatedAmount(drink_Price.toDouble()) + " (Buy now and save $" + Utils.getFormatedAmount(deal_Price.toDouble() - drink_Price.toDouble()) + ")"
        val spannableString = SpannableString(text)
        spannableString.setSpan(StrikethroughSpan(), 0, Utils.getFormatedAmount(deal_Price.toDouble()).length + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        if ("now".equals(isHappyHour, true) && !drink_Price.equals(deal_Price)) {
            (findViewById(R.id.price) as CustomTextView).setText(spannableString, TextView.BufferType.SPANNABLE)
        } else {
            (findViewById(R.id.price) as CustomTextView).text = "$" + Utils.getFormatedAmount(jsonObject.getString("item_price").toDouble())
        }
    }

    /**
     * Expects a non-empty array, since the first element is read directly; an empty one throws,
     * and the callback's catch then skips the rest of displayData.
     */
    private fun displayVenueImage(venue_images: JSONArray) {
        val venueImage = venue_images.getJSONObject(0)
        // Prefers "thumbnail_file" and falls back to "image_name". A value that does not start
        // with "http" is treated as a file name, so "a.jpg" becomes Constants.venue_imagesurl +
        // "thumb_a.jpg"; a full URL is used as is.
        displayFilePath = if (venueImage.has("thumbnail_file") && venueImage.getString("thumbnail_file").isNotEmpty()) {
            if (!venueImage.getString("thumbnail_file").startsWith("http")) {
                Constants.venue_imagesurl + "thumb_" + venueImage.getString("thumbnail_file")
            } else {
                venueImage.getString("thumbnail_file")
            }
        } else {
            if (!venueImage.getString("image_name").startsWith("http")) {
                Constants.venue_imagesurl + "thumb_" + venueImage.getString("image_name")
            } else {
                venueImage.getString("image_name")
            }
        }
        imageLoader!!.DisplayImage(displayFilePath, findViewById(R.id.profile_image) as CircleImageView)

    }

    /**
     * Sizes the page indicator by image count (two images, or three and more), creates the adapter
     * on the first call and only notifies it afterwards, then shows the frame and indicator
     * according to how many images there are.
     */
    private fun showViewPager() {

        if (imageList.size == 2) {
            findViewById<LinearLayout>(R.id.indicatorLayout).layoutParams.width = resources.getDimension(R.dimen.indicator2Height).toInt()
        }
        if (imageList.size >= 3) {
            findViewById<LinearLayout>(R.id.indicatorLayout).layoutParams.width = resources.getDimension(R.dimen.indicatorMaxHeight).toInt()
        }


        // The adapter and tab strip are bound once; later calls rely on getItemPosition returning
        // POSITION_NONE so the existing fragments are rebuilt.
        if (mSamplePagerAdapter == null) {
            mSamplePagerAdapter = SamplePagerAdapter(supportFragmentManager)
            findViewById<ViewPager>(R.id.imageViewPager).adapter = mSamplePagerAdapter
            findViewById<PagerSlidingTabStrip>(R.id.mPagerSlidingTabStrip).setViewPager(findViewById<ViewPager>(R.id.imageViewPager))
        } else {
            mSamplePagerAdapter?.notifyDataSetChanged()
            findViewById<PagerSlidingTabStrip>(R.id.mPagerSlidingTabStrip).notifyDataSetChanged()
        }

        // No images hide the whole frame, and a single image hides the indicator because there is
        // nothing to switch to.
        if (imageList.size > 0) {
            findViewById<LinearLayout>(R.id.imageFrame).visibility = View.VISIBLE

            if (imageList.size > 1) {
                findViewById<LinearLayout>(R.id.indicatorLayout).visibility = View.VISIBLE
            } else {
                findViewById<LinearLayout>(R.id.indicatorLayout).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.imageFrame).visibility = View.GONE
        }


    }


    /**
     * Function to calculate sub amount, tax , membership,shipping charge etc
     */

    private fun calculation() {

        // Loads memberShipDiscount and userCredits from storage before the running totals are
        // reset and rebuilt from itemList.
        getDefaultData()

        // All totals restart at zero on every call, so the result depends only on the current
        // itemList, discount and credits.
        subTotal = 0.0
        finalSubTotal = 0.0
        memberShipDiscountAmount = 0.0
        credits = 0.0
        shippingAndHandling = 0.0
        salesTaxAmount = 0.0
        finalTotal = 0.0
        total = 0.0

        // Example with one entry: quantity 2 at drink_price 10 gives amount 20; a 10 percent
        // discount gives 2; sales_tax 8 on 18 gives 1.44; shipping_fee 3 gives 6; the total is 18
        // + 1.44 + 6 = 25.44, and 5 credits leave a finalTotal of 20.44.
        if (itemList.size > 0) {
            for (i in 0 until itemList.size) {
                //calculation for amount
                var mItemData = itemList.get(i).optJSONObject("item_data")
                // Each cart entry is priced with its own venue's happy-hour flag and sales tax,
                // not this screen's isHappyHour.
                var venueData = mItemData.optJSONObject("venue_data")
                var amount: Double =0.0

                //calculation is based on happy hour is on/off then amount update
                if ("now".equals(venueData.getString("happy_hour"), true)){
                    // During happy hour the unit price is "hh_drink_price", otherwise
                    // "drink_price", times the entry's quantity.
                    amount= itemList.get(i).getString("quantity").toDouble() * (if (mItemData.getString("hh_drink_price").isNullOrEmpty()) 0.0 else mItemData.getString("hh_drink_price").toDouble())
                }else{
                    amount= itemList.get(i).getString("quantity").toDouble() * mItemData.getString("drink_price").toDouble()
                }

                subTotal += amount

                //calculation for membership discount
                val perDiscount = (amount * memberShipDiscount) / 100.0
                // memberShipDiscount is a whole percent, so each entry's discount is amount ×
                // percent / 100.
                memberShipDiscountAmount += perDiscount


                //calculation for vat
                var tax = if (venueData.getString("sales_tax").equals("")) {
                    "0"
                } else {
                    venueData.getString("sales_tax")
                }
                // Tax is charged on the amount after the membership discount, and an empty
                // sales_tax counts as 0 percent.
                val vatAmount = ((amount - perDiscount) * tax.toDouble()) / 100.0
                salesTaxAmount += vatAmount

                // calculation for shipping amount
                shippingAndHandling += itemList.get(i).getString("quantity").toDouble() * (if (mItemData.getString("shipping_fee").isNullOrEmpty()) 0.0 else mItemData.getString("shipping_fee").toDouble())

            }

            // The discount comes off the subtotal once, before tax and shipping are added back.
            finalSubTotal = subTotal - memberShipDiscountAmount

            total = finalSubTotal + salesTaxAmount + shippingAndHandling

            // Credits never exceed the total: with total 30 and credits 50, credits become 30 and
            // finalTotal stays 0.0 from the reset above.
            credits = userCredits

            if (credits < total) {
                finalTotal = total - credits
            } else {
                credits = total
            }

            // The saved amount is what displayCartCountData shows later, including in onResume.
            Utils.saveTotalCartAmount(mActivity,Utils.getFormatedAmount(finalTotal))

            Utils.SOP("===subTotal "+subTotal)
            Utils.SOP("===finalSubTotal "+finalSubTotal)
            Utils.SOP("===memberShipDiscount "+memberShipDiscount)
            Utils.SOP("===memberShipDiscountAmount "+memberShipDiscountAmount)
            Utils.SOP("===credits "+credits)
            Utils.SOP("===shippingAndHandling "+shippingAndHandling)
            Utils.SOP("===salesTaxAmount "+salesTaxAmount)
            Utils.SOP("===finalTotal "+finalTotal)
            Utils.SOP("===total "+total)
            Utils.SOP("===userCredits "+userCredits)

        } else {
            // An empty cart stores "0.00", and the label below shows finalTotal, which is still
            // 0.0 from the reset.
            Utils.saveTotalCartAmount(mActivity,"0.00")
        }


        (findViewById(R.id.totalPrice) as CustomTextView).text = "$" + Utils.getFormatedAmount(finalTotal)

    }



    /**
     * Sets memberShipDiscount from the stored membership cost and userCredits from the stored
     * bottle count; when either stored value is empty, the field keeps its earlier value.
     */
    private fun getDefaultData(){
        if (!TextUtils.isEmpty(Utils.getMembershipCost(mActivity))) {
            try {
                // A cost above zero is subtracted from minusMembership, the formatted result
                // parsed back, and multiplied by 100; a cost of 0.10 gives 0.90 and 90. A
                // non-numeric cost is caught and leaves the percent unchanged.
                if (Utils.getMembershipCost(mActivity).toDouble() > 0)
                    memberShipDiscount = (Utils.getFormatedAmount(minusMembership - Utils.getMembershipCost(mActivity).toDouble()).toDouble()*100).toInt()

                Utils.SOP("===memberShipDiscount" + memberShipDiscount)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // An empty bottle count is skipped, so userCredits keeps its previous value in that case.
        if (!Utils.getbottel_count(con).equals("", true)) {
            userCredits = Utils.getbottel_count(con).toDouble()

        }
    }


    /**
     * Serves one ItemFragment per entry of imageList and supplies the tab strip's indicator views;
     * because it reads imageList directly, changes to that list only show after
     * notifyDataSetChanged.
     */
    inner class SamplePagerAdapter(supportFragmentManager: FragmentManager) : FragmentStatePagerAdapter(supportFragmentManager), PagerSlidingTabStrip.CustomTabProvider {

        override fun getCount(): Int {
            return imageList.size
        }

        override fun getItem(position: Int): Fragment {

            val fragment = ItemFragment()
            val bundle = Bundle()
            // Each page gets its image object as a JSON string under "imageData".
            bundle.putString("imageData", imageList.get(position).toString())
            fragment!!.setArguments(bundle)
            return fragment
        }

        // Builds the indicator view shown for each tab in the Tab Strip
        override fun getCustomTabView(parent: ViewGroup, position: Int): View {
            // The first indicator starts in the indicatorSelected colour because the pager opens
            // on page 0.
            val view = View.inflate(mActivity, R.layout.custom_tab_indicator, null)
            if (position == 0) {
                view.findViewById<CustomTextView>(R.id.psts_tab_icon).setTextColor(ContextCompat.getColor(mActivity, R.color.indicatorSelected))
            }
            return view
        }

        /**
         * Called by the tab strip when a tab becomes selected; sets the indicatorSelected
         * colour.
         */
        override fun tabSelected(tab: View) {
            tab.findViewById<CustomTextView>(R.id.psts_tab_icon).setTextColor(ContextCompat.getColor(mActivity, R.color.indicatorSelected))
        }

        /**
         * Called when a tab loses selection; sets the indicatorUnSelected colour.
         */
        override fun tabUnselected(tab: View) {
            tab.findViewById<CustomTextView>(R.id.psts_tab_icon).setTextColor(ContextCompat.getColor(mActivity, R.color.indicatorUnSelected))
        }

        // Returning POSITION_NONE makes the pager recreate its fragments
        // when notifyDataSetChanged() is called.
        override fun getItemPosition(`object`: Any): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

}
