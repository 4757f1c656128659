package com.fenrino;

import android.util.Log;

import com.fenrino.constant.Utils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onTokenRefresh() {
        String refreshedToken = null;

        try {
            // The default sender configured for the app is used; a failure leaves the
            // token null and nothing is saved.
            refreshedToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (refreshedToken != null) {
            Log.d(TAG, "Refreshed token received");

            // A refreshed token is saved whenever it differs from the stored one, so a later
            // refresh replaces the saved token.
            if (!refreshedToken.equals(Utils.getToken(MyFirebaseInstanceIDService.this))) {
                Utils.saveToken(MyFirebaseInstanceIDService.this, refreshedToken);
            }

        }
    }

}
