/*
 * Shows an integer NumberPicker inside an AlertDialog and reports the chosen number when Ok is
 * tapped. The range and starting value come from the three-argument constructor, or from the
 * defaults 1 to 10 starting at 6 when the no-argument constructor is used. They are copied onto
 * the picker only in onCreateDialog. The callback sits in valueChangeListener, set directly or
 * through setValueChangeListener, and the click handler reads it when Ok is tapped, so it can be
 * set after the dialog is shown.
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

class NumberPickerDialog() : DialogFragment() {
    private var minValue = 1
    private var maxValue = 10
    private var currentValue = 6
    internal var valueChangeListener: NumberPicker.OnValueChangeListener? = null

    @SuppressLint("ValidFragment")
    constructor(
        minValue: Int,
        maxValue: Int,
        currentValue: Int
    ) : this() {
        this.minValue = minValue
        this.maxValue = maxValue
        this.currentValue = currentValue
    }

    fun setValueChangeListener(valueChangeListener: NumberPicker.OnValueChangeListener) {
        this.valueChangeListener = valueChangeListener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val numberPicker = NumberPicker(activity)
        val layout = FrameLayout(activity)

        layout.addView(
            numberPicker, FrameLayout.LayoutParams(
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT,
                android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER
            )
        )

        // The range is set before the value so that the starting value is placed within these
        // bounds rather than the picker's own default range.
        numberPicker.minValue = minValue
        numberPicker.maxValue = maxValue
        numberPicker.value = currentValue
        // Blocks focus on the picker's inner text field, so the number is chosen by scrolling
        // rather than typing.
        numberPicker.descendantFocusability = NumberPicker.FOCUS_BLOCK_DESCENDANTS

        val builder =AlertDialog.Builder(activity)
        // On both branches Ok passes the final value as both the old and the new value, so picking
        // 4 calls onValueChange(numberPicker, 4, 4).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // When no listener is set, tapping Ok only closes the dialog.
            builder.setPositiveButton(
                "Ok"
            ) { dialogInterface, i -> valueChangeListener?.onValueChange(numberPicker, numberPicker.value, numberPicker.value) }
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
            ) { dialogInterface, i -> valueChangeListener?.onValueChange(numberPicker, numberPicker.value, numberPicker.value) }
        }

        builder.setView(layout)
        return builder.create()
    }
}
