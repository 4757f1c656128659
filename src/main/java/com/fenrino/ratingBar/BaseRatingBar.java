/*
 * A star rating bar that passes the platform's rating changes to its own listener. On each finger
 * lift it also reports the rating then shown.
 */
package com.fenrino.ratingBar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RatingBar;

/**
 * Star rating bar that reports every change of its rating and, when the user lifts the finger,
 * the rating finally chosen.
 */
public class BaseRatingBar extends RatingBar {

    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating);

        void onFinishedRatingChange(BaseRatingBar ratingBar, float rating);
    }

    private OnRatingChangeListener mListener;

    public BaseRatingBar(Context context) {
        super(context);
    }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseRatingBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mListener = listener;
        // The platform listener is replaced on each call. It passes on every change, whether the
        // user or code made it, because fromUser is never looked at.
        setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                if (mListener != null) {
                    mListener.onRatingChange(BaseRatingBar.this, rating);
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first, so getRating already holds the value set by this touch when ACTION_UP
        // is reported.
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && isEnabled() && !isIndicator() && mListener != null) {
            mListener.onFinishedRatingChange(this, getRating());
        }
        return handled;
    }
}
