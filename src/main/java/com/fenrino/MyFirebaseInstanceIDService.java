package com.fenrino;

import android.util.Log;

import com.fenrino.constant.Utils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.io.IOException;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = null;

        try {
            String senderId = "";
            String scope = "";
            // The empty sender id and scope are passed as they are; an IOException leaves the
            // token null and nothing is saved.
            refreshedToken = FirebaseInstanceId.getInstance().getToken(senderId, scope);
        } catch (IOException e) {
            e.printStackTrace();
        }


        if (refreshedToken != null) {
            Log.d(TAG, "Refreshed token received");

            // A refreshed token is saved only if none is stored yet, so a later refresh does not
            // replace the saved token.
            if (Utils.getToken(MyFirebaseInstanceIDService.this).isEmpty()) {
                Utils.saveToken(MyFirebaseInstanceIDService.this, refreshedToken);
            }

        }
    }

}
