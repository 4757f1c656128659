/*
 * Robolectric test of the purchase receipt screen. It opens a seeded purchase, checks the order,
 * item and address text, then follows the tracking and contact-seller links. installApps registers
 * an activity for a web-view intent and for a mailto intent, so the receipt's links find an app to
 * open. openReceipt logs the user in and waits for the receipt to load before returning it.
 */
package com.fenrino.shop;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.cart.ItemReceipt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static com.fenrino.shop.ItemTest.row;
import static com.fenrino.shop.ItemTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A purchase receipt: items, tracking link, e-mail the seller. */
public class ReceiptTest extends AppTest {

    /** The receipt as My account's purchase row opens it. */
    static ItemReceipt openReceipt(String purchase) throws Exception {
        ItemTest.logInAnn();
        ItemReceipt receipt = Robolectric.buildActivity(ItemReceipt.class,
                new Intent(RuntimeEnvironment.getApplication(), ItemReceipt.class).putExtra("id_purchase", purchase)).setup().get();
        waitForTasks();
        return receipt;
    }


    /** A browser and a mail app on the device. */
    static void installApps() {
        // One ResolveInfo serves both intents, and only its package and class names are filled in.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "some.app";
        app.activityInfo.name = "some.app.Main";
        // The registered view intent carries the same URL that the test later expects from the
        // tracking link.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://tools.usps.com/go/TrackConfirmAction?tLabels=9400111899223344556677")), app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), app);
    }

    @Test
    public void receiptShowsItemsTracksAndMailsTheSeller() throws Exception {
        installApps();
        ItemReceipt receipt = openReceipt("901");
        assertEquals("#901", text(receipt, R.id.orderReceipt));
        assertEquals("Shipped", text(receipt, R.id.orderStatus));
        assertEquals("Barrel Bourbon", text(row(receipt, R.id.itemRecyclerView, 0), R.id.itemName));
        // The item details are a single text of three lines: price, quantity and size.
        assertEquals("Price - $25.00\nQuantity - 1\n375 ml", text(row(receipt, R.id.itemRecyclerView, 0), R.id.itemOtherDetails));
        assertEquals("Ann Lee", text(receipt, R.id.nameText));
        assertEquals("Items (1)", text(((android.widget.LinearLayout) receipt.findViewById(R.id.summeryLayout)).getChildAt(0), R.id.summeryTitle));

        receipt.findViewById(R.id.trackingNumber).performClick();
        Intent track = shadowOf(receipt).getNextStartedActivity();
        assertEquals("https://tools.usps.com/go/TrackConfirmAction?tLabels=9400111899223344556677", track.getDataString());

        receipt.findViewById(R.id.contactSeller).performClick();
        // The started intent wraps the mail intent under EXTRA_INTENT, as a chooser does, so it is
        // unwrapped before its fields are checked.
        Intent mail = shadowOf(receipt).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getDataString());
        assertEquals("hello@brooklynbarrel.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The subject combines the user's first and last name with the order number.
        assertEquals("New message from Ann Lee regarding Order #901", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
