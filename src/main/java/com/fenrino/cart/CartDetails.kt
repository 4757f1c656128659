/*
 * Shows either a shopping cart or a single "buyNow" item, lets the user choose a shipping address
 * or store pickup, a saved card and a gratuity, and then submits the payment. Data arrives from
 * intent extras and from the cart web service. callBackWebService routes each response by its
 * action name into itemList, shippingData and paymentData, and then the display methods redraw the
 * screen. displaySummeryData always runs calculation first, which recomputes every total and the
 * per-venue mVenueJsonArray that payCartData sends. While the load or payment request runs,
 * FLAG_NOT_TOUCHABLE blocks touches, and mAsyncTaskPay blocks clicks, back presses and cart edits.
 */
package com.fenrino.cart

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout

import com.dpizarro.uipicker.library.picker.PickerUI
import com.dpizarro.uipicker.library.picker.PickerUISettings
import com.fenrino.CommonUtilities
import com.fenrino.NotificationDialogNew
import com.fenrino.NotificationRedeem
import com.fenrino.R
import com.fenrino.card.AddEditDeleteCardActivity
import com.fenrino.card.CardsDetailsActivity
import com.fenrino.cart.adapter.CartDetailsAdapter
import com.fenrino.constant.BaseActivity
import com.fenrino.constant.ButtonAwesome
import com.fenrino.constant.Constants
import com.fenrino.constant.CustomEditText
import com.desmond.squarecamera.CustomTextView
import com.fenrino.constant.Utils
import com.fenrino.menu.MainMenuFragmentAcitivity
import com.fenrino.onscreen.OnScreenTip
import com.fenrino.request.AsyncTaskRequest
import com.fenrino.request.CallBackWebservice
import com.fenrino.shipping.ShippingDetails

import java.util.regex.Pattern

import org.json.JSONArray
import org.json.JSONObject

/**
 * Activity that keeps all cart and price state in mutable fields. The "from" intent extra chooses
 * between cart mode and "buyNow" mode, and most methods branch on it. In buyNow mode nothing is
 * fetched from the cart service, and item edits only recompute the summary locally.
 */
class CartDetails : BaseActivity(), View.OnClickListener {

    /**
     * Index ticked in the gratuity list while its dialog is open. It is reset to
     * lastTimeSelectPosition each time the dialog is built, so pressing Ok without a new tap
     * confirms the previous choice again.
     */
    internal var choosePosition: Int = 0
    /**
     * True after a custom gratuity amount is entered. calculation then keeps gratuityAmount as
     * typed instead of recomputing it from subTotal and gratuityPer, so later quantity changes do
     * not change a typed tip.
     */
    internal var isOtherSelected = false
    /**
     * Preset gratuity index that was last confirmed. Confirming "Other" leaves it unchanged, so
     * the list reopens on the last preset choice.
     */
    internal var lastTimeSelectPosition: Int = 0
    /**
     * Becomes true once any gratuity is confirmed. Until then the summary's gratuity row reads
     * "Add" instead of an amount, although gratuityAmount (0.0 at start) is already part of the
     * totals.
     */
    internal var isSelect = false
    /**
     * Per-venue breakdown rebuilt on every calculation run, then passed through getBraintreeData
     * or getBraintreeData1. payCartData sends it as "venue_data".
     */
    var mVenueJsonArray = JSONArray()
    private var cartDetailsAdapter: CartDetailsAdapter? = null

    /**
     * Whole-number percent set in getDefaultData from the saved membership cost. It stays 0 while
     * no positive cost is stored.
     */
    private var memberShipDiscount: Int = 0//in percent
    /**
     * Tip in currency. It is recomputed from gratuityPer in calculation unless isOtherSelected is
     * true, in which case the typed value stands.
     */
    private var gratuityAmount: Double = 0.0

    /**
     * Tip as a percent of subTotal: a multiple of gratuityInterval for preset choices, or derived
     * from a typed amount in calculateGratuityPer.
     */
    internal var gratuityPer = 0.0
    private var memberShipDiscountAmount: Double = 0.0
    private var subTotal: Double = 0.0
    /**
     * Credits actually applied to this order. It is capped at total, so it never exceeds the
     * amount due.
     */
    private var credits: Double = 0.0
    /**
     * subTotal minus the summed, rounded membership discounts.
     */
    private var finalSubTotal: Double = 0.0
    private var salesTaxAmount: Double = 0.0
    private var shippingAndHandling: Double = 0.0
    /**
     * Amount the user pays after credits. It stays 0.0 when credits cover the whole total.
     */
    private var finalTotal: Double = 0.0
    /**
     * Amount due before credits: discounted subtotal plus tax, shipping and gratuity.
     */
    private var total: Double = 0.0
    /**
     * Cart lines as JSONObjects holding item_id, venue_id, quantity, id_size and a nested
     * item_data. The adapter receives this same list.
     */
    var itemList = java.util.ArrayList<JSONObject>()
    /**
     * Credit balance read from the saved bottle count in getDefaultData, used for the order-level
     * cap.
     */
    private var userCredits: Double = 0.0
    var myAlertDialog: AlertDialog? = null
    /**
     * Non-empty only while store pickup is chosen. A non-empty title removes shipping fees from
     * calculation and replaces the address requirement in payValidation.
     */
    private var pickUpTitle: String? = ""
    private var pickUpTagLine: String? = ""
    /**
     * Base value from which the stored membership cost is subtracted to get the discount fraction.
     */
    private var minusMembership = 1.0
    var userData: JSONObject? = null
    var braintreeDetail: JSONObject? = null
    /**
     * Copy of the credit balance that calculation spends item by item, so each venue entry records
     * how much credit went to it.
     */
    private var itemUserCredits: Double= 0.0


    /**
     * Task for cart loads and item edits. Only the delete path checks it before starting another
     * request.
     */
    private var mAsyncTask: AsyncTask<*, *, *>? = null
    /**
     * Payment request task. While its status is RUNNING, clicks, back presses and cart callbacks
     * are ignored.
     */
    private var mAsyncTaskPay: AsyncTask<*, *, *>? = null
    /**
     * Chosen address. It is null while store pickup is chosen or while no address exists.
     */
    var shippingData: JSONObject? = null
    var paymentData: JSONObject? = null
    /**
     * Index sent with the last delete request, so the success response removes the same row from
     * itemList.
     */
    private var deletePosition: Int = -1
    /**
     * Last cart_data array received. If a response omits the key, the previous array is reused for
     * the refresh.
     */
    private var cartData = JSONArray()
    /**
     * Sums over all venues of the fee and of the seller amounts, written by getBraintreeData or
     * getBraintreeData1 and sent with the payment.
     */
    private var wholeBrainTreeFeeTotal: Double = 0.0
    private var wholeAmmountAddedToSell: Double = 0.0

    /**
     * Last validation message. showAlertDialog's Ok button compares against it to decide where to
     * send the user.
     */
    private var errorMessage: String = ""
    /**
     * Step between preset tip percentages. With 5.0 the list offers 0, 5, 10, 15 and 20 percent.
     */
    internal var gratuityInterval : Double = 5.0


    /**
     * Receives edits from CartDetailsAdapter. type selects the request, mArrayList is the
     * adapter's list, and position is the row that changed.
     */
    private var mCallBackCart = object : CallBackCart {
        override fun itemCartChanges(type: String, mArrayList: ArrayList<JSONObject>, position: Int) {
            // While the payment request runs, cart edits are dropped so the totals sent with it
            // stay consistent.
            if (mAsyncTaskPay?.status == AsyncTask.Status.RUNNING) {
                return
            }
            // In buyNow mode the change is not sent to the server. Only the summary is
            // recalculated from the adapter's list.
            if ("buyNow" == intent.getStringExtra("from")) {
                itemList = mArrayList
                displaySummeryData()
            } else {
                // A size change sends the existing cart_item_id, so the server updates that line
                // instead of adding a new one. The "addToCart" branch of callBackWebService then
                // reloads itemList from cart_data.
                if ("sizeChanges" == type) {
                    println("mArrayList" + mArrayList)
                    if (Utils.checkNetworkConnection(mActivity)) {
                        val mBundle = Bundle()
                        mBundle.putString("item_id", mArrayList[position].getString("item_id"))
                        mBundle.putString("venue_id", mArrayList[position].getString("venue_id"))
                        mBundle.putString("user_id", Utils.getuserid(mActivity))
                        mBundle.putString("quantity", mArrayList[position].getString("quantity"))
                        mBundle.putString("id_size", mArrayList[position].getString("id_size"))
                        mBundle.putString("cart_item_id", mArrayList[position].getString("id"))
                        // The response returns with action "addToCart", which refreshes the list,
                        // summary and badge.
                        mAsyncTask = AsyncTaskRequest(callBackWebService, findViewById(R.id.progress_bar_horiz), Constants.addToCart, "addToCart").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBundle)
                    } else {
                        Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage)
                    }
                } else if("delete" == type){
                    // A second delete is ignored while any cart request is still running, so
                    // deletePosition cannot be overwritten before the first response uses it.
                    if (mAsyncTask?.status == AsyncTask.Status.RUNNING) {
                        return
                    }
                    if (Utils.checkNetworkConnection(mActivity)) {
                        // Saved before sending the request, because the success branch removes
                        // itemList[deletePosition] rather than looking up the item.
                        deletePosition=position
                        val mBundle = Bundle()
                        mBundle.putString("user_id", Utils.getuserid(mActivity))
                        mBundle.putString("item_id", mArrayList[position].getString("item_id"))
                        mBundle.putString("id_size", mArrayList[position].getString("id_size"))
                        mAsyncTask = AsyncTaskRequest(callBackWebService, findViewById(R.id.progress_bar_horiz), Constants.deleteItemFromCart, "deleteCartItem").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBundle)
                    } else {
                        Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage)
                    }
                }else{
                    if (Utils.checkNetworkConnection(mActivity)) {
                        // The adapter's list is adopted first, so the summary reflects the new
                        // quantity even before the server reply replaces it. increase_quantity "1"
                        // marks a quantity change rather than a new line.
                        itemList = mArrayList
                        val mBundle = Bundle()
                        mBundle.putString("item_id", mArrayList[position].getString("item_id"))
                        mBundle.putString("venue_id", mArrayList[position].getString("venue_id"))
                        mBundle.putString("user_id", Utils.getuserid(mActivity))
                        mBundle.putString("quantity", mArrayList[position].getString("quantity"))
                        mBundle.putString("id_size", mArrayList[position].getString("id_size"))
                        mBundle.putString("increase_quantity", "1")

                        mAsyncTask = AsyncTaskRequest(callBackWebService, findViewById(R.id.progress_bar_horiz), Constants.addToCart, "addToCart").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBundle)
                    } else {
                        Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage)
                    }
                }
            }
        }
    }


    /**
     * Fills the reportPicker view with four fixed labels and turns off auto-dismiss, item clicks
     * and blur. It then slides the picker to index 2 and sets an empty item-click handler.
     */
    internal fun alignReportPicker() {
        val mLeft = ArrayList<String>()
        mLeft.add("alder")
        mLeft.add("birch")
        mLeft.add("cedar")
        mLeft.add("tintin")

        val settings = PickerUISettings.Builder()
                .withItems(mLeft)
                .withBackgroundColor(ContextCompat.getColor(mActivity, R.color.picker))
                .withAutoDismiss(false)
                .withItemsClickables(false)
                .withUseBlur(false)
                .build()
        findViewById<PickerUI>(R.id.reportPicker).setSettings(settings)

        findViewById<PickerUI>(R.id.reportPicker).slide(2)
        findViewById<PickerUI>(R.id.reportPicker).setOnClickItemPickerUIListener { which, position, valueResult -> }
    }


    /**
     * Builds the screen hidden, wires the buttons, then loads data. In cart mode, cached count and
     * amount values show until the server reply arrives.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart_details)
        val screentTips = getString(R.string.onScreenCart)
        // Passes the cart tip text to the on-screen tutorial overlay in onScreenView.
        OnScreenTip.onScreenTutorial(screentTips, findViewById(R.id.onScreenView))
        setHeading(getString(R.string.cart))
        // Registers the horizontal progress bar that AsyncTaskRequest receives with each request
        // below.
        CommonUtilities.setProgressDialog(findViewById(R.id.progress_bar_horiz), mActivity, true)
        // Everything starts hidden. displayShippingData, displayPaymentData, displayItemData and
        // displaySummeryData reveal their parts once data exists.
        hideViews()

        findViewById<CustomTextView>(R.id.addShippingAddress).setOnClickListener(this)
        findViewById<CustomTextView>(R.id.changeAddress).setOnClickListener(this)
        findViewById<CustomTextView>(R.id.addPayment).setOnClickListener(this)
        findViewById<CustomTextView>(R.id.changeCard).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.clickHereToPay).setOnClickListener(this)
        findViewById<ButtonAwesome>(R.id.backbtn).setOnClickListener(this)

        // Must run after the listeners and hideViews, because in buyNow mode it immediately calls
        // the display methods that reveal the views.
        getCartData()
        if ("buyNow" != intent.getStringExtra("from")) {
            displayCartCountData()
            // Shows the stored cart amount at once. calculation overwrites it later with the
            // freshly computed finalTotal.
            findViewById<CustomTextView>(R.id.totalPrice).text = """$${Utils.getTotalCartAmount(mActivity)}"""
        }
    }


    /**
     * Hides the detail, address, payment, shipping, summary and item views, so nothing half-filled
     * is visible before data is set.
     */
    private fun hideViews() {
        findViewById<View>(R.id.extraDetailsLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.changeAddressLayout).visibility = View.GONE
        findViewById<CustomTextView>(R.id.addShippingAddress).visibility = View.GONE
        findViewById<LinearLayout>(R.id.paymentMethodLayout).visibility = View.GONE
        findViewById<CustomTextView>(R.id.addPayment).visibility = View.GONE
        findViewById<LinearLayout>(R.id.shippingLayout).visibility = View.GONE
        findViewById<LinearLayout>(R.id.summeryMainLayout).visibility = View.GONE
        findViewById<RecyclerView>(R.id.itemRecyclerView).visibility = View.GONE
    }


    /**
     * Routes the action buttons. Every click is ignored while the payment request runs, so neither
     * address nor card can change under a payment in flight.
     */
    override fun onClick(v: View?) {
        if (mAsyncTaskPay?.status == AsyncTask.Status.RUNNING) {
            return
        }

        // Request codes come in pairs: 1202 and 1203 open ShippingDetails, 1204 and 1205 open the
        // card screens. onActivityResult handles each pair the same way.
        when (v!!.id) {
            R.id.addShippingAddress -> {
                val mIntent = Intent(mActivity, ShippingDetails::class.java)
                mIntent.putExtra("from", "cartDetails")
                startActivityForResult(mIntent, 1202)
            }
            R.id.changeAddress -> {
                val mIntent = Intent(mActivity, ShippingDetails::class.java)
                mIntent.putExtra("from", "cartDetails")
                startActivityForResult(mIntent, 1203)
            }
            R.id.addPayment -> {
                val mIntent = Intent(mActivity, AddEditDeleteCardActivity::class.java)
                mIntent.putExtra("from", "cartDetails")
                startActivityForResult(mIntent, 1204)
            }
            R.id.changeCard -> {
                val mIntent = Intent(mActivity, CardsDetailsActivity::class.java)
                mIntent.putExtra("from", "cartDetails")
                startActivityForResult(mIntent, 1205)
            }
            R.id.clickHereToPay -> {
                if (mAsyncTaskPay?.status == AsyncTask.Status.RUNNING) {
                    return
                }
                // errorMessage is cleared on success so that a later showAlertDialog does not
                // repeat a stale redirect from its Ok button.
                if (payValidation()) {
                    errorMessage = ""
                    payPopup("Yes", "No")
                } else {
                    // The message set by payValidation also decides what that dialog's Ok button
                    // does.
                    showAlertDialog(mActivity, errorMessage)
                }
            }
            R.id.backbtn -> {
                onBackPressed()
            }
        }
    }

    /**
     * Checks run in a fixed order: address or pickup, then card, then items. Only the first
     * failure is reported. Example: with no address, no pickup title and no card, the message is
     * errorAddShipping, and fixing that reveals errorAddPayment next.
     */
    private fun payValidation(): Boolean {
        // A null address passes only when a pickup title has been chosen in its place.
        if (shippingData == null) {
            if (pickUpTitle.isNullOrEmpty()) {
                errorMessage = getString(R.string.errorAddShipping)
                return false
            }
        }
        if (paymentData == null) {
            errorMessage = getString(R.string.errorAddPayment)
            return false
        }
        if (itemList.isEmpty()) {
            errorMessage = getString(R.string.cartEmpty)
            return false
        }
        return true
    }


    //Display the Alert Message
    fun showAlertDialog(mActivity: Context, message: String) {
        // Only one dialog of this kind is shown at a time. A call while one is visible is dropped,
        // message included.
        if (myAlertDialog != null && myAlertDialog!!.isShowing) {
            return
        }
        val builder = AlertDialog.Builder(mActivity, R.style.AboutDialog)
        builder.setMessage(message)
        builder.setCancelable(false)
        // Ok continues the flow the message implies: errorAddShipping opens the add-address
        // screen, errorAddPayment the add-card screen, and cartEmpty closes the activity. Any
        // other message just closes the dialog.
        builder.setPositiveButton("Ok") { di, i ->
            di.dismiss()
            myAlertDialog = null
            if (errorMessage == getString(R.string.errorAddShipping)) {
                // performClick goes through onClick, so this behaves like a tap on the add-address
                // button and opens ShippingDetails with request 1202.
                findViewById<CustomTextView>(R.id.addShippingAddress).performClick()
            } else if (errorMessage == getString(R.string.errorAddPayment)) {
                findViewById<CustomTextView>(R.id.addPayment).performClick()
            } else if (errorMessage == getString(R.string.cartEmpty)) {
                finish()
            }
        }
        // The dismiss listener needs API 17. On older devices the Ok handler and the cancel
        // listener still null myAlertDialog, so the next call is not blocked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setOnDismissListener {
                myAlertDialog = null
            }
        }
        builder.setOnCancelListener { myAlertDialog = null }
        myAlertDialog = builder.create()
        myAlertDialog!!.show()
    }


    /**
     * Applies results from the address, card and confirmation screens. Results that are not
     * RESULT_OK, or that carry no data, leave the state unchanged.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            // An address result and a pickup result exclude each other: each clears the other's
            // fields so exactly one delivery choice is active.
            if (requestCode == 1202 || requestCode == 1203) {
                if (data.hasExtra("newlyAddress")) {
                    val mJsonStrShip = data.getStringExtra("newlyAddress")
                    shippingData = JSONObject(mJsonStrShip)
                    pickUpTitle = ""
                    pickUpTagLine = ""
                    displayShippingData()
                } else if (data.hasExtra("pickUpTitle")) {
                    shippingData=null
                    pickUpTitle = data.getStringExtra("pickUpTitle")
                    pickUpTagLine = data.getStringExtra("pickUpTagLine")
                    displayShippingData()
                }
                // Recomputed because shipping and handling is only charged when pickUpTitle is
                // empty. Switching to pickup drops every item's shipping fee.
                displaySummeryData()
            } else if (requestCode == 1204 || requestCode == 1205) {
                // A card result only updates the card display. The totals do not depend on the
                // card.
                if (data.hasExtra("newlyPayment")) {
                    val mJsonStrPayment = data.getStringExtra("newlyPayment")
                    paymentData = JSONObject(mJsonStrPayment)
                    displayPaymentData()
                }
            }
        }

        // Request 999 is the confirmation screen started after a successful payment. When it
        // returns OK, the cart closes too.
        if (requestCode == 999 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
    }


    /**
     * Handles every AsyncTaskRequest reply. action names the request: "cartDetails" from
     * getCartData, "addToCart" and "deleteCartItem" from mCallBackCart, and "payNowCart" or
     * "buyNow" from payCartData.
     */
    private var callBackWebService = object : CallBackWebservice {
        override fun callBackFunction(result: String, action: String) {
            // Lifts the touch block set by getCartData and payCartData, so the screen accepts
            // input again whatever the outcome.
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            // A blank reply is ignored. Nothing is redrawn and no message is shown.
            if (result.isNotBlank()) {
                var mJsonResponse: JSONObject? = null
                // If both parse attempts fail, mJsonResponse stays null. The !! below then throws
                // into the outer catch, which only logs.
                try {
                    mJsonResponse = JSONObject(result)
                } catch (e: Exception) {
                    try {
                        mJsonResponse = JSONObject(result)
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }
                }
                try {
                    // getString throws when status or message is missing, which also ends in the
                    // outer catch.
                    val jsonStatus = mJsonResponse!!.getString("status")
                    val message = mJsonResponse.getString("message")

                    // The status check ignores case, so "Success" or "SUCCESS" count as success
                    // too.
                    val success = "success".equals(jsonStatus, ignoreCase = true)

                    if (success) {
                        when (action) {
                            "payNowCart", "buyNow" -> {
                                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                // In cart mode the stored cart count and amount are zeroed after
                                // payment. Buy-now purchases leave the stored cart untouched.
                                if ("buyNow" != intent.getStringExtra("from")) {
                                    Utils.saveTotalCartCount(mActivity, 0)
                                    Utils.saveTotalCartAmount(mActivity, "0.0")
                                }
                                val mIntent = Intent(mActivity, NotificationRedeem::class.java)
                                if (message != null) {
                                    mIntent.putExtra("message", message)
                                } else {
                                    mIntent.putExtra("message", "Payment successfully.")
                                }

                                // The confirmation screen returns under 999, and onActivityResult
                                // then closes this activity.
                                startActivityForResult(mIntent, 999)

                                // The new coupon total becomes the saved bottle count, which
                                // getDefaultData reads back as the user's credits. An empty value
                                // is saved as "0".
                                if (mJsonResponse.has("total_coupon") && mJsonResponse.optString("total_coupon") != null) {
                                    if (!mJsonResponse.getString("total_coupon").equals("", ignoreCase = true))
                                        Utils.savebottle_count(mActivity, mJsonResponse.getString("total_coupon"))
                                    else
                                        Utils.savebottle_count(mActivity, "0")
                                }
                                // Finishes every tracked activity except the main menu, the two
                                // notification screens and this cart, so the back stack after
                                // payment is short.
                                for (i in Utils.mActivityList.indices) {
                                    if (Utils.mActivityList[i] !is MainMenuFragmentAcitivity && Utils.mActivityList[i] !is NotificationRedeem && Utils.mActivityList[i] !is NotificationDialogNew && Utils.mActivityList[i] !is CartDetails) {
                                        Utils.mActivityList[i].finish()
                                    }
                                }

                            }
                            "deleteCartItem" -> {
                                // Removes the row recorded when the delete was sent. If the server
                                // then returns cart_data, that list replaces the local one.
                                if (itemList.size > 0) {
                                    itemList.removeAt(deletePosition)
                                    // When the last item is gone, the stored totals are reset and
                                    // the caller receives an empty JSON array as cartData.
                                    if (itemList.isEmpty()) {
                                        Utils.saveTotalCartAmount(mActivity, "0.00")
                                        Utils.saveTotalCartCount(mActivity, 0)
                                        setResult(Activity.RESULT_OK, Intent().putExtra("cartData", JSONArray().toString()))
                                        finish()
                                    } else {
                                        val dataObject = mJsonResponse.getJSONObject("data")
                                        try {
                                            // The server's cart_count is stored for the badge. If
                                            // it cannot be parsed as an Int, the old count stays
                                            // and only a stack trace is printed.
                                            if (dataObject.optString("cart_count").isNotEmpty()) {
                                                Utils.saveTotalCartCount(mActivity, dataObject.getString("cart_count").toInt())
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }

                                        if (dataObject.has("cart_data")) {
                                            cartData = dataObject.optJSONArray("cart_data")
                                        }
                                        // Rows are replaced only when the array has entries. An
                                        // empty cart_data keeps the locally trimmed itemList.
                                        if (cartData.length() > 0) {
                                            itemList.clear()
                                            for (i in 0 until cartData.length()) {
                                                itemList.add(cartData.getJSONObject(i))
                                            }
                                        }
                                        // "notify" only matters if the adapter does not yet exist;
                                        // otherwise the adapter is just refreshed with itemList.
                                        displayItemData("notify")
                                        displaySummeryData()
                                        displayCartCountData()
                                    }
                                }
                            }
                            "addToCart" -> {
                                // Same refresh as after a delete: count, then cart_data into
                                // itemList, then list, summary and badge.
                                val dataObject = mJsonResponse.getJSONObject("data")
                                try {
                                    if (dataObject.optString("cart_count").isNotEmpty()) {
                                        Utils.saveTotalCartCount(mActivity, dataObject.getString("cart_count").toInt())
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                if (dataObject.has("cart_data")) {
                                    cartData = dataObject.optJSONArray("cart_data")
                                }

                                if (cartData.length() > 0) {
                                    itemList.clear()
                                    for (i in 0 until cartData.length()) {
                                        itemList.add(cartData.getJSONObject(i))
                                    }
                                }
                                displayItemData("notify")
                                displaySummeryData()
                                displayCartCountData()
                            }
                            else -> {
                                // Initial load ("cartDetails"). The server's address, card,
                                // membership cost, fee settings and items replace any values
                                // prefilled from intent extras.
                                val dataObject = mJsonResponse.getJSONObject("data")
                                shippingData = dataObject.optJSONObject("shipping_data")
                                paymentData = dataObject.optJSONObject("payment_data")

                                displayShippingData()
                                displayPaymentData()

                                // The membership cost is saved where getDefaultData reads it, so
                                // it affects the discount in the calculation run triggered below.
                                userData = dataObject.optJSONObject("membership_data")

                                if (userData != null) {
                                    Utils.saveMembershipCost(mActivity, userData!!.getString("cost"))
                                }

                                val cartDataArray = dataObject.optJSONArray("cart_data")
                                braintreeDetail = dataObject.optJSONObject("braintree_detail")
                                // An empty cart shows the cartEmpty alert, whose Ok button
                                // finishes the activity. The views are still drawn beneath it.
                                if (cartDataArray != null && cartDataArray.length() > 0) {
                                    itemList.clear()
                                    for (i in 0 until cartDataArray.length()) {
                                        itemList.add(cartDataArray.getJSONObject(i))
                                    }
                                } else {
                                    errorMessage = getString(R.string.cartEmpty)
                                    showAlertDialog(mActivity, errorMessage)
                                }
                                displayItemData("cart")

                                displaySummeryData()
                                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                                displayCartCountData()
                            }
                        }
                    } else {
                        // On a non-success status the server's message is shown, if there is one.
                        // No state changes.
                        if (!message.isNullOrEmpty()) {
                            Utils.showAlertDialog(mActivity, message)
                        }
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                }
            }
        }
    }

    /**
     * Shows the stored cart count on the badge and pads the cart icon to make room. With a count
     * of 0 the badge hides and the padding resets.
     */
    private fun displayCartCountData() {
        if (Utils.getTotalCartCount(mActivity) > 0) {
            findViewById<CustomTextView>(R.id.cartCount).visibility = View.VISIBLE
            findViewById<CustomTextView>(R.id.cartIcon).setPadding(resources.getDimension(R.dimen.padding17).toInt(), 0, 0, 0)
            findViewById<CustomTextView>(R.id.cartCount).text = Utils.getTotalCartCount(mActivity).toString()
        } else {
            findViewById<CustomTextView>(R.id.cartCount).visibility = View.GONE
            findViewById<CustomTextView>(R.id.cartIcon).setPadding(0, 0, 0, 0)
        }
    }


    /**
     * Cart mode requests the cart from the server and prefills from extras meanwhile. buyNow mode
     * builds a one-line list from extras and never calls the server.
     */
    private fun getCartData() {
        if ("buyNow" != intent.getStringExtra("from")) {
            if (Utils.checkNetworkConnection(mActivity)) {
                val mBundle = Bundle()
                // Touches stay blocked until callBackWebService clears the flag. Without a network
                // connection the flag is never set.
                window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
                mBundle.putString("id_user", Utils.getuserid(mActivity))
                mAsyncTask = AsyncTaskRequest(callBackWebService, findViewById(R.id.progress_bar_horiz), Constants.getCartDetails, "cartDetails").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBundle)
            } else {
                Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage)
            }


            // Prefilled data shows while the request is pending. The "cartDetails" reply
            // overwrites all of it.
            if (intent.hasExtra("itemData")) {
                val itemDataString = intent.getStringExtra("itemData")
                val itemDataObject = JSONObject(itemDataString)
                shippingData = itemDataObject.optJSONObject("shipping_data")
                paymentData = itemDataObject.optJSONObject("payment_method")
                braintreeDetail = itemDataObject.optJSONObject("braintree_detail")
                displayShippingData()
                displayPaymentData()

                userData = itemDataObject.optJSONObject("userDetails")

                if (userData != null) {
                    Utils.saveMembershipCost(mActivity, userData!!.getString("cost"))
                }

                if (intent.hasExtra("cartData")) {
                    val cartDataString = intent.getStringExtra("cartData")
                    // Items passed in by the caller fill itemList right away, in the same format
                    // the server's cart_data uses.
                    cartData = JSONArray(cartDataString)
                    Utils.SOP("===cartData IN CART$cartData")
                    if (cartData.length() > 0) {
                        itemList.clear()
                        for (i in 0 until cartData.length()) {
                            itemList.add(cartData.getJSONObject(i))
                        }
                    }
                    val from = intent.getStringExtra("from")
                    // The caller's "from" value is passed to the adapter when it is first created.
                    displayItemData(from)
                    displaySummeryData()
                }
            }
        } else {
            // buyNow mode requires the itemData extra; this path has no fallback when it is
            // absent.
            val itemDataString1 = intent.getStringExtra("itemData")
            val itemDataObject1 = JSONObject(itemDataString1)
            shippingData = itemDataObject1.optJSONObject("shipping_data")
            paymentData = itemDataObject1.optJSONObject("payment_method")
            braintreeDetail = itemDataObject1.optJSONObject("braintree_detail")
            displayShippingData()
            displayPaymentData()

            userData = itemDataObject1.optJSONObject("userDetails")

            if (userData != null) {
                Utils.saveMembershipCost(mActivity, userData!!.getString("cost"))
            }

            // Builds a single cart line from extras with quantity "1". The whole itemData object
            // becomes item_data, so calculation can read venue_data, prices and inventories from
            // it.
            val mJsonObject = JSONObject()
            mJsonObject.put("id_size", intent.getStringExtra("id_size"))
            mJsonObject.put("venue_id", intent.getStringExtra("venue_id"))
            mJsonObject.put("item_id", intent.getStringExtra("item_id"))
            mJsonObject.put("quantity", "1")
            mJsonObject.put("item_data", itemDataObject1)
            itemList.add(mJsonObject)
            displayItemData(intent.getStringExtra("from"))
            displaySummeryData()
        }
    }

    /**
     * Shows one of three states: the saved address, the pickup title and tag line, or just the
     * "add address" button when neither is set.
     */
    private fun displayShippingData() {
        findViewById<View>(R.id.extraDetailsLayout).visibility = View.VISIBLE
        if (shippingData != null) {
            findViewById<LinearLayout>(R.id.changeAddressLayout).visibility = View.VISIBLE
            findViewById<CustomTextView>(R.id.addShippingAddress).visibility = View.GONE

            findViewById<CustomTextView>(R.id.nameText).setTextColor(ContextCompat.getColor(mActivity, R.color.black))

            findViewById<CustomTextView>(R.id.nameText).text = shippingData!!.getString("name")
            // The address is formatted as street and address1, then city, state and zip, then
            // country. getString throws if any key is missing.
            findViewById<CustomTextView>(R.id.addressText).text = shippingData!!.getString("street") + " " + shippingData!!.getString("address1") +
                    "\n" + shippingData!!.getString("city") + ", " + shippingData!!.getString("state") + " " + shippingData!!.getString("zip_code") +
                    "\n" + shippingData!!.getString("country")
        } else {
            if (!pickUpTitle.isNullOrEmpty()) {
                findViewById<LinearLayout>(R.id.changeAddressLayout).visibility = View.VISIBLE
                findViewById<CustomTextView>(R.id.addShippingAddress).visibility = View.GONE

                findViewById<CustomTextView>(R.id.nameText).text = pickUpTitle
                findViewById<CustomTextView>(R.id.addressText).text = pickUpTagLine
            } else {
                findViewById<LinearLayout>(R.id.changeAddressLayout).visibility = View.GONE
                findViewById<CustomTextView>(R.id.addShippingAddress).visibility = View.VISIBLE
            }
        }
    }

    /**
     * With a card, shows only its last4 and hides the add button. Without one, only the add button
     * shows.
     */
    private fun displayPaymentData() {
        if (paymentData != null) {
            findViewById<LinearLayout>(R.id.paymentMethodLayout).visibility = View.VISIBLE
            findViewById<CustomTextView>(R.id.addPayment).visibility = View.GONE
            findViewById<CustomEditText>(R.id.cardNumberText).setText(paymentData!!.getString("last4"))
        } else {
            findViewById<LinearLayout>(R.id.paymentMethodLayout).visibility = View.GONE
            findViewById<CustomTextView>(R.id.addPayment).visibility = View.VISIBLE
        }
    }

    /**
     * Creates the adapter on the first call only, with the given from value and mCallBackCart.
     * Later calls pass the current itemList to the adapter's notifyDataSetChanged overload, so
     * from is ignored after the first call.
     */
    private fun displayItemData(from: String) {
        findViewById<LinearLayout>(R.id.shippingLayout).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.itemRecyclerView).visibility = View.VISIBLE
        if (cartDetailsAdapter == null) {
            if (findViewById<RecyclerView>(R.id.itemRecyclerView) != null) {
                findViewById<RecyclerView>(R.id.itemRecyclerView).layoutManager = LinearLayoutManager(mActivity)
            }
            cartDetailsAdapter = CartDetailsAdapter(this, itemList, from, mCallBackCart)

            if (findViewById<RecyclerView>(R.id.itemRecyclerView) != null) {
                findViewById<RecyclerView>(R.id.itemRecyclerView).isNestedScrollingEnabled = false
            }
            if (findViewById<RecyclerView>(R.id.itemRecyclerView) != null) {
                findViewById<RecyclerView>(R.id.itemRecyclerView).adapter = cartDetailsAdapter
            }
        } else {
            cartDetailsAdapter!!.notifyDataSetChanged(itemList)
        }
    }

    /**
     * Recomputes every total and the per-venue breakdown from itemList. Per line: price times
     * quantity, membership discount, tax on the discounted price, shipping unless pickup, tip and
     * credits. Lines are grouped by venue_id into mVenueJsonArray, and a seller-fee step is then
     * added. It also writes the stored cart amount and the totalPrice view.
     */
    fun calculation() {
        // Loads the membership percent and credit balances first, so a cost or coupon count saved
        // by the last reply is used.
        getDefaultData()
        subTotal = 0.0
        finalSubTotal = 0.0
        memberShipDiscountAmount = 0.0
        credits = 0.0
        shippingAndHandling = 0.0
        salesTaxAmount = 0.0
        finalTotal = 0.0

        total = 0.0
        var mTotalToPay: Double  // This is for total amount - entered and saved amount.

        // Fresh array on every run, so venues never carry amounts over from an earlier
        // calculation.
        mVenueJsonArray = JSONArray()

        if (itemList.size > 0) {
            var sellersKeepArray = JSONArray()
            var sellersFeeArray = JSONArray()

            for (i in itemList.indices) {
                val itemData = itemList[i].optJSONObject("item_data")
                val idSize = itemList[i].optString("id_size")
                val quantity = itemList[i].optString("quantity")
                val venueDataObj = itemData.optJSONObject("venue_data")
                // When venue_data's happy_hour equals "now" (any case), every price for this line
                // uses the happy-hour fields.
                val happyHour = venueDataObj.getString("happy_hour")
                val drinkPrice1: String

                //Calculate Item Price with quantity:
                var drinkPrice = if ("now".equals(happyHour, ignoreCase = true)) {
                    // An empty price string counts as 0. Example: quantity "2" and drink_price
                    // "10" give drinkPrice 20.0.
                    drinkPrice1 = if (itemData.getString("hh_drink_price").isEmpty()) "0" else itemData.getString("hh_drink_price")
                    itemList[i].getString("quantity").toDouble() * drinkPrice1.toDouble()
                } else {
                    drinkPrice1 = if (itemData.getString("drink_price").isEmpty()) "0" else itemData.getString("drink_price")
                    itemList[i].getString("quantity").toDouble() * drinkPrice1.toDouble()
                }


                // buy now
                if ("buyNow" == intent.getStringExtra("from")) {
                    // In buyNow mode the price comes from the inventory entry whose id_size
                    // matches the intent's. item_price or item_deal_price is used, with commas
                    // stripped, so "1,200.00" parses as 1200.0. If nothing matches, the item_data
                    // price above stays.
                    val item = itemList[i].optJSONObject("item_data")!!
                    var inventoriesObject = JSONArray()
                    if (item.has("inventories")) {
                        val inventories = item.getString("inventories")
                        if (inventories.isNotBlank()) {
                            inventoriesObject = JSONArray(inventories)
                        }
                    }
                    if (inventoriesObject.length() > 0) {
                        for (z in 0 until inventoriesObject.length()) {
                            if (inventoriesObject.getJSONObject(z).getString("id_size") == intent.getStringExtra("id_size")) {
                                // The buyNow list always has exactly one line, so index 0 is this
                                // line.
                                val quantity1 = itemList[0].getString("quantity").toDouble()
                                val drinkPrice2 = inventoriesObject.getJSONObject(z).getString("item_price").replace(",", "").toDouble()
                                if ("now".equals(happyHour, ignoreCase = true)) {
                                    val hhdrinkPrice = inventoriesObject.getJSONObject(z).getString("item_deal_price").replace(",", "").toDouble()
                                    drinkPrice = quantity1 * hhdrinkPrice
                                } else {
                                    drinkPrice = quantity1 * drinkPrice2
                                }
                                break
                            }
                        }
                    }
                }

                subTotal += drinkPrice
                // Example: drinkPrice 20.0 with memberShipDiscount 15 gives an item discount of
                // 3.0. The rounded value joins the total, while the unrounded one feeds the tax
                // below.
                val itemMemberShipDiscountAmount = (memberShipDiscount * drinkPrice) / 100.0
                memberShipDiscountAmount += Utils.getFormattedAmountInRoundUp(itemMemberShipDiscountAmount).toDouble()
                val salesTax = (if (venueDataObj.getString("sales_tax") == "") "0" else venueDataObj.getString("sales_tax")).toDouble()
                // Tax applies to the price after membership discount. At sales_tax "8", 8 × (20 −
                // 3) / 100 = 1.36, rounded up by Utils.getFormattedAmountInRoundUp.
                val itemsalesTaxAmount = Utils.getFormattedAmountInRoundUp((salesTax * (drinkPrice - itemMemberShipDiscountAmount)) / 100).toDouble()
                salesTaxAmount += itemsalesTaxAmount

                var itemshippingAndHandling = 0.0
                // Shipping is charged per unit and only without pickup. Example: shipping_fee
                // "1.5" at quantity 2 adds 3.0.
                if (pickUpTitle.isNullOrEmpty()) {
                    itemshippingAndHandling = (itemList[i].getString("quantity").toDouble() * (if (itemData.getString("shipping_fee").isEmpty()) "0" else itemData.getString("shipping_fee")).toDouble())
                    shippingAndHandling += itemshippingAndHandling
                }
                // Turns the venue's membership_percent fraction into a percent share of sales.
                // Example: "0.9" gives 100 × (1 − 0.9) = 10, and sellerKeeps gets the remaining 90
                // percent of sales and tax.
                val membershipPercent = 100.0 * (1 - (if (venueDataObj.getString("membership_percent") == "") "0" else venueDataObj.getString("membership_percent")).toDouble())

                // The tip for a line always uses gratuityPer, even when the order-level
                // gratuityAmount was typed in.
                val gratu = ((gratuityPer * drinkPrice) / 100.0)
                //seller keeps
                val itemToPayBrainarray = drinkPrice - (drinkPrice * memberShipDiscount / 100.0) + itemsalesTaxAmount + itemshippingAndHandling + gratu
                // Part of the remaining user credits that is spent on this item
                val itemAddedBuyer: Double
                // Credits are spent in list order. Example: with itemUserCredits 5.0 and a line of
                // 23.36, the line records 5.0 credit, mTotalToPay becomes 18.36 and the balance
                // drops to 0. A balance of 30.0 would cover the line and leave 6.64 for the next
                // one.
                if (itemUserCredits < itemToPayBrainarray) {
                    mTotalToPay = itemToPayBrainarray - itemUserCredits
                    itemAddedBuyer = itemUserCredits
                    itemUserCredits = 0.0
                } else {
                    itemAddedBuyer = itemToPayBrainarray
                    itemUserCredits -= itemToPayBrainarray
                    mTotalToPay = 0.toDouble()
                }


                //VENUE ID CHECKS
                var addObject = -1
                // Finds the entry with the same venue_id. If several match, the last match wins;
                // -1 means this venue has no entry yet.
                for (k in 0 until mVenueJsonArray.length()) {
                    if (mVenueJsonArray.getJSONObject(k).getString("id_venue") == itemList[i].getString("venue_id")) {
                        addObject = k
                    }
                }
                if (addObject == -1) {
                    // Starting a venue starts fresh sellerKeeps and sellersFee arrays for it.
                    sellersKeepArray = JSONArray()
                    sellersFeeArray = JSONArray()

                    val venueDict = JSONObject()

                    // Unit price (without quantity) that is recorded as itemPrice.
                    // getBraintreeData multiplies it by itemQuantity to split its fee.
                    val itemPrice = if ("now".equals(happyHour, ignoreCase = true)) {
                        (if (itemData.getString("hh_drink_price").isEmpty()) "0" else itemData.getString("hh_drink_price")).toDouble()
                    } else {
                        (if (itemData.getString("drink_price").isEmpty()) "0" else itemData.getString("drink_price")).toDouble()
                    }

                    /*-------------- buy now -------------*/
                    var hhdrinkPrice = itemPrice
                    // Same size lookup as above, but keeps only the unit price for itemPrice.
                    if ("buyNow" == intent.getStringExtra("from")) {
                        val item1 = itemList[i].optJSONObject("item_data")!!
                        var inventoriesObject1 = JSONArray()
                        if (item1.has("inventories")) {
                            val inventories = item1.getString("inventories")
                            if (inventories.isNotBlank()) {
                                inventoriesObject1 = JSONArray(inventories)
                            }
                        }
                        if (inventoriesObject1.length() > 0) {
                            for (z in 0 until inventoriesObject1.length()) {
                                if (inventoriesObject1.getJSONObject(z).getString("id_size") == intent.getStringExtra("id_size")) {
                                    val drinkPrice3 = inventoriesObject1.getJSONObject(z).getString("item_price").replace(",", "")
                                            .toDouble()
                                    if ("now".equals(happyHour, ignoreCase = true)) {
                                        hhdrinkPrice = inventoriesObject1.getJSONObject(z).getString("item_deal_price").replace(",", "").toDouble()
                                    } else {
                                        hhdrinkPrice = drinkPrice3
                                    }
                                    break
                                }
                            }
                        }
                    }
                    val subitemDict = JSONObject()
                    subitemDict.put("itemPrice", hhdrinkPrice)
                    subitemDict.put("size_id", idSize)
                    subitemDict.put("itemQuantity", quantity)
                    subitemDict.put("id_drink_detail", itemData.getString("id_drink_detail"))
                    // Share of the line's sales price recorded under sellerKeeps. Example: 20.0 ×
                    // (1 − 10/100) = 18.0.
                    subitemDict.put("Items", Utils.getFormattedValueOnly(drinkPrice * (1 - (membershipPercent / 100.0))))
                    subitemDict.put("memberDiscount", "")
                    subitemDict.put("shippingAndHandling", itemshippingAndHandling)
                    subitemDict.put("taxes", Utils.getFormattedValueOnly(itemsalesTaxAmount * (1 - (membershipPercent / 100.0))))
                    if (gratu > 0) {
                        subitemDict.put("gratuity", Utils.getFormattedAmountInRoundUp(gratu))
                    } else {
                        subitemDict.put("gratuity", "0")
                    }
                    subitemDict.put("credit", "")
                    // sellerKeeps total: kept sales share plus all shipping, kept tax share and
                    // the tip. Example: 18 + 3 + 1.224 + 2 = 24.224 before formatting.
                    subitemDict.put("total", Utils.getFormattedValueOnly(drinkPrice * (1 - (membershipPercent / 100.0)) + (itemshippingAndHandling) + (itemsalesTaxAmount * (1 - (membershipPercent / 100.0))) + gratu))
                    subitemDict.put("brainTreeFee", "")
                    subitemDict.put("ammountAddedToSeller", "")
                    sellersKeepArray.put(subitemDict)

                    //seller fee
                    val subitemDict1 = JSONObject()
                    // sellersFee counterpart: the venue's share of sales (2.0 in the example) plus
                    // the matching tax share.
                    subitemDict1.put("Items", Utils.getFormattedAmountInRoundUp(membershipPercent * drinkPrice / 100.0))
                    subitemDict1.put("memberDiscount", Utils.getFormattedAmountInRoundUp((drinkPrice * memberShipDiscount) / 100.0))
                    subitemDict1.put("shippingAndHandling", "")
                    subitemDict1.put("taxes", Utils.getFormattedAmountInRoundUp(itemsalesTaxAmount * (membershipPercent / 100.0)))
                    subitemDict1.put("gratuity", "")
                    subitemDict1.put("credit", "")
                    subitemDict1.put("brainTreeFee", "")
                    subitemDict1.put("ammountAddedToSeller", "")
                    // sellersFee total is the sales share minus the full membership discount plus
                    // the tax share: 2.0 − 3.0 + 0.136 in the example.
                    subitemDict1.put("total", Utils.getFormattedAmountInRoundUp((membershipPercent * drinkPrice / 100.0 - (drinkPrice * memberShipDiscount) / 100) + (itemsalesTaxAmount * (membershipPercent / 100.0))))
                    sellersFeeArray.put(subitemDict1)


                    // A new venue entry starts from this line's values. Later lines from the same
                    // venue add to them in the else branch.
                    venueDict.put("id_venue", itemList[i].getString("venue_id"))
                    venueDict.put("total", Utils.getFormattedAmountWithoutComma(itemToPayBrainarray))
                    venueDict.put("subtotal", "" + (drinkPrice - itemMemberShipDiscountAmount))
                    // The part of the line not covered by credits, which is 18.36 in the credit
                    // example above.
                    venueDict.put("total_to_pay", Utils.getFormattedAmountWithoutComma(mTotalToPay))

                    if ("now".equals(happyHour, ignoreCase = true)) {
                        venueDict.put("is_happy_hour", "yes")
                    } else {
                        venueDict.put("is_happy_hour", "no")
                    }
                    venueDict.put("sales_tax", Utils.getFormattedAmountInRoundUp("" + itemsalesTaxAmount))
                    venueDict.put("sales_tax_per", "" + venueDataObj.getString("sales_tax"))
                    // Credit spent on this line, summed per venue so each venue entry shows how
                    // much credit it absorbed.
                    venueDict.put("credits", "" + itemAddedBuyer)
                    venueDict.put("membership_disc", Utils.getFormattedAmountInRoundUp("" + itemMemberShipDiscountAmount))
                    venueDict.put("memb_per", "" + memberShipDiscount)
                    venueDict.put("shipping_fee", "" + itemshippingAndHandling)
                    if (gratu > 0) {
                        venueDict.put("gratuity", Utils.getFormattedAmountInRoundUp("" + gratu))
                    } else {
                        venueDict.put("gratuity", "0")
                    }
                    venueDict.put("gratuity_per", "" + gratuityPer)
                    venueDict.put("sellersFee", sellersFeeArray)
                    venueDict.put("sellerKeeps", sellersKeepArray)

                    mVenueJsonArray.put(venueDict)
                } else {
                    // Another line from a known venue: its amounts are added to that entry's
                    // running totals below.
                    val venueDict = mVenueJsonArray.getJSONObject(addObject)
                    val itemPrice = if ("now".equals(happyHour, ignoreCase = true)) {
                        (if (itemData.getString("hh_drink_price").isEmpty()) "0" else itemData.getString("hh_drink_price")).toDouble()
                    } else {
                        (if (itemData.getString("drink_price").isEmpty()) "0" else itemData.getString("drink_price")).toDouble()
                    }

                    /* ----------- buy now -------------*/
                    var hhdrinkPrice = itemPrice
                    if ("buyNow" == intent.getStringExtra("from")) {
                        val item1 = itemList[i].optJSONObject("item_data")!!
                        var inventoriesObject1 = JSONArray()
                        if (item1.has("inventories")) {
                            val inventories = item1.getString("inventories")
                            if (inventories.isNotBlank()) {
                                inventoriesObject1 = JSONArray(inventories)
                            }
                        }

                        if (inventoriesObject1.length() > 0) {
                            for (z in 0 until inventoriesObject1.length()) {
                                if (inventoriesObject1.getJSONObject(z).getString("id_size") == intent.getStringExtra("id_size")) {
                                    val drinkPrice3 = inventoriesObject1.getJSONObject(z).getString("item_price").replace(",", "").toDouble()
                                    if ("now".equals(happyHour, ignoreCase = true)) {
                                        hhdrinkPrice = inventoriesObject1.getJSONObject(z).getString("item_deal_price").replace(",", "").toDouble()
                                    } else {
                                        hhdrinkPrice = drinkPrice3
                                    }
                                    break
                                }
                            }
                        }
                    }

                    val subitemDict = JSONObject()
                    subitemDict.put("itemPrice", hhdrinkPrice)
                    subitemDict.put("size_id", idSize)
                    subitemDict.put("itemQuantity", quantity)
                    subitemDict.put("id_drink_detail", itemData.getString("id_drink_detail"))
                    subitemDict.put("Items", Utils.getFormattedValueOnly(drinkPrice * (1 - (membershipPercent / 100.0))))
                    subitemDict.put("memberDiscount", "")
                    subitemDict.put("shippingAndHandling", itemshippingAndHandling)
                    subitemDict.put("taxes", Utils.getFormattedValueOnly(itemsalesTaxAmount * (1 - (membershipPercent / 100.0))))

                    if (gratu > 0) {
                        subitemDict.put("gratuity", Utils.getFormattedAmountInRoundUp(gratu))
                    } else {
                        subitemDict.put("gratuity", "0")
                    }


                    subitemDict.put("credit", "")
                    subitemDict.put("total", Utils.getFormattedValueOnly(drinkPrice * (1 - (membershipPercent / 100.0)) + (itemshippingAndHandling) + (itemsalesTaxAmount * (1 - (membershipPercent / 100.0))) + gratu))
                    subitemDict.put("brainTreeFee", "")
                    subitemDict.put("ammountAddedToSeller", "")


                    sellersKeepArray.put(subitemDict)

                    val subitemDict1 = JSONObject()
                    subitemDict1.put("Items", Utils.getFormattedAmountInRoundUp(membershipPercent * drinkPrice / 100.0))
                    subitemDict1.put("memberDiscount", Utils.getFormattedAmountInRoundUp((drinkPrice * memberShipDiscount) / 100.0))
                    subitemDict1.put("shippingAndHandling", "")
                    subitemDict1.put("taxes", Utils.getFormattedAmountInRoundUp(itemsalesTaxAmount * (membershipPercent / 100.0)))
                    subitemDict1.put("gratuity", "")
                    subitemDict1.put("credit", "")
                    subitemDict1.put("brainTreeFee", "")
                    subitemDict1.put("ammountAddedToSeller", "")
                    subitemDict1.put("total", Utils.getFormattedAmountInRoundUp((membershipPercent * drinkPrice / 100.0 - (drinkPrice * memberShipDiscount) / 100) + (itemsalesTaxAmount * (membershipPercent / 100.0))))

                    sellersFeeArray.put(subitemDict1)


                    // Stored values are re-read as doubles, summed and written back as strings.
                    // For example, totals of 23.36 and 10.0 become "33.36".
                    venueDict.put("total", "" + (venueDict.getString("total").toDouble() + (itemToPayBrainarray)))
                    venueDict.put("subtotal", "" + (venueDict.getString("subtotal").toDouble() + (drinkPrice - itemMemberShipDiscountAmount)))
                    venueDict.put("total_to_pay", "" + (venueDict.getString("total_to_pay").toDouble() + mTotalToPay))
                    venueDict.put("sales_tax", Utils.getFormattedAmountInRoundUp("" + (venueDict.getString("sales_tax").toDouble() + itemsalesTaxAmount)))
                    venueDict.put("credits", "" + (venueDict.getString("credits").toDouble() + itemAddedBuyer))
                    venueDict.put("membership_disc", Utils.getFormattedAmountInRoundUp("" + (venueDict.getString("membership_disc").toDouble() + itemMemberShipDiscountAmount)))
                    venueDict.put("shipping_fee", "" + (venueDict.getString("shipping_fee").toDouble() + itemshippingAndHandling))
                    venueDict.put("gratuity", Utils.getFormattedAmountInRoundUp("" + (venueDict.getString("gratuity").toDouble() + gratu)))

                    venueDict.put("sellersFee", sellersFeeArray)
                    venueDict.put("sellerKeeps", sellersKeepArray)
                }
            }

            // Subtracts the summed, rounded line discounts, so the order discount matches the
            // per-line rounding.
            finalSubTotal = subTotal - memberShipDiscountAmount

            // Preset tips follow subTotal changes. A typed tip stays fixed.
            if (!isOtherSelected) {
                gratuityAmount = ((subTotal * gratuityPer) / 100)
            }

            // Example: finalSubTotal 17, tax 1.36, shipping 3 and tip 2 give total 23.36.
            total = finalSubTotal + salesTaxAmount + shippingAndHandling + gratuityAmount

            // Credits are capped at total. With 5.0 in credits, finalTotal is 18.36. With 30.0,
            // credits become 23.36 and finalTotal stays 0.0.
            credits = userCredits
            if (credits < total) {
                finalTotal = total - credits

            } else {
                credits = total
            }
            // In buyNow mode the badge shows the single line's quantity, and the stored cart
            // amount is not touched.
            if ("buyNow" == intent.getStringExtra("from")) {
                findViewById<CustomTextView>(R.id.cartCount).visibility = View.VISIBLE
                findViewById<CustomTextView>(R.id.cartIcon).setPadding(resources.getDimension(R.dimen.padding17).toInt(), 0, 0, 0)
                findViewById<CustomTextView>(R.id.cartCount).text = "" + itemList[0].getString("quantity")
            } else {
                // The stored cart amount excludes the tip. Example: finalTotal 18.36 with a 2.0
                // tip stores 16.36.
                Utils.saveTotalCartAmount(mActivity, Utils.getFormatedAmount(finalTotal - gratuityAmount))
            }
        } else {
            Utils.saveTotalCartAmount(mActivity, "0.00")
        }
        // The footer shows the full finalTotal, tip included.
        findViewById<CustomTextView>(R.id.totalPrice).text = """$${Utils.getFormatedAmount(finalTotal)}"""

        Utils.SOP("===mJsonArray " + mVenueJsonArray.toString())
        Utils.SOP("===subTotal " + subTotal)
        Utils.SOP("===finalSubTotal " + finalSubTotal)
        Utils.SOP("===memberShipDiscount " + memberShipDiscount)
        Utils.SOP("===memberShipDiscountAmount " + memberShipDiscountAmount)
        Utils.SOP("===credits " + credits)
        Utils.SOP("===shippingAndHandling " + shippingAndHandling)
        Utils.SOP("===salesTaxAmount " + salesTaxAmount)
        Utils.SOP("===finalTotal " + finalTotal)
        Utils.SOP("===total " + total)
        Utils.SOP("===userCredits " + userCredits)

        // The fee split is used only when braintree_detail has both charge_percent and
        // additional_fee and credits do not cover the whole total. Otherwise seller amounts equal
        // the line totals with no fee.
        if (braintreeDetail != null && braintreeDetail!!.optString("charge_percent").isNotEmpty()
                && braintreeDetail!!.optString("additional_fee").isNotEmpty()) {
            if (credits < total) {
                mVenueJsonArray = getBraintreeData(mVenueJsonArray, braintreeDetail!!.optString("charge_percent").toDouble(), braintreeDetail!!.optString("additional_fee").toDouble())
            } else {
                mVenueJsonArray = getBraintreeData1(mVenueJsonArray)
            }
        } else {
            mVenueJsonArray = getBraintreeData1(mVenueJsonArray)
        }
    }

    /**
     * Same totals and venue breakdown as calculation, without the buyNow inventory pricing and
     * without updating the totalPrice view. It also adds up the line quantities and stores them as
     * the cart count.
     */
    fun calculationfordetail() {
        getDefaultData()
        subTotal = 0.0
        finalSubTotal = 0.0
        memberShipDiscountAmount = 0.0
        credits = 0.0
        shippingAndHandling = 0.0
        salesTaxAmount = 0.0
        finalTotal = 0.0
        total = 0.0
        mVenueJsonArray = JSONArray()

        if (itemList.size > 0) {
            var sellersKeepArray = JSONArray()
            var sellersFeeArray = JSONArray()
            // Running sum of the quantities. Example: lines with quantities 2 and 3 store 2 and
            // then 5.
            var cartCount = 0
            for (i in itemList.indices) {
                val itemData = itemList[i].optJSONObject("item_data")
                val idSize = itemList[i].optString("id_size")
                val quantity = itemList[i].optString("quantity")
                if (quantity != null) {
                    cartCount += quantity.toInt()
                }
                // Stored after each line, so the value left at the end is the sum of all
                // quantities.
                Utils.saveTotalCartCount(mActivity, cartCount)
                val venueDataObj = itemData.optJSONObject("venue_data")
                val happyHour = venueDataObj.getString("happy_hour")
                val drinkPrice = if ("now".equals(happyHour, ignoreCase = true)) {
                    itemList[i].getString("quantity").toDouble() * (if (itemData.getString("hh_drink_price").isEmpty()) "0" else itemData.getString("hh_drink_price")).toDouble()
                } else {
                    // Outside happy hour, drink_price is parsed here with no default for an empty
                    // value.
                    itemList[i].getString("quantity").toDouble() * itemData.getString("drink_price").toDouble()
                }

                subTotal += drinkPrice
                val itemMemberShipDiscountAmount = (memberShipDiscount * drinkPrice) / 100.0
                memberShipDiscountAmount += Utils.getFormattedAmountInRoundUp(itemMemberShipDiscountAmount).toDouble()

                val salesTax = (if (venueDataObj.getString("sales_tax") == "") "0" else venueDataObj.getString("sales_tax")).toDouble()
                val itemsalesTaxAmount = Utils.getFormattedAmountInRoundUp((salesTax * (drinkPrice - itemMemberShipDiscountAmount)) / 100).toDouble()
                salesTaxAmount += itemsalesTaxAmount


                var itemshippingAndHandling = 0.0
                if (pickUpTitle.isNullOrEmpty()) {
                    itemshippingAndHandling = (itemList[i].getString("quantity").toDouble() * (if (itemData.getString("shipping_fee").isEmpty()) "0" else itemData.getString("shipping_fee")).toDouble())
                    shippingAndHandling += itemshippingAndHandling
                }


                val membershipPercent = 100.0 * (1 - (if (venueDataObj.getString("membership_percent") == "") "0" else venueDataObj.getString("membership_percent")).toDouble())

                val gratu = ((gratuityPer * drinkPrice) / 100.0)
                //seller keeps

                val itemToPayBrainarray = drinkPrice - (drinkPrice * memberShipDiscount / 100.0) + itemsalesTaxAmount + itemshippingAndHandling + gratu


                var mTotalToPay: Double  // This is for total amount - entered and saved amount.
                // Part of the remaining user credits that is spent on this item
                val itemAddedBuyer: Double
                // Credits are spent line by line exactly as in calculation, reducing
                // itemUserCredits.
                if (itemUserCredits < itemToPayBrainarray) {
                    mTotalToPay = itemToPayBrainarray - itemUserCredits
                    itemAddedBuyer = itemUserCredits
                    itemUserCredits = 0.0
                } else {
                    itemAddedBuyer = itemToPayBrainarray
                    itemUserCredits -= itemToPayBrainarray
                    mTotalToPay = 0.toDouble()
                }


                var addObject = -1
                for (k in 0 until mVenueJsonArray.length()) {
                    if (mVenueJsonArray.getJSONObject(k).getString("id_venue") == itemList[i].getString("venue_id")) {
                        addObject = k
                    }
                }
                // The new-venue and known-venue branches build the same sellerKeeps and sellersFee
                // entries as calculation.
                if (addObject == -1) {
                    sellersKeepArray = JSONArray()
                    sellersFeeArray = JSONArray()

                    val venueDict = JSONObject()

                    val itemPrice = if ("now".equals(happyHour, ignoreCase = true)) {
                        (if (itemData.getString("hh_drink_price").isEmpty()) "0" else itemData.getString("hh_drink_price")).toDouble()
                    } else {
                        itemData.getString("drink_price").toDouble()
                    }

                    val subitemDict = JSONObject()
                    subitemDict.put("itemPrice", itemPrice)

                    subitemDict.put("size_id", idSize)
                    subitemDict.put("itemQuantity", quantity)
                    subitemDict.put("id_drink_detail", itemData.getString("id_drink_detail"))
                    subitemDict.put("Items", Utils.getFormattedValueOnly(drinkPrice * (1 - (membershipPercent / 100.0))))
                    subitemDict.put("memberDiscount", "")
                    subitemDict.put("shippingAndHandling", itemshippingAndHandling)
                    subitemDict.put("taxes", Utils.getFormattedValueOnly(itemsalesTaxAmount * (1 - (membershipPercent / 100.0))))

                    if (gratu > 0) {
                        subitemDict.put("gratuity", Utils.getFormattedAmountInRoundUp(gratu))
                    } else {
                        subitemDict.put("gratuity", "0")
                    }

                    subitemDict.put("credit", "")
                    subitemDict.put("total", Utils.getFormattedValueOnly(drinkPrice * (1 - (membershipPercent / 100.0)) + (itemshippingAndHandling) + (itemsalesTaxAmount * (1 - (membershipPercent / 100.0))) + gratu))
                    subitemDict.put("brainTreeFee", "")
                    subitemDict.put("ammountAddedToSeller", "")
                    sellersKeepArray.put(subitemDict)

                    //seller fee
                    val subitemDict1 = JSONObject()
                    subitemDict1.put("Items", Utils.getFormattedAmountInRoundUp(membershipPercent * drinkPrice / 100.0))
                    subitemDict1.put("memberDiscount", Utils.getFormattedAmountInRoundUp((drinkPrice * memberShipDiscount) / 100.0))
                    subitemDict1.put("shippingAndHandling", "")
                    subitemDict1.put("taxes", Utils.getFormattedAmountInRoundUp(itemsalesTaxAmount * (membershipPercent / 100.0)))
                    subitemDict1.put("gratuity", "")
                    subitemDict1.put("credit", "")
                    subitemDict1.put("brainTreeFee", "")
                    subitemDict1.put("ammountAddedToSeller", "")
                    subitemDict1.put("total", Utils.getFormattedAmountInRoundUp((membershipPercent * drinkPrice / 100.0 - (drinkPrice * memberShipDiscount) / 100) + (itemsalesTaxAmount * (membershipPercent / 100.0))))
                    sellersFeeArray.put(subitemDict1)


                    venueDict.put("id_venue", itemList[i].getString("venue_id"))
                    venueDict.put("total", Utils.getFormattedAmountWithoutComma(itemToPayBrainarray))
                    venueDict.put("subtotal", "" + (drinkPrice - itemMemberShipDiscountAmount))
                    venueDict.put("total_to_pay", Utils.getFormattedAmountWithoutComma(mTotalToPay))

                    if ("now".equals(happyHour, ignoreCase = true)) {
                        venueDict.put("is_happy_hour", "yes")
                    } else {
                        venueDict.put("is_happy_hour", "no")
                    }
                    venueDict.put("sales_tax", Utils.getFormattedAmountInRoundUp("" + itemsalesTaxAmount))
                    venueDict.put("sales_tax_per", "" + venueDataObj.getString("sales_tax"))
                    venueDict.put("credits", "" + itemAddedBuyer)
                    venueDict.put("membership_disc", Utils.getFormattedAmountInRoundUp("" + itemMemberShipDiscountAmount))
                    venueDict.put("memb_per", "" + memberShipDiscount)
                    venueDict.put("shipping_fee", "" + itemshippingAndHandling)
                    if (gratu > 0) {
                        venueDict.put("gratuity", Utils.getFormattedAmountInRoundUp("" + gratu))
                    } else {
                        venueDict.put("gratuity", "0")
                    }
                    venueDict.put("gratuity_per", "" + gratuityPer)
                    venueDict.put("sellersFee", sellersFeeArray)
                    venueDict.put("sellerKeeps", sellersKeepArray)

                    mVenueJsonArray.put(venueDict)
                } else {
                    val venueDict = mVenueJsonArray.getJSONObject(addObject)
                    val itemPrice = if ("now".equals(happyHour, ignoreCase = true)) {
                        (if (itemData.getString("hh_drink_price").isEmpty()) "0" else itemData.getString("hh_drink_price")).toDouble()
                    } else {
                        itemData.getString("drink_price").toDouble()
                    }

                    val subitemDict = JSONObject()
                    subitemDict.put("itemPrice", itemPrice)
                    subitemDict.put("size_id", idSize)
                    subitemDict.put("itemQuantity", quantity)
                    subitemDict.put("id_drink_detail", itemData.getString("id_drink_detail"))
                    subitemDict.put("Items", Utils.getFormattedValueOnly(drinkPrice * (1 - (membershipPercent / 100.0))))
                    subitemDict.put("memberDiscount", "")
                    subitemDict.put("shippingAndHandling", itemshippingAndHandling)
                    subitemDict.put("taxes", Utils.getFormattedValueOnly(itemsalesTaxAmount * (1 - (membershipPercent / 100.0))))

                    if (gratu > 0) {
                        subitemDict.put("gratuity", Utils.getFormattedAmountInRoundUp(gratu))
                    } else {
                        subitemDict.put("gratuity", "0")
                    }


                    subitemDict.put("credit", "")
                    subitemDict.put("total", Utils.getFormattedValueOnly(drinkPrice * (1 - (membershipPercent / 100.0)) + (itemshippingAndHandling) + (itemsalesTaxAmount * (1 - (membershipPercent / 100.0))) + gratu))
                    subitemDict.put("brainTreeFee", "")
                    subitemDict.put("ammountAddedToSeller", "")


                    sellersKeepArray.put(subitemDict)

                    val subitemDict1 = JSONObject()
                    subitemDict1.put("Items", Utils.getFormattedAmountInRoundUp(membershipPercent * drinkPrice / 100.0))
                    subitemDict1.put("memberDiscount", Utils.getFormattedAmountInRoundUp((drinkPrice * memberShipDiscount) / 100.0))
                    subitemDict1.put("shippingAndHandling", "")
                    subitemDict1.put("taxes", Utils.getFormattedAmountInRoundUp(itemsalesTaxAmount * (membershipPercent / 100.0)))
                    subitemDict1.put("gratuity", "")
                    subitemDict1.put("credit", "")
                    subitemDict1.put("brainTreeFee", "")
                    subitemDict1.put("ammountAddedToSeller", "")
                    subitemDict1.put("total", Utils.getFormattedAmountInRoundUp((membershipPercent * drinkPrice / 100.0 - (drinkPrice * memberShipDiscount) / 100) + (itemsalesTaxAmount * (membershipPercent / 100.0))))

                    sellersFeeArray.put(subitemDict1)


                    venueDict.put("total", "" + (venueDict.getString("total").toDouble() + (itemToPayBrainarray)))
                    venueDict.put("subtotal", "" + (venueDict.getString("subtotal").toDouble() + (drinkPrice - itemMemberShipDiscountAmount)))
                    venueDict.put("total_to_pay", "" + (venueDict.getString("total_to_pay").toDouble() + mTotalToPay))
                    venueDict.put("sales_tax", Utils.getFormattedAmountInRoundUp("" + (venueDict.getString("sales_tax").toDouble() + itemsalesTaxAmount)))
                    venueDict.put("credits", "" + (venueDict.getString("credits").toDouble() + itemAddedBuyer))
                    venueDict.put("membership_disc", Utils.getFormattedAmountInRoundUp("" + (venueDict.getString("membership_disc").toDouble() + itemMemberShipDiscountAmount)))
                    venueDict.put("shipping_fee", "" + (venueDict.getString("shipping_fee").toDouble() + itemshippingAndHandling))
                    venueDict.put("gratuity", Utils.getFormattedAmountInRoundUp("" + (venueDict.getString("gratuity").toDouble() + gratu)))

                    venueDict.put("sellersFee", sellersFeeArray)
                    venueDict.put("sellerKeeps", sellersKeepArray)
                }
            }

            // The order-level totals and the credit cap follow the same formulas as calculation.
            finalSubTotal = subTotal - memberShipDiscountAmount

            if (!isOtherSelected) {
                gratuityAmount = ((subTotal * gratuityPer) / 100)
            }
            total = finalSubTotal + salesTaxAmount + shippingAndHandling + gratuityAmount
            credits = userCredits
            if (credits < total) {
                finalTotal = total - credits
            } else {
                credits = total
            }
            // Stores the amount without the tip, or "0.00" when the list is empty.
            if (mActivity != null) {
                Utils.saveTotalCartAmount(mActivity, Utils.getFormatedAmount(finalTotal - gratuityAmount))
            }
        } else if (mActivity != null) {
            Utils.saveTotalCartAmount(mActivity, "0.00")
        }

        Utils.SOP("===mJsonArray " + mVenueJsonArray.toString())
        Utils.SOP("===subTotal " + subTotal)
        Utils.SOP("===finalSubTotal " + finalSubTotal)
        Utils.SOP("===memberShipDiscount " + memberShipDiscount)
        Utils.SOP("===memberShipDiscountAmount " + memberShipDiscountAmount)
        Utils.SOP("===credits " + credits)
        Utils.SOP("===shippingAndHandling " + shippingAndHandling)
        Utils.SOP("===salesTaxAmount " + salesTaxAmount)
        Utils.SOP("===finalTotal " + finalTotal)
        Utils.SOP("===total " + total)
        Utils.SOP("===userCredits " + userCredits)

        // Chooses between the fee split and the plain split under the same conditions as
        // calculation.
        if (braintreeDetail != null && braintreeDetail!!.optString("charge_percent").isNotEmpty()
                && braintreeDetail!!.optString("additional_fee").isNotEmpty()) {
            if (credits < total) {
                mVenueJsonArray = getBraintreeData(mVenueJsonArray, braintreeDetail!!.optString("charge_percent").toDouble(), braintreeDetail!!.optString("additional_fee").toDouble())
            } else {
                mVenueJsonArray = getBraintreeData1(mVenueJsonArray)
            }
        } else {
            mVenueJsonArray = getBraintreeData1(mVenueJsonArray)
        }
    }

    /**
     * Returns a copy of the venue array in which every sellerKeeps line carries its share of the
     * payment fee and what is left for the seller. Per-venue sums are stored as well, and the
     * grand totals go into wholeBrainTreeFeeTotal and wholeAmmountAddedToSell. The input array is
     * not modified.
     */
    fun getBraintreeData(dataDict2: JSONArray, barinTreeCharge: Double, additionalFee: Double): JSONArray {
        // Built by a toString round trip, which gives independent copies: one to read from, one to
        // return.
        val dataDict = JSONArray(dataDict2.toString())
        val seventoSellerArrayTemp = JSONArray(dataDict2.toString())
        wholeBrainTreeFeeTotal = 0.0
        wholeAmmountAddedToSell = 0.0
        if (dataDict.length() > 0) {
            for (i in 0 until dataDict.length()) {
                var ammountAddedToSellTotal = 0.0
                var brainTreeTotalFee = 0.0
                val interDict = JSONObject(dataDict.getJSONObject(i).toString())
                val interDict1 = JSONObject(dataDict.getJSONObject(i).toString())
                val sellerKeepsArrayTemp = JSONArray(interDict.getJSONArray("sellerKeeps").toString())
                val sellerKeepsArray = JSONArray(interDict1.getJSONArray("sellerKeeps").toString())
                for (j in 0 until sellerKeepsArray.length()) {
                    val subItemDict = sellerKeepsArray.getJSONObject(j)
                    val itemPrice = subItemDict.getString("itemPrice").replace(",", "").toDouble()
                    val itemQuantity = subItemDict.getString("itemQuantity").toDouble()
                    // The line's share of the order. Example: unit price 15 × quantity 2 over
                    // subTotal 40 gives 0.75.
                    val itemRatioToTotal = (itemPrice * itemQuantity) / subTotal
                    // Order-level fee: percent of the formatted finalTotal plus the fixed fee.
                    // Example: 2 percent of 20.0 plus 0.5 gives 0.9.
                    val con = (Utils.getFormattedAmountWithoutComma(finalTotal).toDouble() * barinTreeCharge) / 100.0 + additionalFee
                    //brainTreeFee amount in seller item

                    val brainTreeFee = Utils.getFormattedAmountInRoundUp(con * itemRatioToTotal).toDouble()
                    // The line's fee is the order fee times its share. In the example, 0.9 × 0.75
                    // = 0.675, rounded by Utils.getFormattedAmountInRoundUp.
                    subItemDict.put("brainTreeFee", "" + (brainTreeFee))
                    //ammount addedd in seller
                    var ammountAddedToSell = subItemDict.getString("total").toDouble() - brainTreeFee
                    // A positive remainder is stored rounded. A zero or negative remainder is
                    // stored as "0".
                    if (ammountAddedToSell > 0) {
                        subItemDict.put("ammountAddedToSeller", Utils.getFormattedAmountInRoundUp(ammountAddedToSell))
                        ammountAddedToSell = Utils.getFormattedAmountInRoundUp(ammountAddedToSell).toDouble()
                    } else {
                        subItemDict.put("ammountAddedToSeller", "0")
                    }
                    brainTreeTotalFee += brainTreeFee
                    ammountAddedToSellTotal += ammountAddedToSell
                    // Writes the updated line into slot j of the array that is returned, leaving
                    // the read copy untouched.
                    sellerKeepsArrayTemp.remove(j)
                    sellerKeepsArrayTemp.put(j, subItemDict)
                }
                // Venue entry copy that receives the updated lines and the venue's fee total.
                val tempdint = JSONObject(interDict.toString())
                tempdint.put("sellerKeeps", sellerKeepsArrayTemp)
                tempdint.put("brainTreeFeeTotal", "" + brainTreeTotalFee)


                if (ammountAddedToSellTotal > 0) {
                    tempdint.put("ammountAddedToSellerTotal", ammountAddedToSellTotal)
                } else {
                    tempdint.put("ammountAddedToSellerTotal", "0")
                }

                // Grand totals across venues, sent by payCartData as wholeBrainTreeFeeTotal and
                // wholeAmmountAddedToSell.
                wholeBrainTreeFeeTotal += brainTreeTotalFee
                wholeAmmountAddedToSell += ammountAddedToSellTotal

                seventoSellerArrayTemp.remove(i)
                seventoSellerArrayTemp.put(i, tempdint)
            }
        }
        return seventoSellerArrayTemp
    }

    /**
     * No-fee variant. Each sellerKeeps line passes its own total to the seller, the fee totals are
     * "0.0", and the input array is copied the same way as in getBraintreeData.
     */
    fun getBraintreeData1(dataDict2: JSONArray): JSONArray {
        val dataDict = JSONArray(dataDict2.toString())
        val seventoSellerArrayTemp = JSONArray(dataDict2.toString())
        wholeBrainTreeFeeTotal = 0.0
        wholeAmmountAddedToSell = 0.0
        if (dataDict.length() > 0) {
            for (i in 0 until dataDict.length()) {
                var ammountAddedToSellTotal = 0.0
                val interDict = JSONObject(dataDict.getJSONObject(i).toString())

                val interDict1 = JSONObject(dataDict.getJSONObject(i).toString())
                val sellerKeepsArrayTemp = JSONArray(interDict.getJSONArray("sellerKeeps").toString())
                val sellerKeepsArray = JSONArray(interDict1.getJSONArray("sellerKeeps").toString())
                for (j in 0 until sellerKeepsArray.length()) {
                    val subItemDict = sellerKeepsArray.getJSONObject(j)
                    val itemTotal = subItemDict.getString("total").toDouble()
                    // The formatted total is both stored and summed, so the venue total matches
                    // the strings on its lines.
                    subItemDict.put("ammountAddedToSeller", Utils.getFormattedValueOnly(itemTotal))
                    ammountAddedToSellTotal += Utils.getFormattedValueOnly(itemTotal).toDouble()
                    sellerKeepsArrayTemp.remove(j)
                    sellerKeepsArrayTemp.put(j, subItemDict)
                }
                val tempdint = JSONObject(interDict.toString())
                tempdint.put("sellerKeeps", sellerKeepsArrayTemp)
                tempdint.put("brainTreeFeeTotal", "0.0")
                tempdint.put("ammountAddedToSellerTotal", "" + ammountAddedToSellTotal)
                wholeBrainTreeFeeTotal += 0.0
                wholeAmmountAddedToSell += ammountAddedToSellTotal
                seventoSellerArrayTemp.remove(i)
                seventoSellerArrayTemp.put(i, tempdint)
            }
        }
        return seventoSellerArrayTemp
    }


    /**
     * Recomputes everything through calculation, then rebuilds the summary rows from scratch. An
     * empty itemList hides the summary section.
     */
    fun displaySummeryData() {
        calculation()
        // Removes the old rows first, since every redraw adds a new set.
        findViewById<LinearLayout>(R.id.summeryLayout).removeAllViews()
        if (itemList.size > 0) {
            findViewById<LinearLayout>(R.id.summeryMainLayout).visibility = View.VISIBLE
            // Seven rows in fixed order: items, member discount, shipping, taxes, gratuity,
            // credits and total. Index 6 falls to the else branch.
            for (i in 0..6) {
                val row = View.inflate(mActivity, R.layout.include_cart_order_summary, null)
                when (i) {
                    0 -> {
                        if ("buyNow" != intent.getStringExtra("from")) {
                            // The "#" in the items label becomes the stored cart count in cart
                            // mode, or the single line's quantity in buyNow mode.
                            row.findViewById<CustomTextView>(R.id.summeryTitle).text = (getString(R.string.items)).replace("#", "" + Utils.getTotalCartCount(mActivity))
                        } else {
                            row.findViewById<CustomTextView>(R.id.summeryTitle).text = (getString(R.string.items)).replace("#", "" + itemList[0].getString("quantity"))
                        }

                        row.findViewById<CustomTextView>(R.id.summeryPriceText).text = """$${Utils.getFormatedAmount(subTotal)}"""
                    }
                    1 -> {
                        // Shows the percent, for example "15%", and the subtracted amount with a
                        // leading minus.
                        row.findViewById<CustomTextView>(R.id.summeryTitle).text = getString(R.string.memberDiscount).replace("#", "" + memberShipDiscount + "%")
                        row.findViewById<CustomTextView>(R.id.summeryPriceText).text = "-" + Utils.getFormatedAmount(memberShipDiscountAmount)
                    }
                    2 -> {
                        row.findViewById<CustomTextView>(R.id.summeryTitle).text = getString(R.string.shippingAndHandling)
                        row.findViewById<CustomTextView>(R.id.summeryPriceText).text = "" + Utils.getFormatedAmount(shippingAndHandling)
                    }
                    3 -> {
                        row.findViewById<CustomTextView>(R.id.summeryTitle).text = getString(R.string.taxes)
                        row.findViewById<CustomTextView>(R.id.summeryPriceText).text = "" + Utils.getFormatedAmount(salesTaxAmount)
                    }
                    4 -> {
                        row.findViewById<CustomTextView>(R.id.summeryTitle).text = getString(R.string.gratuity)
                        row.findViewById<CustomTextView>(R.id.summeryPriceText).setTextColor(ContextCompat.getColor(mActivity, R.color.blue))
                        Utils.SOP("=====gratuityAmount $gratuityAmount")
                        // The amount appears only after a tip has been confirmed. Before that, the
                        // row invites the user to add one.
                        if (isSelect) {
                            row.findViewById<CustomTextView>(R.id.summeryPriceText).text = "" + Utils.getFormatedAmount(gratuityAmount)
                        } else {
                            row.findViewById<CustomTextView>(R.id.summeryPriceText).text = "Add"
                        }
                        // Tapping the gratuity amount opens the tip list. Confirming there
                        // recalculates and redraws this summary.
                        row.findViewById<CustomTextView>(R.id.summeryPriceText).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                onCreateDialogSingleChoice().show()
                            }
                        })
                    }
                    5 -> {
                        row.findViewById<CustomTextView>(R.id.summeryTitle).text = getString(R.string.credits)
                        // Shows the credits actually applied, capped at total, not the full
                        // balance.
                        row.findViewById<CustomTextView>(R.id.summeryPriceText).text = """-${Utils.getFormatedAmount(credits)}"""
                        row.findViewById<View>(R.id.summeryView).visibility = View.VISIBLE
                    }
                    else -> {
                        row.findViewById<CustomTextView>(R.id.summeryTitle).text = getString(R.string.total)
                        row.findViewById<CustomTextView>(R.id.summeryPriceText).text = """$${Utils.getFormatedAmount(finalTotal)}"""
                    }

                }
                findViewById<LinearLayout>(R.id.summeryLayout).addView(row)
            }
        } else {
            findViewById<LinearLayout>(R.id.summeryMainLayout).visibility = View.GONE
        }
    }


    /**
     * Sets memberShipDiscount and both credit balances from stored values. Missing values, a cost
     * of 0 or less, or a bottle count of "" or "0" leave the previous values in place.
     */
    private fun getDefaultData() {
        if (!TextUtils.isEmpty(Utils.getMembershipCost(mActivity))) {
            try {
                if (Utils.getMembershipCost(mActivity).toDouble() > 0) {
                    // Discount percent equals (1 − cost) × 100, truncated to an Int. Example: a
                    // stored cost of 0.85 gives 0.15 after formatting, so memberShipDiscount is
                    // 15.
                    memberShipDiscount = (Utils.getFormattedAmountWithoutComma(minusMembership - Utils.getMembershipCost(mActivity).toDouble()).toDouble() * 100).toInt()
                }
                Utils.SOP("===memberShipDiscount$memberShipDiscount")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // Both credit fields start from the same saved bottle count. calculation then spends
        // itemUserCredits line by line.
        if (null != con && !Utils.getbottel_count(con).equals("", ignoreCase = true) && !Utils.getbottel_count(con).equals("0", ignoreCase = true)) {
            userCredits = Utils.getbottel_count(con).toDouble()
            itemUserCredits = Utils.getbottel_count(con).toDouble()
        }
    }


    /**
     * Asks the user to confirm the amount; only the "yes" label starts payCartData. Below API 21
     * the labels switch buttons, putting "no" on the positive button and "yes" on the negative
     * one.
     */
    private fun payPopup(yes: String, no: String) {
        val alertDialog = AlertDialog.Builder(mActivity)
        alertDialog.setMessage("Pay $${Utils.getFormatedAmount(finalTotal)}?")
        if (Build.VERSION.SDK_INT < 21) {
            alertDialog.setPositiveButton(no, DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
            alertDialog.setNegativeButton(yes, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    payCartData()
                }
            })
        } else {
            alertDialog.setPositiveButton(yes, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    payCartData()
                }
            })
            alertDialog.setNegativeButton(no, DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        }
        alertDialog.show()
    }

    /**
     * Sends the payment with every computed total. Touches stay blocked until callBackWebService
     * runs. The buyNow mode and cart mode use different endpoints and action names.
     */
    private fun payCartData() {
        if (Utils.checkNetworkConnection(mActivity)) {
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            val mBundle = Bundle()
            mBundle.putString("id_user", Utils.getuserid(mActivity))
            // payValidation runs before the confirmation popup, which guarantees a card is set
            // here.
            mBundle.putString("id_card", paymentData!!.getString("id_card"))


            // Without pickup, the address id is sent. With pickup, only pickup_from_store "Yes" is
            // sent and no shipping_id.
            if (pickUpTitle.isNullOrEmpty()) {
                val mShippingDetails = shippingData
                mBundle.putString("shipping_id", mShippingDetails!!.getString("id"))
                mBundle.putString("pickup_from_store", "No")
            } else {
                mBundle.putString("pickup_from_store", "Yes")
            }
            // Special instructions are sent only when the trimmed text is not empty.
            if (findViewById<CustomEditText>(R.id.specialInstructions).text.toString().trim().isNotEmpty()) {
                mBundle.putString("special_instruct", findViewById<CustomEditText>(R.id.specialInstructions).text.toString().trim())
            }

            // These values come from the calculation run of the last summary redraw, so they match
            // the amount the popup showed.
            mBundle.putString("items_price", "" + subTotal)

            mBundle.putString("membership_discount", Utils.getFormattedAmountInRoundUp("" + memberShipDiscountAmount))

            mBundle.putString("credits", "" + credits)
            mBundle.putString("shipping_handling", "" + shippingAndHandling)
            mBundle.putString("total_tax", Utils.getFormattedAmountInRoundUp("" + salesTaxAmount))
            mBundle.putString("total", Utils.getFormattedAmountWithoutComma(total))
            mBundle.putString("final_total", Utils.getFormattedAmountWithoutComma(finalTotal))
            mBundle.putString("gratuity", Utils.getFormattedAmountInRoundUp("" + gratuityAmount))
            mBundle.putString("gratuity_per", "" + gratuityPer)
            // The per-venue breakdown with the fee split already applied.
            mBundle.putString("venue_data", mVenueJsonArray.toString())
            mBundle.putString("wholeBrainTreeFeeTotal", "" + wholeBrainTreeFeeTotal)
            mBundle.putString("wholeAmmountAddedToSell", "" + wholeAmmountAddedToSell)
            // A buyNow purchase adds the single line's item, quantity and size and uses the buyNow
            // endpoint. A cart purchase uses payNow.
            if ("buyNow" == intent.getStringExtra("from")) {
                mBundle.putString("item_id", itemList[0].getString("item_id"))
                mBundle.putString("quantity", itemList[0].getString("quantity"))
                mBundle.putString("id_size", itemList[0].getString("id_size"))
                mAsyncTaskPay = AsyncTaskRequest(callBackWebService, findViewById(R.id.progress_bar_horiz), Constants.buyNow, "buyNow").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBundle)
            } else {
                mAsyncTaskPay = AsyncTaskRequest(callBackWebService, findViewById(R.id.progress_bar_horiz), Constants.payNow, "payNowCart").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mBundle)
            }
        } else {
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage)
        }
    }


    /**
     * Back is ignored while the payment runs. Otherwise a non-empty itemList is returned as
     * cartData, so the caller sees the edited cart.
     */
    override fun onBackPressed() {
        if (mAsyncTaskPay?.status == AsyncTask.Status.RUNNING) {
            return
        }
        if (itemList.size > 0) {
            setResult(Activity.RESULT_OK, Intent().putExtra("cartData", itemList.toString()))
        }
        super.onBackPressed()
    }

    /**
     * Blocks any edit that would leave the field outside the pattern. The constructor limits the
     * digits before and after the decimal point.
     */
    inner class DecimalDigitsInputFilter// Constructor.
    (digitsBeforeZero: Int, digitsAfterZero: Int) : InputFilter {

        // Matches up to digitsBeforeZero digits with an optional point and up to digitsAfterZero
        // decimals. An empty text or a lone "." also match. With (9, 2), "123.45" passes and
        // "1.234" fails.
        internal var mPattern: Pattern = Pattern.compile("[0-9]{0," + digitsBeforeZero + "}+((\\.[0-9]{0," + digitsAfterZero + "})?)||(\\.)?")


        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {

            // Builds the text as it would look after the edit, keeping what is before and after
            // the changed range, and tests that.
            val matcher = mPattern.matcher(dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length))
            // Returning "" discards the typed characters. Returning null keeps the edit as typed.
            return if (!matcher.matches()) "" else null

        }

    }


    /**
     * Labels shown by the tip dialog. They are rebuilt on each opening so the amounts follow the
     * current subTotal.
     */
    private var gratuityList = ArrayList<String>()


    /**
     * Offers five preset tips and "Other". Confirming a preset sets gratuityPer and gratuityAmount
     * and redraws the summary. Confirming "Other" opens showGratuityDialog.
     */
    private fun onCreateDialogSingleChoice(): Dialog {
        gratuityList.clear()
        for (i in 0..4) {
            // Label i pairs the percent with its amount. Example: with subTotal 40 and i = 2, the
            // label pairs 10 percent with an amount of 4.
            gratuityList.add(Utils.getFormatedAmount(gratuityInterval * i) + "% - $" + Utils.getFormatedAmount((subTotal * (gratuityInterval * i)) / 100))
        }

        gratuityList.add("Other")
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(getString(R.string.selectgratuity))
        // Starts from the last confirmed preset, so Ok without a new tap repeats that choice.
        choosePosition = lastTimeSelectPosition
        alertDialogBuilder.setSingleChoiceItems(gratuityList.toTypedArray(), lastTimeSelectPosition, object : DialogInterface.OnClickListener {
            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                choosePosition = i
            }
        })

        // Below API 21 the Ok and Cancel labels swap buttons. The Ok handler is the same in both
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder.setPositiveButton("Ok") { dialog, which ->
                try {
                    dialog.dismiss()
                    // Looks up the label at the chosen index. Only the text "Other" goes to the
                    // custom dialog.
                    val selectData = gratuityList[Integer.parseInt(choosePosition.toString())]
                    if (selectData == "Other") {
                        showGratuityDialog()
                    } else {
                        isOtherSelected = false
                        lastTimeSelectPosition = choosePosition

                        isSelect = true
                        // Preset percent equals index × gratuityInterval. Index 3 gives 15.0,
                        // which is 6.0 on a subTotal of 40.
                        gratuityPer = ((gratuityInterval * choosePosition) )
                        gratuityAmount = (subTotal * gratuityPer) / 100
                        displaySummeryData()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            alertDialogBuilder.setNegativeButton("Cancel", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        } else {
            alertDialogBuilder.setPositiveButton("Cancel", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
            alertDialogBuilder.setNegativeButton("Ok", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    try {
                        dialog!!.dismiss()
                        val selectData = gratuityList[Integer.parseInt(choosePosition.toString())]
                        if (selectData == "Other") {
                            showGratuityDialog()
                        } else {
                            isOtherSelected = false
                            lastTimeSelectPosition = choosePosition
                            isSelect = true
                            gratuityPer = (gratuityInterval * choosePosition) .toDouble()
                            gratuityAmount = (subTotal * gratuityPer) / 100
                            displaySummeryData()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

            })
        }
        return alertDialogBuilder.create()
    }


    //============================================== Other tip ===================================

    fun showGratuityDialog() {

        // Stops the window from resizing while the keyboard is up. dismissDialog restores
        // adjust-resize afterwards.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        val input = EditText(mActivity)
        // Numeric keyboard with decimal and sign keys. The filter below still only accepts digits
        // and a point.
        input.setRawInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED)
        // Allows at most 9 digits before and 2 after the decimal point.
        input.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter(9, 2))

        // Null listeners at build time. The real handlers are attached in onShow, because
        // listeners set directly on the buttons do not close the dialog by themselves.
        val alertDialog = AlertDialog.Builder(mActivity)
                .setMessage(R.string.gratuityAmout)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(if (Build.VERSION.SDK_INT >= 21) "Ok" else "Cancel", null) //Set to null. We override the onclick
                .setNegativeButton(if (Build.VERSION.SDK_INT >= 21) "Cancel" else "Ok", null)
                .create()

        // Wires the buttons after the dialog exists. Below API 21 the labels are swapped, so each
        // handler follows its label: "Ok" applies the amount, "Cancel" only closes.
        alertDialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialog: DialogInterface) {

                val buttonNegative = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                // On API 21 and up the negative button is "Cancel" and only closes the dialog.
                // Below API 21 it is "Ok", which hides the keyboard and applies the amount.
                if (Build.VERSION.SDK_INT >= 21) {
                    buttonNegative.setTextColor(ContextCompat.getColor(mActivity, R.color.red2))
                    buttonNegative.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            dismissDialog(input, dialog)
                        }
                    })
                } else {
                    buttonNegative.setTextColor(ContextCompat.getColor(mActivity, R.color.red2))
                    buttonNegative.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            input.hideKeyboard()
                            calculateGratuityPer(input, alertDialog)
                            alertDialog.dismiss()
                        }

                    })
                }

                // On API 21 and up the positive button is "Ok" and applies the amount. Below API
                // 21 it is "Cancel" and only closes.
                val buttonCancel = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                if (Build.VERSION.SDK_INT >= 21) {
                    buttonCancel.setTextColor(ContextCompat.getColor(mActivity, R.color.tabbar_bg))
                    buttonCancel.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            calculateGratuityPer(input, alertDialog)

                        }
                    })
                } else {
                    buttonCancel.setTextColor(ContextCompat.getColor(mActivity, R.color.tabbar_bg))
                    buttonCancel.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            dismissDialog(input, dialog)
                        }
                    })
                }
            }
        })

        // After showing the dialog, focuses the input and forces the soft keyboard open.
        alertDialog.show()
        input.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)

    }

    /**
     * Applies a typed tip as a fixed amount and derives its percent. Empty or unparsable input
     * counts as 0.0. The dialog closes before the summary is redrawn.
     */
    fun calculateGratuityPer(input: EditText, dialog: DialogInterface) {
        // Marks the tip as typed, so calculation keeps gratuityAmount instead of recomputing it.
        isOtherSelected = true
        isSelect = true
        dismissDialog(input, dialog)
        try {
            gratuityAmount = if (input.text.toString().trim().isNotBlank()) input.text.toString().trim().toDouble() else 0.toDouble()
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            gratuityAmount = 0.toDouble()
        }

        // Percent = amount × 100 / subTotal. Example: 6.0 on 40.0 gives 15.0. A subTotal of 0
        // gives an infinite or NaN percent, because Double division does not throw.
        gratuityPer = ((gratuityAmount * 100) / subTotal)
        displaySummeryData()
    }

    /**
     * Hides the keyboard at once. After 100 ms the handler restores the window's soft-input mode
     * and closes the dialog.
     */
    fun dismissDialog(input: EditText, dialog: DialogInterface) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(input.windowToken, 0)
        val handler = Handler()
        // The delayed runnable runs on the main thread, through a Handler created in this
        // activity.
        handler.postDelayed(object : Runnable {
            override fun run() {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
                dialog.dismiss()
            }
        }, 100)
    }
}
