// Stand-in for Firebase's FirebaseMessagingService: a plain Service; no push service is reachable,
// so messages arrive only when onMessageReceived is called (e.g. by a test); only the members the app calls.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
