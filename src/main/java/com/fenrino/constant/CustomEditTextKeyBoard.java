/*
 * An EditText that can load a typeface from the app's fonts assets, removes its right-hand
 * drawable whenever the text is empty, and hands a back-key release to a callback supplied by the
 * caller. The constructors that receive XML attributes run init and then read the font name from
 * the CustomEditText styleable. The single-argument constructor runs init only, so it keeps the
 * default typeface. init checks the right drawable once and attaches a TextWatcher that repeats
 * the check on each change.
 */
package com.fenrino.constant;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.fenrino.R;

public class CustomEditTextKeyBoard extends EditText {

    public CustomEditTextKeyBoard(Context context) {
        super(context);
        init();

    }

    public CustomEditTextKeyBoard(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);

        init();
        setCustomFont(context, attrs);
    }

    /**
     * Replaces the whole input type with a numeric class, so any flags set earlier are dropped.
     */
    public void inputType() {
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    public CustomEditTextKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        setCustomFont(context, attrs);
    }

    void init() {

        handleClearButton();
        // Every branch returns false, so the touch is never consumed and EditText's own touch
        // handling still runs.
        this.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (getCompoundDrawables()[2] == null) {
                    return false;
                }
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                return false;
            }
        });

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // This only removes the right drawable when the text is empty; nothing here puts
                // it back once text returns.
                handleClearButton();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void setCustomFont(Context ctx, AttributeSet attrs) {
        TypedArray ta = ctx.obtainStyledAttributes(attrs,
                R.styleable.CustomEditText);
        // Index 0 is the first attribute of the styleable; getString returns null when that
        // attribute is absent from the XML.
        String customFont = ta.getString(0);
        setCustomFont(ctx, customFont);
        ta.recycle();
    }

    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf = null;
        // A failed load is caught and logged, and the method returns false with the current
        // typeface left in place.
        try {
            tf = Typeface.createFromAsset(ctx.getAssets(), "fonts/" + asset);
        } catch (Exception e) {
            Log.e("TAG", "Could not get typeface: " + e.getMessage());
            return false;
        }

        setTypeface(tf);
        return true;
    }

    void handleClearButton() {


        if (this.getText().toString().equals("")) {

            // Index 2 is the right drawable; the left, top and bottom drawables at indices 0, 1
            // and 3 are passed back unchanged.
            this.setCompoundDrawables(this.getCompoundDrawables()[0],
                    this.getCompoundDrawables()[1],
                    null,
                    this.getCompoundDrawables()[3]);
        }
    }

    /**
     * Starts null, so set it through setHandleDismissingKeyboard before the view can receive a
     * back key, because onKeyPreIme calls it without a check.
     */
    private handleDismissingKeyboard handleDismissingKeyboard;

    public void setHandleDismissingKeyboard(handleDismissingKeyboard handleDismissingKeyboard){
        this.handleDismissingKeyboard =handleDismissingKeyboard;
    }
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        Utils.SOP("onKeyPreIme"+event.getKeyCode());
        if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_BACK) {
            // Only the back key's release is intercepted and consumed, so it is not handled
            // further; the press and all other keys go to super.
            if (event.getAction() == android.view.KeyEvent.ACTION_UP) {
                Utils.SOP("onKeyPreIme");
                handleDismissingKeyboard.dismissKeyboard();
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface handleDismissingKeyboard{
        public void dismissKeyboard();
    }

}
