// Stand-in for Firebase's FirebaseInstanceId: no Firebase here; the token is generated locally once
// and kept in the application's preferences; only the members the app calls.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Unlike the library, the token is never null and never comes from Firebase: it is a random local
 * token kept in preferences, and getToken(entity, scope) ignores both arguments.
 */
public class FirebaseInstanceId {

    private static final String PREFS = "firebase_instance_id_stand_in";
    private static FirebaseInstanceId sInstance;
    private String mToken;

    public static synchronized FirebaseInstanceId getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseInstanceId();
        }
        return sInstance;
    }

    public synchronized String getToken() {
        Application application = ActivityThread.currentApplication();
        SharedPreferences prefs = application == null ? null
                : application.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs != null) {
            mToken = prefs.getString("token", null);
        }
        if (mToken == null) {
            mToken = "local-" + UUID.randomUUID().toString().replace("-", "");
            if (prefs != null) {
                prefs.edit().putString("token", mToken).commit();
            }
        }
        return mToken;
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        return getToken();
    }
}
