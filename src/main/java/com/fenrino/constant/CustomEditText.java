/*
 * Gives an EditText a font from assets. Layout inflation goes through the attribute constructors,
 * which look up the font name and hand it to the public setCustomFont; code may call that method
 * later to switch fonts. A field made with only a Context keeps the platform typeface.
 */
package com.fenrino.constant;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.fenrino.R;

/**
 * EditText whose typeface is the assets/fonts file named by the customFont attribute; without it
 * (or if the file cannot be loaded) the default typeface stays.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.CustomEditText);
        // Reads the first attribute of the CustomEditText styleable; it is null when the layout
        // leaves it out, and then the font stays as it is.
        String customFont = ta.getString(0);
        if (customFont != null)
            setCustomFont(ctx, customFont);
        // Recycled after use, as the platform requires for arrays returned by
        // obtainStyledAttributes.
        ta.recycle();
    }

    /**
     * Returns true on success; a font file that is missing or unreadable is logged and returns
     * false with the typeface unchanged.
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
