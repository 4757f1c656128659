package com.fenrino.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.fenrino.R;

/**
 * Loader for a venue's profile picture; the venue placeholder shows while it loads or when the URL
 * is null.
 */
public class WebImageLoaderVenuProfile extends WebImageLoader {

    public WebImageLoaderVenuProfile(Context context) {
        super(context);
    }

    @Override
    public void DisplayImage(String url, ImageView imageView) {
        display(url, imageView, R.drawable.default_venue_circle, DEFAULT_SIZE, false);
    }
}
