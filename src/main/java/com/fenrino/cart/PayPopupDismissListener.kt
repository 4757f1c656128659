/*
 * Shared dialog click listener that ignores both the click and its index.
 */
package com.fenrino.cart

import android.content.DialogInterface

internal object PayPopupDismissListener : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {}
}
