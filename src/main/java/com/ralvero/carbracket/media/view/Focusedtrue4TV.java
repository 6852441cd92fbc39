package com.ralvero.carbracket.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that reports itself focused while told so, which lets its marquee run without
 * holding the real focus.
 */
public class Focusedtrue4TV extends TextView {
    private boolean isFocuses;

    public Focusedtrue4TV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsFocuses(boolean isFocuses) {
        this.isFocuses = isFocuses;
    }

    @Override
    public boolean isFocused() {
        // Only the flag counts, never real focus; it reads false until setIsFocuses(true).
        return isFocuses;
    }
}
