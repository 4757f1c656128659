package com.fenrino.profile.helper;

import android.support.v7.widget.RecyclerView;

/**
 * Told when a grid cell should start being dragged.
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder, int fromPosition);
}
