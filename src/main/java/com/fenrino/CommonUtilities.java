package com.fenrino;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.ProgressBar;

public final class CommonUtilities
{
    //  Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID";


    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION = "com.getr.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Tag used on log messages.
     */
    static final String TAG = "AndroidHive GCM";

    /**
     * Broadcasts the message and shows it in a dialog.
     */
    public static void displayMessage(Context context, String message)
    {
        // Sends the message to this app's registered receivers first, then opens the dialog activity.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);

        Intent signin = new Intent(context, NotificationDialogNew.class);
        // Required because the context may be a service rather than an activity.
        signin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        signin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        signin.putExtra("message", message);
        context.startActivity(signin);
    }

    /**
     * Shared static state: all callers read and write the same bar, progress and state.
     */
    public static ProgressBar pbar;
    public static Handler handler = new Handler();
    public static int progress; // A variable to track progress of the progress bar
    public static int maxBar; // A variable to set maximum value of the progress bar

    public static void setProgressDialog(ProgressBar progressBar, Context context, boolean showSpecialBar)
    {
        if(progressBar != null)
        {
            // The maximum is always SETMAX (20), whether or not the special drawable is used.
            progressBar.setMax(SETMAX); // Sets the Maximum value of the progress bar

            if(showSpecialBar)
            {
                // Without a context the default drawable is kept, though the maximum is still set.
                if(context != null)
                {
                    progressBar.setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.custom_progress_bar));
                }
            }
        }
    }

    public static int threadState = CommonUtilities.RUNNING;
    public static final int RUNNING = 1;
    public static final int DONE = 0;
    public static final int SETMAX = 20; // A variable to set maximum value of the progress bar
    public static final int COUNTER = 1; // A variable to set counter increment value
    public static final int TOTAL_LIMIT = 20; //A variable to set the max value of progress dialog
    public static final int DELAY_MS = 1;

    /**
     * Waits DELAY_MS (1 ms) and returns progress plus COUNTER without storing it; the caller must
     * assign the result, e.g. progress 5 returns 6.
     */
    public static int longTask()
    {
        try
        {
            Thread.sleep(DELAY_MS);
        }
        catch(InterruptedException e)
        {
            // An interrupt is only logged; the thread's interrupt flag is not restored.
            Log.e("ERROR", "Thread was Interrupted");
        }

        return progress + COUNTER;
    }
}
