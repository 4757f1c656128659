/*
 * Shows the receipt for one past purchase. onCreate hides most sections and asks the server for
 * the details of the purchase named by the id_purchase extra. The callback parses the JSON reply
 * and, on a success status, stores the data object in dataJsonObject and fills itemList and
 * totalItemQuantity from drink_data. It then fills the item list, the price summary, the payment,
 * shipping and tracking details and the venue image, and each step reveals its own section. The
 * click handler reads dataJsonObject, so its actions do nothing until a successful reply has
 * arrived. A "type" extra switches to a reduced form: item list, order status, tracking and
 * shipping stay hidden, and the summary shows only a total row.
 */
package com.fenrino.cart

import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.fenrino.CommonUtilities
import com.fenrino.R
import com.fenrino.cart.adapter.ItemReceiptAdapter
import com.fenrino.constant.BaseActivity
import com.fenrino.constant.CircleImageView
import com.fenrino.constant.Constants
import com.fenrino.constant.CustomEditText
import com.desmond.squarecamera.CustomTextView
import com.fenrino.constant.Utils
import com.fenrino.imageloader.WebImageLoaderVenuProfile
import com.fenrino.request.AsyncTaskRequest
import com.fenrino.request.CallBackWebservice
import com.fenrino.venueProfilePhase3.VenueProfile
import org.json.JSONArray
import org.json.JSONObject

/**
 * cart -> ItemReceipt
 * Implemented click listeners for contact seller, tracking number and profile image.
 */
class ItemReceipt : BaseActivity(), View.OnClickListener {

    /**
     * Raw drink_data array from the reply. It stays empty when the reply has no drink_data, and
     * then the item list is never built.
     */
    private var cartData = JSONArray()
    /**
     * Rows handed to ItemReceiptAdapter. The list is cleared and refilled from cartData whenever
     * items arrive.
     */
    private var itemList = ArrayList<JSONObject>()
    /**
     * Passed to the adapter unchanged. It stays "no" unless the reply carries is_happy_hours.
     */
    private var isHappyHour = "no"
    /**
     * Receipt number as displayed, for example "#1042". displayOtherReceiptData sets it and the
     * contact-seller email subject reuses it; it stays empty until a reply containing uid arrives.
     */
    private var isReceiptNumber = ""

    /**
     * Sum of every item's quantity. It replaces "#" in the title of the items row of the summary,
     * so quantities 2 and 3 give 5.
     */
    private var totalItemQuantity = 0

    // Lazy Load Image
    private var imageLoader: WebImageLoaderVenuProfile? = null

    /**
     * DataJsonObject while hitting service
     */
    var dataJsonObject: JSONObject? = null
    /**
     * Created in displayItemData once itemList has been filled.
     */
    private var itemReceiptAdapter: ItemReceiptAdapter? = null
    /**
     * Kept so that onBackPressed can cancel a request that is still running.
     */
    private var mAsyncTask: AsyncTask<*, *, *>? = null


    /**
     * onCreate for Create Item Receipt Screen
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_receipt)
        imageLoader = WebImageLoaderVenuProfile(mActivity)
        // Sets up the horizontal progress bar, which the request started below also receives.
        CommonUtilities.setProgressDialog(findViewById(R.id.progress_bar_horiz), mActivity, true)

        (findViewById<View>(R.id.changeAddress) as CustomTextView).visibility = View.GONE
        (findViewById<View>(R.id.changeCard) as CustomTextView).visibility = View.GONE
        (findViewById<View>(R.id.shippingLayout) as LinearLayout).visibility = View.GONE
        (findViewById<View>(R.id.itemRecyclerView) as RecyclerView).visibility = View.GONE
        (findViewById<View>(R.id.summeryMainLayout) as LinearLayout).visibility = View.GONE
        findViewById<View>(R.id.paymentDetailsLayout).visibility = View.GONE
        findViewById<View>(R.id.extraDetailsLayout).visibility = View.GONE
        findViewById<View>(R.id.extraDetailsLayout).visibility = View.GONE

        // Only the presence of the "type" extra is checked, never its value. Sections hidden here
        // stay hidden, because the display methods check the same extra before showing their
        // parts.
        if (intent.hasExtra("type")) {
            (findViewById<View>(R.id.changeAddressLayout) as LinearLayout).visibility = View.GONE
            (findViewById<View>(R.id.orderStatusLayout) as LinearLayout).visibility = View.GONE
            // Both tohide views are hidden only in the reduced form, and no later code shows them
            // again.
            findViewById<View>(R.id.tohide).visibility = View.GONE
            findViewById<View>(R.id.tohide1).visibility = View.GONE

        }

        (findViewById<View>(R.id.contactSeller) as CustomTextView).visibility = View.GONE

        backclick("")

        (findViewById<View>(R.id.profile_image) as CircleImageView).visibility = View.VISIBLE

        // The request starts before the click listeners are set. A click that comes before the
        // reply finds dataJsonObject null and does nothing.
        getItemReceiptData()

        (findViewById<View>(R.id.contactSeller) as CustomTextView).setOnClickListener(this)
        (findViewById<View>(R.id.trackingNumber) as CustomTextView).setOnClickListener(this)
        (findViewById<View>(R.id.profile_image) as CircleImageView).setOnClickListener(this)

    }

    /**
     * Method To Get Item Receipt Data From Server
     */

    private fun getItemReceiptData() {

        // With no connection, no request is sent. Only an alert appears and every section stays
        // hidden.
        if (Utils.checkNetworkConnection(mActivity)) {

            val data = Bundle()
            data.putString("id_user", Utils.getuserid(mActivity))
            // The purchase id comes from the launching intent and is sent together with the
            // current user id.
            data.putString("id_purchase", intent.getStringExtra("id_purchase"))

            // executeOnExecutor on THREAD_POOL_EXECUTOR runs this task in parallel rather than on
            // AsyncTask's default serial queue. AsyncTaskRequest receives the callback, the
            // progress bar, the endpoint constant and the "details" action.
            mAsyncTask = AsyncTaskRequest(this.callBackWebService, findViewById<View>(R.id.progress_bar_horiz) as ProgressBar, Constants.itemPurchaseHistory, "details").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data)
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage)
        }
    }

    private var callBackWebService = object : CallBackWebservice {
        override fun callBackFunction(result: String, action: String) {

            // A blank reply is ignored and leaves the screen as it is.
            if (!result.isBlank()) {

                var mainJsonObject: JSONObject? = null
                try {
                    mainJsonObject = JSONObject(result)
                } catch (e: Exception) {
                    try {
                        mainJsonObject = JSONObject(result)
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }

                }

                // If parsing failed, mainJsonObject is null and the !! throws into the catch
                // below, so nothing is displayed. The same catch absorbs a missing status or
                // message key and any exception from the display steps, so every section after the
                // failing one stays unfilled.
                try {
                    val statusValue = mainJsonObject!!.getString("status")
                    mainJsonObject.getString("message")
                    // Only a "success" status, in any letter case, fills the screen. Any other
                    // status leaves the sections hidden.
                    if (statusValue.equals("success", ignoreCase = true)) {
                        dataJsonObject = mainJsonObject.optJSONObject("data")

                        // When drink_data is missing, cartData keeps its earlier value, which is
                        // empty on the first reply.
                        if (dataJsonObject!!.has("drink_data")) {
                            cartData = dataJsonObject!!.optJSONArray("drink_data")
                        }

                        if (cartData.length() > 0) {
                            itemList.clear()

                            val itr = 0 until cartData.length()
                            for (cartCounter in itr) {
                                itemList.add(cartData.getJSONObject(cartCounter))
                                // Each quantity is read as a string and parsed. A value that is
                                // not a number throws, and the catch then abandons the whole
                                // update.
                                totalItemQuantity += cartData.getJSONObject(cartCounter).getString("quantity").toInt()
                            }

                            // The item list is built only when at least one item exists. The
                            // summary, the details and the image are filled either way.
                            displayItemData(dataJsonObject!!)
                        }

                        // Display Summery Data
                        displaySummeryData(dataJsonObject!!)

                        // Display Other Receipt Data
                        displayOtherReceiptData(dataJsonObject!!, mainJsonObject)

                        // Display Venue Image
                        displayVenueImage(dataJsonObject!!)

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }


    override fun onBackPressed() {

        // super.onBackPressed runs first. A request still running is then cancelled with
        // interruption allowed.
        super.onBackPressed()

        if (mAsyncTask?.status == AsyncTask.Status.RUNNING) {
            mAsyncTask!!.cancel(true)
        }
    }

    override fun onClick(v: View?) {
        // Every action needs dataJsonObject from a successful reply and the key that action uses.
        // If either is missing, the click does nothing.
        when (v!!.id) {
            R.id.contactSeller -> {
                if (dataJsonObject != null) {
                    if (dataJsonObject!!.has("u_email")) {
                        val emailIntent = Intent(Intent.ACTION_SENDTO)
                        emailIntent.data = Uri.parse("mailto:")
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(dataJsonObject!!.getString("u_email")))
                        // The subject carries isReceiptNumber, which is empty when the reply had
                        // no uid.
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "New message from " + Utils.getuserName(mActivity) + " regarding Order " + isReceiptNumber)

                        // The resolveActivity check keeps startActivity from throwing
                        // ActivityNotFoundException when no app handles mailto.
                        if (emailIntent.resolveActivity(packageManager) != null) {
                            startActivity(Intent.createChooser(emailIntent, "Send mail using..."))
                        }

                    }
                }
            }
            R.id.profile_image -> {
                if (dataJsonObject != null) {
                    if (dataJsonObject!!.has("id_venue")) {
                        val venue_profile_intent = Intent(mActivity, VenueProfile::class.java)
                        // The venue id is passed under the "venue_id" extra to VenueProfile.
                        venue_profile_intent.putExtra("venue_id", dataJsonObject?.getString("id_venue"))
                        startActivity(venue_profile_intent)
                        overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_to_right)

                    }
                }
            }
            R.id.trackingNumber -> {
                if (dataJsonObject != null) {
                    if (dataJsonObject!!.has("track_id")) {
                        // The track_id is appended to a fixed tracking-page query, and the page
                        // opens only if some app can show it.
                        val trackLink = "https://tools.usps.com/go/TrackConfirmAction?tLabels=" + dataJsonObject!!.getString("track_id")

                        val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(trackLink))
                        if (browserIntent.resolveActivity(packageManager) != null) {
                            startActivity(browserIntent)
                        }

                    }
                }
            }
        }
    }


    /**
     * Runs only when the data has uid; without it, payment, extra details and contact seller stay
     * hidden. last4, special_instruct and receipt_no are read with getString, so a missing key
     * throws, ends this method and also skips displayVenueImage.
     */
    private fun displayOtherReceiptData(jsonData: JSONObject, mJsonObject: JSONObject) {

        if (jsonData.has("uid")) {
            findViewById<View>(R.id.extraDetailsLayout).visibility = View.VISIBLE
            findViewById<View>(R.id.paymentDetailsLayout).visibility = View.VISIBLE
            (findViewById<View>(R.id.contactSeller) as CustomTextView).visibility = View.VISIBLE

            // The "Order #" prefix is stripped and "#" is added back. "Order #1042" becomes
            // "#1042", and a value without the prefix only gains the "#".
            isReceiptNumber = "#" + jsonData.getString("receipt_no").replace("Order #", "")
            (findViewById<View>(R.id.orderReceipt) as CustomTextView).text = isReceiptNumber


            // optString returns an empty string for a missing key, so a missing gitr_receipt hides
            // the status row.
            if (!jsonData.optString("gitr_receipt").isNullOrEmpty()) {
                (findViewById<View>(R.id.orderStatus) as CustomTextView).text = jsonData.optString("gitr_receipt")

                if (!intent.hasExtra("type")) {
                    (findViewById<View>(R.id.orderStatusLayout) as LinearLayout).visibility = View.VISIBLE
                }
            } else {
                (findViewById<View>(R.id.orderStatusLayout) as LinearLayout).visibility = View.GONE
            }

            if (jsonData.has("track_id")) {
                if (!(jsonData.getString("track_id")).isNullOrEmpty()) {

                    if (!intent.hasExtra("type")) {
                        (findViewById<View>(R.id.trackingLayout) as LinearLayout).visibility = View.VISIBLE
                    }

                    val trackingNumber = jsonData.getString("track_id")

                    // courier_name takes precedence over other_courier. For example, courier "X"
                    // and track_id "123" show "X - 123", and with neither courier key the row
                    // shows only the id.
                    if (jsonData.has("courier_name") && !jsonData.getString("courier_name").isNullOrEmpty()) {
                        (findViewById<View>(R.id.trackingNumber) as CustomTextView).text = jsonData.getString("courier_name") + " - " + trackingNumber
                    } else if (jsonData.has("other_courier") && !jsonData.getString("other_courier").isNullOrEmpty()) {
                        (findViewById<View>(R.id.trackingNumber) as CustomTextView).text = jsonData.getString("other_courier") + " - " + trackingNumber
                    } else {
                        (findViewById<View>(R.id.trackingNumber) as CustomTextView).text = "" + trackingNumber
                    }

                } else {
                    (findViewById<View>(R.id.trackingLayout) as LinearLayout).visibility = View.GONE
                }
            } else {
                (findViewById<View>(R.id.trackingLayout) as LinearLayout).visibility = View.GONE
            }
            (findViewById<View>(R.id.cardNumberText) as CustomEditText).setText("" + jsonData.getString("last4"))

            // Special Instructions
            if (!jsonData.getString("special_instruct").isNullOrEmpty()) {
                (findViewById<View>(R.id.specialInstructions) as CustomEditText).setText("" + jsonData.getString("special_instruct"))

                (findViewById<View>(R.id.specialInstructions) as CustomEditText).isEnabled = false

                // The shipping section is revealed only when special instructions exist and the
                // screen is not in the reduced form.
                if (!intent.hasExtra("type")) {
                    (findViewById<View>(R.id.shippingLayout) as LinearLayout).visibility = View.VISIBLE
                }
            }

            // Shipping Address
            if (jsonData.has("pickup_from_store") && "yes".equals(jsonData.getString("pickup_from_store"), ignoreCase = true)) {
                // For store pickup, the header and the text come from the top-level reply rather
                // than from data, and shipping_text is rendered as HTML. Otherwise the address is
                // built as "street address1", then "city, state zipcode", then "country" on
                // separate lines.
                if (mJsonObject.has("shipping_header_text")) {
                    (findViewById<View>(R.id.nameText) as CustomTextView).text = mJsonObject.getString("shipping_header_text")

                }
                if (mJsonObject.has("shipping_text")) {
                    (findViewById<View>(R.id.addressText) as CustomTextView).text = Html.fromHtml(mJsonObject.getString("shipping_text"))
                }
            } else {
                (findViewById<View>(R.id.nameText) as CustomTextView).text = jsonData.getString("name")
                (findViewById<View>(R.id.addressText) as CustomTextView).text = (jsonData.getString("street") + " " + jsonData.getString("address1") + "\n"
                        + jsonData.getString("city") + ", " + jsonData.getString("state") + " " + jsonData.getString("zipcode") + "\n"
                        + jsonData.getString("country"))
            }
        }
    }

    /**
     * A non-empty thumbnail_file takes precedence over image_name. A name that does not start with
     * "http" gets Constants.venue_imagesurl plus "thumb_" in front: "a.jpg" becomes
     * venue_imagesurl + "thumb_a.jpg".
     */
    private fun displayVenueImage(jsonData: JSONObject) {

        var imageURL: String? = null
        if (jsonData.has("thumbnail_file") && jsonData.getString("thumbnail_file").isNotEmpty()) {
            imageURL = if (!jsonData.getString("thumbnail_file").startsWith("http")) {
                Constants.venue_imagesurl + "thumb_" + jsonData.getString("thumbnail_file")
            } else {
                jsonData.getString("thumbnail_file")
            }
        } else if (jsonData.has("image_name")) {
            imageURL = if (!jsonData.getString("image_name").startsWith("http")) {
                Constants.venue_imagesurl + "thumb_" + jsonData.getString("image_name")
            } else {
                jsonData.getString("image_name")
            }
        }

        // If neither key exists, imageURL is still null when it is passed to DisplayImage.
        imageLoader!!.DisplayImage(imageURL, findViewById<View>(R.id.profile_image) as CircleImageView)
    }

    /**
     * Must run after itemList is filled, because the adapter is built from the current itemList
     * and isHappyHour.
     */
    private fun displayItemData(jsonData: JSONObject) {

        if (jsonData.has("is_happy_hours")) {
            isHappyHour = jsonData.getString("is_happy_hours")
        }

        if (!intent.hasExtra("type")) {
            (findViewById<View>(R.id.itemRecyclerView) as RecyclerView).visibility = View.VISIBLE
        }

        // Item RecyclerView
        findViewById<RecyclerView>(R.id.itemRecyclerView)?.layoutManager = LinearLayoutManager(mActivity)
        itemReceiptAdapter = ItemReceiptAdapter(mActivity, itemList, isHappyHour)
        // Disabling nested scrolling stops the list from sending nested scroll events to a
        // scrolling parent.
        findViewById<RecyclerView>(R.id.itemRecyclerView)?.setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.itemRecyclerView)?.adapter = itemReceiptAdapter
    }

    /**
     * Summary rows are rebuilt only when subtotal is present. Calling removeAllViews first keeps a
     * second reply from adding duplicate rows.
     */
    private fun displaySummeryData(jsonData: JSONObject) {

        if (jsonData.has("subtotal")) {

            (findViewById<View>(R.id.summeryLayout) as LinearLayout).removeAllViews()

            (findViewById<View>(R.id.summeryMainLayout) as LinearLayout).visibility = View.VISIBLE

            // The reduced form shows a single Total row, taken from total_amount and formatted by
            // getFormattedValueOnlywithcomma.
            if (intent.hasExtra("type")) {
                val summeryView = View.inflate(mActivity, R.layout.include_cart_order_summary, null)
                (summeryView.findViewById<View>(R.id.summeryTitle) as CustomTextView).text = getString(R.string.total)
                val total_amount = jsonData.getString("total_amount").toDouble()
                (summeryView.findViewById<View>(R.id.summeryPriceText) as CustomTextView).text = "$" + Utils.getFormattedValueOnlywithcomma(total_amount)

                if (intent.hasExtra("type")) {
                    (findViewById<View>(R.id.summeryLayout) as LinearLayout).addView(summeryView)
                }

            } else {

                // The full form inflates seven rows in a fixed order: items, member discount,
                // shipping, taxes, gratuity, credits and total. The check below the when adds each
                // row to summeryLayout.
                for (i in 0..6) {

                    val summeryView = View.inflate(mActivity, R.layout.include_cart_order_summary, null)
                    when (i) {
                        0 -> {
                            val title = getString(R.string.items).replace("#", "" + totalItemQuantity)
                            (summeryView.findViewById<View>(R.id.summeryTitle) as CustomTextView).text = title
                            // The items row shows the amount before the discount, subtotal plus
                            // membership_discount. For example, 45.00 + 5.00 shows $50.00, and row
                            // 1 then shows "-5.00".
                            val subtotal = jsonData.getString("subtotal").toDouble() + jsonData.getString("membership_discount").toDouble()
                            (summeryView.findViewById<View>(R.id.summeryPriceText) as CustomTextView).text = "$" + Utils.getFormatedAmount(subtotal)

                        }

                        // "#" in the title is replaced by membership_per plus "%", so "10" reads
                        // as "10%".
                        1 -> {
                            (summeryView.findViewById<View>(R.id.summeryTitle) as CustomTextView).text = getString(R.string.memberDiscount).replace("#", jsonData.getString("membership_per") + "%")
                            (summeryView.findViewById<View>(R.id.summeryPriceText) as CustomTextView).text = "-" + Utils.getFormatedAmount(jsonData.getString("membership_discount").toDouble())

                        }
                        2 -> {
                            (summeryView.findViewById<View>(R.id.summeryTitle) as CustomTextView).text = getString(R.string.shippingAndHandling)
                            (summeryView.findViewById<View>(R.id.summeryPriceText) as CustomTextView).text = "" + Utils.getFormatedAmount(jsonData.getString("shipping_fee").toDouble())

                        }
                        3 -> {
                            (summeryView.findViewById<View>(R.id.summeryTitle) as CustomTextView).text = getString(R.string.taxes)
                            (summeryView.findViewById<View>(R.id.summeryPriceText) as CustomTextView).text = "" + Utils.getFormatedAmount(jsonData.getString("sales_tax").toDouble())
                        }
                        4 -> {
                            (summeryView.findViewById<View>(R.id.summeryTitle) as CustomTextView).text = getString(R.string.gratuity)
                            // An empty gratuity counts as "0.00". The other amounts are parsed
                            // directly, and a value that is not a number throws and ends the
                            // summary.
                            val gratuity_amount = if (jsonData.getString("gratuity").isNullOrEmpty()) "0.00" else jsonData.getString("gratuity")
                            (summeryView.findViewById<View>(R.id.summeryPriceText) as CustomTextView).text = "" + Utils.getFormatedAmount(gratuity_amount.toDouble())
                        }
                        // Only the credits row makes its inner summeryView visible.
                        5 -> {
                            (summeryView.findViewById<View>(R.id.summeryTitle) as CustomTextView).text = getString(R.string.credits)
                            (summeryView.findViewById<View>(R.id.summeryPriceText) as CustomTextView).text = "-" + Utils.getFormatedAmount(jsonData.getString("credits").toDouble())

                            summeryView.findViewById<View>(R.id.summeryView).visibility = View.VISIBLE
                        }
                        6 -> {
                            (summeryView.findViewById<View>(R.id.summeryTitle) as CustomTextView).text = getString(R.string.total)
                            if (intent.hasExtra("type")) {
                                val total_amount = jsonData.getString("total_amount").toDouble()
                                (summeryView.findViewById<View>(R.id.summeryPriceText) as CustomTextView).text = "$" + Utils.getFormattedValueOnlywithcomma(total_amount)
                                (findViewById<View>(R.id.summeryLayout) as LinearLayout).addView(summeryView)
                            } else {
                                // In the full form the total comes from total_price, while the
                                // reduced form uses total_amount.
                                val total_price = jsonData.getString("total_price").toDouble()
                                (summeryView.findViewById<View>(R.id.summeryPriceText) as CustomTextView).text = "$" + Utils.getFormattedValueOnlywithcomma(total_price)
                            }
                        }
                    }

                    if (!intent.hasExtra("type")) {
                        (findViewById<View>(R.id.summeryLayout) as LinearLayout).addView(summeryView)
                    }
                }
            }
        }

    }
}
