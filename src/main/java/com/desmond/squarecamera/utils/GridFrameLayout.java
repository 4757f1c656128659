/*
 * FrameLayout whose measured height follows its width, so it lays out as a square sized by the
 * width it is offered.
 */
package com.desmond.squarecamera.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GridFrameLayout extends FrameLayout {
    public GridFrameLayout(Context context) {
        super(context);
    }

    public GridFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public GridFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after the normal measure pass, so the children are still measured; passing the
        // width spec twice overrides only this view's own size.
        setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
    }
}
