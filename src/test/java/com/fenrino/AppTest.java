package com.fenrino;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the backend stand-in runs (reset to its seed before each test) and
 * Constants points at it. AsyncTask work runs on real background threads: waitForTasks() lets
 * it finish and runs what it posts back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        backend.reset();
    }

    /** Waits for the background work of the screens, then idles the main looper. */
    protected static void waitForTasks() throws Exception {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int idle = 0;
        for (int i = 0; i < 1000 && idle < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
                    && shadowOf(Looper.getMainLooper()).isIdle() ? idle + 1 : 0;
        }
        ShadowLooper.idleMainLooper();
    }
}
