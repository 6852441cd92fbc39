/*
 * Builds one row for the activity dialog's list. Each constructor inflates the row layout into the
 * view itself and looks up the name and index text views, and refreshView fills them in.
 */
package com.ralvero.carbracket.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.util.LoggerUtil;

public class ItemListActivityDialogAdapterView extends RelativeLayout {

    private static final String TAG = ItemListActivityDialogAdapterView.class
            .getSimpleName();
    private TextView mTvName;
    private TextView tv_index;

    public ItemListActivityDialogAdapterView(Context context, AttributeSet attrs,
                                             int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public ItemListActivityDialogAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ItemListActivityDialogAdapterView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the inflated views as children of this RelativeLayout.
        LayoutInflater.from(context).inflate(R.layout.adapter_view_alert_list_activity_dialog, this);
        mTvName = (TextView) findViewById(R.id.tv_name);
        tv_index = (TextView) findViewById(R.id.tv_index);

    }

    public void refreshView(String data, int position) {
        LoggerUtil.d(TAG, "refreshView data = " + data);
        // Positions start at 0 but are shown from 1, so position 0 displays "1".
        tv_index.setText("" + (position + 1));
        mTvName.setText(data);
    }

}
