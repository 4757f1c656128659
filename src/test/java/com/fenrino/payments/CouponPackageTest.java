/*
 * Buys coupon packages from the screen opened by the main screen's coupon icon, with Backend.paid
 * deciding whether the charge succeeds. buyTen taps the first tile, records the confirmation
 * question and answers yes. The tests check the tile contents, the new coupon total both on the
 * device and in the backend, the purchase row in My Account, a declined charge that changes
 * nothing, and the route through the card screen when no card is on file.
 */
package com.fenrino.payments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.fenrino.R;
import com.fenrino.card.AddEditDeleteCardActivity;
import com.fenrino.constant.Utils;
import com.fenrino.menu.MainMenuFragmentWithBackAcitivity;
import com.fenrino.myAccount.UserAccount;

import org.junit.Test;

import backend.Backend;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buy coupon packages (billing stand-in: unpaid unless the test sets it paid). */
public class CouponPackageTest extends PaymentsBase {

    static MainMenuFragmentWithBackAcitivity openPackages() throws Exception {
        return fromMainIcon(R.id.buy_drink_coupon);
    }

    /** The package tile at the position, as the grid shows it. */
    static View tile(Activity host, int i) {
        GridView grid = (GridView) host.findViewById(R.id.package_listing);
        // getView with a null convertView builds a fresh tile from the adapter, so no grid layout
        // is needed.
        return grid.getAdapter().getView(i, null, grid);
    }

    /** Taps the first package (10 coupons) and answers Buy. */
    static String buyTen(Activity host) throws Exception {
        tile(host, 0).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        String question = shadowOf(ask).getMessage().toString();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
        return question;
    }

    @Test
    public void aPaidPackageAddsCouponsAndIsListedInMyAccount() throws Exception {
        // With paid set, charges succeed. Unless a test sets it, the charge is declined.
        Backend.paid = true;
        MainMenuFragmentWithBackAcitivity host = openPackages();
        assertEquals("Buy coupons", text(host, R.id.header_text));
        View third = tile(host, 2);
        // Index 2 is the third package tile.
        assertEquals("50", text(third, R.id.coupon_count));
        assertEquals("$47.50", text(third, R.id.coupon_price));
        assertEquals("+15 points", text(third, R.id.bonus_text));

        assertEquals("Buy 10 coupons for $9.50?", buyTen(host));
        // The balance goes from 25 to 35 with the 10 coupons, both on the device and in the
        // backend.
        assertEquals("35", Utils.getbottel_count(RuntimeEnvironment.getApplication()));
        assertEquals("35", backend.first("users", "id", "7").getString("total_coupon"));
        assertTrue(host.isFinishing());
        // The host finishes with RESULT_OK after a successful purchase.
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());

        UserAccount account = launch(UserAccount.class, new Intent());
        // The purchase should then appear among the My Account rows.
        assertTrue(UserAccountTest.rows(account).toString().contains("10 drink credits | O#"));
    }

    @Test
    public void anUnpaidChargeShowsTheDeclineAndChangesNothing() throws Exception {
        MainMenuFragmentWithBackAcitivity host = openPackages();
        buyTen(host);
        // On a decline the balance stays 25, no coupon purchase is recorded and the screen stays
        // open.
        assertEquals("Your card was declined: $9.50 could not be charged.", alert());
        assertEquals("25", backend.first("users", "id", "7").getString("total_coupon"));
        assertEquals(0, backend.where("purchases", "type", "coupon").size());
        assertFalse(host.isFinishing());
    }

    @Test
    public void withNoCardOnFileTheCardScreenAddsOneAndPays() throws Exception {
        Backend.paid = true;
        // Removing card 701 leaves user 7 with no card, so the purchase routes to the card screen.
        backend.table("cards").remove(backend.first("cards", "id_card", "701"));
        MainMenuFragmentWithBackAcitivity host = openPackages();
        buyTen(host);
        AddEditDeleteCardActivity card = next(host, AddEditDeleteCardActivity.class);
        // The amount is passed to the card screen as the string "9.50".
        assertEquals("9.50", card.getIntent().getStringExtra("amount"));
        // Saving the card completes the charge and finishes the card screen; the host then
        // finishes with the balance at 35.
        saveCard(card, "5555555555554444", "123");
        assertTrue(card.isFinishing());
        back(host, card);
        assertTrue(host.isFinishing());
        assertEquals("35", Utils.getbottel_count(RuntimeEnvironment.getApplication()));
        assertEquals("4444", backend.where("cards", "user_id", "7").get(0).getString("last4"));
    }
}
