// Stand-in for dpizarro's PickerUISettings: the picker's items and options; only the members the app calls.
package com.dpizarro.uipicker.library.picker;

import java.util.ArrayList;
import java.util.List;

public class PickerUISettings {

    final List<String> items;
    final int backgroundColor;
    final boolean autoDismiss;
    final boolean itemsClickable;
    final boolean useBlur;

    private PickerUISettings(Builder builder) {
        items = builder.mItems;
        backgroundColor = builder.mBackgroundColor;
        autoDismiss = builder.mAutoDismiss;
        itemsClickable = builder.mItemsClickable;
        useBlur = builder.mUseBlur;
    }

    public static class Builder {

        private List<String> mItems = new ArrayList<>();
        private int mBackgroundColor;
        private boolean mAutoDismiss = true;
        private boolean mItemsClickable = true;
        private boolean mUseBlur;

        public Builder() {
        }

        public Builder withItems(List<String> items) {
            mItems = new ArrayList<>(items);
            return this;
        }

        public Builder withBackgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        public Builder withAutoDismiss(boolean autoDismiss) {
            mAutoDismiss = autoDismiss;
            return this;
        }

        public Builder withItemsClickables(boolean clickable) {
            mItemsClickable = clickable;
            return this;
        }

        public Builder withUseBlur(boolean useBlur) {
            mUseBlur = useBlur;
            return this;
        }

        public PickerUISettings build() {
            return new PickerUISettings(this);
        }
    }
}
