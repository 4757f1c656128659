/*
 * Clips an ImageView's drawing to a circle. The path is rebuilt whenever the view's size changes
 * and is applied around the normal ImageView drawing. The diameter is the shorter side, so a
 * 200x120 view gets a radius-60 circle centred at (100, 60), and the corners outside it stay
 * transparent.
 */
package com.fenrino.constant;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its picture clipped to the largest circle that fits the view, filling it
 * centre-cropped unless the layout names another scale type.
 */
public class CircleImageView extends ImageView {

    private final Path mClipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // FIT_CENTER is ImageView's default, so it is treated as unset; any other scale type from
        // the layout is kept.
        if (getScaleType() == ScaleType.FIT_CENTER)
            setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mClipPath.reset();
        mClipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving and restoring the canvas keeps the circular clip from applying to anything drawn
        // after this view.
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
