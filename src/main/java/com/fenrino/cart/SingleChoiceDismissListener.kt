/*
 * Shared dialog click listener whose handler does nothing with either argument.
 */
package com.fenrino.cart

import android.content.DialogInterface

internal object SingleChoiceDismissListener :DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface?, i: Int) {}
}
