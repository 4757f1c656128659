package com.fenrino.newsfeed;

import android.graphics.Rect;
import android.view.View;

import com.fenrino.constant.Utils;
import com.volokh.danylo.visibility_utils.items.ListItem;

import org.json.JSONObject;

/**
 * One news feed row for the visibility calculator: its visibility is the share of the row's video
 * that is on screen (0 for rows without a video); the most visible one is made active and plays
 * its video, muted or not as the feed's sound setting says; the row that stops being active
 * pauses. The row view's tag is its NewsAdapter.ItemViewHolder.
 */
public class VisibilityItem implements ListItem {

    public JSONObject mJsonObject;
    private ItemCallback mItemCallback;
    private final Rect mCurrentViewRect = new Rect();

    public interface ItemCallback {
        void onActiveViewChangedActive(View view, int position);

        void makeToast(String msg);
    }

    public VisibilityItem(JSONObject jsonObject, ItemCallback itemCallback) {
        mJsonObject = jsonObject;
        mItemCallback = itemCallback;
    }

    @Override
    public int getVisibilityPercents(View view) {
        NewsFeedActivity.NewsAdapter.ItemViewHolder holder = (NewsFeedActivity.NewsAdapter.ItemViewHolder) view.getTag();
        if (holder == null || holder.videoContainer.getVisibility() != View.VISIBLE)
            return 0;
        int height = holder.videoContainer.getHeight();
        if (height == 0 || !holder.videoContainer.getLocalVisibleRect(mCurrentViewRect))
            return 0;
        return mCurrentViewRect.height() * 100 / height;
    }

    @Override
    public void setActive(View newActiveView, int newActiveViewPosition) {
        Utils.SOP("setActive " + newActiveViewPosition);
        mItemCallback.onActiveViewChangedActive(newActiveView, newActiveViewPosition);
        NewsFeedActivity.NewsAdapter.ItemViewHolder holder = (NewsFeedActivity.NewsAdapter.ItemViewHolder) newActiveView.getTag();
        if (holder.videoContainer.getVisibility() == View.VISIBLE) {
            if (mItemCallback instanceof NewsFeedActivity)
                holder.videoView.setSound(((NewsFeedActivity) mItemCallback).isMute);
            holder.videoView.play(false);
        }
    }

    @Override
    public void deactivate(View currentView, int position) {
        Utils.SOP("deactivate " + position);
        NewsFeedActivity.NewsAdapter.ItemViewHolder holder = (NewsFeedActivity.NewsAdapter.ItemViewHolder) currentView.getTag();
        if (holder != null)
            holder.videoView.pause();
    }
}
