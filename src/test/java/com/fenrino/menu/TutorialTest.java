/*
 * Checks the tutorial screen in both modes, chosen by the "from_footer" extra. Opened from the
 * main screen's footer, it shows five pages. Its footer reads SKIP until the last page and START
 * there, and tapping it closes the tutorial without starting anything. Opened without the extra,
 * back is ignored, and the footer tap starts the main screen and finishes the tutorial.
 */
package com.fenrino.menu;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrino.AppTest;
import com.fenrino.R;
import com.fenrino.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static com.fenrino.menu.MainScreenTest.openMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tutorial, opened from the main screen's footer. */
public class TutorialTest extends AppTest {

    private static String footer(WelcomeActivity welcome) {
        return ((TextView) welcome.findViewById(R.id.footer_text)).getText().toString();
    }

    @Test
    public void tutorialPagesSwipeAndTheFooterClosesIt() throws Exception {
        MainMenuFragmentAcitivity main = openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.footer_text).getVisibility());
        main.findViewById(R.id.footer_text).performClick();
        // Robolectric records the intent instead of launching it, so the test builds
        // WelcomeActivity from that intent itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("yes", intent.getStringExtra("from_footer"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();

        ViewPager pager = (ViewPager) welcome.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        // The indicator's fill color is compared against the color resource itself, not against a
        // literal value.
        assertEquals(welcome.getResources().getColor(R.color.indicatorSelected), ((com.viewpagerindicator.CirclePageIndicator) welcome.findViewById(R.id.indicator)).getFillColor());
        assertEquals("SKIP", footer(welcome));
        // Passing false jumps straight to the page. Idling the looper lets the page-change
        // callbacks update the footer and bind the page.
        pager.setCurrentItem(4, false);
        ShadowLooper.idleMainLooper();
        // Position 4 is the fifth and last of the 5 pages, so its image must already be set.
        assertNotNull(((ImageView) pager.getChildAt(4).findViewById(R.id.image_set)).getDrawable());
        assertEquals("START", footer(welcome));

        welcome.findViewById(R.id.footer_text).performClick();
        assertTrue(welcome.isFinishing());
        // Closing from the footer finishes the screen and starts no other.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void withoutFromFooterItOpensTheMainScreenAndIgnoresBack() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Without the extra, back is swallowed and the screen stays open.
        welcome.onBackPressed();
        assertFalse(welcome.isFinishing());
        welcome.findViewById(R.id.footer_text).performClick();
        assertEquals(MainMenuFragmentAcitivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
