/*
 * Exercises the promo code screen. redeem types a code into the box, taps the footer and then
 * waits for tasks, so any alert is ready to read after each call. The first test follows a good
 * code from the request through the credit dialog to the SMS share and the screen closing on
 * return. The others check that one Enter press sends a single request, and that empty, used and
 * expired codes leave the balance alone.
 */
package com.fenrino.payments;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrino.R;
import com.fenrino.constant.Utils;
import com.fenrino.menu.PromoCodeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Redeem a promo code and share it by SMS. */
public class PromoCodeTest extends PaymentsBase {

    static void redeem(PromoCodeActivity screen, String code) throws Exception {
        ((EditText) screen.findViewById(R.id.promoCodeEditText)).setText(code);
        screen.findViewById(R.id.footer_text).performClick();
        waitForTasks();
    }

    @Test
    public void aCodeCreditsCouponsAndIsSharedBySms() throws Exception {
        ActivityController<PromoCodeActivity> controller = Robolectric.buildActivity(PromoCodeActivity.class).setup();
        PromoCodeActivity screen = controller.get();
        redeem(screen, " welcome 5 ");
        // The code goes out trimmed with its inner space removed, so " welcome 5 " becomes
        // "welcome5", and its case is kept.
        assertEquals("welcome5", backend.received.get(backend.received.size() - 1).get("promo_code"));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String shown = ((TextView) shadowOf(dialog).getView()).getText().toString();
        assertTrue(shown, shown.startsWith("5 drink credits are yours!"));
        // Five credits on top of Ann's 25 make 30, both on the device and in the backend row.
        assertEquals("30", Utils.getbottel_count(RuntimeEnvironment.getApplication()));
        assertEquals("30", backend.first("users", "id", "7").getString("total_coupon"));

        // The negative button is the share choice here. It starts the SMS intent, whose body shows
        // the code in upper case.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent sms = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("Free drinks: enter promo code WELCOME5 in the app.", sms.getStringExtra("sms_body"));
        // back from the SMS app, the screen closes
        controller.pause().resume();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theEnterKeyRedeemsTheCodeOnce() throws Exception {
        PromoCodeActivity screen = launch(PromoCodeActivity.class, new Intent());
        EditText box = (EditText) screen.findViewById(R.id.promoCodeEditText);
        box.setText("WELCOME5");
        int requests = backend.received.size();
        // Down and up are sent separately with a wait after each, so a listener that reacted to
        // both key actions would show up as a second request.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitForTasks();
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitForTasks();
        assertEquals(requests + 1, backend.received.size());
    }

    @Test
    public void anEmptyUsedOrExpiredCodeIsRefused() throws Exception {
        PromoCodeActivity screen = launch(PromoCodeActivity.class, new Intent());
        int requests = backend.received.size();
        redeem(screen, "  ");
        assertEquals(screen.getString(R.string.promoCodeEmpty), alert());
        // A blank code is refused on the device: no request is added.
        assertEquals(requests, backend.received.size());

        redeem(screen, "FRIENDS3");
        assertEquals("You have already used this promo code.", alert());
        redeem(screen, "SPRING10");
        assertEquals("This promo code has expired.", alert());
        // Neither refusal changed the balance of 25.
        assertEquals("25", backend.first("users", "id", "7").getString("total_coupon"));
    }
}
