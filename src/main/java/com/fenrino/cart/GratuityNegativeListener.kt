/*
 * Handles the gratuity dialog's negative button. Which action it takes depends on the platform
 * version.
 */
package com.fenrino.cart

import android.content.DialogInterface
import android.os.Build
import android.view.View

internal class GratuityNegativeListener(private val showListener: GratuityShowListener,private val dialog: DialogInterface):View.OnClickListener
{

    override fun onClick(v: View?) {
        // On API 21 and above it only dismisses through CartDetails. Below 21 it marks a selection
        // and applies the entered gratuity, the reverse of GratuityPositiveListener.
        if (Build.VERSION.SDK_INT >= 21) {
            showListener.cartDetails.dismissDialog(showListener.input, dialog)
        } else {
            showListener.cartDetails.isSelect = true
            showListener.cartDetails.calculateGratuityPer(showListener.input, dialog)
        }
    }

}
