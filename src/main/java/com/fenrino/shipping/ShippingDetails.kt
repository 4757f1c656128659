/*
 * Lists the user's saved shipping addresses fetched from the server, and either lets the user add
 * and edit them or, when started with a "from" extra, lets them pick one to return to the caller.
 * onCreate builds the list and its "add" footer, then calls getShippingDetails, which runs an
 * AsyncTaskRequest whose response reaches callBackWebService; that callback calls addData, which
 * refills mJsonObjectList and redraws the adapter. Adding and editing both open
 * AddEditShippingAddress with request code 1000, and onActivityResult either passes a newly added
 * address straight back to the caller or reloads the list from the returned response. The "from"
 * extra is read again in several places, so it decides the mode for the whole life of the screen.
 */
package com.fenrino.shipping

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import com.fenrino.CommonUtilities
import com.fenrino.R
import com.fenrino.constant.BaseActivity
import com.fenrino.constant.Constants
import com.desmond.squarecamera.CustomTextView
import com.fenrino.constant.Utils
import com.fenrino.request.AsyncTaskRequest
import com.fenrino.request.CallBackWebservice

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class ShippingDetails : BaseActivity(), View.OnClickListener {
    /**
     * The fetch in flight; it is kept so a new fetch or a back press can cancel it, which means at
     * most one request is meant to run at a time.
     */
    private var mAsyncTask: AsyncTask<*, *, *>? = null
    private var shippingDetailsAdapter: ShippingDetailsAdapter? = null
    /**
     * Set to "shippingDetails" before every request and passed to AsyncTaskRequest along with it.
     */
    private var action = ""
    /**
     * Backing data for the adapter, one JSON object per address in server order. addData clears it
     * and refills it completely on every load.
     */
    internal var mJsonObjectList: MutableList<JSONObject> = ArrayList()
    /**
     * Receives the raw response text. The swipe indicator is stopped first, so it stops whatever
     * the outcome.
     */
    private val callBackWebService = object : CallBackWebservice {
        override fun callBackFunction(result: String, action: String) {
            (findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout).isRefreshing = false
            // A blank response, the SMTP error constant or the timeout constant is ignored, and
            // the current list stays on screen.
            if (!(result.isBlank() || result == Constants.Error_SMTP || result == Constants.ConnectionTimeOut)) {
                try {
                    val jsonObject = JSONObject(result)
                    // getString throws if "status" is missing; the catch below then skips both the
                    // banner update and the list reload.
                    val status = jsonObject.getString("status")
                    // In selection mode the pick-up banner is refreshed from this response. The
                    // title is cleared first, so a response without shipping_header_text leaves it
                    // empty. The tag line is only overwritten when present, so the last saved one
                    // stays.
                    if (intent.hasExtra("from")) {
                        Utils.savePickUpTitle(mActivity, "")
                        if (jsonObject.has("shipping_text")) {
                            Utils.savePickUpTagLine(mActivity, jsonObject.getString("shipping_text"))
                        }
                        if (jsonObject.has("shipping_header_text")) {
                            Utils.savePickUpTitle(mActivity, jsonObject.getString("shipping_header_text"))
                        }
                        (findViewById<View>(R.id.pickUpLayout) as LinearLayout).visibility = View.VISIBLE
                        if (!Utils.getPickUpTitle(mActivity).isNullOrEmpty()) {
                            (findViewById<View>(R.id.pickUpTitle) as CustomTextView).text = Html.fromHtml(Utils.getPickUpTitle(mActivity))
                        } else {
                            (findViewById<View>(R.id.pickUpTitle) as CustomTextView).text = ""
                        }
                        (findViewById<View>(R.id.pickUpTagLine) as CustomTextView).text = Html.fromHtml(Utils.getPickUpTagLine(mActivity))
                    }
                    // The comparison ignores case, so "SUCCESS" also reloads the list.
                    if (status.equals("success", true)) {
                        addData(result)

                    }
                } catch (e: Exception) {
                    // Any parse failure is only logged, and the user sees no message.
                    e.printStackTrace()
                }

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.card_details)
        // Selection mode hides the tag-line block and uses its own heading.
        if (intent.hasExtra("from")) {
            (findViewById<View>(R.id.tagLineLayout) as LinearLayout).visibility = View.GONE
            setHeading(getString(R.string.selectShipping))
        } else {
            setHeading(getString(R.string.shipping))
        }


        CommonUtilities.setProgressDialog(findViewById<View>(R.id.progress_bar_horiz) as ProgressBar, mActivity, true)
        (findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout).setOnRefreshListener { getShippingDetails("refresh") }
        backclick("")
        (findViewById<View>(R.id.titleTextView) as CustomTextView).text = getString(R.string.tagLineShipping)
        shippingDetailsAdapter = ShippingDetailsAdapter()
        (findViewById<View>(R.id.cardList) as ListView).adapter = shippingDetailsAdapter
        // The footer row is the "add address" entry; its click reaches onClick through the
        // addPaymentMethodText id.
        val footerView = View.inflate(mActivity, R.layout.add_payment_footer, null)
        (footerView.findViewById<View>(R.id.addPaymentMethodText) as CustomTextView).text = getString(R.string.addShippingAddress)
        (footerView.findViewById<View>(R.id.addPaymentMethodText) as CustomTextView).setOnClickListener(this)
        (findViewById<View>(R.id.cardList) as ListView).addFooterView(footerView)
        // The initial load passes an empty key.
        getShippingDetails("")
        // Shows the banner saved from an earlier response before the network answers, but only
        // when a saved tag line exists.
        if (intent.hasExtra("from")) {
            if (!Utils.getPickUpTagLine(mActivity).isNullOrEmpty()) {
                (findViewById<View>(R.id.pickUpLayout) as LinearLayout).visibility = View.VISIBLE
                if (!Utils.getPickUpTitle(mActivity).isNullOrEmpty()) {
                    (findViewById<View>(R.id.pickUpTitle) as CustomTextView).text = Html.fromHtml(Utils.getPickUpTitle(mActivity))
                }
                (findViewById<View>(R.id.pickUpTagLine) as CustomTextView).text = Html.fromHtml(Utils.getPickUpTagLine(mActivity))
            }
        }
        (findViewById<View>(R.id.selectText) as CustomTextView).setOnClickListener(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // A running fetch is cancelled so that its result is not handled after the screen has
        // closed.
        if (mAsyncTask?.status == AsyncTask.Status.RUNNING) {
            mAsyncTask!!.cancel(true)
        }
        overridePendingTransition(R.anim.exit_animation_enter_from_right, R.anim.exit_animation_leave_to_right)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Returns the banner's displayed title and tag line as plain text, with the HTML
            // formatting removed by toString.
            R.id.selectText -> {
                val intent = Intent()
                intent.putExtra("pickUpTitle", (findViewById<View>(R.id.pickUpTitle) as CustomTextView).text.toString())
                intent.putExtra("pickUpTagLine", (findViewById<View>(R.id.pickUpTagLine) as CustomTextView).text.toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            R.id.addPaymentMethodText -> {
                val intentAddEditAddress = Intent(this, AddEditShippingAddress::class.java)
                // The mode is passed on so the add screen knows it was opened for selection.
                if (intent.hasExtra("from")) {
                    intentAddEditAddress.putExtra("from", intent.getStringExtra("from"))
                }
                // Code 1000 is shared with the row edit action, so onActivityResult handles both
                // the same way.
                startActivityForResult(intentAddEditAddress, 1000)
                overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_to_right)
            }
        }

    }

    // An empty key shows the horizontal progress bar; a refresh relies on the swipe indicator instead
    private fun getShippingDetails(key: String) {
        val param = Bundle()
        param.putString("showHtml", "no")
        param.putString("user_id", Utils.getuserid(mActivity))
        action = "shippingDetails"
        if (Utils.checkNetworkConnection(mActivity)) {
            // For example, a pull-to-refresh during the initial load cancels the first request, so
            // the two responses cannot both update the list.
            if (mAsyncTask?.status == AsyncTask.Status.RUNNING) {
                mAsyncTask!!.cancel(true)
            }
            // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks instead of queuing it
            // behind them on the serial executor.
            mAsyncTask = AsyncTaskRequest(callBackWebService, if (key.isEmpty()) findViewById<ProgressBar>(R.id.progress_bar_horiz) else null, Constants.fetchShippingData, action).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, param)
        } else {
            (findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout).isRefreshing = false
            // Offline: the swipe indicator is stopped and an alert is shown, and the list keeps
            // its old contents.
            Utils.showAlertDialog(mActivity, Constants.NetworkErrorMessage)
        }

    }

    /**
     * Invalid JSON throws before the list is cleared, so the old rows stay. A missing or empty
     * "data" array still clears the list, leaving only the footer. The adapter must already exist,
     * so this only works after onCreate.
     */
    @Throws(JSONException::class)
    private fun addData(result: String) {
        val json = JSONObject(result)
        val contacts = json.optJSONArray("data")
        mJsonObjectList.clear()
        if (contacts != null && contacts.length() > 0) {
            val iMax = contacts.length()
            for (i in 0 until iMax) {
                val jsonObject = contacts.getJSONObject(i)
                mJsonObjectList.add(jsonObject)
            }
        }
        shippingDetailsAdapter!!.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles results from both the footer's add action and a row's edit action.
        if (Activity.RESULT_OK == resultCode && requestCode == 1000) {
            try {
                // "newlyAddress" means an address was added in selection mode; it is passed
                // straight back to the caller and this screen closes. Otherwise "result" carries a
                // full server response that replaces the list.
                if (data!!.hasExtra("newlyAddress")) {
                    val intent = Intent()
                    intent.putExtra("newlyAddress", data.getStringExtra("newlyAddress"))
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                } else {
                    val result = data.getStringExtra("result")
                    addData(result)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Builds one row per entry in mJsonObjectList. The footer is added by the ListView, so it is
     * not counted here.
     */
    private inner class ShippingDetailsAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return mJsonObjectList.size
        }

        /**
         * Returns the position itself, not the JSON object; the click handlers read
         * mJsonObjectList directly.
         */
        override fun getItem(i: Int): Any {
            return i
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(position: Int, convertView: View?, viewGroup: ViewGroup): View {
            var convertViews = convertView
            val holder: ViewHolder
            // Mode visibility is only set when a row is inflated, because the mode never changes
            // while the activity lives.
            if (convertViews == null) {
                convertViews = View.inflate(mActivity, R.layout.row_shipping_details, null)
                holder = ViewHolder(convertViews)
                // When opened to pick an address, rows offer selection instead of editing
                if (intent.hasExtra("from")) {
                    holder.selectText?.visibility = View.VISIBLE
                    holder.editLayout?.visibility = View.GONE
                } else {
                    holder.selectText?.visibility = View.GONE
                    holder.editLayout?.visibility = View.VISIBLE
                }
                convertViews!!.tag = holder
            } else {
                holder = convertViews.tag as ViewHolder
            }

            holder.name?.text = ""
            holder.address?.text = ""
            try {
                val jsonObject = mJsonObjectList[position]
                // A shipping_add_order of "0" marks the primary address and shows its label.
                if ("0" == jsonObject.getString("shipping_add_order")) {
                    holder.primaryText?.visibility = View.VISIBLE
                } else {
                    holder.primaryText?.visibility = View.GONE
                }

                holder.name?.text = jsonObject.getString("name")
                // For example street "1 Main", address1 "Apt 2", city "Springfield", state "IL",
                // zip_code "62701" and country "US" give "1 Main Apt 2", then "Springfield, IL
                // 62701", then "US" on three lines.
                holder.address?.text = jsonObject.getString("street") + " " +
                        jsonObject.getString("address1") + "\n" +
                        jsonObject.getString("city") + ", " + jsonObject.getString("state") + " " + jsonObject.getString("zip_code") + "\n" +
                        jsonObject.getString("country")

            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Listeners are set again on every bind, so a recycled row always acts on its current
            // position.
            holder.editLayout?.setOnClickListener {
                val intent = Intent(mActivity, AddEditShippingAddress::class.java)
                // The whole address object is sent as a JSON string for the edit screen to
                // prefill.
                intent.putExtra("editAddress", mJsonObjectList[position].toString())
                startActivityForResult(intent, 1000)
                this@ShippingDetails.overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_to_right)
            }

            holder.selectText?.setOnClickListener {
                val intent = Intent()
                // Uses the same "newlyAddress" key as a new address, so the caller treats a picked
                // address and a just-added one alike.
                intent.putExtra("newlyAddress", mJsonObjectList[position].toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            return convertViews
        }

        /**
         * Holds each row's views once so recycled rows skip repeated findViewById calls; if the
         * view is null, every field stays null.
         */
        private inner class ViewHolder {
            var selectText: TextView? = null
            var editLayout: LinearLayout? = null
            var name: TextView? = null
            var address: TextView? = null
            var primaryText: TextView? = null

            internal constructor(view: View?) {
                if (view != null) {
                    editLayout = view.findViewById<View>(R.id.editLayout) as LinearLayout?
                }
                if (view != null) {
                    selectText = view.findViewById<View>(R.id.selectText) as TextView?
                }
                if (view != null) {
                    name = view.findViewById<View>(R.id.name) as TextView?
                }
                if (view != null) {
                    address = view.findViewById<View>(R.id.address) as TextView?
                }
                if (view != null) {
                    primaryText = view.findViewById<View>(R.id.primaryText) as TextView?
                }

            }
        }
    }
}
