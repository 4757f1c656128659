/*
 * Covers the membership grid opened from the main screen's crown icon: an upgrade paid with the
 * saved card, one whose charge is declined, and one paid with a card entered on the spot. cell
 * builds a grid cell straight from the adapter. tapAndConfirm clicks a view, accepts the dialog it
 * raised with its positive button and returns the dialog's question, so each test checks both the
 * question and what the backend and Utils hold afterwards. Ann starts at membership id "3"
 * (Silver), and a paid Gold upgrade leaves "4".
 */
package com.fenrino.payments;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.GridView;

import com.fenrino.R;
import com.fenrino.card.AddEditDeleteCardActivity;
import com.fenrino.constant.Utils;
import com.fenrino.menu.MainMenuFragmentWithBackAcitivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buy or upgrade a membership, subscribe or unsubscribe. */
public class MembershipTest extends PaymentsBase {

    static MainMenuFragmentWithBackAcitivity openMemberships() throws Exception {
        return fromMainIcon(R.id.crown_member);
    }

    /** The membership cell at the position (0 Bronze .. 4 Diamond), as the grid shows it. */
    static View cell(Activity host, int i) {
        GridView grid = (GridView) host.findViewById(R.id.membership_list);
        // No view is passed for reuse, so the adapter builds the cell anew, and a later call reads
        // the adapter's current state.
        return grid.getAdapter().getView(i, null, grid);
    }

    /** Taps the cell's view, answers the dialog with its positive button; the dialog's message. */
    static String tapAndConfirm(View view) throws Exception {
        view.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        String question = shadowOf(ask).getMessage().toString();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
        return question;
    }

    @Test
    public void anUpgradeIsPaidThenUnsubscribed() throws Exception {
        // Lets the charge succeed. The decline test below leaves this unset and gets the
        // card-declined alert.
        Backend.paid = true;
        MainMenuFragmentWithBackAcitivity host = openMemberships();
        assertEquals("Silver", text(cell(host, 1), R.id.membership_plan_text));
        assertEquals("Earned", text(cell(host, 1), R.id.earnedText));
        View gold = cell(host, 2);
        assertEquals(View.VISIBLE, gold.findViewById(R.id.upgrade_layout).getVisibility());

        assertEquals("Subscribe to Gold for $9.99 per month?", tapAndConfirm(gold.findViewById(R.id.upgrade_layout)));
        assertEquals("4", Utils.getMembershipID(RuntimeEnvironment.getApplication()));
        assertEquals("Gold", Utils.getmembership_title(RuntimeEnvironment.getApplication()));
        assertEquals("4", backend.first("users", "id", "7").getString("membership_id"));
        assertEquals("Gold membership", backend.where("purchases", "type", "membership").get(0).getString("title"));

        // Reopened so the grid is rebuilt with Gold as the current level, where the earned label
        // becomes an Unsubscribe action.
        host = openMemberships();
        View current = cell(host, 2);
        assertEquals("Unsubscribe", text(current, R.id.earnedText));
        assertEquals("Unsubscribe?", tapAndConfirm(current.findViewById(R.id.earnedText)));
        assertEquals("no", backend.first("users", "id", "7").getString("membership_subscribed"));
        // cell is called again rather than reusing current, so the label comes from a view built
        // after the unsubscribe.
        assertEquals("Subscribed", text(cell(host, 2), R.id.earnedText));
    }

    @Test
    public void anUnpaidUpgradeShowsTheDeclineAndKeepsTheLevel() throws Exception {
        MainMenuFragmentWithBackAcitivity host = openMemberships();
        tapAndConfirm(cell(host, 2).findViewById(R.id.upgrade_layout));
        assertEquals("Your card was declined: $9.99 could not be charged.", alert());
        assertEquals("3", Utils.getMembershipID(RuntimeEnvironment.getApplication()));
        assertEquals("3", backend.first("users", "id", "7").getString("membership_id"));
    }

    @Test
    public void withNoSavedCardTheUpgradeIsPaidWithANewCard() throws Exception {
        Backend.paid = true;
        // Overrides the "yes" saved in logInAnn, so the tap starts the card screen for a result
        // instead of charging.
        Utils.isCardSave(RuntimeEnvironment.getApplication(), "no");
        MainMenuFragmentWithBackAcitivity host = openMemberships();
        cell(host, 2).findViewById(R.id.upgrade_layout).performClick();
        AddEditDeleteCardActivity card = next(host, AddEditDeleteCardActivity.class);
        saveCard(card, "5555555555554444", "123");
        // replaceAll strips everything up to the last slash, so only the final path segment of the
        // newest request is compared.
        assertEquals("card_add_membership_pay", backend.received.get(backend.received.size() - 1).path.replaceAll(".*/", ""));
        back(host, card);
        assertTrue(host.isFinishing());
        assertEquals("4", Utils.getMembershipID(RuntimeEnvironment.getApplication()));
        assertEquals("yes", Utils.isCard(RuntimeEnvironment.getApplication()));
        // Two rows: the card Ann already had plus the one saved here.
        assertEquals(2, backend.where("cards", "user_id", "7").size());
    }
}
