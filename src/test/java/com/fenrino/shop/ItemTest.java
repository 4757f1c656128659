package com.fenrino.shop;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.cart.CartDetails;
import com.fenrino.cart.ItemProfileDetails;
import com.fenrino.constant.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** View an item; add it to the cart or buy it now. */
public class ItemTest extends AppTest {

    /** Ann (7) logged in, as the log-in stores her. */
    static void logInAnn() {
        Utils.saveLoginDettails(RuntimeEnvironment.getApplication(), "7", "ann@example.com", "secret1", "", "", "active", "Ann", "Lee", "1");
    }

    /** The item page as the venue list and news feed open it. */
    static ItemProfileDetails openItem(String itemId, String venueId) throws Exception {
        logInAnn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ItemProfileDetails.class)
                .putExtra("itemId", itemId).putExtra("venueId", venueId).putExtra("from", "gridVenue");
        ItemProfileDetails item = Robolectric.buildActivity(ItemProfileDetails.class, intent).setup().get();
        waitForTasks();
        return item;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The message of the dialog on show, which is then closed with its Ok button. */
    static String alertMessage() {
        android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return message;
    }

    /** Row n of a RecyclerView, laid out. */
    static android.view.View row(android.app.Activity a, int list, int n) {
        android.view.View v = a.findViewById(list);
        v.measure(0, 0);
        v.layout(0, 0, 1000, 4000);
        return ((ViewGroup) v).getChildAt(n);
    }

    static String text(android.view.View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void itemShowsAndGoesIntoTheCartThenBuyNow() throws Exception {
        // House Red: venue 22 has no happy hour, so its price does not depend on the clock
        ItemProfileDetails item = openItem("503", "22");
        assertEquals("House Red", text(item, R.id.itemText));
        assertEquals("$12.00", text(item, R.id.price));
        assertEquals("Glass", text(item, R.id.sizeAvailability));
        assertEquals(1, ((ViewPager) item.findViewById(R.id.imageViewPager)).getAdapter().getCount());
        // the current page's dot in the selected colour
        TextView dot = (TextView) ((ViewGroup) ((ViewGroup) item.findViewById(R.id.mPagerSlidingTabStrip)).getChildAt(0)).getChildAt(0).findViewById(R.id.psts_tab_icon);
        assertEquals(item.getResources().getColor(R.color.indicatorSelected), dot.getCurrentTextColor());

        item.findViewById(R.id.addToCart).performClick();
        waitForTasks();
        assertEquals(1, backend.where("carts", "item_id", "503").size());
        assertEquals("1", backend.where("carts", "item_id", "503").get(0).getString("quantity"));
        // 2 Pier Lager were in Ann's cart already
        assertEquals(3, Utils.getTotalCartCount(item));
        assertEquals("3", text(item, R.id.cartCount));
        assertEquals("$" + Utils.getTotalCartAmount(item), text(item, R.id.totalPrice));

        item.findViewById(R.id.buyNow).performClick();
        Intent next = shadowOf(item).getNextStartedActivity();
        assertEquals(CartDetails.class.getName(), next.getComponent().getClassName());
        assertEquals("buyNow", next.getStringExtra("from"));
        assertEquals("3", next.getStringExtra("id_size"));
        assertEquals("503", next.getStringExtra("item_id"));
    }
}
