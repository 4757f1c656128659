/*
 * Provides one shared picker item-click listener whose callback ignores every selection and its
 * value.
 */
package com.fenrino.cart

import com.dpizarro.uipicker.library.picker.PickerUI

internal object AlignReportPickerListener : PickerUI.PickerUIItemClickListener {
    override fun onItemClickPickerUI(which: Int, position: Int, valueResult: String?) {}

}
