/*
 * Lets the user choose one entry of an inventory JSON array from a NumberPicker and hands that
 * entry back on Ok. Each object becomes a label built from its size_name and its formatted
 * item_deal_price. The picker index is also the array index, so the selected index reads the
 * matching object directly. The array and the ValueChangeInterface callback come in through the
 * constructor, whose defaults are an empty array and no callback.
 */
package com.fenrino.cart

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.NumberPicker
import com.fenrino.constant.Utils
import org.json.JSONArray

// The defaults give the no-argument constructor that the framework uses to re-create the dialog.
@SuppressLint("ValidFragment")
class StringPicker(inventoriesJsonArray: JSONArray = JSONArray(), mValueChangeInterface: ValueChangeInterface? = null) : DialogFragment() {
    /**
     * Read both when the labels are built and when Ok is tapped, and the chosen index is looked up
     * in whatever array is held at click time.
     */
    var inventoriesJSON : JSONArray = inventoriesJsonArray
    internal var valueChangeListener: ValueChangeInterface? = mValueChangeInterface



    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val numberPicker = NumberPicker(activity)
        val layout = FrameLayout(activity)

        layout.addView(
            numberPicker, FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            )
        )

        var s = mutableListOf<String>()

        // An empty deal price is shown as zero
        for (i in 0 until inventoriesJSON.length()){
            // For {size_name: "Small", item_deal_price: ""} the price becomes 0.00 before
            // formatting, giving "Small - $" plus the formatted zero. A missing key throws
            // JSONException, and a non-numeric price throws NumberFormatException.
            s.add(inventoriesJSON.getJSONObject(i).getString("size_name") + " - $" +Utils.getFormatedAmount(if (inventoriesJSON.getJSONObject(i).getString("item_deal_price").isEmpty()) 0.00 else inventoriesJSON.getJSONObject(i).getString("item_deal_price").toDouble()))
        }

        val array = s.toTypedArray()

        numberPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS
        numberPicker.minValue = 0
        // An empty array keeps a maxValue of 0 and no displayed values.
        numberPicker.maxValue = maxOf(array.size - 1, 0)
        if (array.isNotEmpty()) numberPicker.setDisplayedValues(array);
        numberPicker.setWrapSelectorWheel(true);

        val builder = AlertDialog.Builder(activity)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setPositiveButton(
                "Ok"
            ) { dialogInterface, i ->
                if (inventoriesJSON.length() > 0) {
                    println("New selected value" + inventoriesJSON.get(numberPicker.value))
                    // A listener must be supplied whenever entries exist, because !! throws
                    // NullPointerException if it is null.
                    valueChangeListener!!.onValueChange(inventoriesJSON.getJSONObject(numberPicker.value))
                }
            }
            builder.setNegativeButton(
                "Cancel"
            ) { dialogInterface, i -> }
        } else {
            // Older platforms place the buttons the other way round, so the roles are swapped
            builder.setPositiveButton(
                "Cancel"
            ) { dialogInterface, i -> }
            builder.setNegativeButton(
                "Ok"
            ) { dialogInterface, i -> if (inventoriesJSON.length() > 0) valueChangeListener!!.onValueChange(inventoriesJSON.getJSONObject(numberPicker.value)) }
        }

        builder.setView(layout)
        return builder.create()
    }
}
