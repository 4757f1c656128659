/*
 * Robolectric tests of drink redemption. Typing a venue ID into four boxes opens the drink menu,
 * whose Redeem leads to a receipt that spends drink credits on Pay. A forgotten ID is found from a
 * list of nearby venues instead, and that path ends in an amount dialog. Each test starts from the
 * logged-in state set up in @Before and drives real activities, passing each screen's started
 * intent into the next buildActivity call. Results are checked on the screens, in the intents
 * started, in the locally saved credit count, and in the backend's tables and received requests.
 */
package com.fenrino.redeem;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrino.AppTest;
import com.fenrino.NotificationRedeem;
import com.fenrino.R;
import com.fenrino.constant.Utils;

import org.json.JSONObject;

import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Redeem drinks at a venue by its ID; a forgotten ID found nearby and a typed amount paid. */
public class RedeemTest extends AppTest {

    Application app;

    /** Ann (7) logged in: 25 drink credits and a saved card, as the log-in stores them. */
    @Before
    public void logInAnn() {
        app = RuntimeEnvironment.getApplication();
        // Utils.myAlertDialog is a static field, so it is cleared here and each test starts with
        // no dialog held in it.
        Utils.myAlertDialog = null;
        Utils.saveLoginDettails(app, "7", "ann@example.com", "secret1", "", "", "active", "Ann", "Lee", "3");
        // The credit count is stored as text, and the tests read it back as strings such as "1.31"
        // or "0".
        Utils.savebottle_count(app, "25");
        Utils.isCardSave(app, "yes");
    }

    /**
     * Opens the venue ID screen and types one character into each box in turn, so a four-character
     * ID fills all four boxes. An empty ID types nothing, and one longer than four would run past
     * the boxes array. The wait lets the screen act on the typed ID before the caller checks for a
     * started menu or an error dialog.
     */
    EnterVendorIDPhase3Activity typeVenueId(String id) throws Exception {
        EnterVendorIDPhase3Activity enter = Robolectric.buildActivity(EnterVendorIDPhase3Activity.class).setup().get();
        int[] boxes = {R.id.passcode1, R.id.passcode2, R.id.passcode3, R.id.passcode4};
        for (int i = 0; i < id.length(); i++) ((EditText) enter.findViewById(boxes[i])).setText(id.substring(i, i + 1));
        waitForTasks();
        return enter;
    }

    /** The drink tile of a category's grid, after a layout pass of the screen. */
    static View tile(VenueMenuSelectDetails menu, int category) {
        View root = menu.getWindow().getDecorView();
        // Measuring and laying out the whole window at a fixed 480 by 2000 size makes each
        // GridView create its tile views. Before that, getChildAt has no tile to return.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 2000);
        LinearLayout grids = (LinearLayout) menu.findViewById(R.id.scrollViewChildLayout);
        // The category is the index of a grid's wrapper inside scrollViewChildLayout, and the tile
        // is that grid's first child, so only each category's first drink can be reached.
        return ((GridView) grids.getChildAt(category).findViewById(R.id.categoryDetailsGridView)).getChildAt(0);
    }

    /**
     * Returns the newest redemptions row and fails the test unless exactly one row was added to
     * the single seeded one.
     */
    JSONObject lastRedemption() {
        List<JSONObject> rows = backend.table("redemptions");
        assertEquals(2, rows.size()); // the seed's one and the new one
        return rows.get(1);
    }

    /**
     * Reads the latest dialog's message without closing it, so a following payAmount can still act
     * on that dialog.
     */
    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    /** ManualRedeem's amount dialog: type the amount and press Pay. */
    static void payAmount(String amount) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(amount);
        // Pressing the positive button runs the dialog's Pay handler. The wait lets the payment
        // finish before the caller looks at the next screen or dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
    }

    @Test
    public void venueIdOpensDrinksAndTheConfirmedReceiptSpendsCredits() throws Exception {
        // Clearing both happy-hour fields keeps the menu prices and the Deal line independent of
        // the clock.
        backend.first("venues", "id", "21").put("happy_hours_from", "").put("happy_hours_to", ""); // no happy hour today
        EnterVendorIDPhase3Activity enter = typeVenueId("2121");
        // No button is pressed on the ID screen, so this menu intent was started by filling the
        // fourth box.
        Intent next = shadowOf(enter).getNextStartedActivity();
        assertEquals("21", next.getStringExtra("venue_id"));
        // The tax rate travels as a string extra, and the same figure appears in the receipt's tax
        // line below.
        assertEquals("8.875", next.getStringExtra("sales_tax"));

        VenueMenuSelectDetails menu = Robolectric.buildActivity(VenueMenuSelectDetails.class, next).setup().get();
        waitForTasks();
        assertEquals("Harbor Tap", ((TextView) menu.findViewById(R.id.mid_text)).getText().toString());
        assertEquals("Deal: none", ((TextView) menu.findViewById(R.id.deal_text)).getText().toString());
        tile(menu, 0).findViewById(R.id.mainEditLayout).performClick();   // Harbor IPA 7.00
        tile(menu, 0).findViewById(R.id.textView2).performClick();        // ... two of them
        tile(menu, 1).findViewById(R.id.mainEditLayout).performClick();   // Pier Lager 6.00
        // Two at 7.00 and one at 6.00 give 2 × 7.00 + 6.00 = 20.00.
        assertEquals("Total: $20.00", ((TextView) menu.findViewById(R.id.totalPriceTextView)).getText().toString());
        menu.findViewById(R.id.redeemedTextView).performClick();

        // The receipt is built from the intent that the Redeem click started, so it receives the
        // items and totals the menu passed on.
        ConfirmRedeemReceipt receipt = Robolectric.buildActivity(ConfirmRedeemReceipt.class, shadowOf(menu).getNextStartedActivity()).setup().get();
        // Runs the tasks the receipt posted to the main looper, so its calculation rows exist
        // before they are counted.
        ShadowLooper.idleMainLooper();
        // Silver: 5% off 20.00; 8.875% tax on 19.00; 15% gratuity on 20.00; credits cover it all
        String[] amounts = {"-1.00", "19.00", "1.69", "3.00", "$23.69", "-23.69", "$0.00"};
        LinearLayout rows = (LinearLayout) receipt.findViewById(R.id.calculation_layout);
        // Trace: 5% of 20.00 is 1.00, which leaves 19.00. 8.875% of 19.00 is 1.686, shown as 1.69.
        // 15% of 20.00 is 3.00. Then 19.00 + 1.69 + 3.00 = 23.69, all taken from the 25 credits,
        // so 0.00 is left to charge.
        assertEquals(amounts.length, rows.getChildCount());
        for (int i = 0; i < amounts.length; i++) {
            assertEquals(amounts[i], ((TextView) rows.getChildAt(i).findViewById(R.id.totalPriceTextView)).getText().toString());
        }
        assertEquals("Membership discount (5%)", ((TextView) rows.getChildAt(0).findViewById(R.id.orderDetails)).getText().toString());
        assertEquals("Sales tax (8.875%)", ((TextView) rows.getChildAt(2).findViewById(R.id.orderDetails)).getText().toString());
        // Pay sends the redemption, and the wait lets the reply arrive before the next started
        // activity is read.
        receipt.findViewById(R.id.pay_layout).performClick();
        waitForTasks();

        Intent done = shadowOf(receipt).getNextStartedActivity();
        assertEquals(NotificationRedeem.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getStringExtra("message").startsWith("You paid $23.69 at Harbor Tap (23.69 drink credits)"));
        // The success path finishes every screen of the flow, not only the receipt.
        assertTrue(receipt.isFinishing() && menu.isFinishing() && enter.isFinishing());
        JSONObject redemption = lastRedemption();
        assertEquals("automatic", redemption.getString("redemption_type"));
        assertEquals(2, redemption.getJSONArray("items").length());
        // 25 − 23.69 = 1.31, and the remaining credit is the same in local storage and on the
        // user's backend row.
        assertEquals("1.31", Utils.getbottel_count(app));
        assertEquals("1.31", backend.first("users", "id", "7").getString("total_coupon"));
    }

    @Test
    public void forgottenIdIsFoundNearbyAndATypedAmountIsPaid() throws Exception {
        // Backend.paid makes the card charge succeed here. The unpaid-card test below does not set
        // it and expects a decline.
        Backend.paid = true;
        Utils.saveLatLong("40.7580", "-73.9855", app); // at Harbor Tap
        // An empty ID types nothing, so the ID screen stays usable for its forgot-ID link.
        EnterVendorIDPhase3Activity enter = typeVenueId("");
        enter.findViewById(R.id.forgotIdTextView).performClick();
        ForgotVenueID forgot = Robolectric.buildActivity(ForgotVenueID.class, shadowOf(enter).getNextStartedActivity()).setup().get();
        waitForTasks();
        ListView venues = (ListView) forgot.findViewById(R.id.frndz_listing);
        // ListView rows are not created until a layout happens. populateItems creates them so the
        // nearby venues can be counted and clicked.
        shadowOf(venues).populateItems();
        assertEquals(3, venues.getChildCount());
        assertEquals("Harbor Tap", ((TextView) venues.getChildAt(0).findViewById(R.id.name)).getText().toString());
        venues.getChildAt(0).performClick();

        // The list row started the manual screen for a result, so its intent comes from the
        // for-result queue rather than from getNextStartedActivity.
        ManualRedeem manual = Robolectric.buildActivity(ManualRedeem.class, shadowOf(forgot).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Enter the amount to pay at Harbor Tap.", message());
        payAmount("30");   // 25 credits and 5.00 from the card

        Intent done = shadowOf(manual).getNextStartedActivity();
        assertEquals(NotificationRedeem.class.getName(), done.getComponent().getClassName());
        assertTrue(done.getStringExtra("message").contains("25 drink credits and $5.00 from your card"));
        // The total is sent as typed, "30", while the split is 30 − 25 credits = 5.00 on the card,
        // as the message above states.
        assertEquals("30", backend.received.get(backend.received.size() - 1).get("total"));
        JSONObject redemption = lastRedemption();
        assertEquals("manual", redemption.getString("redemption_type"));
        assertEquals("1111", redemption.getString("last4"));
        // All 25 credits are spent, so the saved count drops to 0.
        assertEquals("0", Utils.getbottel_count(app));
        assertTrue(manual.isFinishing() && forgot.isFinishing());
    }

    @Test
    public void wrongIdShowsTheServersMessageAndClearsTheBoxes() throws Exception {
        // 9999 matches no seeded venue, so the server's error text becomes the dialog message.
        EnterVendorIDPhase3Activity enter = typeVenueId("9999");
        assertEquals("No venue has the ID 9999.", message());
        // After the error, the boxes are emptied again (the last one is checked), and no menu is
        // started.
        assertEquals("", ((EditText) enter.findViewById(R.id.passcode4)).getText().toString());
        assertNull(shadowOf(enter).getNextStartedActivity());
    }

    @Test
    public void unpaidCardDeclinesTheRestAndKeepsTheCredits() throws Exception {
        // Starts the manual screen directly with only the venue_id and venue_name extras, skipping
        // the ID screens.
        Intent intent = new Intent(app, ManualRedeem.class).putExtra("venue_id", "21").putExtra("venue_name", "Harbor Tap");
        ManualRedeem manual = Robolectric.buildActivity(ManualRedeem.class, intent).setup().get();
        payAmount("30");
        // Without Backend.paid set, the 5.00 left after the 25 credits is declined.
        assertEquals("Your card was declined: $5.00 could not be charged.", message());
        assertNull(shadowOf(manual).getNextStartedActivity());
        // A declined card part writes no redemption and leaves all 25 credits unspent.
        assertEquals(1, backend.table("redemptions").size()); // the seed's one
        assertEquals("25", Utils.getbottel_count(app));
    }

    @Test
    public void emptyChoicesAreNotSent() throws Exception {
        // The request count so far, which must not grow while the amount or the selection is
        // empty.
        int requests = backend.received.size();
        Intent intent = new Intent(app, ManualRedeem.class).putExtra("venue_id", "21").putExtra("venue_name", "Harbor Tap");
        Robolectric.buildActivity(ManualRedeem.class, intent).setup();
        payAmount("");
        assertEquals("Enter amount.", message());
        assertEquals(requests, backend.received.size());

        // Cleared again before the second screen, as in @Before, so the menu starts from the same
        // static state.
        Utils.myAlertDialog = null;
        VenueMenuSelectDetails menu = Robolectric.buildActivity(VenueMenuSelectDetails.class,
                new Intent(app, VenueMenuSelectDetails.class).putExtra("venue_id", "21").putExtra("venue_name", "Harbor Tap")).setup().get();
        waitForTasks();
        menu.findViewById(R.id.redeemedTextView).performClick();
        // Pressing Redeem with nothing selected shows an error and starts no receipt.
        assertEquals("Please select an item.", message());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
