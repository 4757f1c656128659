/*
 * Binds a list of JSON order items into read-only cart rows for a receipt. RecyclerView inflates
 * each row in onCreateViewHolder, and onBindViewHolder passes that position's JSONObject to
 * RowHolder.bindHolder. bindHolder sizes a square image box, hides the remove and quantity
 * controls, and fills the name and detail text. It then picks an image source and loads it with
 * Glide, or falls back to a color block. Any exception from a row is printed and swallowed, so a
 * malformed item leaves that row only partly bound.
 */
package com.fenrino.cart.adapter

import android.content.Intent
import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fenrino.R
import com.fenrino.cart.ItemProfileDetails
import com.fenrino.constant.Constants
import com.desmond.squarecamera.CustomTextView
import com.fenrino.constant.Utils

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class ItemReceiptAdapter(
        mActivity: FragmentActivity?,
        private var itemList: ArrayList<JSONObject>,
        mHappyHour: String
) : RecyclerView.Adapter<ItemReceiptAdapter.RowHolder>() {
    /**
     * The `!!` makes construction throw if no activity is passed, so every later `mActivity!!`
     * relies on this.
     */
    var mActivity: FragmentActivity? = mActivity!!
    /**
     * Shared by all holders and rewritten on every bind; the click listener reads the JSONObject
     * instead of this field.
     */
    private var displayFilePath = ""
    private var isHappyHour = ""

    init {
        isHappyHour = mHappyHour
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.include_cart_item_details, parent, false)
        return RowHolder(view)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        // A missing key such as drink_title or image_name throws JSONException here; the row keeps
        // whatever the recycled view already showed.
        try {
            holder.bindHolder(itemList[position])
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    inner class RowHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Cached per holder, so the display metrics are read only on that holder's first bind.
         */
        private var deviceWidth = -1

        @Throws(JSONException::class)
        fun bindHolder(mJSONObject: JSONObject) {

            if (deviceWidth == -1) {
                val metrics = DisplayMetrics()
                mActivity!!.windowManager.defaultDisplay.getMetrics(metrics)
                // Worked example: with a 1080 px wide screen, 1080 / 3 = 360; if padding10
                // resolves to 20 px, the box is 360 - 40 = 320 px square.
                deviceWidth = metrics.widthPixels / 3
                deviceWidth -= mActivity!!.resources.getDimension(R.dimen.padding10).toInt() * 2
            }

            itemView.findViewById<LinearLayout>(R.id.itemImageLayout).layoutParams.width = deviceWidth
            itemView.findViewById<LinearLayout>(R.id.itemImageLayout).layoutParams.height = deviceWidth
            // Receipt rows reuse the cart item layout but are read-only, so its editing controls
            // are hidden.
            itemView.findViewById<CustomTextView>(R.id.remove).visibility = View.GONE
            itemView.findViewById<LinearLayout>(R.id.quantityMainLayout).visibility = View.GONE

            itemView.findViewById<CustomTextView>(R.id.itemName).text = mJSONObject.getString("drink_title")

            var price: String
            val sizeName: String

            if ("now".equals(isHappyHour, ignoreCase = true) or "yes".equals(isHappyHour, ignoreCase = true)) {
                price = "Deal - $" + Utils.getFormatedAmount(mJSONObject.getString("hh_drink_price").toDouble())
            } else {
                price = "Price - $" + Utils.getFormatedAmount(mJSONObject.getString("drink_price").toDouble())
            }

            // The text shown comes from item_price together with quantity and size_name.
            price = "Price - $" + Utils.getFormatedAmount(mJSONObject.getString("item_price").toDouble())
            sizeName = "\nQuantity - " + mJSONObject.getString("quantity") + "\n" + mJSONObject.getString("size_name")

            // For item_price "4.5", quantity "2" and size_name "Large", this gives the formatted
            // price line, then "Quantity - 2", then "Large", each on its own line.
            itemView.findViewById<CustomTextView>(R.id.itemOtherDetails).text = "$price$sizeName"

            // Source priority: a thumbnail_file name gets the venue URL and a "thumb_" prefix. An
            // http image_url is used as is. Otherwise image_name is used as is if it starts with
            // http, or prefixed like the thumbnail if it is non-empty. An empty image_name leaves
            // no image.
            if (!TextUtils.isEmpty(mJSONObject.optString("thumbnail_file"))) {
                displayFilePath = Constants.venue_imagesurl + "thumb_" + mJSONObject.getString("thumbnail_file")
            } else if (!TextUtils.isEmpty(mJSONObject.optString("image_url")) && mJSONObject.getString("image_url").startsWith("http"))
                displayFilePath = mJSONObject.getString("image_url")
            else {
                val fileName = mJSONObject.getString("image_name")
                if (fileName.startsWith("http"))
                    displayFilePath = mJSONObject.getString("image_name")
                else {
                    if (!TextUtils.isEmpty(fileName))
                        displayFilePath = Constants.venue_imagesurl + "thumb_" + fileName
                    else
                        displayFilePath = ""
                }
            }

            if (!TextUtils.isEmpty(displayFilePath)) {
                // Resets the background so a color left by a recycled color-code row does not show
                // behind the image.
                itemView.findViewById<LinearLayout>(R.id.itemImageLayout).setBackgroundColor(ContextCompat.getColor(mActivity!!, R.color.cardBg))
                itemView.findViewById<ImageView>(R.id.itemImage).visibility = View.VISIBLE
                Glide.with(mActivity!!).load(displayFilePath).apply(RequestOptions().placeholder(R.drawable.item_place)).into(itemView.findViewById<ImageView>(R.id.itemImage))

                itemView.findViewById<ImageView>(R.id.itemImage).setOnClickListener {
                    val intent = Intent(mActivity!!, ItemProfileDetails::class.java)
                    try {
                        // Runs on tap, so a missing id key is only caught then; the activity is
                        // not started in that case.
                        intent.putExtra("itemId", mJSONObject.getString("id_drink_detail"))
                        intent.putExtra("venueId", mJSONObject.getString("id_venue"))
                        intent.putExtra("from", "gridVenue")
                        mActivity!!.startActivity(intent)
                        mActivity!!.overridePendingTransition(R.anim.animation_enter_from_right, R.anim.animation_leave_to_right)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            } else {
                // Recycled holders drop the previous row's image and click listener, whether or
                // not a color code applies.
                itemView.findViewById<ImageView>(R.id.itemImage).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.itemImage).setOnClickListener(null)
                // Without a non-empty color_code, the box keeps its previous background.
                if (mJSONObject.has("color_code")) {
                    val colorCode = mJSONObject.getString("color_code")
                    if (!TextUtils.isEmpty(colorCode)) {
                        itemView.findViewById<LinearLayout>(R.id.itemImageLayout).setBackgroundColor(Color.parseColor(mJSONObject.getString("color_code")))
                        itemView.findViewById<ImageView>(R.id.itemImage).visibility = View.GONE
                    }
                }
            }
        }
    }

}
