/*
 * LinearLayout that draws its children clipped to an oval: on each frame they are rendered into an
 * offscreen bitmap, which then fills a rounded rectangle whose corner radii are half the width and
 * half the height.
 */
package com.fenrino.constant;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CircleLinearLayout extends LinearLayout {

    private RectF bounds;

    Paint drawPaint;
    BitmapShader shader;
    Bitmap bitmap;

    @TargetApi(11)
    public CircleLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        onInit();

    }

    public CircleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        onInit();

    }

    public CircleLinearLayout(Context context) {
        super(context);
        onInit();
    }

    protected void onInit() {
        drawPaint = new Paint();
        drawPaint.setAntiAlias(true);
        // Clears the flag that lets a ViewGroup skip drawing itself.
        setWillNotDraw(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // bounds is replaced whenever either side changes.
        if (w != oldw || h != oldh) {
            // dispatchDraw sizes its bitmap from bounds, so bounds must be set here before the
            // first draw.
            bounds = new RectF(0, 0, w, h);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // A new ARGB_8888 bitmap is allocated on every draw.
        bitmap = Bitmap.createBitmap((int) bounds.width(),
                (int) bounds.height(), Bitmap.Config.ARGB_8888);
        super.dispatchDraw(new Canvas(bitmap));
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        drawPaint.setShader(shader);
        // The radii are half the canvas width and height; on a 100x100 canvas both are 50, giving
        // a circle, and any other ratio gives an ellipse.
        canvas.drawRoundRect(bounds, canvas.getWidth() / 2,
                canvas.getHeight() / 2, drawPaint);

    }
}
