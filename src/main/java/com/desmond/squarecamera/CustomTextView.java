/*
 * A TextView that takes its typeface from a file under fonts/ in the app's assets. When inflated
 * from XML, the file name comes from the customFonttv styleable attribute. The public
 * setCustomFont can also be called later with any asset name.
 */
package com.desmond.squarecamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class CustomTextView extends TextView {

    private static final String TAG = "CustomTextView";

    /**
     * This constructor reads no attributes, so the default typeface stays until setCustomFont is
     * called.
     */
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context,attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context,attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        String customFont = a.getString(R.styleable.CustomTextView_customFonttv);
        setCustomFont(context, customFont);
        a.recycle();
    }

    /**
     * The asset path is "fonts/" plus the given name. On any exception the error is logged under
     * TAG, false is returned and the typeface is unchanged.
     */
    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + asset);

        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }

        setTypeface(tf);
        return true;
    }

}
