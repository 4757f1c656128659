/*
 * Measures the cell with the standard ImageView rules, then overrides only the height with the
 * measured width.
 */
package com.fenrino.constant;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for grid cells: as tall as it is wide.
 */
public class SquareImageViewGrid extends ImageView {

    public SquareImageViewGrid(Context context) {
        super(context);
    }

    public SquareImageViewGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageViewGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getMeasuredWidth is only set after super.onMeasure, so that call must come first; the
        // height spec is ignored, e.g. width 240 gives 240 by 240.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
