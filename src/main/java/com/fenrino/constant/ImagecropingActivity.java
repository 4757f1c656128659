/*
 * Lets the user choose a square part of an image and saves it. onCreate decodes the file into
 * mBitmap, and CropView draws it with a movable square whose position it keeps in bitmap pixels.
 * The done button passes that rectangle to SaveCrop, which cuts and saves the square off the main
 * thread. The activity and CropView share the same bitmap, so the rectangle needs no conversion
 * when cropping. A file that cannot be decoded ends the screen at once with RESULT_CANCELED.
 */
package com.fenrino.constant;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenrino.R;
import com.melsafen.customgallery.utils.utils.ImageUtility;

import java.io.File;

/**
 * Crops the image at the "filepath" extra to a square. The square is as large as the image's short
 * side and is dragged along the long side; "Crop" saves it as a JPEG and returns RESULT_OK with the
 * new file's path in "filepath".
 */
public class ImagecropingActivity extends BaseActivity implements View.OnClickListener {

    private CropView mCropView;
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagecroping);
        String filePath = getIntent().getStringExtra("filepath");
        Utils.SOP("===ImagecropingActivity filepath " + filePath);
        // A missing extra is handled the same way as an unreadable file.
        mBitmap = filePath == null ? null : decodeImage(filePath);
        if (mBitmap == null) {
            Toast.makeText(this, R.string.crop_open_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            // Returns here so the crop view is never built without a bitmap.
            return;
        }
        mCropView = new CropView(this, mBitmap);
        ((FrameLayout) findViewById(R.id.crop_container)).addView(mCropView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_done) {
            // Disabled so a second tap cannot start another save; onPostExecute turns it back on
            // only when saving fails.
            v.setEnabled(false);
            // The rectangle is taken on the main thread before the background work starts, so
            // later drags do not change what gets cropped.
            new SaveCrop().execute(mCropView.getCropRect());
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Decodes at about the screen's width (halving while the image is twice that or more) and
     * turns the picture upright as its EXIF orientation says.
     */
    private Bitmap decodeImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass fills only the dimensions in options and decodes no pixels.
        BitmapFactory.decodeFile(path, options);
        int target = getResources().getDisplayMetrics().widthPixels;
        int sampleSize = 1;
        // Example with a 4000x3000 photo on a 1080 px wide screen: 3000/2 = 1500 >= 1080, so the
        // sample size becomes 2; 3000/4 = 750 < 1080 stops the loop, and the image decodes at
        // 2000x1500.
        while (Math.min(options.outWidth, options.outHeight) / (sampleSize * 2) >= target) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // decodeFile gives null for a file it cannot read or decode, and onCreate reports that to
        // the user.
        if (bitmap == null) {
            return null;
        }
        int degrees = 0;
        // Any failure while reading EXIF leaves the bitmap unrotated.
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only the three plain rotations turn the bitmap; any other orientation value is shown as
        // decoded.
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps width and height, so CropView works with the upright
        // dimensions.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private class SaveCrop extends AsyncTask<Rect, Void, File> {

        @Override
        protected File doInBackground(Rect... params) {
            Rect crop = params[0];
            // The rectangle is in mBitmap's pixels, that is, the downsampled and rotated image, so
            // the saved square is no larger than the decoded short side.
            Bitmap cropped = Bitmap.createBitmap(mBitmap, crop.left, crop.top, crop.width(), crop.height());
            // onPostExecute treats a null file as a failed save.
            return ImageUtility.savePicture(ImagecropingActivity.this, cropped, 100);
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                Toast.makeText(ImagecropingActivity.this, R.string.crop_save_failed, Toast.LENGTH_SHORT).show();
                // Re-enabled so the user can try to save again.
                findViewById(R.id.crop_done).setEnabled(true);
                return;
            }
            Utils.SOP("===ImagecropingActivity saved " + file.getAbsolutePath());
            Intent intent = new Intent();
            intent.putExtra("filepath", file.getAbsolutePath());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Shows the bitmap fitted in the view with the square crop area drawn over it; a drag moves
     * the square along the image's long side.
     */
    static class CropView extends View {
        private Bitmap mBitmap;
        /**
         * The square's start along the long side, in bitmap pixels, kept between 0 and the
         * difference of the two sides.
         */
        private int mOffset;
        /**
         * Last touch position in view pixels; each move is measured from it.
         */
        private float mLastX, mLastY;
        private RectF mImageRect = new RectF();
        private Paint mShade = new Paint();
        private Paint mBorder = new Paint();

        CropView(Context context, Bitmap bitmap) {
            super(context);
            mBitmap = bitmap;
            // The square starts centred: a 600x1000 bitmap gives (1000 - 600) / 2 = 200.
            mOffset = (Math.max(bitmap.getWidth(), bitmap.getHeight()) - Math.min(bitmap.getWidth(), bitmap.getHeight())) / 2;
            // Translucent black, drawn over the parts of the image outside the square.
            mShade.setColor(0x99000000);
            mBorder.setColor(Color.WHITE);
            mBorder.setStyle(Paint.Style.STROKE);
            mBorder.setStrokeWidth(4);
        }

        /**
         * The square in bitmap pixels. Example: a 800x600 bitmap gives a 600 side starting at
         * x = 100 until it is dragged.
         */
        Rect getCropRect() {
            int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
            // A square bitmap takes the second branch with offset 0, so the crop covers the whole
            // image.
            if (mBitmap.getWidth() > mBitmap.getHeight()) {
                return new Rect(mOffset, 0, mOffset + side, side);
            }
            return new Rect(0, mOffset, side, mOffset + side);
        }

        private float scale() {
            // The smaller of the two ratios makes the whole bitmap fit: an 800x600 bitmap in a
            // 1080x1500 view gives 1080/800 = 1.35.
            return Math.min((float) getWidth() / mBitmap.getWidth(), (float) getHeight() / mBitmap.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float scale = scale();
            // Centres the scaled bitmap: in the 1.35 example it is 1080x810, so left is 0 and top
            // is (1500 - 810) / 2 = 345.
            float left = (getWidth() - mBitmap.getWidth() * scale) / 2;
            float top = (getHeight() - mBitmap.getHeight() * scale) / 2;
            mImageRect.set(left, top, left + mBitmap.getWidth() * scale, top + mBitmap.getHeight() * scale);
            canvas.drawBitmap(mBitmap, null, mImageRect, null);

            Rect crop = getCropRect();
            RectF square = new RectF(left + crop.left * scale, top + crop.top * scale,
                    left + crop.right * scale, top + crop.bottom * scale);
            // Four shaded bands, above, below, left and right of the square, leave only the square
            // undimmed.
            canvas.drawRect(mImageRect.left, mImageRect.top, mImageRect.right, square.top, mShade);
            canvas.drawRect(mImageRect.left, square.bottom, mImageRect.right, mImageRect.bottom, mShade);
            canvas.drawRect(mImageRect.left, square.top, square.left, square.bottom, mShade);
            canvas.drawRect(square.right, square.top, mImageRect.right, square.bottom, mShade);
            canvas.drawRect(square, mBorder);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                boolean wide = mBitmap.getWidth() > mBitmap.getHeight();
                // Only motion along the long side counts. View pixels are divided by the scale to
                // get bitmap pixels, so 27 px at scale 1.35 moves the square 20 px.
                float moved = wide ? event.getX() - mLastX : event.getY() - mLastY;
                int range = Math.abs(mBitmap.getWidth() - mBitmap.getHeight());
                mOffset = Math.max(0, Math.min(range, mOffset + Math.round(moved / scale())));
                invalidate();
            }
            // Updated on every event, including ACTION_DOWN, so the first move is measured from
            // where the finger went down.
            mLastX = event.getX();
            mLastY = event.getY();
            // Returning true keeps the move events of the gesture coming to this view.
            return true;
        }
    }
}
