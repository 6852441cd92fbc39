/*
 * Row view that inflates a one-line layout into itself and shows a single string, passed in
 * through refreshView, in its name text view.
 */
package com.ralvero.carbracket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.util.LoggerUtil;

public class ItemListDialogAdapterView extends RelativeLayout {

    private static final String TAG = ItemListDialogAdapterView.class.getSimpleName();

    private TextView mTvName;

    public ItemListDialogAdapterView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        initViews(context);
    }

    public ItemListDialogAdapterView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initViews(context);
    }

    public ItemListDialogAdapterView(Context context) {

        super(context);
        initViews(context);
    }

    private void initViews(Context context) {

        // Passing this as the root attaches the inflated children directly to this RelativeLayout,
        // so mTvName is found among its own children.
        LayoutInflater.from(context).inflate(R.layout.adapter_view_alert_list_dialog, this);
        mTvName = (TextView)findViewById(R.id.tv_name);
    }

    /**
     * Logs the value and replaces the row's text; a null value is passed straight to setText.
     */
    public void refreshView(String data) {

        LoggerUtil.d(TAG, "refreshView data = " + data);
        mTvName.setText(data);
    }
}
