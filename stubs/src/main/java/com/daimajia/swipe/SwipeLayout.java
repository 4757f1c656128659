// Stand-in for daimajia's SwipeLayout: a plain FrameLayout holding a row and its hidden actions;
// the app only names the type.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
