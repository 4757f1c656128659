// Stand-in for Firebase's FirebaseInstanceIdService: a plain Service; no Firebase ever refreshes the
// token here, so onTokenRefresh runs only when called; only the members the app calls.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
