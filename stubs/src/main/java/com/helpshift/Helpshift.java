// Stand-in for the Helpshift SDK's Helpshift: the help desk service can't be reached here, so
// showConversation only says so in a toast; only the members the app calls.
package com.helpshift;

import android.app.Activity;
import android.widget.Toast;

public final class Helpshift {

    private Helpshift() {
    }

    public static void showConversation(Activity activity) {
        Toast.makeText(activity, "Help desk is not available", Toast.LENGTH_LONG).show();
    }

    public static void logout() {
        // No help desk session is ever opened, so there is nothing to end.
    }
}
