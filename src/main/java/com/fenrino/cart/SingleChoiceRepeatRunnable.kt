/*
 * Delayed task that opens the custom gratuity dialog for SingleChoiceRepeatListener.
 */
package com.fenrino.cart

internal class SingleChoiceRepeatRunnable(private val listener: SingleChoiceRepeatListener) :Runnable{
    override fun run() {
        listener.cartDetails.showGratuityDialog()
    }

}
