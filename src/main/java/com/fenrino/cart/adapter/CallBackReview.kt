/*
 * Declares a row-click callback taking a type string and position.
 */
package com.fenrino.cart.adapter

import org.json.JSONException

interface CallBackReview {
    @Throws(JSONException::class)
    fun reviewClick(type: String, position: Int)
}
