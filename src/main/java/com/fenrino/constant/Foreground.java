/*
 * Counts started activities to tell whether any screen of the app is visible. init creates and
 * registers the single instance only once, so later calls return the same object without counting
 * twice. get returns null until init has run. Only the started and stopped callbacks change the
 * count.
 */
package com.fenrino.constant;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether the app has a started (visible) activity. ApplicationData creates it with init;
 * the push services ask get().isForeground() before showing a message in the app.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground mInstance;
    private int mStartedCount = 0;

    public static Foreground init(Application application) {
        if (mInstance == null) {
            mInstance = new Foreground();
            application.registerActivityLifecycleCallbacks(mInstance);
        }
        return mInstance;
    }

    public static Foreground get() {
        return mInstance;
    }

    public boolean isForeground() {
        return mStartedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When moving between screens or rotating, the new activity starts before the old one
        // stops, so the count stays above zero across the switch.
        mStartedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The floor at zero keeps an activity that started before registration from pushing the
        // count negative when it stops.
        if (mStartedCount > 0)
            mStartedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
