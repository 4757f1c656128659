package com.fenrino.firebase;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for swipe gestures. Locals only keeps a field of this type and registers none,
 * so touches pass through unhandled.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
