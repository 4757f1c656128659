// Stand-in for danylovolokh's list-visibility-utils SingleListViewItemActiveCalculator: keeps one
// item active, the one whose view is most visible among the visible rows (ListItem.getVisibilityPercents).
package com.volokh.danylo.visibility_utils.calculator;

import android.view.View;

import com.volokh.danylo.visibility_utils.items.ListItem;
import com.volokh.danylo.visibility_utils.scroll_utils.ItemsPositionGetter;

import java.util.List;

/**
 * Both scroll callbacks run the same scan for the most visible row, and onScroll ignores
 * scrollState, while the library's onScroll picks the active item by scroll direction instead.
 */
public class SingleListViewItemActiveCalculator implements ListItemsVisibilityCalculator {

    public interface Callback<T extends ListItem> {
        void activateNewCurrentItem(T item, View view, int position);

        void deactivateCurrentItem(T item, View view, int position);
    }

    private final Callback<ListItem> mCallback;
    private final List<? extends ListItem> mListItems;
    private int mActivePosition = -1;
    private View mActiveView;

    public SingleListViewItemActiveCalculator(Callback<ListItem> callback, List<? extends ListItem> listItems) {
        mCallback = callback;
        mListItems = listItems;
    }

    @Override
    public void onScrollStateIdle(ItemsPositionGetter itemsPositionGetter, int firstVisiblePosition, int lastVisiblePosition) {
        calculateMostVisibleItem(itemsPositionGetter, firstVisiblePosition, lastVisiblePosition);
    }

    @Override
    public void onScroll(ItemsPositionGetter itemsPositionGetter, int firstVisibleItem, int visibleItemCount, int scrollState) {
        calculateMostVisibleItem(itemsPositionGetter, firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
    }

    private void calculateMostVisibleItem(ItemsPositionGetter getter, int firstVisiblePosition, int lastVisiblePosition) {
        if (firstVisiblePosition < 0) {
            return;
        }
        int bestPosition = -1;
        int bestPercents = 0;
        View bestView = null;
        // The getter's children are the rows from the first visible position on, in order.
        for (int position = firstVisiblePosition; position <= lastVisiblePosition && position < mListItems.size(); position++) {
            View view = getter.getChildAt(position - firstVisiblePosition);
            if (view == null) {
                continue;
            }
            int percents = mListItems.get(position).getVisibilityPercents(view);
            if (percents > bestPercents) {
                bestPercents = percents;
                bestPosition = position;
                bestView = view;
            }
        }
        if (bestPosition == -1 || (bestPosition == mActivePosition && bestView == mActiveView)) {
            return;
        }
        if (mActivePosition != -1 && mActivePosition < mListItems.size()) {
            mCallback.deactivateCurrentItem(mListItems.get(mActivePosition), mActiveView, mActivePosition);
        }
        mActivePosition = bestPosition;
        mActiveView = bestView;
        mCallback.activateNewCurrentItem(mListItems.get(bestPosition), bestView, bestPosition);
    }
}
