/*
 * A TextView that widens letter spacing by putting a separator after every character but the last
 * and shrinking or stretching each separator with a ScaleXSpan. setText stores the raw text in
 * originalText and rebuilds the displayed spannable through applySpacing. getText returns the raw
 * text, so callers never see the separators. Spacing and a font asset name come from XML
 * attributes or setters, and an optional listener is told after each layout pass.
 */
package com.fenrino.constant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.fenrino.R;

@SuppressLint("AppCompatCustomView")
public class LetterSpacingTextView extends TextView {

    private static final String TAG = "LetterSpacingTextView";

    public class Spacing {
        public static final float NORMAL = 0.0f;
    }

    /**
     * The separators are scaled by (spacing + 1) / 10. XML-inflated views default to 5.0, a factor
     * of 0.6; views built with only a Context keep 0, a factor of 0.1.
     */
    private float spacing = Spacing.NORMAL;
    private CharSequence originalText = "";
    private OnLayoutListener mOnLayoutListener;

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, attrs);
    }

    /**
     * Index 0 of the styleable is read as the font file name and index 1 as spacing, which
     * defaults to 5.0. The XML text is spaced before the typeface is set, and both arrays are
     * recycled at the end.
     */
    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray nativeAttrs = getContext().obtainStyledAttributes(attrs, new int[] {
                android.R.attr.text
        });
        TypedArray customAttrs= ctx.obtainStyledAttributes(attrs, R.styleable.LetterSpacingTextView);
        String customFont = customAttrs.getString(0);
        spacing = customAttrs.getFloat(1, 5.0f);
        originalText = nativeAttrs.getText(0);
        applySpacing();
        setCustomFont(ctx, customFont);
        nativeAttrs.recycle();
        customAttrs.recycle();
    }

    /**
     * Loads fonts/<font> from the app assets. On any exception it logs, returns false and leaves
     * the current typeface unchanged.
     */
    public boolean setCustomFont(Context ctx, String font) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + font);
        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface: " + e.getMessage());
            return false;
        }
        setTypeface(tf);
        return true;
    }

    public float getSpacing() {
        return this.spacing;
    }

    /**
     * 設置字間距
     *
     * @param spacing
     *            間距
     */
    public void setSpacing(float spacing) {
        this.spacing = spacing;

        applySpacing();
    }

    /**
     * The BufferType argument is ignored. applySpacing hands a SPANNABLE buffer to TextView's own
     * setText, so this override is not re-entered.
     */
    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;

        applySpacing();
    }

    @Override
    public CharSequence getText() {
        return originalText;
    }


    // Puts a space between the characters and scales each one horizontally by the spacing value
    private void applySpacing() {

        if (this == null || originalText == null) {
            super.setText(originalText, BufferType.NORMAL);
            return;
        }

        // Example: "ab c" becomes a, NBSP, b, NBSP, space, space, c. A whitespace character gets
        // an ordinary space so the line can still break there, and any other character gets a
        // non-breaking space.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < originalText.length(); i++) {
            builder.append(originalText.charAt(i));
            if (i + 1 < originalText.length()) {
                if (Character.isWhitespace(originalText.charAt(i))){
                    builder.append(" ");
                }else {
                    builder.append("\u00A0");
                }
            }
        }
        SpannableString finalText = new SpannableString(builder.toString());

        // Each source character is followed by exactly one separator, so the separators sit at
        // indexes 1, 3, 5 and so on, and only those are scaled.
        if (builder.toString().length() > 1) {
            for (int i = 1; i < builder.toString().length(); i+=2) {
                finalText.setSpan(new ScaleXSpan((spacing + 1) / 10), i, i+1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }
    
    public interface OnLayoutListener{
    	void onLayouted(TextView v);
    }
    

	/**
     *
     * @param l
     *            the OnLayoutListener to set
     */
    public void setOnLayoutListener(OnLayoutListener l){
    	mOnLayoutListener = l;
    }

    /*
     *         (non-Javadoc)
     *
     * @see android.widget.TextView#onLayout(boolean, int, int, int, int)
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        // The listener is called after TextView's own layout on every pass, not only when changed
        // is true.
        super.onLayout(changed, left, top, right, bottom);
        if(mOnLayoutListener!=null){
        	mOnLayoutListener.onLayouted(this);
        }
    }
}
