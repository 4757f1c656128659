/*
 * Receives the response text and action tag of a finished request.
 */
package com.fenrino.request

interface CallBackWebservice {
    fun callBackFunction(result: String,action:String)
}
