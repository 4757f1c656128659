package com.fenrino.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrino.AppTest;
import com.fenrino.constant.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the profile gallery tests: a logged-in user, screens opened for a result, dialogs, lists. */
public abstract class GalleryTestBase extends AppTest {

    /** Stores seed user 7 (Ann: 25 drinks, a card) as logged in, as the log-in reply does. */
    static void logInAnn() {
        Utils.myAlertDialog = null;
        Utils.saveLoginDettails(RuntimeEnvironment.getApplication(), "7", "ann@example.com", "secret1", "ann_1.png", "", "active", "Ann", "Lee", "1");
        Utils.savebottle_count(RuntimeEnvironment.getApplication(), "25");
        Utils.isCardSave(RuntimeEnvironment.getApplication(), "yes");
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        waitForTasks();
        return activity;
    }

    /** Opens the screen the activity started for a result; the request is kept for giving it back. */
    static <T extends Activity> T openForResult(Activity from, Class<T> type, ShadowActivity.IntentForResult[] request) throws Exception {
        request[0] = shadowOf(from).getNextStartedActivityForResult();
        return open(type, request[0].intent);
    }

    /** Hands the finished screen's result back to the screen that started it. */
    static void giveBack(Activity from, ShadowActivity.IntentForResult request, Activity done) throws Exception {
        shadowOf(from).receiveResult(request.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        waitForTasks();
    }

    /** Clicks a button of the dialog on show and waits for what it starts. */
    static String answer(int button) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = String.valueOf(shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        waitForTasks();
        return message;
    }

    /** Lays out a RecyclerView so its rows exist, and returns row i. */
    static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
        return holder.itemView;
    }
}
