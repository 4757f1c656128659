/*
 * Robolectric tests of checkout on the cart screen. They cover changing a row's quantity and size,
 * removing a row, choosing a gratuity, switching to pick-up, and paying with or without a card.
 * openCart rewrites the seeded cart row 801, inserts any extra rows, logs in and opens the screen
 * as the venue menu's cart bar does. The helpers read summary lines by index, press the latest
 * dialog's buttons and find a picker inside a dialog's views. Results are checked in the summary,
 * in the backend's carts and purchases tables, and in the requests it received.
 */
package com.fenrino.shop;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.card.AddEditDeleteCardActivity;
import com.fenrino.cart.CartDetails;
import com.fenrino.constant.Utils;
import com.fenrino.shipping.ShippingDetails;
import com.fenrino.NotificationRedeem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.Backend;

import static com.fenrino.shop.ItemTest.row;
import static com.fenrino.shop.ItemTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Check out: quantities, sizes, remove, address, card, gratuity, pay. */
public class CartTest extends AppTest {

    /**
     * Ann's cart, opened as the venue menu's cart bar opens it: 2 House Red (row 801, venue 22,
     * which has no happy hour, so its prices do not depend on the clock), plus rows given.
     */
    CartDetails openCart(JSONObject... more) throws Exception {
        ItemTest.logInAnn();
        // Repoints the seeded row 801 to item 503 at venue 22 in size 3. The row keeps its seeded
        // quantity, which the tests treat as 2.
        backend.first("carts", "id", "801").put("item_id", "503").put("venue_id", "22").put("id_size", "3");
        // Each extra row is tagged with user_id 7 before insertion, so callers give only the item,
        // venue, size and quantity.
        for (JSONObject row : more) backend.insert("carts", "id", row.put("user_id", "7"));
        CartDetails cart = Robolectric.buildActivity(CartDetails.class,
                new Intent(RuntimeEnvironment.getApplication(), CartDetails.class).putExtra("from", "venueMenu")).setup().get();
        // Waits for the cart to load so its rows and summary are filled before the caller reads
        // them.
        waitForTasks();
        return cart;
    }


    /** The summary line at index i (items, discount, shipping, taxes, gratuity, credits, total). */
    static String summary(CartDetails cart, int i) {
        return text(((LinearLayout) cart.findViewById(R.id.summeryLayout)).getChildAt(i), R.id.summeryPriceText);
    }

    /**
     * Depth-first search of a view tree for the first NumberPicker, including the view itself. It
     * returns null when none is found, and a view that is neither a picker nor a ViewGroup ends
     * its branch at once.
     */
    static NumberPicker picker(View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            NumberPicker p = picker(((ViewGroup) v).getChildAt(i));
            if (p != null) return p;
        }
        return null;
    }

    /** The latest dialog's button pressed, and what it posts run. */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper runs whatever the button click posted before the test reads the
        // screen.
        ShadowLooper.idleMainLooper();
    }

    /** Pay: "Pay $X?" answered Yes; returns the question. */
    static String pay(CartDetails cart) throws Exception {
        cart.findViewById(R.id.clickHereToPay).performClick();
        // The confirm question is read before it is answered, because pressing Yes closes the
        // dialog and any later dialog would replace it as the latest.
        String question = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        press(AlertDialog.BUTTON_POSITIVE);
        // The wait lets the payment request finish, so the caller sees the decline dialog or the
        // next started screen.
        waitForTasks();
        return question;
    }

    /**
     * Looks up the test user's cart row for an item and returns one field of it. With no matching
     * row it returns null, which the tests use to confirm a removal. With several matches the loop
     * keeps the last one.
     */
    static String cartRow(Backend b, String item, String field) throws Exception {
        JSONObject row = null;
        for (JSONObject c : b.where("carts", "user_id", "7")) if (c.getString("item_id").equals(item)) row = c;
        return row == null ? null : row.getString(field);
    }

    @Test
    public void quantitySizeRemoveGratuityThenPayIsDeclinedUnpaid() throws Exception {
        CartDetails cart = openCart(new JSONObject().put("item_id", "504").put("venue_id", "23").put("id_size", "4").put("quantity", "1"));
        assertEquals("Ann Lee", text(cart, R.id.nameText));

        // 2 -> 3 glasses
        row(cart, R.id.itemRecyclerView, 0).findViewById(R.id.quantityLayout).performClick();
        // Runs the click's posted work so that the quantity dialog exists before it is read.
        ShadowLooper.idleMainLooper();
        // The quantity dialog holds a NumberPicker somewhere in its view tree, so the picker is
        // searched for rather than found by id. Setting 3 and pressing Ok saves the new quantity.
        picker(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).setValue(3);
        press(AlertDialog.BUTTON_POSITIVE);
        waitForTasks();
        assertEquals("3", cartRow(backend, "503", "quantity"));

        // the bourbon: 375 ml -> 750 ml, then removed
        row(cart, R.id.itemRecyclerView, 1).findViewById(R.id.itemOtherDetails).performClick();
        // Item 1 is the second size choice. After Ok, the row's id_size changes from 4 to 5.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        press(AlertDialog.BUTTON_POSITIVE);
        waitForTasks();
        assertEquals("5", cartRow(backend, "504", "id_size"));
        row(cart, R.id.itemRecyclerView, 1).findViewById(R.id.remove).performClick();
        // Removing asks for confirmation, and Yes deletes the row, so the lookup below returns
        // null.
        press(AlertDialog.BUTTON_POSITIVE);
        waitForTasks();
        assertNull(cartRow(backend, "504", "id_size"));

        // 3 x $12.00, 5% Silver discount, 8.875% tax on $34.20
        assertEquals("$36.00", summary(cart, 0));
        assertEquals("Items (3)", text(((LinearLayout) cart.findViewById(R.id.summeryLayout)).getChildAt(0), R.id.summeryTitle));
        assertEquals("Member discount (5%)", text(((LinearLayout) cart.findViewById(R.id.summeryLayout)).getChildAt(1), R.id.summeryTitle));
        assertEquals("-1.80", summary(cart, 1));
        // Trace: 36.00 − 1.80 = 34.20. 8.875% of 34.20 is 3.035, shown as 3.04. Then 34.20 + 3.04
        // = 37.24 at index 6, so the shipping and credit lines add nothing here.
        assertEquals("3.04", summary(cart, 3));
        assertEquals("$37.24", summary(cart, 6));
        assertEquals("37.24", Utils.getTotalCartAmount(cart));

        // 10% gratuity
        ((LinearLayout) cart.findViewById(R.id.summeryLayout)).getChildAt(4).findViewById(R.id.summeryPriceText).performClick();
        // Choice 2 is the third entry of the gratuity list, the 10% one.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        press(AlertDialog.BUTTON_POSITIVE);
        // Gratuity is taken on the 36.00 item total, not on the discounted 34.20. 10% of 36.00 is
        // 3.60, and 37.24 + 3.60 = 40.84.
        assertEquals("3.60", summary(cart, 4));
        assertEquals("$40.84", text(cart, R.id.totalPrice));

        // Purchases are counted before paying, so the test can show that a decline adds none.
        int purchases = backend.table("purchases").size();
        // Backend.paid is not set in this test, so charging the full 40.84 is declined.
        assertEquals("Pay $40.84?", pay(cart));
        assertEquals("Your card was declined: $40.84 could not be charged.", ItemTest.alertMessage());
        // Even the declined payment request carries a shipping_id, checked on the last received
        // request.
        assertEquals("751", backend.received.get(backend.received.size() - 1).get("shipping_id"));
        assertEquals(purchases, backend.table("purchases").size());
        // After the decline, the cart still holds the changed quantity.
        assertEquals("3", cartRow(backend, "503", "quantity"));
    }

    @Test
    public void cancelledGratuityChoiceIsNotAppliedOnOk() throws Exception {
        CartDetails cart = openCart();
        String total = text(cart, R.id.totalPrice);
        View gratuity = ((LinearLayout) cart.findViewById(R.id.summeryLayout)).getChildAt(4).findViewById(R.id.summeryPriceText);
        gratuity.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // 10%, then Cancel
        press(AlertDialog.BUTTON_NEGATIVE);
        gratuity.performClick();
        // Reopening the dialog shows 0% checked, and Ok on it leaves the gratuity at 0.00 and the
        // total unchanged, so the cancelled 10% does not carry over.
        press(AlertDialog.BUTTON_POSITIVE); // Ok on the 0% shown checked
        assertEquals("0.00", summary(cart, 4));
        assertEquals(total, text(cart, R.id.totalPrice));
    }

    @Test
    public void paidCartPickedUpBecomesAPurchaseAndEmptiesTheCart() throws Exception {
        // Backend.paid lets the card charge succeed in this test.
        Backend.paid = true;
        CartDetails cart = openCart();
        // pick-up at the venue instead of the address
        cart.findViewById(R.id.changeAddress).performClick();
        // The change-address click starts ShippingDetails for a result. That intent is used both
        // to build the screen and to hand its result back.
        Intent shipping = shadowOf(cart).getNextStartedActivityForResult().intent;
        ShippingDetails choose = Robolectric.buildActivity(ShippingDetails.class, shipping).setup().get();
        waitForTasks();
        choose.findViewById(R.id.selectText).performClick();
        // Delivers the shipping screen's result code and data to the cart, as the system would
        // once that screen finishes.
        shadowOf(cart).receiveResult(shipping, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("Pick up at the venue", text(cart, R.id.nameText));
        assertEquals("Pay $24.83?", pay(cart));
        // The pay request flags pick-up with the string Yes.
        assertEquals("Yes", backend.received.get(backend.received.size() - 1).get("pickup_from_store"));

        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(NotificationRedeem.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("message").contains("$24.83 has been charged to your card ending 1111"));
        // The newest purchases row is the one this payment added.
        JSONObject bought = backend.table("purchases").get(backend.table("purchases").size() - 1);
        assertEquals("7", bought.getString("user_id"));
        assertEquals("503", bought.getJSONArray("items").getJSONObject(0).getString("item_id"));
        assertEquals("24.83", bought.getString("total_amount"));
        // A paid order deletes every cart row of the user and sets the local cart count to 0.
        assertTrue(backend.where("carts", "user_id", "7").isEmpty());
        assertEquals(0, Utils.getTotalCartCount(cart));
        // and it is in the receipts
        com.fenrino.cart.ItemReceipt receipt = ReceiptTest.openReceipt(bought.getString("id_purchase"));
        // The same purchase opens as a receipt, with pick-up wording in place of an address.
        assertEquals("House Red", text(row(receipt, R.id.itemRecyclerView, 0), R.id.itemName));
        assertEquals("Ready for pick-up", text(receipt, R.id.orderStatus));
        assertEquals("Pick up at Rooftop Vine", text(receipt, R.id.nameText));
    }

    @Test
    public void payingNeedsACard() throws Exception {
        // Deleting the user's cards from the backend before the cart opens makes it load with no
        // card.
        backend.table("cards").removeAll(backend.where("cards", "user_id", "7"));
        CartDetails cart = openCart();
        int requests = backend.received.size();
        cart.findViewById(R.id.clickHereToPay).performClick();
        assertEquals(cart.getString(R.string.errorAddPayment), ItemTest.alertMessage());
        assertEquals(AddEditDeleteCardActivity.class.getName(), shadowOf(cart).getNextStartedActivity().getComponent().getClassName());
        // No payment request was sent, and the user is taken to add a card instead.
        assertEquals(requests, backend.received.size());
    }
}
