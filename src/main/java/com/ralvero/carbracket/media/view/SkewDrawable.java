/*
 * Paints a bitmap inside a four-sided path whose left edge slants, as a Drawable with a fixed
 * intrinsic size. setup builds a shader-backed paint and the path, and draw fills the path with
 * that paint.
 */
package com.ralvero.carbracket.media.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public class SkewDrawable extends Drawable {

    /**
     * Rise over run of an edge at 81 degrees, about 6.31.
     */
    private final static float EDGE_SLOPE = (float) Math.tan(Math.toRadians(81));

    private Path path = new Path();
    private Bitmap mBitmap;
    private int mHeight, mWidth;
    private Paint mPaint;

    public SkewDrawable(Bitmap bitmap, int w, int h) {
        setup(bitmap, w, h);
    }

    public void setup(Bitmap bitmap, int w, int h) {
        this.mBitmap = bitmap;
        this.mHeight = h;
        this.mWidth = w;
        // Scales the bitmap so its shorter side matches the drawable width; example: a 500 by 400
        // bitmap at width 200 gets scale 0.5. CLAMP repeats edge pixels beyond the bitmap.
        BitmapShader bitmapShader = new BitmapShader(bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        int bSize = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        float scale = mWidth * 1.0f / bSize;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        bitmapShader.setLocalMatrix(matrix);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(bitmapShader);
        // 左上角向右偏移，形成斜边
        float top_left = mHeight / EDGE_SLOPE;
        path.moveTo(top_left, 0);
        path.lineTo(mWidth, 0);
        path.lineTo(mWidth, mHeight);
        path.lineTo(0, mHeight);
        path.close();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        return mWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return mHeight;
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the slanted corner leaves pixels uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
