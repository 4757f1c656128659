/*
 * Applies the gratuity choice that CartDetails holds in choosePosition when the dialog is clicked.
 * A fixed choice sets the percentage and refreshes the summary. Position 5 opens the custom dialog
 * later through SingleChoiceListenerRunnable.
 */
package com.fenrino.cart

import android.content.DialogInterface
import android.os.Handler

internal class SingleChoiceListener(val cartDetails: CartDetails) :DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {
        // Recorded in both branches, including the custom one.
        cartDetails.lastTimeSelectPosition = cartDetails.choosePosition

        // Position 5 opens the custom gratuity dialog instead of a fixed percentage
        if (cartDetails.choosePosition != 5) {
            cartDetails.isOtherSelected = false
            cartDetails.isSelect = true
            // For example, position 2 with an interval of 5 gives 10.
            cartDetails.gratuityPer = cartDetails.choosePosition * cartDetails.gratuityInterval
            cartDetails.displaySummeryData()
        } else {
            // Posted to the current thread's Looper 300 ms later, so the dialog opens after this
            // click handler returns.
            Handler().postDelayed(SingleChoiceListenerRunnable(this), 300)
        }
    }

}
