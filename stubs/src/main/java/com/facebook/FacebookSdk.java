// Stand-in for the Facebook SDK's FacebookSdk: no Facebook app or network here; only the members the app calls.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        // Nothing to set up: no Facebook service is reachable.
    }
}
