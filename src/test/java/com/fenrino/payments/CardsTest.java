/*
 * Drives the payment card screens against the test backend, where user 7 starts with one card
 * ending 1111 (id 701). The main test adds a card, makes it primary, changes the old card's
 * expiry, deletes the old card and picks the remaining one for checkout. The second test checks
 * that an empty number or expiry is caught on the screen without sending a request, and that a
 * number the server rejects shows the server's message. The helpers open the add form or a row's
 * edit form, pick an expiry month in the date picker, and confirm a dialog.
 */
package com.fenrino.payments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenrino.R;
import com.fenrino.card.AddEditDeleteCardActivity;
import com.fenrino.card.CardsDetailsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Payment cards: list, add, edit, make primary, delete, pick one. */
public class CardsTest extends PaymentsBase {

    /**
     * Two years ahead of the current year, so a picked expiry is always in the future. Its last
     * two digits appear in the expiry text; for example, a year ending in 5 gives "05".
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR) + 2;

    /** Picks month (zero-based) of YEAR in the expiry picker. */
    static DatePickerDialog pickExpiry(AddEditDeleteCardActivity screen, int month) {
        screen.findViewById(R.id.expiryText).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so month 2 gives "03". The day is set to 1 and does not appear in
        // the shown expiry.
        picker.updateDate(YEAR, month, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Lets the picker's date listener update the expiry text.
        ShadowLooper.idleMainLooper();
        return picker;
    }

    static AddEditDeleteCardActivity openRow(CardsDetailsActivity cards, int i) throws Exception {
        // A row's edit form opens from its editCardLayout, and next returns the screen that tap
        // started.
        row((ListView) cards.findViewById(R.id.cardList), i).findViewById(R.id.editCardLayout).performClick();
        // Takes the edit screen that the row tap started.
        return next(cards, AddEditDeleteCardActivity.class);
    }

    static void confirm(AddEditDeleteCardActivity edit, int button) throws Exception {
        edit.findViewById(button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
    }

    static AddEditDeleteCardActivity addForm(CardsDetailsActivity cards, String number, String cvv) throws Exception {
        cards.findViewById(R.id.addPaymentMethodText).performClick();
        // Takes the add form that the tap started.
        AddEditDeleteCardActivity add = next(cards, AddEditDeleteCardActivity.class);
        ((EditText) add.findViewById(R.id.cardNumberEditText)).setText(number);
        ((EditText) add.findViewById(R.id.cvvText)).setText(cvv);
        return add;
    }

    @Test
    public void cardsAreAddedEditedMadePrimaryDeletedAndPicked() throws Exception {
        CardsDetailsActivity cards = launch(CardsDetailsActivity.class, new Intent());
        ListView list = (ListView) cards.findViewById(R.id.cardList);
        assertEquals("1111", text(row(list, 0), R.id.cardShowText));

        AddEditDeleteCardActivity add = addForm(cards, "5555555555554444", "123");
        pickExpiry(add, 2);
        // Month 2 is March, so the expiry reads "03/" plus the two-digit year.
        assertEquals(String.format("03/%02d", YEAR % 100), text(add, R.id.expiryText));
        add.findViewById(R.id.saveCardText).performClick();
        waitForTasks();
        // After returning to the list, the new card is expected at row 1, and it is not primary.
        back(cards, add);
        assertEquals("4444", text(row(list, 1), R.id.cardShowText));
        // INVISIBLE rather than GONE keeps the row's layout the same whether or not the card is
        // primary.
        assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.primaryCardText).getVisibility());

        // the new card becomes primary
        AddEditDeleteCardActivity edit = openRow(cards, 1);
        confirm(edit, R.id.primaryCardText);
        back(cards, edit);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.primaryCardText).getVisibility());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.primaryCardText).getVisibility());
        // Making card 1 primary also sets the old card 701's is_primary to "no".
        assertEquals("no", backend.first("cards", "id_card", "701").getString("is_primary"));

        // a new expiry for the old card; the picker reopens on the month picked
        edit = openRow(cards, 0);
        pickExpiry(edit, 10);
        edit.findViewById(R.id.expiryText).performClick();
        // The picker reopens on month 10, the month just picked.
        assertEquals(10, ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker().getMonth());
        ShadowDialog.getLatestDialog().dismiss();
        edit.findViewById(R.id.saveCardText).performClick();
        waitForTasks();
        back(cards, edit);
        // Month 10 is November, so the saved expiry reads "11/" plus the two-digit year.
        assertEquals(String.format("11/%02d", YEAR % 100), backend.first("cards", "id_card", "701").getString("expiration"));

        // and it is deleted
        edit = openRow(cards, 0);
        confirm(edit, R.id.deleteCardText);
        back(cards, edit);
        // The adapter holds one row beyond the cards, so a count of 2 means one card is left.
        assertEquals(1, list.getAdapter().getCount() - 1);
        assertEquals("4444", text(row(list, 0), R.id.cardShowText));
        assertEquals(1, backend.where("cards", "user_id", "7").size());

        // picking a card for checkout returns it
        CardsDetailsActivity pick = launch(CardsDetailsActivity.class, new Intent().putExtra("from", "cartDetails"));
        row((ListView) pick.findViewById(R.id.cardList), 0).findViewById(R.id.selectText).performClick();
        assertTrue(pick.isFinishing());
        assertEquals("4444", new JSONObject(shadowOf(pick).getResultIntent().getStringExtra("newlyPayment")).getString("last4"));
    }

    @Test
    public void aCardIsCheckedOnTheScreenThenByTheServer() throws Exception {
        CardsDetailsActivity cards = launch(CardsDetailsActivity.class, new Intent());
        // The baseline shows that the two on-screen checks send no request.
        int requests = backend.received.size();
        AddEditDeleteCardActivity add = addForm(cards, "", "123");
        add.findViewById(R.id.saveCardText).performClick();
        assertEquals("Enter card number.", alert());
        ((EditText) add.findViewById(R.id.cardNumberEditText)).setText("5555555555554445");
        add.findViewById(R.id.saveCardText).performClick();
        assertEquals("Enter expiration date.", alert());
        assertEquals(requests, backend.received.size());

        pickExpiry(add, 5);
        add.findViewById(R.id.saveCardText).performClick();
        waitForTasks();
        // This number passes the screen's checks but the server rejects it, so user 7 still has
        // only the seeded card.
        assertEquals("Enter a valid card number.", alert());
        assertEquals(1, backend.where("cards", "user_id", "7").size());
    }
}
