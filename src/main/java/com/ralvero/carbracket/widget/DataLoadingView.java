package com.ralvero.carbracket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvero.carbracket.R;

/**
 * Overlay over a list while its data loads: shows a spinner while loading, a message when loading
 * failed, and hides itself once the data is there. It starts in the loading state.
 */
public class DataLoadingView extends FrameLayout {

    private ProgressBar pb_loading;
    private TextView tv_loading;

    public DataLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_data_loading, this);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        setBackgroundResource(getBackgroundColorRes());
        setClickable(true);
        showDataLoading();
    }

    protected int getBackgroundColorRes() {
        return R.color.core_loading_bg;
    }

    public void showDataLoading() {
        setVisibility(View.VISIBLE);
        pb_loading.setVisibility(View.VISIBLE);
        tv_loading.setText(R.string.core_data_loading);
    }

    public void showDataLoadSuccess() {
        setVisibility(View.GONE);
    }

    public void showDataLoadFailed(String msg) {
        setVisibility(View.VISIBLE);
        pb_loading.setVisibility(View.GONE);
        tv_loading.setText(msg);
    }
}
