package com.fenrino.payments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.card.AddEditDeleteCardActivity;
import com.fenrino.constant.Utils;
import com.fenrino.menu.MainMenuFragmentAcitivity;
import com.fenrino.menu.MainMenuFragmentWithBackAcitivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the payment and account tests: Ann (7, Silver, card 1111) is logged in. */
abstract class PaymentsBase extends AppTest {

    @Before
    public void logInAnn() {
        Utils.myAlertDialog = null;
        Utils.saveLoginDettails(RuntimeEnvironment.getApplication(), "7", "ann@example.com", "secret1", "ann_1.png", "", "active", "Ann", "Lee", "3");
        Utils.saveLoginMembershipDetail(RuntimeEnvironment.getApplication(), "Silver", "120");
        Utils.isCardSave(RuntimeEnvironment.getApplication(), "yes");
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
        waitForTasks();
        return activity;
    }

    /** Opens the main screen, taps its shown header icon and opens the purchase screen it starts. */
    static MainMenuFragmentWithBackAcitivity fromMainIcon(int icon) throws Exception {
        MainMenuFragmentAcitivity main = launch(MainMenuFragmentAcitivity.class, new Intent());
        assertEquals(View.VISIBLE, main.findViewById(icon).getVisibility());
        main.findViewById(icon).performClick();
        return launch(MainMenuFragmentWithBackAcitivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Opens the screen that the activity started for a result. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        if (!type.getName().equals(started.intent.getComponent().getClassName())) throw new AssertionError(started.intent);
        return launch(type, started.intent);
    }

    /** Hands the result of the screen back to the one that started it. */
    static void back(Activity to, Activity from) throws Exception {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        waitForTasks();
    }

    /** Fills the card screen (number, CVV, an expiry in two years) and saves it. */
    static void saveCard(AddEditDeleteCardActivity card, String number, String cvv) throws Exception {
        ((EditText) card.findViewById(R.id.cardNumberEditText)).setText(number);
        ((EditText) card.findViewById(R.id.cvvText)).setText(cvv);
        CardsTest.pickExpiry(card, 2);
        card.findViewById(R.id.saveCardText).performClick();
        waitForTasks();
    }

    /** The message of the dialog on show, which is then closed with its positive button. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return message;
    }

    /** The list's rows (footer left out). */
    static View row(ListView list, int i) {
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
