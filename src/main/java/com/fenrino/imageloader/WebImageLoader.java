package com.fenrino.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.fenrino.R;
import com.fenrino.constant.Utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads a URL's image off the main thread into an ImageView. The view shows a placeholder while
 * loading (and keeps it when the URL is empty or the download fails); decoded bitmaps are kept in
 * a memory cache shared by all loaders. A view reused in a list shows only the last URL asked for.
 */
public class WebImageLoader {

    /** Longest side a bitmap is decoded to unless the caller gives a size. */
    static final int DEFAULT_SIZE = 300;
    static final int TIMEOUT = 30000;

    private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            return bitmap.getByteCount() / 1024;
        }
    };

    private final Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    Context mContext;

    public WebImageLoader(Context context) {
        mContext = context;
    }

    public void DisplayImage(String url, ImageView imageView) {
        display(url, imageView, R.drawable.default_user_image_circle, DEFAULT_SIZE, false);
    }

    /** Round image; a black circle shows until it arrives. */
    public void DisplayImageBlackCircle(String url, ImageView imageView) {
        display(url, imageView, R.drawable.black_bg_round, DEFAULT_SIZE, true);
    }

    /** Round image; an empty (see-through) circle shows until it arrives. */
    public void DisplayImageEmptyCircle(String url, ImageView imageView) {
        display(url, imageView, R.drawable.round_white_trans, DEFAULT_SIZE, true);
    }

    public void DisplayImageVenue(String url, ImageView imageView) {
        display(url, imageView, R.drawable.default_venue_circle, DEFAULT_SIZE, false);
    }

    /** "grid" cells get the square venue placeholder, other modes the round one. */
    public void DisplayImageVenue(String url, ImageView imageView, String mode) {
        display(url, imageView, "grid".equals(mode) ? R.drawable.default_venu : R.drawable.default_venue_circle,
                DEFAULT_SIZE, false);
    }

    /** Decodes the image to about size pixels on its longest side. */
    public void DisplayImageVenue(String url, ImageView imageView, int size) {
        display(url, imageView, R.drawable.default_venu, size, false);
    }

    void display(String url, ImageView imageView, int placeholder, int size, boolean circle) {
        String key = (circle ? "circle:" : "") + size + ":" + url;
        mImageViews.put(imageView, key);
        Bitmap bitmap = TextUtils.isEmpty(url) ? null : mMemoryCache.get(key);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return;
        }
        imageView.setImageResource(placeholder);
        if (!TextUtils.isEmpty(url))
            new LoadImageAsyncTask(imageView, url, key, size, circle).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private class LoadImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {
        ImageView mImageView;
        String mUrl, mKey;
        int mSize;
        boolean mCircle;

        LoadImageAsyncTask(ImageView imageView, String url, String key, int size, boolean circle) {
            mImageView = imageView;
            mUrl = url;
            mKey = key;
            mSize = size;
            mCircle = circle;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                Bitmap bitmap = decode(download(mUrl), mSize);
                if (bitmap != null && mCircle)
                    bitmap = toCircle(bitmap);
                if (bitmap != null)
                    mMemoryCache.put(mKey, bitmap);
                return bitmap;
            } catch (Exception e) {
                Utils.SOP("WebImageLoader " + mUrl + " " + e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null && mKey.equals(mImageViews.get(mImageView)))
                mImageView.setImageBitmap(bitmap);
        }
    }

    static byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setInstanceFollowRedirects(true);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /** Decodes with the largest power-of-two sample size that keeps the longest side >= size. */
    static Bitmap decode(byte[] data, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= size)
            sampleSize *= 2;
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /** Crops the centre square of the bitmap into a circle on a transparent ground. */
    static Bitmap toCircle(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - side) / 2f, -(bitmap.getHeight() - side) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        new Canvas(output).drawCircle(side / 2f, side / 2f, side / 2f, paint);
        return output;
    }
}
