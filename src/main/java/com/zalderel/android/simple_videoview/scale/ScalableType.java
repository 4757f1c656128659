package com.zalderel.android.simple_videoview.scale;

/**
 * How a video frame is fitted into its TextureView, named as ImageView.ScaleType. The order is the
 * value of the scalableType XML attribute (SimpleVideoView reads it by ordinal).
 */
public enum ScalableType {
    FIT_XY,
    FIT_START,
    FIT_CENTER,
    FIT_END,
    CENTER,
    CENTER_CROP,
    CENTER_INSIDE
}
