package com.fenrino.notification;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {

    // Google project id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "GITR GCM";

    static final String DISPLAY_MESSAGE_ACTION =
            "com.fenrino.DISPLAY_MESSAGE";

    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {

        // The broadcast carries the action and one string extra; a receiver must register for
        // DISPLAY_MESSAGE_ACTION and read EXTRA_MESSAGE to get the text.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        // The broadcast is restricted to this app's package.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
