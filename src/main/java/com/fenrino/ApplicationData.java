/*
 * Sets up process-wide state when the app starts. It stores the instance that getInstance returns
 * and creates the analytics client that trackEvent uses. It then opens the database, starts
 * foreground tracking and registers a lifecycle callback that keeps Utils.mActivityList in step
 * with created and destroyed activities. getInstance and mFirebaseAnalytics stay null until
 * onCreate has run, so they must not be used before that.
 */
package com.fenrino;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fenrino.constant.Utils;
import com.fenrino.database.DatabaseController;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The application: opens the SQLite database that General and OnScreenTip use, keeps
 * Utils.mActivityList of the open screens, and sends analytics events.
 */
public class ApplicationData extends Application {

    private static ApplicationData mInstance;
    public static FirebaseAnalytics mFirebaseAnalytics;

    public static ApplicationData getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The database is opened here, before any activity exists, because activities are only
        // created after Application.onCreate returns.
        new DatabaseController().openDataBase(this);
        com.fenrino.constant.Foreground.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // The list holds each activity from creation to destruction, so screens in the
                // back stack are in it too, not just the visible one.
                Utils.mActivityList.add(activity);
            }

            public void onActivityDestroyed(Activity activity) {
                Utils.mActivityList.remove(activity);
            }

            public void onActivityStarted(Activity activity) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivityStopped(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }
        });
    }

    /** Sends one analytics event. */
    public void trackEvent(String category, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        // The category is used as the event name; action and label are sent as its parameters.
        mFirebaseAnalytics.logEvent(category, bundle);
    }
}
