/*
 * Keeps a strip of tabs in step with a ViewPager. setViewPager attaches a page listener and builds
 * the tabs. Page scrolls then move the underline between neighbouring tabs frame by frame, and
 * page selection marks the matching tab and centres it. Tabs are only built in
 * notifyDataSetChanged, so it must be called again when the adapter's pages or titles change.
 * setViewPager has to come first because the rebuild and selection code read mPager, and padding
 * set through setTabPaddingLeftRight is reapplied after every rebuild.
 */
package com.fenrino.PagerSliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrino.R;

import org.json.JSONObject;

/**
 * Row of tabs, one per page of a ViewPager, in a horizontal scroller. A tab click selects its
 * page; the selected tab is underlined and scrolled into view. An adapter that implements
 * CustomTabProvider builds each tab view and is told when a tab is selected or unselected;
 * otherwise a tab is a TextView with the page title.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    public interface CustomTabProvider {
        View getCustomTabView(ViewGroup parent, int position);

        void tabSelected(View tab);

        void tabUnselected(View tab);
    }

    /** Keys of the counts updateTabData shows, by tab position. */
    private static final String[] TAB_DATA_KEYS = {"viewsCount", "commentCount", "likeCount"};

    /**
     * Holds one child per adapter page in page order, so a child's index is the page position used
     * by the selection, drawing and data code.
     */
    private LinearLayout mTabsContainer;
    private ViewPager mPager;
    /**
     * The page at the left edge during a swipe, and the fraction from 0 to 1 already moved toward
     * the next page; onDraw reads both to place the underline.
     */
    private int mCurrentPosition = 0;
    private float mCurrentPositionOffset = 0f;
    /**
     * -1 means no padding has been set, so applyTabPadding leaves each tab's own padding alone.
     */
    private int mTabPaddingLeft = -1;
    private int mTabPaddingRight = -1;
    private Paint mIndicatorPaint;
    private int mIndicatorHeight;

    /**
     * A single listener object lets setViewPager remove it before adding it, so setting the same
     * pager twice does not deliver every callback twice.
     */
    private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mCurrentPosition = position;
            mCurrentPositionOffset = positionOffset;
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateSelection(position);
        }
    };

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Fill viewport stretches the container to the strip's width when the tabs are narrower,
        // so centre gravity can centre them. willNotDraw must be false, or this ViewGroup would
        // skip onDraw and the underline would never appear.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTabsContainer.setGravity(Gravity.CENTER);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 2dp converted to pixels and truncated: density 3.0 gives 6 and density 1.5 gives 3.
        mIndicatorHeight = (int) (2 * getResources().getDisplayMetrics().density);
        mIndicatorPaint = new Paint();
        mIndicatorPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.removeOnPageChangeListener(mPageListener);
        pager.addOnPageChangeListener(mPageListener);
        notifyDataSetChanged();
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        // An adapter with no pages leaves the container empty; onDraw then draws nothing because
        // getChildAt returns null.
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab;
            if (adapter instanceof CustomTabProvider) {
                tab = ((CustomTabProvider) adapter).getCustomTabView(mTabsContainer, i);
            } else {
                TextView textView = new TextView(getContext());
                textView.setText(adapter.getPageTitle(i));
                textView.setGravity(Gravity.CENTER);
                tab = textView;
            }
            // Copied into a final local so that each click listener keeps its own page index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        applyTabPadding();
        // The offset is reset so the underline sits fully under the current tab until the next
        // scroll callback.
        mCurrentPosition = mPager.getCurrentItem();
        mCurrentPositionOffset = 0f;
        updateSelection(mCurrentPosition);
    }

    /** Left and right padding of every tab, kept for tabs built later. */
    public void setTabPaddingLeftRight(int left, int right) {
        mTabPaddingLeft = left;
        mTabPaddingRight = right;
        applyTabPadding();
    }

    /**
     * Shows the counts of the given item in the tabs' psts_tab_title views: views, comments and
     * likes in tab order.
     */
    public void updateTabData(JSONObject data) {
        // Stops at whichever runs out first, the tabs or the three keys, so a fourth tab gets no
        // count; a key missing from data shows 0.
        for (int i = 0; i < mTabsContainer.getChildCount() && i < TAB_DATA_KEYS.length; i++) {
            // Tabs without that view, such as the plain TextView tabs, are skipped by the null
            // check.
            TextView title = (TextView) mTabsContainer.getChildAt(i).findViewById(R.id.psts_tab_title);
            if (title != null)
                title.setText(data.optString(TAB_DATA_KEYS[i], "0"));
        }
    }

    private void applyTabPadding() {
        if (mTabPaddingLeft < 0)
            return;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tab = mTabsContainer.getChildAt(i);
            // Only the left and right padding change; each tab keeps its own top and bottom
            // padding.
            tab.setPadding(mTabPaddingLeft, tab.getPaddingTop(), mTabPaddingRight, tab.getPaddingBottom());
        }
    }

    private void updateSelection(int position) {
        PagerAdapter adapter = mPager.getAdapter();
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View tab = mTabsContainer.getChildAt(i);
            // setSelected lets state-list colours and drawables on the tab react; a custom
            // provider also gets explicit callbacks.
            tab.setSelected(i == position);
            if (adapter instanceof CustomTabProvider) {
                if (i == position)
                    ((CustomTabProvider) adapter).tabSelected(tab);
                else
                    ((CustomTabProvider) adapter).tabUnselected(tab);
            }
        }
        // The scroll is posted so it runs after layout, when getLeft and getWidth hold final
        // values. The target centres the tab: a tab at 600 that is 200 wide in a 1000-wide strip
        // scrolls to 600 - 400 = 200.
        final View selected = mTabsContainer.getChildAt(position);
        if (selected != null)
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0);
                }
            });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        if (current == null)
            return;
        float left = current.getLeft();
        float right = current.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        // During a swipe the underline is interpolated toward the next tab. With offset 0.25, a
        // tab spanning 0–100 and a next tab spanning 100–300 give left 25 and right 150.
        if (next != null && mCurrentPositionOffset > 0f) {
            left += (next.getLeft() - left) * mCurrentPositionOffset;
            right += (next.getRight() - right) * mCurrentPositionOffset;
        }
        // Drawn over the bottom mIndicatorHeight pixels in content coordinates, so it scrolls
        // along with the tabs.
        canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicatorPaint);
    }
}
