/*
 * Button that takes its typeface from an asset under fonts/, named by the first attribute of the
 * AwesomeTextView styleable in its XML; failures are logged and the default typeface stays.
 */
package com.fenrino.constant;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.fenrino.R;

public class ButtonAwesome extends Button {

	private final static String NAME = "FONTAWESOME";

	/**
	 * Created from code with no attributes, so no custom font is applied here; call setCustomFont
	 * afterwards to set one.
	 */
	public ButtonAwesome(Context context) {
		super(context);
	}

	public ButtonAwesome(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public ButtonAwesome(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);

	}

	private void setCustomFont(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.AwesomeTextView);
		String customFont = typedArray.getString(0);
		setCustomFont(context, customFont);
		typedArray.recycle();
	}

	/**
	 * For example, asset "x.ttf" loads "fonts/x.ttf"; if loading throws, it returns false without
	 * touching the typeface.
	 */
	public boolean setCustomFont(Context context, String asset) {
		Typeface typeface = null;
		try {
			typeface = Typeface.createFromAsset(context.getAssets(), "fonts/"
					+ asset);
		} catch (Exception e) {
			Log.e("TAG", "Could not get typeface: " + e.getMessage());
			return false;
		}
		setTypeface(typeface);
		return true;
	}
}
