/*
 * Runs one POST request off the main thread and hands the response text, with the caller's action
 * tag, to a CallBackWebservice when it finishes. AsyncTask sets the order: onPreExecute shows the
 * optional progress bar, then doInBackground sends either form fields built from the first Bundle
 * or a prebuilt HttpPost. After the response arrives, doInBackground steps the bar through a timed
 * progress loop. onPostExecute then hides the bar and calls back. The result field carries the
 * response from the request to the background step's return value.
 */
package com.fenrino.request

import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import com.fenrino.CommonUtilities
import com.fenrino.constant.SimpleHTTPConnection
import com.fenrino.constant.Utils

import org.apache.http.NameValuePair
import org.apache.http.client.methods.HttpPost
import org.apache.http.message.BasicNameValuePair

class AsyncTaskRequest: AsyncTask<Bundle, Int, String> {
    private var mCallBackWebservice: CallBackWebservice? = null
    private var url = ""
    private var action = ""
    private var result: String = ""
    private var mProgressBar: ProgressBar? = null
    /**
     * Non-null only when the second constructor is used, and it decides which sending path
     * doInBackground takes.
     */
    private var mHttpPost: HttpPost? = null
    private var imageBundle: Bundle? = null

    constructor(mCallBackWebservice: CallBackWebservice, mProgressBar: ProgressBar?, url: String, action: String) {
        this.mCallBackWebservice = mCallBackWebservice
        this.url = url
        this.action = action
        this.mProgressBar = mProgressBar
    }

    /**
     * With a prebuilt HttpPost, doInBackground sends that object, so url is not passed to the
     * request on this path.
     */
    constructor(mCallBackWebservice: CallBackWebservice, mProgressBar: ProgressBar, url: String, mHttpPost: HttpPost, action: String) {
        this.mCallBackWebservice = mCallBackWebservice
        this.url = url
        this.action = action
        this.mHttpPost = mHttpPost
        this.mProgressBar = mProgressBar
    }


    /**
     * Runs on the UI thread before doInBackground, and a null bar is skipped.
     */
    protected override fun onPreExecute(): Unit {
        super.onPreExecute()
        mProgressBar?.setVisibility(View.VISIBLE)
        mProgressBar?.setProgress(2)

    }

    /**
     * Receives the values given to publishProgress; only the first is read, and a null is ignored.
     */
    override protected fun onProgressUpdate(vararg values: Int?): Unit {
        super.onProgressUpdate(*values)
        val progress = values[0]
        if (progress != null) {
            mProgressBar?.setProgress(progress)
        }
    }


    protected override fun doInBackground(vararg params: Bundle?): String {
        try {
            // Only spaces are encoded, so "a b" becomes "a%20b" and other characters pass
            // unchanged.
            url = url.replace(" ","%20")
            Utils.SOP("AsyncTaskRequest params=====" + params)
            if (mHttpPost == null) {
                result = SimpleHTTPConnection.sendByPOST(url, sendData(params))!!
            }else{
                result = SimpleHTTPConnection.sendByPOST(mHttpPost)!!
            }
            // Custom Animation
            var i = 0
            // Runs after the response has arrived, publishing 0 through SETMAX inclusive, so the
            // callback comes later by about (SETMAX+1)*DELAY_MS ms; with SETMAX 10 and DELAY_MS
            // 50, that is about 550 ms.
            while (i <= CommonUtilities.SETMAX) {
                try {
                    Thread.sleep(CommonUtilities.DELAY_MS.toLong())
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

                publishProgress(i)
                i++
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return result
    }

    /**After complete Message this method fire */
    override protected fun onPostExecute(result: String): Unit {
        super.onPostExecute(result)
        Utils.SOP("AsyncTaskRequest result=====" + action + "===" + result)
        // Runs on the UI thread with doInBackground's return value, and the bar is hidden before
        // the callback gets result and action.
        mProgressBar?.setVisibility(View.GONE)
        mCallBackWebservice?.callBackFunction(result,action)
    }

    /**
     * Fields come only from the first Bundle, using each value's toString.
     */
    private fun sendData(params: Array<out Bundle?>?): ArrayList<NameValuePair> {
        val nameValuePair = ArrayList<NameValuePair>()

        if (params != null) {
            for (key in params[0]!!.keySet()) {
                val value = params[0]?.get(key)
                nameValuePair.add(BasicNameValuePair(key, value!!.toString()))
            }
        }
        Utils.SOP("AsyncTaskRequest nameValuePair" + nameValuePair)
        Utils.SOP("+ URL" + url)
        return nameValuePair
    }
}
