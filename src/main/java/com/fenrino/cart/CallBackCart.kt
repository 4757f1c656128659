/*
 * Declares a callback that receives a change type, the list of JSON items and a position.
 */
package com.fenrino.cart

import java.util.ArrayList

import org.json.JSONObject

interface CallBackCart {
    fun itemCartChanges(type: String, mArrayList : ArrayList<JSONObject>, position: Int)
}
