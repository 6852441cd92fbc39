package com.ralvero.carbracket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture a list shows while it has no rows (set as the list's empty view).
 */
public class XListEmptyView extends ImageView {

    public XListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_INSIDE);
    }

    public void setEmptyInfo(int drawableResId) {
        setImageResource(drawableResId);
    }
}
