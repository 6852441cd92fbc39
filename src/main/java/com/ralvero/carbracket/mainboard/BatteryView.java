/*
 * Draws a battery level bar as a filled rectangle whose right edge follows a charge ratio, in the
 * battery_color attribute's color or a default blue, switching to red at or below 0.14. setPower
 * turns the ratio into the rectangle using the last size stored by onSizeChanged. onSizeChanged
 * calls setPower again, so a ratio set before layout takes effect once the size is known. The
 * height is always forced to 10dp.
 */
package com.ralvero.carbracket.mainboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.util.DensityUtil;

public class BatteryView extends ImageView {
    private int viewWidth;
    private int viewHeight;
    private int percentWidth;
    private int padding;
    private int minWidth;
    private RectF rectF;
    Paint drawPaint, normalPaint, warningPaint;
    private float ratio = 0.5f;
    int color = 0;

    public BatteryView(Context context) {
        super(context);
        initPaint();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColor(context, attrs);
        initPaint();
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setColor(context, attrs);
        initPaint();
    }

    private void setColor(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BatteryView);
        // A default of 0 marks the attribute as unset, which initPaint then replaces with the
        // default blue.
        color = ta.getColor(R.styleable.BatteryView_battery_color, 0);
        ta.recycle();
    }

    private void initPaint() {
        normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        normalPaint.setTextSize(12f);
        if (color == 0) {
            color = getContext().getResources().getColor(R.color.main_blue_text_color);
        }
        normalPaint.setColor(color);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        // The warning paint copies the normal paint's settings and changes only the color.
        warningPaint = new Paint(normalPaint);
        warningPaint.setColor(Color.RED);
        padding = DensityUtil.dip2px(getContext(), 2);
        minWidth = DensityUtil.dip2px(getContext(), 4);
        rectF = new RectF();
        drawPaint = normalPaint;
    }

    public void setPower(float ratio) {
        this.ratio = ratio;
        // This is the right edge of the fill, not its width.
        percentWidth = (int) (viewWidth * ratio);
        drawPaint = ratio <= 0.14f ? warningPaint : normalPaint;
        // The right edge is pulled in by padding but never falls below padding + minWidth. At
        // density 1 with a width of 100: a ratio of 0.5 gives 50 - 2 = 48, and a ratio of 0 gives
        // 0 - 2 < 6, so 6.
        percentWidth = percentWidth - padding < padding + minWidth ? padding + minWidth : percentWidth - padding;
        rectF.set(padding, padding, percentWidth, viewHeight - padding);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the width is measured normally.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DensityUtil.dip2px(getContext(), 10), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(rectF, drawPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Rebuilds the rectangle for the new size with the stored ratio.
        setPower(ratio);
    }
}
