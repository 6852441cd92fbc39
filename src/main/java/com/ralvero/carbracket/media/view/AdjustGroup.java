/*
 * Arranges its children in wrapping rows. onMeasure and onLayout walk the children with the same
 * wrap rule, so the size computed in measuring fits the rows that layout then places. Gone
 * children take no space in either pass.
 */
package com.ralvero.carbracket.media.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralvero.carbracket.util.DensityUtil;

/**
 * Lays its children out left to right at their own size, starting a new row when the next one
 * does not fit, with a fixed gap between children and between rows.
 */
public class AdjustGroup extends ViewGroup {
    private int spacing;

    public AdjustGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same gap separates neighbours within a row and consecutive rows.
        spacing = DensityUtil.dip2px(context, 20);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width available to children inside the padding. When the width spec is UNSPECIFIED
        // with size 0, every child after the first wraps onto its own row.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        // Children may be as wide as the row, and as tall as they like.
        measureChildren(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int x = 0, y = 0, rowHeight = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The x > 0 check lets a child wider than the row take a row to itself instead of
            // wrapping forever. Example: maxWidth 300, children 100 wide, spacing 40. The first
            // two children sit at x 0 and 140, and the third would end at 380, so it starts a new
            // row.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + spacing;
            // Subtracting spacing removes the gap added after the last child, so usedWidth is the
            // right edge of the widest row (240 in the example).
            usedWidth = Math.max(usedWidth, x - spacing);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // An exact width is kept as given; otherwise the width wraps the widest row plus the
        // padding.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : usedWidth + getPaddingLeft() + getPaddingRight();
        // The height is the rows above, each with its gap, plus the last row's height with no
        // trailing gap; resolveSize keeps the result within the parent's limit.
        setMeasuredDimension(width, resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the width actually given, which equals the measured width when the parent
        // honours it, so children land in the rows onMeasure counted.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            // Same wrap rule as onMeasure; a change here must be made in both places.
            if (x > 0 && x + w > maxWidth) {
                x = 0;
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + w, getPaddingTop() + y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
