/*
 * Sizes a dashboard item from the screen, not from its parent. The width is a third of 0.7890625
 * of the screen width and the height is half the screen height, both forced exactly in onMeasure.
 */
package com.ralvero.carbracket.mainboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralvero.carbracket.util.DensityUtil;

public class DashItemLayout extends LinearLayout {

    private float dash_ratio = 0.7890625f;
    private int mWidth;
    private int mHeight;

    public DashItemLayout(Context context) {
        super(context);
    }

    public DashItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DashItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public void init(Context context) {
        int i_width = (int) ((DensityUtil.getScreenWidth(context) * dash_ratio) / 3f);
        // The stored size only grows: when the new width is smaller, neither width nor height
        // changes. For a 1280px screen, 1280 * 0.7890625 = 1010, and 1010 / 3 rounds down to 336.
        if (i_width < mWidth) {
            return;
        }
        mWidth = i_width;
        mHeight = DensityUtil.getScreenHeight(context) / 2;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        init(DashItemLayout.this.getContext());
        super.onMeasure(MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
