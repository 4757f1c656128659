package com.zalderel.android.simple_videoview.scale;

import android.graphics.Matrix;

/**
 * Builds the TextureView transform that shows a video of one size in a view of another. A
 * TextureView stretches its content to the whole view, so the matrix scales that stretched frame
 * to the wanted displayed size and moves it into place.
 * Example: a 1920x1080 video in a 1080x1080 view with CENTER_CROP is shown 1920x1080, so the
 * matrix scales x by 1920/1080 and shifts it left by 420.
 */
public class ScaleManager {

    private Size mViewSize;
    private Size mVideoSize;

    public ScaleManager(Size viewSize, Size videoSize) {
        mViewSize = viewSize;
        mVideoSize = videoSize;
    }

    /**
     * Returns null while the view or the video has no size yet.
     */
    public Matrix getScaleMatrix(ScalableType scalableType) {
        float viewWidth = mViewSize.getWidth();
        float viewHeight = mViewSize.getHeight();
        float videoWidth = mVideoSize.getWidth();
        float videoHeight = mVideoSize.getHeight();
        if (viewWidth <= 0 || viewHeight <= 0 || videoWidth <= 0 || videoHeight <= 0) {
            return null;
        }
        float fit = Math.min(viewWidth / videoWidth, viewHeight / videoHeight);
        switch (scalableType) {
            case FIT_XY:
                return place(viewWidth, viewHeight, 0f);
            case FIT_START:
                return place(videoWidth * fit, videoHeight * fit, 0f);
            case FIT_END:
                return place(videoWidth * fit, videoHeight * fit, 1f);
            case CENTER:
                return place(videoWidth, videoHeight, 0.5f);
            case CENTER_CROP:
                float fill = Math.max(viewWidth / videoWidth, viewHeight / videoHeight);
                return place(videoWidth * fill, videoHeight * fill, 0.5f);
            case CENTER_INSIDE:
                float inside = Math.min(1f, fit);
                return place(videoWidth * inside, videoHeight * inside, 0.5f);
            case FIT_CENTER:
            default:
                return place(videoWidth * fit, videoHeight * fit, 0.5f);
        }
    }

    /**
     * Shows the frame at width x height; align 0 puts it at the top left, 0.5 in the centre and 1
     * at the bottom right of the view.
     */
    private Matrix place(float width, float height, float align) {
        float viewWidth = mViewSize.getWidth();
        float viewHeight = mViewSize.getHeight();
        Matrix matrix = new Matrix();
        matrix.setScale(width / viewWidth, height / viewHeight);
        matrix.postTranslate((viewWidth - width) * align, (viewHeight - height) * align);
        return matrix;
    }
}
