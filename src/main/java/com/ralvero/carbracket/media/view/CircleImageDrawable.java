/*
 * Paints a bitmap through a BitmapShader onto a circle, so the image is clipped to the round shape
 * without making a copy of the bitmap. The shader matrix is rebuilt on every draw from the current
 * bounds.
 */
package com.ralvero.carbracket.media.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cropped to a circle of the given diameter, its shorter side scaled to that
 * diameter. A diameter of 0 (a view not yet measured) takes the shorter side of the bounds.
 */
public class CircleImageDrawable extends Drawable {

    private Bitmap mBitmap;
    /**
     * Fixed diameter in pixels; 0 or a negative value means the diameter follows the bounds.
     */
    private int mWidth;
    private Paint mPaint;
    private Matrix mMatrix = new Matrix();

    public CircleImageDrawable(Bitmap bitmap, int width) {
        this.mBitmap = bitmap;
        this.mWidth = width;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // CLAMP repeats the edge pixels outside the bitmap, but because the shorter side is scaled
        // to the diameter, the circle never reaches past it.
        mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int size = mWidth > 0 ? mWidth : Math.min(bounds.width(), bounds.height());
        // Scales the shorter side to the diameter. Example: a 200x100 bitmap drawn at size 50 gets
        // scale 0.5 and becomes 100x50, and the circle shows its left 50x50 square.
        float scale = size * 1.0f / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        mMatrix.setScale(scale, scale);
        // Moves the scaled image to the bounds' top-left corner, where the circle is drawn.
        mMatrix.postTranslate(bounds.left, bounds.top);
        mPaint.getShader().setLocalMatrix(mMatrix);
        canvas.drawCircle(bounds.left + size / 2f, bounds.top + size / 2f, size / 2f, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Returning -1 reports no intrinsic size, so the drawable takes its size from the bounds
        // it is given.
        return mWidth > 0 ? mWidth : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return mWidth > 0 ? mWidth : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Unlike setAlpha, this calls no invalidateSelf, so the filter shows at the next redraw.
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
