/*
 * Walks the shipping address list through its whole life: listing Ann's address, adding one with a
 * suggested city, editing it, making it primary, deleting the old one, and then picking at
 * checkout. openRow taps a row's edit area and launches the edit screen that the list started for
 * a result. confirm taps an action on that screen, accepts its dialog and hands the result back,
 * so the list refreshes before the next assertion. Row 0 is Ann's existing address and row 1 is
 * the one added here, until the delete shifts it to row 0.
 */
package com.fenrino.payments;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fenrino.R;
import com.fenrino.constant.CustomAutoComplete;
import com.fenrino.database.DatabaseController;
import com.fenrino.shipping.AddEditShippingAddress;
import com.fenrino.shipping.ShippingDetails;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shipping addresses: list, add, edit, make primary, delete, pick one or pick up. */
public class ShippingTest extends PaymentsBase {

    static AddEditShippingAddress openRow(ShippingDetails list, int i) throws Exception {
        row((ListView) list.findViewById(R.id.cardList), i).findViewById(R.id.editLayout).performClick();
        // next fails with the started intent when the list opened some other screen.
        return next(list, AddEditShippingAddress.class);
    }

    static void confirm(ShippingDetails list, AddEditShippingAddress edit, int layout) throws Exception {
        edit.findViewById(layout).performClick();
        // Both primary and delete ask first; without the positive click nothing is sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForTasks();
        back(list, edit);
    }

    static void type(AddEditShippingAddress form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    @Test
    public void addressesAreAddedEditedMadePrimaryDeletedAndPicked() throws Exception {
        ShippingDetails shipping = launch(ShippingDetails.class, new Intent());
        ListView list = (ListView) shipping.findViewById(R.id.cardList);
        assertEquals("Ann Lee", text(row(list, 0), R.id.name));

        shipping.findViewById(R.id.addPaymentMethodText).performClick();
        AddEditShippingAddress add = next(shipping, AddEditShippingAddress.class);
        // The city suggestions read the local database, so it must hold city rows before
        // filtering.
        assertTrue(DatabaseController.getCount("city") > 0);
        // the city comes from the suggestions
        CustomAutoComplete city = (CustomAutoComplete) add.findViewById(R.id.cityEdit);
        ((Filterable) city.getAdapter()).getFilter().filter("brook");
        waitForTasks();
        ((ArrayAdapter<?>) city.getAdapter()).getView(0, null, new FrameLayout(add)).findViewById(R.id.text_search).performClick();
        assertEquals("Brooklyn", city.getText().toString());
        type(add, R.id.nameEdit, "Ann at work");
        type(add, R.id.streetEdit, "1 Main St");
        type(add, R.id.stateEdit, "New York");
        type(add, R.id.zipCodeEdit, "11201");
        type(add, R.id.countryEdit, "United States");
        add.findViewById(R.id.saveCardText).performClick();
        waitForTasks();
        back(shipping, add);
        assertEquals("Ann at work", text(row(list, 1), R.id.name));
        // A newly added address is not primary.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.primaryText).getVisibility());

        AddEditShippingAddress edit = openRow(shipping, 1);
        type(edit, R.id.zipCodeEdit, "11205");
        edit.findViewById(R.id.saveCardText).performClick();
        waitForTasks();
        back(shipping, edit);
        assertTrue(text(row(list, 1), R.id.address).contains("Brooklyn, New York 11205"));

        confirm(shipping, openRow(shipping, 1), R.id.primaryCardLayout);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.primaryText).getVisibility());
        // Once made primary, the address with id 751 is stored with order "1".
        assertEquals("1", backend.first("addresses", "id", "751").getString("shipping_add_order"));

        confirm(shipping, openRow(shipping, 0), R.id.deleteCardLayout);
        // The adapter counts one row beyond the addresses, so a single remaining address shows as
        // a count of 2.
        assertEquals(1, list.getAdapter().getCount() - 1);
        assertEquals("Ann at work", text(row(list, 0), R.id.name));

        // at checkout: pick an address, or pick up at the venue
        ShippingDetails pick = launch(ShippingDetails.class, new Intent().putExtra("from", "cartDetails"));
        row((ListView) pick.findViewById(R.id.cardList), 0).findViewById(R.id.selectText).performClick();
        assertEquals("11205", new JSONObject(shadowOf(pick).getResultIntent().getStringExtra("newlyAddress")).getString("zip_code"));
        pick = launch(ShippingDetails.class, new Intent().putExtra("from", "cartDetails"));
        assertEquals(View.VISIBLE, pick.findViewById(R.id.pickUpLayout).getVisibility());
        // This selectText, found on the screen, answers with the pick-up title and closes the
        // list.
        pick.findViewById(R.id.selectText).performClick();
        assertEquals("Pick up at the venue", shadowOf(pick).getResultIntent().getStringExtra("pickUpTitle"));
        assertTrue(pick.isFinishing());
    }

    @Test
    public void anEmptyRequiredFieldIsNotSent() throws Exception {
        ShippingDetails shipping = launch(ShippingDetails.class, new Intent());
        shipping.findViewById(R.id.addPaymentMethodText).performClick();
        AddEditShippingAddress add = next(shipping, AddEditShippingAddress.class);
        int requests = backend.received.size();
        type(add, R.id.nameEdit, "Ann");
        type(add, R.id.addressEdit1, "Apt 1");
        add.findViewById(R.id.saveCardText).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.errorStreet), alert());
        assertEquals(requests, backend.received.size());
        // Ann still has only her first address.
        assertEquals(1, backend.where("addresses", "user_id", "7").size());
    }
}
