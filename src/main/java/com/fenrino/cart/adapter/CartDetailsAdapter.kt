/*
 * Shows each cart entry as a RecyclerView row, reading a JSONObject whose nested "item_data" holds
 * the title, prices, venue happy-hour state, size inventories and images. Binding works out the
 * price or deal text, the size label and the stock limit for the quantity controls, and loads an
 * image or a colour block. Row actions write changes straight into the JSONObjects in itemList,
 * then report them through CallBackCart.itemCartChanges with the tag "quantityChange",
 * "sizeChanges" or "delete", the whole list and the row position. The size dialog keeps its
 * selection in two adapter-level fields that every row shares.
 */
package com.fenrino.cart.adapter

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenrino.R
import com.fenrino.cart.CallBackCart
import com.fenrino.cart.CartDetails
import com.fenrino.cart.ItemProfileDetails
import com.fenrino.cart.NumberPickerDialog
import com.fenrino.cart.ValueChangeInterface
import com.fenrino.constant.Constants
import com.fenrino.constant.Utils

import kotlinx.android.synthetic.main.include_cart_item_details.view.*

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The callback and from are fixed for the adapter's life; only itemList can be replaced, through
 * notifyDataSetChanged(ArrayList).
 */
class CartDetailsAdapter(
    mActivity: CartDetails?,
    private var itemList: ArrayList<JSONObject>,
    private var from: String,
    mCallBackCart: CallBackCart

) : RecyclerView.Adapter<CartDetailsAdapter.RowHolder>() {

    /**
     * The !! makes construction throw NullPointerException when no activity is passed, so every
     * later use can rely on a non-null activity.
     */
    private var mActivity: CartDetails = mActivity!!

    /**
     * Shared by all rows; each bind that has an image overwrites it and reads it right after, so
     * it holds no lasting per-row value.
     */
    private var displayFilePath = ""

    private var callBackCart: CallBackCart? = null


    /**
     * Every callback use below dereferences this with !!, so it must stay non-null after
     * construction.
     */
    init {
        callBackCart = mCallBackCart
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        return RowHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.include_cart_item_details,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    /**
     * Any exception while binding, such as a missing JSON key, a non-numeric price or a bad
     * colour, is printed and swallowed. The row then keeps a mix of fresh values and values from
     * its earlier bind.
     */
    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        try {
            holder.bindHolder(itemList[position])
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * These two fields belong to the adapter, not to a row, so every row shares them. Each bind
     * overwrites lastTimeSelectPosition, and the size dialog recomputes it for its own row as its
     * preselected index.
     */
    private var lastTimeSelectPosition: Int = 0
    /**
     * This holds the index chosen in the size dialog. Each dialog starts it at the preselected
     * index, and tapping an entry changes it.
     */
    private var choosePosition: Int = 0

    /**
     * Each holder is its own number-picker listener. The ValueChangeInterface method it implements
     * does nothing.
     */
    inner class RowHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), NumberPicker.OnValueChangeListener, ValueChangeInterface {
        var valueChangeInterface: ValueChangeInterface? = null

        init {
            // Set once per holder, so adapterPosition and the shown quantity are read at click
            // time, which keeps it right after the view is recycled.
            itemView.quantityLayout.setOnClickListener {
                var selectedQuantity = 1
                try {
                    // A non-integer quantity text leaves the default of 1.
                    selectedQuantity = itemView.itemQuantity.text.toString().toInt()
                } catch (e: Exception) {
                }
                try {
                    // A missing "item_data" throws here and is caught below, so the click does
                    // nothing.
                    val itemJsonOBJ = itemList[adapterPosition].optJSONObject("item_data")!!
                    var inventoriesJSONArray = JSONArray()
                    if (itemJsonOBJ.has("inventories")) {
                        if (itemJsonOBJ.getString("inventories").isNotBlank()) {
                            inventoriesJSONArray =
                                JSONArray(itemJsonOBJ.getString("inventories"))
                        }
                    }
                    // Upper bound of the picker: stock of the selected size, else the current quantity
                    var quantity: Int = selectedQuantity
                    if (inventoriesJSONArray.length() > 0) {
                        for (i in 0 until inventoriesJSONArray.length()) {
                            // Matching compares "id_size" strings. Without a match, the bound
                            // stays at the current quantity.
                            if (inventoriesJSONArray.getJSONObject(i).getString("id_size") == itemList[adapterPosition].getString(
                                    "id_size"
                                )
                            ) {
                                quantity = inventoriesJSONArray.getJSONObject(i).getString("quantity").toInt()
                                break
                            }
                        }
                    }
                    // Built with 1, the upper bound and the current quantity, and this holder
                    // receives its changes.
                    val newFragment = NumberPickerDialog(1, quantity, selectedQuantity)
                    newFragment.setValueChangeListener(this@RowHolder)
                    // The picker only opens when the bound is above 1. For example, stock 1 for
                    // the chosen size, or no inventories and a current quantity of 1, gives no
                    // dialog.
                    if (quantity > 1) {
                        newFragment.show(mActivity.fragmentManager, "")
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            itemView.remove.setOnClickListener {
                Utils.hideSoftKeyboard(mActivity)
                // The position is taken now and passed on, so the dialog acts on the row that was
                // tapped.
                deleteMediaPopup("OK", "Cancel", adapterPosition, itemView.itemName.text.toString())
            }
        }

        /**
         * numberPicker!! assumes the picker always passes itself.
         */
        override fun onValueChange(numberPicker: NumberPicker?, oldVal: Int, newVal: Int) {
            println("numberPicker${numberPicker!!.value}")
            // Writing and reporting only on a real change avoids sending the callback again for a
            // value already shown.
            if (itemView.itemQuantity.text != numberPicker.value.toString()) {
                itemView.itemQuantity.text = numberPicker.value.toString()
                // The JSON keeps quantity as a string, like the value bind reads back with
                // getString.
                itemList[adapterPosition].put("quantity", numberPicker.value.toString())
                callBackCart!!.itemCartChanges("quantityChange", itemList, adapterPosition)
            }
        }

        override fun onValueChange(value: JSONObject) {
        }

        /**
         * Cached per holder after the first bind: a third of the screen width minus two padding10
         * widths. For example, 1080 px wide with padding10 at 30 px gives 360 − 60 = 300 px.
         */
        private var deviceWidth = -1

        fun bindHolder(mJSONObject: JSONObject) {

            valueChangeInterface = this

            if (deviceWidth == -1) {
                val displayMetrics = DisplayMetrics()
                mActivity.windowManager.defaultDisplay.getMetrics(displayMetrics)
                deviceWidth = displayMetrics.widthPixels / 3
                deviceWidth -= mActivity.resources.getDimension(R.dimen.padding10).toInt() * 2
            }
            // Width and height are both set to the same value, so the image area is square.
            itemView.itemImageLayout.layoutParams.width = deviceWidth

            itemView.itemImageLayout.layoutParams.height = deviceWidth

            itemView.itemQuantity.text = mJSONObject.getString("quantity")

            val itemJsonOBJ = mJSONObject.optJSONObject("item_data")!!

            itemView.itemName.text = itemJsonOBJ.getString("drink_title")

            // If "venue_data" is missing, the getString call on its null result throws, and
            // onBindViewHolder catches it.
            val happyHourStatus =
                itemJsonOBJ.optJSONObject("venue_data").getString("happy_hour")

            // "now" is matched ignoring case. This base price is replaced below when an inventory
            // entry matches the row's size.
            var itemDetails: String = if (happyHourStatus.equals("now", true)) {
                val price: Double = itemJsonOBJ.getString("hh_drink_price").toDouble()
                "Deal - $" + Utils.getFormatedAmount(price)
            } else {
                val price: Double = itemJsonOBJ.getString("drink_price").toDouble()
                "Price - $" + Utils.getFormatedAmount(price)
            }

            // Inventories come as a JSON string inside the item; a blank string leaves an empty
            // array.
            var inventoriesJSONArray = JSONArray()
            if (itemJsonOBJ.has("inventories")) {
                if (itemJsonOBJ.getString("inventories").isNotBlank()) {
                    inventoriesJSONArray =
                            JSONArray(itemJsonOBJ.getString("inventories"))
                }
            }
            var quantity = 1
            if (inventoriesJSONArray.length() > 0) {
                for (i in 0 until inventoriesJSONArray.length()) {
                    if (inventoriesJSONArray.getJSONObject(i).getString("id_size") == mJSONObject.getString(
                            "id_size"
                        )
                    ) {
                        quantity = inventoriesJSONArray.getJSONObject(i).getString("quantity").toInt()
                        // The matching size's own price overrides the base price, with
                        // "item_deal_price" during happy hour and "item_price" otherwise.
                        itemDetails = if (happyHourStatus.equals("now", true)) {
                            val price: Double =
                                inventoriesJSONArray.getJSONObject(i).getString("item_deal_price")
                                    .toDouble()
                            "Deal - $" + Utils.getFormatedAmount(price)
                        } else {
                            val price: Double =
                                inventoriesJSONArray.getJSONObject(i).getString("item_price")
                                    .toDouble()
                            "Price - $" + Utils.getFormatedAmount(price)
                        }
                        break
                    }
                }

                // Without inventories the quantity controls are shown. A matching stock of 1,
                // or no match at all (which keeps the default of 1), hides the quantity controls.
                if (quantity == 1) {
                    itemView.quantityMainLayout.visibility = View.GONE
                } else {
                    itemView.quantityMainLayout.visibility = View.VISIBLE
                }

            } else {
                itemView.quantityMainLayout.visibility = View.VISIBLE
            }

            var size = ""

            // Parses the same inventories again. This copy is the one the size dialog receives.
            var inventoriesJSON = JSONArray()
            if (itemJsonOBJ.has("inventories")) {
                if (itemJsonOBJ.getString("inventories").isNotBlank()) {
                    inventoriesJSON =
                            JSONArray(itemJsonOBJ.getString("inventories"))
                }
            }
            if (inventoriesJSON.length() > 0) {
                for (i in 0 until inventoriesJSON.length()) {
                    if (inventoriesJSON.getJSONObject(i).getString("id_size") == mJSONObject.getString(
                            "id_size"
                        )
                    ) {
                        // There is no break, so with duplicate size ids the last match wins. This
                        // overwrites the adapter-wide field with this row's index.
                        lastTimeSelectPosition = i
                        size = "\n" + inventoriesJSON.getJSONObject(i).getString("size_name")
                    }
                }
            }

            itemView.itemOtherDetails.text = itemDetails + size

            // Highlight the size part that follows the price
            val ss1 = SpannableString(itemView.itemOtherDetails.text)
            // The span runs from the end of the price text to the end, so only "\n" plus the size
            // name is coloured; with no size it is empty.
            ss1.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.blue_light)),
                itemDetails.length,
                itemView.itemOtherDetails.text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            itemView.itemOtherDetails.text = ss1
            itemView.itemOtherDetails.setOnClickListener {

                // Opens the dialog for the row's position at tap time, using the inventories
                // parsed in this bind.
                val alertDialog: Dialog = onCreateDialogSingleChoice(inventoriesJSON, adapterPosition)
                alertDialog.show()

            }

            val itemImages = itemJsonOBJ.optJSONArray("item_images")

            if (itemImages != null && itemImages.length() > 0) {

                itemView.itemImageLayout.setBackgroundColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.cardBg
                    )
                )
                itemView.itemImage.visibility = View.VISIBLE
                val image = itemImages.optJSONObject(0)!!

                // Path order: a non-empty thumbnail gets the venue base URL plus "thumb_";
                // otherwise image_url is used if it starts with "http"; then image_name the same
                // way; otherwise the base URL, "thumb_" and image_name.
                displayFilePath = if (!TextUtils.isEmpty(image.optString("thumbnail_file"))) {
                    Constants.venue_imagesurl + "thumb_" + image.getString("thumbnail_file")
                } else {
                    if (image.getString("image_url").startsWith("http")) {
                        image.getString("image_url")
                    } else {
                        if (image.getString("image_name").startsWith("http")) {
                            image.getString("image_name")
                        } else {
                            Constants.venue_imagesurl + "thumb_" + image.getString("image_name")
                        }
                    }

                }

                Glide.with(mActivity).load(displayFilePath)
                    .apply(RequestOptions().placeholder(R.drawable.item_place))
                    .into(itemView.itemImage)

            } else {

                // Clearing stops a pending load from the view's earlier row from replacing the
                // placeholder.
                Glide.with(mActivity).clear(itemView.itemImage)
                itemView.itemImage.setImageResource(R.drawable.item_place)
                itemView.itemImage.visibility = View.VISIBLE
                itemView.itemImageLayout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.cardBg))
                // A non-empty colour code fills the image area with that colour and hides the
                // placeholder; Color.parseColor throws on text it cannot parse.
                if (itemJsonOBJ.has("color_code")) {
                    if (itemJsonOBJ.getString("color_code").isNotEmpty()) {
                        itemView.itemImageLayout.setBackgroundColor(
                            Color.parseColor(
                                itemJsonOBJ.getString(
                                    "color_code"
                                )
                            )
                        )
                        itemView.itemImage.visibility = View.GONE

                    }
                }

            }

            itemView.itemImage.setOnClickListener {
                // Only the item and venue ids are passed; a missing key is caught as JSONException
                // and nothing opens.
                val intent = Intent(mActivity, ItemProfileDetails::class.java)
                try {
                    intent.putExtra("itemId", itemJsonOBJ.getString("id_drink_detail"))
                    intent.putExtra("venueId", itemJsonOBJ.getString("id_venue"))
                    intent.putExtra("from", "gridVenue")
                    mActivity.startActivity(intent)
                    mActivity.overridePendingTransition(
                        R.anim.animation_enter_from_right,
                        R.anim.animation_leave_to_right
                    )
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            // In the "buyNow" flow the row cannot be removed, so quantity and size are the only
            // changes.
            if (from == "buyNow") {
                itemView.remove.visibility = View.GONE
            } else {
                itemView.remove.visibility = View.VISIBLE
            }
        }
    }


    /**
     * This method never removes the item; it only sends "delete" with the position, and the
     * callback is left to change the list.
     */
    internal fun deleteMediaPopup(positive: String, negative: String, position: Int, itemName: String) {
        val builder = AlertDialog.Builder(mActivity)
        builder.setMessage("Remove $itemName?")

        // Button sides are swapped before Lollipop
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setPositiveButton(positive) { dialog, which ->
                callBackCart!!.itemCartChanges("delete", itemList, position)
            }
            builder.setNegativeButton(negative) { dialog, id -> }
        } else {
            builder.setPositiveButton(negative) { dialog, id -> }
            // On older versions the delete action is on the negative button, so it appears on the
            // same side.
            builder.setNegativeButton(positive) { dialog, which ->
                callBackCart!!.itemCartChanges("delete", itemList, position)
            }
        }
        builder.show()
    }

    /**
     * Keeps the given list itself rather than a copy, so later edits made by the rows go into that
     * list.
     */
    fun notifyDataSetChanged(mItemList: ArrayList<JSONObject>) {
        itemList = mItemList
        super.notifyDataSetChanged()
    }

    /**
     * Each label is the size name, " - $" and the formatted item_price, with an empty price shown
     * as 0.0. For example, "Large" at "12.5" gives "Large - $" plus the formatted 12.5.
     */
    fun onCreateDialogSingleChoice(inventoriesJSON: JSONArray, position: Int): Dialog {
        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(mActivity)

        builder.setTitle(mActivity.resources.getString(R.string.selectOption))
        val arrayList = ArrayList<String>()


        // Stays -1 when the row's size is in no entry, so nothing is preselected.
        lastTimeSelectPosition = -1
        for (i in 0 until inventoriesJSON.length()) {
            if (inventoriesJSON.getJSONObject(i).getString("id_size") == itemList[position].getString("id_size")) lastTimeSelectPosition = i
            arrayList.add(
                inventoriesJSON.getJSONObject(i).getString("size_name") + " - $" + Utils.getFormatedAmount(
                    (if (inventoriesJSON.getJSONObject(i).getString("item_price").isEmpty())
                        0.0
                    else
                        inventoriesJSON.getJSONObject(i).getString("item_price").toDouble())
                )
            )
        }

        // Resetting here stops a choice from an earlier dialog carrying over. If nothing was
        // preselected and Select is pressed without a tap, both stay -1 and nothing changes.
        choosePosition = lastTimeSelectPosition
        builder.setSingleChoiceItems(
            arrayList.toTypedArray(),
            lastTimeSelectPosition
        ) { dialog, which ->
            choosePosition = which
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Only a changed choice writes the new "id_size" into the row's JSON and reports
            // "sizeChanges"; the quantity is left as it was.
            builder.setPositiveButton("Select") { dialog, _ ->
                if (lastTimeSelectPosition != choosePosition) {
                    lastTimeSelectPosition = choosePosition
                    println("StringPicker onValueChange Jordan" + itemList.toString())
                    itemList[position].put(
                        "id_size",
                        inventoriesJSON.getJSONObject(choosePosition).getString("id_size")
                    )
                    callBackCart!!.itemCartChanges("sizeChanges", itemList, position)
                }
            }

            builder.setNegativeButton("Cancel") { dialog, id -> }


        } else {

            builder.setPositiveButton("Cancel") { dialog, id -> }


            // Same logic as the newer-version branch, placed on the negative button.
            builder.setNegativeButton("Select") { dialog, _ ->
                if (lastTimeSelectPosition != choosePosition) {
                    lastTimeSelectPosition = choosePosition
                    println("StringPicker onValueChange Jordan" + itemList.toString())
                    itemList[position].put(
                        "id_size",
                        inventoriesJSON.getJSONObject(choosePosition).getString("id_size")
                    )
                    callBackCart!!.itemCartChanges("sizeChanges", itemList, position)
                }
            }

        }
        // Create the AlertDialog object and return it
        return builder.create()
    }
}
