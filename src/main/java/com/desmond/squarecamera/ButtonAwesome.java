/*
 * A Button that takes its typeface from a file under fonts/ in the app's assets. When inflated
 * from XML, the file name comes from the awesometv styleable attribute. The public setCustomFont
 * can also be called later with any asset name.
 */
package com.desmond.squarecamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

public class ButtonAwesome extends Button {

    private static final String NAME = "FONTAWESOME";


    public ButtonAwesome(Context context) {
        super(context);
    }

    public ButtonAwesome(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context,attrs);
    }

    public ButtonAwesome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context,attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        // The TypedArray is recycled only after the value has been read and applied, because it
        // may not be used once recycled.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ButtonAwesome);
        String customFont = a.getString(R.styleable.ButtonAwesome_awesometv);
        setCustomFont(context, customFont);
        a.recycle();
    }

    /**
     * If loading fails, the error is logged, false is returned and the current typeface is kept.
     * True means the typeface was applied.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + asset);

        } catch (Exception e) {
            Log.e("TAG", "Could not get typeface: " + e.getMessage());
            return false;
        }

        setTypeface(tf);
        return true;
    }

}
