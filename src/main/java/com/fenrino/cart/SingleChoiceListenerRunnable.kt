/*
 * Delayed task that opens the custom gratuity dialog for SingleChoiceListener.
 */
package com.fenrino.cart

internal class SingleChoiceListenerRunnable(private val listener: SingleChoiceListener):Runnable {
    override fun run() {
        listener.cartDetails.showGratuityDialog()
    }
}
