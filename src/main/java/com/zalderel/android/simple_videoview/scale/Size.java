package com.zalderel.android.simple_videoview.scale;

/**
 * A width and height in pixels, of a view or of a video frame.
 */
public class Size {

    private int mWidth;
    private int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
