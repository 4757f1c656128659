/*
 * Delivers the inventory JSON object a StringPicker user confirms with Ok.
 */
package com.fenrino.cart

import org.json.JSONObject

interface ValueChangeInterface{
    fun onValueChange(value: JSONObject);
}
