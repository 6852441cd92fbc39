/*
 * Draws a round album cover inside a background disc, with a clockwise progress ring on its rim,
 * all sized from the screen width rather than from the layout. onMeasure fixes the size and builds
 * the shader that paints the cover bitmap. setAttribute swaps the bitmap and sets the starting
 * angles from a playback position. beginRotate starts a Timer that every 50 ms turns the cover and
 * grows the ring, and stopRotate ends it. The timer thread changes the angles that onDraw reads,
 * so it asks for redraws with postInvalidate.
 */
package com.ralvero.carbracket.yuxiao;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.util.DensityUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 音乐播放控件
 * 
 */
public class MusicCoverView extends ImageView {

  private static final String STATE_INSTANCE = "state_instance";

  private Bitmap mCoverBmp;
  private Bitmap mDefaultCoverBmp;

  private Paint mBitmapPaint;
  private Paint mBgPaint;
  private Paint mStrokePaint;
  private BitmapShader mBitmapShader;

  private float mWidth;
  private int mRadius;

  private int bg_color;
  private int stroke_color;
  private int stroke_width;

  private int mAlbumRadius;
  private Matrix mMatrix;

  /**
   * Degrees the ring grows per timer tick, set by setAttribute from the track duration.
   */
  private float mProgreeStep;

  private int mTimerFixRate = 50;
  /**
   * Degrees per tick: 0.6 every 50 ms is 12 degrees per second.
   */
  private float mTimerRotateDegree = .6f;
  private boolean enableRotate = true;

  public MusicCoverView(Context context) {
    this(context, null);
  }

  public MusicCoverView(Context context, AttributeSet attrs) {
    super(context, attrs);

    init();
  }

  public void init() {
    mProgressRectF = new RectF();
    stroke_width = DensityUtil.dip2px(getContext(), 6);
    mMatrix = new Matrix();

    mBitmapPaint = new Paint();
    mBgPaint = new Paint();
    mStrokePaint = new Paint();

    bg_color = getResources().getColor(R.color.main_right_bg_color);
    stroke_color = getResources().getColor(R.color.main_yellow_text_color);
    mBitmapPaint.setAntiAlias(true);
    mBgPaint.setAntiAlias(true);
    mStrokePaint.setAntiAlias(true);

    mBgPaint.setColor(bg_color);
    mStrokePaint.setColor(stroke_color);
    mStrokePaint.setStrokeWidth(stroke_width);
    mStrokePaint.setStyle(Paint.Style.STROKE);
    mStrokePaint.setStrokeCap(Paint.Cap.ROUND);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    setWidthAndRadius(Math.min(getMeasuredWidth(), getMeasuredHeight()));
    // Forces a square whose side is mWidth, whatever the parent offered.
    setMeasuredDimension((int) mWidth, (int) mWidth);
  }

  private void setWidthAndRadius(int width) {
    // The side is 180/420 of the screen width minus 80 dip: a 1050 px screen with dip2px(80)
    // returning 200 gives 450 - 200 = 250 px, radius 125.
    mWidth = DensityUtil.getScreenWidth(getContext()) * (180.0f / 420.0f)
        - DensityUtil.dip2px(getContext(), 80);
    mRadius = (int) (mWidth / 2);
    // The cover is inset by one stroke width so it stays inside the ring.
    mAlbumRadius = mRadius - stroke_width;
    int strokeWidth_2 = stroke_width / 2;
    // A half-stroke inset keeps the ring's full width inside the view.
    mProgressRectF.set(strokeWidth_2, strokeWidth_2, mWidth - strokeWidth_2, mWidth - strokeWidth_2);
    setUpShader();
  }

  float mCoverRotatedegree;
  private float mProgreeDegree;
  private RectF mProgressRectF;

  private void setUpShader() {
    if (mDefaultCoverBmp == null) {
      mDefaultCoverBmp = BitmapFactory.decodeResource(getResources(), R.drawable.cover_default);
    }
    if (mCoverBmp == null) {
      mCoverBmp = mDefaultCoverBmp;
    }
    mBitmapShader = new BitmapShader(mCoverBmp, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    int bSize = Math.min(mCoverBmp.getWidth(), mCoverBmp.getHeight());

    // Scales the shorter bitmap side to the view width: a 500x400 bitmap in a 250 px view gets
    // 0.625. CLAMP repeats the edge pixels past the bitmap. Before the first measure mWidth is 0,
    // so the scale stays 0 until onMeasure runs.
    float scale = 1.0f * mWidth / bSize;
    mMatrix.setScale(scale, scale);
    mBitmapShader.setLocalMatrix(mMatrix);
    mBitmapPaint.setShader(mBitmapShader);
  }




  public void setAttribute(Bitmap bm, int duration, int currentProgress) {
    mCoverBmp = bm;
    // Integer division counts whole ticks: a position of 1025 gives 20 ticks and a 12 degree
    // start. A zero duration makes the arc and the step non-finite. No redraw is requested here.
    mCoverRotatedegree = (currentProgress / mTimerFixRate) * mTimerRotateDegree;
    mProgreeDegree = (currentProgress * 360f) / duration;
    mProgreeStep = (mTimerFixRate * 360f) / duration;
    setUpShader();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // super.onDraw is not called, so a drawable set on the ImageView is not painted.
    canvas.drawColor(Color.TRANSPARENT);
    canvas.drawCircle(mRadius, mRadius, mRadius, mBgPaint);
    canvas.drawArc(mProgressRectF, -90, mProgreeDegree, false, mStrokePaint);
    // Save and restore confine the rotation to the cover, so the ring and the disc stay still.
    canvas.save();
    canvas.rotate(mCoverRotatedegree, mRadius, mRadius);
    canvas.drawCircle(mRadius, mRadius, mAlbumRadius, mBitmapPaint);
    canvas.restore();
  }

  public void setProgress(float progress) {
    mProgreeDegree = 360f * progress;
    // A running timer already redraws every tick, so an explicit invalidate is needed only when it
    // is stopped.
    if (timer == null)
      invalidate();
  }

  Timer timer;
  TimerTask timerTask;

  public void stopRotate(final boolean isResetDegree) {
    if (timer != null)
      timer.cancel();
    if (timerTask != null)
      timerTask.cancel();
    timer = null;
    timerTask = null;
    if (isResetDegree) {
      mCoverRotatedegree = 0;
      invalidate();
    }
  }

  public void beginRotate(final boolean isResetDegree) {
    // Cancels the earlier timer so two tasks never advance the angles together.
    if (timer != null)
      timer.cancel();
    if (timerTask != null)
      timerTask.cancel();

    if (isResetDegree)
      mCoverRotatedegree = 0;

    if (!enableRotate) {
      invalidate();
    } else {

      timer = new Timer();
      timerTask = new TimerTask() {
        @Override
        public void run() {
          // Runs on the Timer's background thread, hence postInvalidate.
          mCoverRotatedegree += mTimerRotateDegree;

          mProgreeDegree += mProgreeStep;

          postInvalidate();
        }
      };
      timer.scheduleAtFixedRate(timerTask, 0, mTimerFixRate);
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
  }

  @Override
  protected Parcelable onSaveInstanceState() {
    Bundle bundle = new Bundle();
    // Wraps the parent state in a Bundle. onRestoreInstanceState unwraps it and passes any other
    // Parcelable through unchanged.
    bundle.putParcelable(STATE_INSTANCE, super.onSaveInstanceState());
    return bundle;
  }

  @Override
  protected void onRestoreInstanceState(Parcelable state) {
    if (state instanceof Bundle) {
      super.onRestoreInstanceState(((Bundle) state).getParcelable(STATE_INSTANCE));
    } else {
      super.onRestoreInstanceState(state);
    }
  }
}
