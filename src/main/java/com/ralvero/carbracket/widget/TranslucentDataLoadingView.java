package com.ralvero.carbracket.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvero.carbracket.R;

/**
 * A DataLoadingView that lets the map or list behind it show through.
 */
public class TranslucentDataLoadingView extends DataLoadingView {

    public TranslucentDataLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.core_loading_translucent_bg;
    }
}
