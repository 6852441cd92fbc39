/*
 * Custom view whose onDraw fills a parallelogram in the title background color across its full
 * bounds. The side edges lean at 72 degrees from horizontal. setText stores a string, makes the
 * view visible and requests a redraw.
 */
package com.ralvero.carbracket.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.util.DensityUtil;

public class ParallelogramTextView extends View {

    private Paint mPrimaryPaint, mSecondaryPaint;
    private float mPrimaryWidth = 1.0f, mSecondaryWidth = 1.0f;

    private int mBgColor, mTextColor;
    private int textSize = 24;
    private String text;
    float slope;

    public ParallelogramTextView(Context context, AttributeSet attrs) {

        super(context, attrs);
        initViews(context);
    }

    public ParallelogramTextView(Context context) {

        super(context);
        initViews(context);
    }

    private void initViews(Context context) {

        mBgColor = getResources().getColor(R.color.color_title_background);
        mTextColor = Color.WHITE;
        // tan(72°) ≈ 3.08, so each slanted side shifts horizontally by height / 3.08. A 60 px tall
        // view gives an offset of about 19.5 px.
        slope = (float)Math.tan(Math.toRadians(72));
        mPrimaryPaint = new Paint();
        mPrimaryPaint.setStrokeWidth(mPrimaryWidth);
        mPrimaryPaint.setAntiAlias(true);
        // Text size is converted from 24 dp to pixels for the current screen density.
        mPrimaryPaint.setTextSize(DensityUtil.dip2px(getContext(), textSize));// 设置字体大小
        mPrimaryPaint.setColor(mBgColor);

        // 设置字体的属性
        mSecondaryPaint = new Paint();
        mSecondaryPaint.setStrokeWidth(mSecondaryWidth);
        mSecondaryPaint.setAntiAlias(true);
        mSecondaryPaint.setColor(mTextColor);
        // Requests a redraw so the newly set colors are used.
        invalidate();

    }

    public void setText(String text) {

        this.text = text;
        setVisibility(View.VISIBLE);
        invalidate();
    }

    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        Path path = new Path();
        // Top edge runs from x = height/slope to width, bottom edge from 0 to width − height/slope,
        // so both slanted sides lean the same way.
        path.moveTo(height / slope, 0);
        path.lineTo(width, 0);
        path.lineTo(width - height / slope, height);
        path.lineTo(0, height);
        // 使用path画线。
        canvas.drawPath(path, mPrimaryPaint);
    }
}
