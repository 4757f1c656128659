/*
 * Attaches the gratuity button listeners once the dialog is shown, when getButton can return the
 * buttons. A listener set directly on a button replaces AlertDialog's automatic dismiss, so each
 * handler closes the dialog itself.
 */
package com.fenrino.cart

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.EditText

internal class GratuityShowListener(val cartDetails: CartDetails, val input: EditText):DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        // The cast requires an android.app.AlertDialog; any other type throws ClassCastException.
        val dialog = di as AlertDialog
        val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        positiveButton.setOnClickListener(GratuityPositiveListener(this, di))

        val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        negativeButton.setOnClickListener(GratuityNegativeListener(this, di))
    }

}
