/*
 * Checks the account screen's membership progress and its transaction list, then opens a receipt
 * from a row. rows turns each laid-out transaction row into "venue | receipt" text. The test
 * searches that text for one order, taps that row's receipt label and inspects the intent it
 * started.
 */
package com.fenrino.payments;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.fenrino.R;
import com.fenrino.cart.ItemReceipt;
import com.fenrino.myAccount.UserAccount;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** My account: membership progress and transactions; a row opens its receipt. */
public class UserAccountTest extends PaymentsBase {

    /** Lays out the transactions list and gives each row as "venueName | receipt". */
    static List<String> rows(UserAccount account) {
        RecyclerView list = (RecyclerView) account.findViewById(R.id.list);
        // A RecyclerView creates child views only during layout, so it is measured and laid out at
        // exactly 1080 by 4000 pixels; only rows that fit that height become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(text(list.getChildAt(i), R.id.venueName) + " | " + text(list.getChildAt(i), R.id.receipt_text));
        }
        return rows;
    }

    @Test
    public void progressAndTransactionsAreShownAndAReceiptOpens() throws Exception {
        UserAccount account = launch(UserAccount.class, new Intent());
        assertEquals("You are a Silver member with 120 points.", text(account, R.id.membership_title));
        // Silver with 120 points shows 20 of 150 toward Gold, and 150 − 20 = 130 is the gap stated
        // below.
        assertEquals("20/150", text(account, R.id.current_membership_points));
        assertEquals(20, ((ProgressBar) account.findViewById(R.id.current_progress_bar)).getProgress());
        assertEquals("Earn 130 more points to become Gold.", text(account, R.id.next_membership_details));
        assertEquals(View.VISIBLE, account.findViewById(R.id.transactions).getVisibility());

        List<String> rows = rows(account);
        // The index into the laid-out children is reused below to find the row to tap.
        int order = rows.indexOf("Brooklyn Barrel | O#901");
        assertEquals(rows.toString(), true, order >= 0);
        RecyclerView list = (RecyclerView) account.findViewById(R.id.list);
        list.getChildAt(order).findViewById(R.id.receipt_text).performClick();
        Intent receipt = shadowOf(account).getNextStartedActivity();
        assertEquals(ItemReceipt.class.getName(), receipt.getComponent().getClassName());
        // The order label "O#901" opens the receipt of purchase 901.
        assertEquals("901", receipt.getStringExtra("id_purchase"));
    }
}
