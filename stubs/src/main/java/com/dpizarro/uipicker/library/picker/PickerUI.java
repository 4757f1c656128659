// Stand-in for dpizarro's PickerUI: a vertical LinearLayout showing its items as a list of
// TextViews; a click on an item calls the listener; only the members the app calls.
package com.dpizarro.uipicker.library.picker;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PickerUI extends LinearLayout {

    public interface PickerUIItemClickListener {
        void onItemClickPickerUI(int which, int position, String valueResult);
    }

    private PickerUISettings mSettings;
    private PickerUIItemClickListener mListener;
    private int mWhich;

    public PickerUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setSettings(PickerUISettings settings) {
        mSettings = settings;
        setBackgroundColor(settings.backgroundColor);
        removeAllViews();
        for (int i = 0; i < settings.items.size(); i++) {
            final int position = i;
            final TextView item = new TextView(getContext());
            item.setText(settings.items.get(i));
            item.setPadding(24, 16, 24, 16);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position, item.getText().toString());
                }
            });
            addView(item);
        }
    }

    // Shows the picker; the number given comes back as "which" in the listener.
    public void slide(int which) {
        mWhich = which;
        setVisibility(VISIBLE);
    }

    public void setOnClickItemPickerUIListener(PickerUIItemClickListener listener) {
        mListener = listener;
    }

    private void onItemClick(int position, String value) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (mListener != null) {
            mListener.onItemClickPickerUI(mWhich, position, value);
        }
        if (mSettings != null && mSettings.autoDismiss) {
            setVisibility(GONE);
        }
    }
}
