/*
 * Copies the "id" field of a JSON object into the shared analytics instance's user id, skipping
 * this when that instance is null and printing the error when the key is missing.
 */
package com.fenrino.firebase

import com.fenrino.ApplicationData
import org.json.JSONObject

class FirebaseEvent {
    companion object {
        fun sendUserDetails(mJsonObject: JSONObject) {
            if (ApplicationData.mFirebaseAnalytics != null) {
                try {
                    ApplicationData.mFirebaseAnalytics.setUserId(mJsonObject.getString("id"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }
    }
}
