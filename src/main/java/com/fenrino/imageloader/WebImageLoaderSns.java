package com.fenrino.imageloader;

import android.content.Context;
import android.widget.ImageView;

import com.fenrino.R;

/**
 * Loader for the news feed's admin/SNS notice images: full-width pictures, so a larger decode size
 * and a plain placeholder.
 */
public class WebImageLoaderSns extends WebImageLoader {

    public WebImageLoaderSns(Context context) {
        super(context);
    }

    @Override
    public void DisplayImage(String url, ImageView imageView) {
        display(url, imageView, R.drawable.item_place, 800, false);
    }
}
