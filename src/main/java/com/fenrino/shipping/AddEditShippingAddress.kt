/*
 * Runs a form screen that either creates a shipping address or edits one passed in as a JSON
 * string in the "editAddress" extra. The city, state and country fields autocomplete from local
 * database tables; when the country table is empty, the suggestions are first fetched from the
 * server and stored, and then the adapters are built. Saving, deleting and making an address
 * primary all send a request through AsyncTaskRequest. Each request is tracked in mAsyncTask and
 * answered in callbackMethod, which tells the requests apart by the tag string passed with each
 * one. Any successful request other than the suggestion fetch returns RESULT_OK with the response
 * and closes the screen.
 */
package com.fenrino.shipping

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.fenrino.CommonUtilities
import com.fenrino.R
import com.fenrino.constant.BaseActivity
import com.fenrino.constant.Constants
import com.fenrino.constant.CustomAutoComplete
import com.fenrino.constant.CustomEditText
import com.desmond.squarecamera.CustomTextView
import com.fenrino.constant.Utils
import com.fenrino.database.DatabaseController
import com.fenrino.request.AsyncTaskRequest
import com.fenrino.request.CallBackWebservice
import com.fenrino.shipping.adapter.ShippingAutoComplete
import org.json.JSONException
import org.json.JSONObject
import java.util.Collections

/**
 * [AddEditShippingAddress] is used for adding and editing a shipping address
 */

class AddEditShippingAddress : BaseActivity(), View.OnClickListener {
    /**
     * The address being edited, parsed in onCreate. It stays null in add mode. The save, delete
     * and primary paths read its "id", and the delete and primary layouts are only shown in edit
     * mode.
     */
    private var jsonObject: JSONObject? = null
    /**
     * The one request this screen tracks. Save and delete return early while it is RUNNING, while
     * getShippingSuggestion cancels a running task before replacing it.
     */
    private var mAsyncTask: AsyncTask<*, *, *>? = null
    /**
     * Set by isValid to the message for the first empty field, and shown by onClick when
     * validation fails.
     */
    private var errorMessage = ""
    private lateinit var cityAdapter: ShippingAutoComplete
    private lateinit var stateAdapter: ShippingAutoComplete
    private lateinit var countryAdapter: ShippingAutoComplete
    /**
     * Each list holds one JSONObject per row of its database table, sorted by "name". Each one
     * backs the adapter built for it in setAdapterAutoView.
     */
    private val cityList = ArrayList<JSONObject>()
    private val stateList = ArrayList<JSONObject>()
    private val countryList = ArrayList<JSONObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        // In edit mode the fields are prefilled, so the soft keyboard is kept hidden when the
        // screen opens.
        if (intent.hasExtra("editAddress")) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }
        setContentView(R.layout.add_edit_shipping_address)
        CommonUtilities.setProgressDialog(findViewById<View>(R.id.progress_bar_horiz) as ProgressBar, mActivity, true)
        if (getIntent().hasExtra("editAddress")) {
            setHeading(resources.getString(R.string.editAddress))
            val deleteCard = findViewById<LinearLayout>(R.id.deleteCardLayout)
            deleteCard.visibility = View.VISIBLE
            try {
                // getString throws if a key is missing. The catch then stops filling at that key,
                // so fields set before it keep their values and later ones stay blank.
                jsonObject = JSONObject(getIntent().getStringExtra("editAddress")!!)
                val jsonObject = this.jsonObject!!
                findViewById<CustomEditText>(R.id.nameEdit).setText(jsonObject.getString("name"))
                findViewById<CustomEditText>(R.id.streetEdit).setText(jsonObject.getString("street"))
                findViewById<CustomEditText>(R.id.addressEdit1).setText(jsonObject.getString("address1"))
                findViewById<CustomAutoComplete>(R.id.cityEdit).setText(jsonObject.getString("city"))
                findViewById<CustomAutoComplete>(R.id.stateEdit).setText(jsonObject.getString("state"))
                findViewById<CustomEditText>(R.id.zipCodeEdit).setText(jsonObject.getString("zip_code"))
                findViewById<CustomAutoComplete>(R.id.countryEdit).setText(jsonObject.getString("country"))
                // A "shipping_add_order" value of "0" hides the make-primary option, and any other
                // value shows it.
                if ("0" == jsonObject.getString("shipping_add_order")) {
                    val primaryCard = findViewById<LinearLayout>(R.id.primaryCardLayout)
                    primaryCard.visibility = View.GONE
                } else {
                    val primaryCard = findViewById<LinearLayout>(R.id.primaryCardLayout)
                    primaryCard.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            setHeading(resources.getString(R.string.addShippingAddress))
            val primaryCard = findViewById<LinearLayout>(R.id.primaryCardLayout)
            primaryCard.visibility = View.GONE
            val deleteCard = findViewById<LinearLayout>(R.id.deleteCardLayout)
            deleteCard.visibility = View.GONE
        }
        backclick("")
        findViewById<LinearLayout>(R.id.primaryCardLayout).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.deleteCardLayout).setOnClickListener(this)
        findViewById<CustomTextView>(R.id.saveCardText).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.scrollChildLayout).setOnClickListener(this)
        // Suggestions are loaded only after all click listeners are in place, so the form is
        // usable while the fetch runs.
        getShippingSuggestion()
        imeListener()
    }

    private fun imeListener() {
        // The country field is the last input. Pressing Done, or Enter, which arrives as IME_NULL,
        // runs the same save path as tapping the save text, and returning true consumes the event.
        findViewById<CustomAutoComplete>(R.id.countryEdit)
            .setOnEditorActionListener(TextView.OnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    findViewById<CustomTextView>(R.id.saveCardText).performClick()
                    return@OnEditorActionListener true
                }
                false
            })
    }

    private fun getShippingSuggestion() {
        // Only the country table's row count decides whether the cached tables are used or the
        // server is asked.
        val count = DatabaseController.getCount("country")
        if (count > 0) {
            setAdapterAutoView()
        } else {
            val countryBundle = Bundle()
            // With no network nothing is requested, and the three fields simply get no
            // suggestions.
            if (Utils.checkNetworkConnection(mActivity)) {
                if (mAsyncTask != null && mAsyncTask!!.status == AsyncTask.Status.RUNNING) {
                    mAsyncTask!!.cancel(true)
                }
                // The bundle is empty. The "getSuggestion" tag is the one callbackMethod checks to
                // store the suggestions instead of finishing the screen.
                mAsyncTask = AsyncTaskRequest(
                    callbackMethod,
                    findViewById(R.id.progress_bar_horiz),
                    Constants.getSuggestion,
                    "getSuggestion"
                ).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    countryBundle
                )
            }
        }
    }

    /**
     * All three fields are set up the same way. A threshold of 1 opens the dropdown after one
     * typed character, and on API 21 and lower the dropdown background is set explicitly.
     */
    private fun setAdapterAutoView() {

        findViewById<CustomAutoComplete>(R.id.cityEdit).threshold = 1
        if (Build.VERSION.SDK_INT <= 21) {
            findViewById<CustomAutoComplete>(R.id.cityEdit).setDropDownBackgroundResource(R.color.cardBg)
        }
        cityList.addAll(DatabaseController.fetchAllDataFromValues("city"))
        sortingJson(cityList, "name")
        cityAdapter = ShippingAutoComplete(
            mActivity, R.layout.row_auto_complete,
            cityList, findViewById(R.id.cityEdit), "city"
        )
        findViewById<CustomAutoComplete>(R.id.cityEdit).setAdapter(cityAdapter)

        findViewById<CustomAutoComplete>(R.id.stateEdit).threshold = 1
        if (Build.VERSION.SDK_INT <= 21) {
            findViewById<CustomAutoComplete>(R.id.stateEdit).setDropDownBackgroundResource(R.color.cardBg)
        }
        stateList.addAll(DatabaseController.fetchAllDataFromValues("state"))
        sortingJson(stateList, "name")
        stateAdapter = ShippingAutoComplete(
            mActivity, R.layout.row_auto_complete,
            stateList, findViewById(R.id.stateEdit), "state"
        )
        findViewById<CustomAutoComplete>(R.id.stateEdit).setAdapter(stateAdapter)

        findViewById<CustomAutoComplete>(R.id.countryEdit).threshold = 1
        if (Build.VERSION.SDK_INT <= 21) {
            findViewById<CustomAutoComplete>(R.id.countryEdit).setDropDownBackgroundResource(R.color.cardBg)
        }
        countryList.addAll(DatabaseController.fetchAllDataFromValues("country"))
        sortingJson(countryList, "name")
        countryAdapter = ShippingAutoComplete(
            mActivity, R.layout.row_auto_complete,
            countryList, findViewById(R.id.countryEdit), "country"
        )
        findViewById<CustomAutoComplete>(R.id.countryEdit).setAdapter(countryAdapter)
    }

    /**
     * Sorts the list in place by the string under keyName, using String.compareTo, which is
     * case-sensitive. For example, "Zurich" sorts before "amsterdam" because uppercase letters
     * have lower code points. If a lacks the key, both values stay empty and the pair counts as
     * equal. If only b lacks it, valB stays empty and a sorts after b.
     */
    private fun sortingJson(schoolList: ArrayList<JSONObject>, keyName: String) {
        Collections.sort<JSONObject>(schoolList,
            object : Comparator<JSONObject> {
                override fun compare(a: JSONObject, b: JSONObject): Int {
                    var valA = String()
                    var valB = String()
                    try {
                        valA = a[keyName] as String
                        valB = b[keyName] as String
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    return valA.compareTo(valB)
                }
            })
    }

    /**
     * Hides the keyboard and plays the slide-out transition after the default back handling.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Utils.hideSoftKeyboard(mActivity)
        overridePendingTransition(R.anim.exit_animation_enter_from_right, R.anim.exit_animation_leave_to_right)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.primaryCardLayout -> {
                Utils.hideSoftKeyboard(mActivity)
                Utils.SOP("---primaryCardLayout")
                showConfirmationDialogue("primary")
            }
            R.id.deleteCardLayout -> {
                Utils.hideSoftKeyboard(mActivity)
                Utils.SOP("---deleteCardLayout")
                showConfirmationDialogue("delete")
            }
            R.id.saveCardText -> {
                if (isValid()) {
                    // Taps are ignored while any request is running, so a second tap cannot submit
                    // the address twice.
                    if (mAsyncTask != null && mAsyncTask!!.status == AsyncTask.Status.RUNNING) {
                        return
                    } else {
                        Utils.hideSoftKeyboard(mActivity)
                        val addShippingParam = Bundle()
                        var methodNamed = "addAddress"
                        // Editing adds "shipping_id" from the parsed address and switches the tag
                        // to "editAddress". Adding and editing both post to
                        // Constants.addShippingAddress.
                        if (intent.hasExtra("editAddress")) {
                            methodNamed = "editAddress"
                            addShippingParam.putString("shipping_id", jsonObject!!.getString("id"))
                        }
                        // Every value is trimmed before it is sent. The field order here matches
                        // the keys the server response is built from.
                        addShippingParam.putString("user_id", Utils.getuserid(mActivity))
                        addShippingParam.putString("name", findViewById<CustomEditText>(R.id.nameEdit).text.toString().trim())
                        addShippingParam.putString("street", findViewById<CustomEditText>(R.id.streetEdit).text.toString().trim())
                        addShippingParam.putString("address1", findViewById<CustomEditText>(R.id.addressEdit1).text.toString().trim())
                        addShippingParam.putString("city", findViewById<CustomAutoComplete>(R.id.cityEdit).text.toString().trim())
                        addShippingParam.putString("state", findViewById<CustomAutoComplete>(R.id.stateEdit).text.toString().trim())
                        addShippingParam.putString("zip_code", findViewById<CustomEditText>(R.id.zipCodeEdit).text.toString().trim())
                        addShippingParam.putString("country", findViewById<CustomAutoComplete>(R.id.countryEdit).text.toString().trim())
                        mAsyncTask = AsyncTaskRequest(
                            callbackMethod,
                            findViewById(R.id.progress_bar_horiz),
                            Constants.addShippingAddress,
                            methodNamed
                        ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, addShippingParam)
                    }
                } else {
                    Utils.showAlertDialog(this@AddEditShippingAddress, errorMessage)
                }
            }
            R.id.scrollChildLayout -> {
                Utils.hideSoftKeyboard(mActivity)
            }
        }
    }

    /**
     * Check whether All field are filled Or Not?
     *
     * @return - return true if all field are filled else return false
     */

    private fun isValid(): Boolean {
        // The fields are checked in screen order, and the check stops at the first empty one. For
        // example, with a name filled in and the street empty, errorMessage becomes errorStreet.
        // The address1 field is never checked, so it is optional.
        if (findViewById<CustomEditText>(R.id.nameEdit).text.toString().isBlank()) {
            errorMessage = resources.getString(R.string.entername)
            return false
        }
        if (findViewById<CustomEditText>(R.id.streetEdit).text.toString().isBlank()) {
            errorMessage = resources.getString(R.string.errorStreet)
            return false
        }

        if (findViewById<CustomAutoComplete>(R.id.cityEdit).text.toString().isBlank()) {
            errorMessage = resources.getString(R.string.errorCity)
            return false
        }

        if (findViewById<CustomAutoComplete>(R.id.stateEdit).text.toString().isBlank()) {
            errorMessage = resources.getString(R.string.errorState)
            return false
        }

        if (findViewById<CustomEditText>(R.id.zipCodeEdit).text.toString().isBlank()) {
            errorMessage = resources.getString(R.string.errorZip)
            return false
        }
        if (findViewById<CustomAutoComplete>(R.id.countryEdit).text.toString().isBlank()) {
            errorMessage = resources.getString(R.string.errorCountry)
            return false
        }
        return true
    }

    /**
     * Show Confirmation Dialogue
     *
     * @param type - type
     */

    private fun showConfirmationDialogue(type: String) {
        // Any type other than "delete", compared case-insensitively, gets the primary-address
        // message.
        val alertDialogBuilder = AlertDialog.Builder(mActivity)
        if ("delete".equals(type, ignoreCase = true)) {
            alertDialogBuilder.setMessage(resources.getString(R.string.deleteAddressHeader))
        } else {
            alertDialogBuilder.setMessage(resources.getString(R.string.primaryAddressHeader))
        }
        // Both branches run delete(type) only when "Yes" is pressed. They differ only in whether
        // "Yes" sits on the positive or the negative button slot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialogBuilder.setPositiveButton("Yes") { dialog, which ->
                dialog.cancel()
                delete(type)
            }.setNegativeButton("No") { dialog, which -> dialog.cancel() }
        } else {
            alertDialogBuilder.setPositiveButton("No") { dialog, which -> dialog.cancel() }.setNegativeButton("Yes") { dialog, which ->
                dialog.cancel()
                delete(type)
            }
        }
        alertDialogBuilder.show()
    }

    /**
     * Handles both confirmations. "delete" posts to deleteShippingAddress with the "deleteAddress"
     * tag, and anything else posts to setPrimaryAddress with the "primaryCard" tag. Both send the
     * same user and shipping ids.
     */
    private fun delete(type: String) {
        // Does nothing while another request is running, so a confirmation made during a save is
        // dropped.
        if (mAsyncTask != null && mAsyncTask!!.status == AsyncTask.Status.RUNNING) {
            return
        }
        val stringParams = Bundle()
        stringParams.putString("user_id", Utils.getuserid(mActivity))
        stringParams.putString("shipping_id", jsonObject!!.getString("id"))
        mAsyncTask = if ("delete".equals(type, ignoreCase = true)) {
            AsyncTaskRequest(
                callbackMethod,
                findViewById(R.id.progress_bar_horiz),
                Constants.deleteShippingAddress,
                "deleteAddress"
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stringParams)
        } else {
            AsyncTaskRequest(
                callbackMethod,
                findViewById(R.id.progress_bar_horiz),
                Constants.setPrimaryAddress, "primaryCard"
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, stringParams)
        }
    }

    /**
     * CallBack Function
     */

    private val callbackMethod: CallBackWebservice = object : CallBackWebservice {
        override fun callBackFunction(webServiceResult: String, methodName: String) {
            if (!webServiceResult.isBlank()) {
                try {
                    val responseJSON = JSONObject(webServiceResult)
                    val status = responseJSON.getString("status")
                    val message = responseJSON.getString("message")
                    if (status.equals("success", ignoreCase = true)) {
                        if ("getSuggestion" == methodName) {
                            // Each of the three arrays is optional. A missing array leaves its
                            // table untouched, while a present one, even if empty, replaces the
                            // whole table.
                            val jsonData = responseJSON.optJSONObject("data")
                            val cityArray = jsonData.optJSONArray("city")
                            val stateArray = jsonData.optJSONArray("state")
                            val countryArray = jsonData.optJSONArray("country")
                            try {
                                // The removes and inserts share one transaction. If any getString
                                // throws, setTransactionSuccessful is skipped and endTransaction
                                // discards every change, so the earlier tables survive. The
                                // exception then reaches the outer catch once the finally block
                                // has run.
                                DatabaseController.myDataBase.beginTransaction()
                                if (cityArray != null) {
                                    DatabaseController.removeTable("city")
                                    for (i in 0 until cityArray.length()) {
                                        val cityJson = cityArray.getJSONObject(i)
                                        val cvFeedback = ContentValues()
                                        // The server's "city_name" is stored in the "name" column,
                                        // which is the key setAdapterAutoView sorts on. States are
                                        // mapped the same way from "state_name".
                                        cvFeedback.put("name", cityJson.getString("city_name"))
                                        DatabaseController.insertData(cvFeedback, "city")
                                    }
                                }
                                if (stateArray != null) {
                                    DatabaseController.removeTable("state")
                                    for (i in 0 until stateArray.length()) {
                                        val jsonObject = stateArray.getJSONObject(i)
                                        val cvFeedback = ContentValues()
                                        cvFeedback.put("name", jsonObject.getString("state_name"))
                                        DatabaseController.insertData(cvFeedback, "state")
                                    }
                                }
                                if (countryArray != null) {
                                    DatabaseController.removeTable("country")
                                    for (i in 0 until countryArray.length()) {
                                        val jsonObject = countryArray.getJSONObject(i)
                                        val cvFeedback = ContentValues()
                                        cvFeedback.put("name", jsonObject.getString("name"))
                                        DatabaseController.insertData(cvFeedback, "country")
                                    }
                                }
                                DatabaseController.myDataBase.setTransactionSuccessful()
                            } finally {
                                DatabaseController.myDataBase.endTransaction()
                                // This runs in finally, so the adapters are built even when
                                // storing failed, using whatever the tables hold at that point.
                                setAdapterAutoView()
                            }
                        } else {
                            val intent = Intent()
                            // When the screen was opened with a "from" extra, the last entry of
                            // the response's data array is returned as "newlyAddress". For
                            // example, a data array of length 3 returns the entry at index 2.
                            val callingActivityName = this@AddEditShippingAddress.intent.hasExtra("from")
                            if (callingActivityName) {
                                val dataArray = responseJSON.optJSONArray("data")
                                if (dataArray != null && dataArray.length() > 0) {
                                    intent.putExtra("newlyAddress", dataArray.getJSONObject(dataArray.length() - 1).toString())
                                }
                            }
                            // The raw response goes back as "result" for add, edit, delete and
                            // primary alike, so the caller has to tell them apart from its
                            // contents.
                            intent.putExtra("result", webServiceResult)
                            setResult(RESULT_OK, intent)
                            Utils.finishactivity(mActivity)
                        }
                    } else {
                        if (message.isNotEmpty()) {
                            Utils.showAlertDialog(mActivity, message)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
