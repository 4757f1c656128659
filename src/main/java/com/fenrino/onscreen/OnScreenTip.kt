/*
 * Stores screen tips received as JSON in the "on_screen" table, and later shows one as a
 * dismissible banner inside a given container. insertOnScreenData writes one row per array
 * element, passing on_screen_id and the element's "id" to insertUpdateData as the key.
 * onScreenTutorial clears the container, fetches the rows for a screen name, inflates the tip
 * layout from the first one, applies its texts and colours, and sets the close label's right
 * padding per screen. Tapping the close label sets is_display to "1" for that screen name and
 * empties the container again.
 */
package com.fenrino.onscreen

import android.content.ContentValues
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import com.fenrino.R
import com.desmond.squarecamera.CustomTextView
import com.fenrino.constant.Utils.SOP
import com.fenrino.database.DatabaseController
import com.fenrino.database.Table.ON_SCREEN_COLUMN
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class OnScreenTip {

    companion object {
        fun onScreenTutorial(from: String, view: LinearLayout) {
            // Clearing first means repeated calls never stack tips, and the container is left
            // empty whenever nothing qualifies below.
            view.removeAllViews()
            // An empty table skips the fetch entirely.
            if (DatabaseController.getCount("on_screen") > 0) {
                val dataList: MutableList<Any?> = java.util.ArrayList<Any?>()
                dataList.addAll(DatabaseController.fetchOnScreenData(from))
                println("onScreenTutorial $dataList")
                if (dataList.size > 0) {
                    val context = view.context
                    val v: View = View.inflate(context, R.layout.activity_on_screen_tip, null)
                    // Only the first fetched entry is shown, and it must be a JSONObject or the
                    // cast throws.
                    val onScreenData = dataList.get(0) as JSONObject
                    // The texts are set outside any try, so a missing header or description key
                    // throws JSONException to the caller before the tip is added.
                    v.findViewById<CustomTextView>(R.id.title)
                            .setText(onScreenData.getString(ON_SCREEN_COLUMN.header_text.toString()))
                    v.findViewById<CustomTextView>(R.id.description)
                            .setText(onScreenData.getString(ON_SCREEN_COLUMN.description_text.toString()))
                    // Each colour sits in its own try, so one bad value only leaves that element
                    // at its layout default; parseColor accepts strings such as "#FF0000" and
                    // throws on anything it cannot read.
                    try {
                        v.findViewById<CustomTextView>(R.id.title)
                                .setTextColor(Color.parseColor(onScreenData.getString(ON_SCREEN_COLUMN.header_color.toString().trim { it <= ' ' })))
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    try {
                        v.findViewById<CustomTextView>(R.id.description)
                                .setTextColor(Color.parseColor(onScreenData.getString(ON_SCREEN_COLUMN.description_color.toString().trim { it <= ' ' })))
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    try {
                        v.findViewById<LinearLayout>(R.id.contentLayout)
                                .setBackgroundColor(Color.parseColor(onScreenData.getString(ON_SCREEN_COLUMN.background_color.toString().trim { it <= ' ' })))
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    try {
                        v.findViewById<CustomTextView>(R.id.closeText)
                                .setTextColor(Color.parseColor(onScreenData.getString(ON_SCREEN_COLUMN.button_color_code.toString().trim { it <= ' ' })))
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                    // The branches are tested in order against string resources, and the first
                    // match wins; getDimension returns pixels as a float and toInt truncates it,
                    // so 31.5 becomes 31.
                    if (from == context.getString(R.string.onScreenUser) || from == context.getString(R.string.onScreenVenue)) {
                        SOP("====title" + onScreenData.getString(ON_SCREEN_COLUMN.header_text.toString()))
                        v.findViewById<CustomTextView>(R.id.closeText).setPadding(0, 0, context.getResources().getDimension(R.dimen.padding12).toInt(), 0);
                    } else if (from == context.getString(R.string.onScreenEditProfileGallery)) {
                        SOP("====title" + onScreenData.getString(ON_SCREEN_COLUMN.header_text.toString()))
                        v.findViewById<CustomTextView>(R.id.closeText).setPadding(0, 0, context.getResources().getDimension(R.dimen.padding14).toInt(), 0);
                    } else if (from == context.getString(R.string.onScreenEditProfile)) {
                        SOP("====title" + onScreenData.getString(ON_SCREEN_COLUMN.header_text.toString()))
                        v.findViewById<CustomTextView>(R.id.closeText).setPadding(0, 0, context.getResources().getDimension(R.dimen.padding9).toInt(), 0);
                    } else if (from == context.getString(R.string.onScreenComment)) {
                        SOP("====title" + onScreenData.getString(ON_SCREEN_COLUMN.header_text.toString()))
                        v.findViewById<CustomTextView>(R.id.closeText).setPadding(0, 0, context.getResources().getDimension(R.dimen.padding12).toInt(), 0);
                    } else if (from == context.getString(R.string.onScreenVenueMenu)) {
                        SOP("====title" + onScreenData.getString(ON_SCREEN_COLUMN.header_text.toString()))
                        v.findViewById<CustomTextView>(R.id.closeText).setPadding(0, 0, context.getResources().getDimension(R.dimen.padding5).toInt(), 0);
                    } else {
                        // Any screen not listed above, including an unknown one, gets padding10
                        // and no log line.
                        v.findViewById<CustomTextView>(R.id.closeText).setPadding(0,0,context.getResources().getDimension(R.dimen.padding10).toInt(),0)
                    }

                    v.findViewById<CustomTextView>(R.id.closeText)
                            .setOnClickListener(object : View.OnClickListener {
                                // The listener captures from and view, so it passes screen_name
                                // and this screen's name as the match for the update, then removes
                                // the tip from the container it was shown in.
                                override fun onClick(v: View?) {
                                    val values = ContentValues()
                                    values.put(ON_SCREEN_COLUMN.is_display.toString(), "1")
                                    DatabaseController.updateData(values, "on_screen", ON_SCREEN_COLUMN.screen_name.toString(), from)
                                    view.removeAllViews()
                                }
                            })
                    // The tip is attached only after all text, colour, padding and click setup has
                    // succeeded.
                    view.addView(v)
                }
            }
        }

        /**
         * A null array does nothing. Rows are written one per element as the loop runs, so a
         * JSONException from a non-object element or a missing key stops the loop after the
         * earlier rows are already stored.
         */
        @Throws(JSONException::class)
        fun insertOnScreenData(jsonArray: JSONArray?) {
            var onScreenData: JSONObject? = null

            if (jsonArray != null) {
                SOP("===insertOnScreenData$jsonArray")
                val len = jsonArray.length()
                for (i in 0 until len) {
                    onScreenData = jsonArray.getJSONObject(i)
                    val values = ContentValues()
                    values.put(ON_SCREEN_COLUMN.on_screen_id.toString(), onScreenData?.getString("id"))
                    values.put(ON_SCREEN_COLUMN.header_text.toString(), onScreenData?.getString("header_text"))
                    values.put(ON_SCREEN_COLUMN.header_color.toString(), onScreenData?.getString("header_color"))
                    // The incoming keys are spelled discription_text and discription_color, while
                    // the columns are description_text and description_color.
                    values.put(ON_SCREEN_COLUMN.description_text.toString(), onScreenData?.getString("discription_text"))
                    values.put(ON_SCREEN_COLUMN.description_color.toString(), onScreenData?.getString("discription_color"))
                    values.put(ON_SCREEN_COLUMN.button_color_code.toString(), onScreenData?.getString("button_color_code"))
                    values.put(ON_SCREEN_COLUMN.background_color.toString(), onScreenData?.getString("background_color"))
                    // screen_name is the column the close handler matches against when a tip is
                    // dismissed.
                    values.put(ON_SCREEN_COLUMN.screen_name.toString(), onScreenData?.getString("screen_name"))
                    DatabaseController.insertUpdateData(values, "on_screen", ON_SCREEN_COLUMN.on_screen_id.toString(), onScreenData?.getString("id"))
                }
            }
        }
    }
}
