/*
 * Draws and drives a circular seek ring for a host MusicCoverView. The host calls initView once to
 * read styled attributes, onMeasure to place the ring, onDraw from its own drawing pass, and
 * onTouchEvent for every touch. Angles are kept in degrees clockwise from the top of the ring in
 * mSeekBarDegree, and progress is derived from that angle against mSeekBarMax. A drag that starts
 * near the ring moves the thumb on each event, reports screen coordinates and a 0..1 fraction to
 * an optional ICircleSeekTouch, and on release asks the host to seek playback. Playback updates
 * arrive through setProgressF, which does nothing while a drag is in progress.
 */
package com.ralvero.carbracket.media.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.media.iface.ICircleSeekTouch;
import com.ralvero.carbracket.util.DensityUtil;
import com.ralvero.carbracket.util.LoggerUtil;

public class CircleSeekBar {

    private ICircleSeekTouch iCircleSeekTouch;

    private final boolean DEBUG = false;
    private final String TAG = "CircleSeekBar";

    private Context mContext = null;

    private Drawable mThumbDrawable = null;

    private float mThumbHeight = 0;

    private float mThumbWidth = 0;

    /**
     * State set with every entry negated, so a stateful thumb drawable shows its plain look;
     * applied on release.
     */
    private int[] mThumbNormal = null;

    /**
     * Pressed state set applied while the finger is down or moving, so a stateful thumb drawable
     * can show its pressed look.
     */
    private int[] mThumbPressed = null;

    private int mSeekBarMax = 0;

    private Paint mSeekBarBackgroundPaint = null;

    private Paint mSeekbarProgressPaint = null;

    private RectF mArcRectF = null;

    private RectF mArcBgRectF = null;

    private boolean mIsShowProgressText = false;

    private Paint mProgressTextPaint = null;

    private int mProgressTextSize = 0;

    private float mViewHeight = 0;

    private float mViewWidth = 0;

    private float mSeekBarSize = 0;

    private float mSeekBarRadius = 0;

    private float mSeekBarCenterX = 0;

    private float mSeekBarCenterY = 0;

    private float mThumbLeft = 0;

    private float mThumbTop = 0;

    private float mProgressStrokeWidth = 0;

    /**
     * Sweep of the progress arc in degrees, 0 at the top and growing clockwise; seekTo and
     * setProgress keep it within 0..360.
     */
    private float mSeekBarDegree = 0;

    private int mCurrentProgress = 0;

    /**
     * Set between a valid down or move and the release; while it is set, setProgressF leaves the
     * position alone so playback updates do not pull the thumb from under the finger.
     */
    private boolean mIsDragging;

    private MusicCoverView mContainer;

    /**
     * Screen position of the host view, added to ring coordinates so listener callbacks get screen
     * coordinates; the host passes its own Rect instance here.
     */
    private Rect mGlobalVisibleRect = new Rect();

    public CircleSeekBar() {

    }

    public void setGlobalVisibleRect(Rect rc) {
        this.mGlobalVisibleRect = rc;
    }

    public void initView(MusicCoverView container, Context context,
            AttributeSet attrs) {

        mContainer = container;

        mContext = context;

        // The array is recycled at the end of this method, so each value needed later is copied
        // into a field first.
        TypedArray a = mContext.obtainStyledAttributes(attrs,
                R.styleable.CircleSeekBar);

        // cs_barThumb must be set in the layout, since the thumb size is read from it right away.
        mThumbDrawable = a.getDrawable(R.styleable.CircleSeekBar_cs_barThumb);

        mThumbWidth = mThumbDrawable.getIntrinsicWidth();

        mThumbHeight = mThumbDrawable.getIntrinsicHeight();

        mThumbNormal = new int[] { -android.R.attr.state_focused,
                -android.R.attr.state_pressed, -android.R.attr.state_selected,
                -android.R.attr.state_checked };

        mThumbPressed = new int[] { android.R.attr.state_focused,
                android.R.attr.state_pressed, android.R.attr.state_selected,
                android.R.attr.state_checked };

        mProgressStrokeWidth = a.getDimension(
                R.styleable.CircleSeekBar_cs_barWidth,
                DensityUtil.dip2px(mContext, 6));

        int progress_background_color = a.getColor(
                R.styleable.CircleSeekBar_cs_bgColor,
                Color.GRAY);

        int progress_color = a.getColor(
                R.styleable.CircleSeekBar_cs_fgColor,
                mContext.getResources().getColor(
                        R.color.music_rotate_degree_color));

        // Value of a full turn; with the default of 100, a half turn gives progress 50.
        mSeekBarMax = a.getInteger(R.styleable.CircleSeekBar_cs_max, 100);

        // 画环形进度条的画笔
        mSeekbarProgressPaint = new Paint();
        mSeekBarBackgroundPaint = new Paint();

        // 设置环形进度条颜色
        mSeekbarProgressPaint.setColor(progress_color);
        mSeekBarBackgroundPaint.setColor(progress_background_color);

        // 设置画笔为抗锯齿
        mSeekbarProgressPaint.setAntiAlias(true);
        mSeekBarBackgroundPaint.setAntiAlias(true);

        // 设置画笔风格，空心或者实心
        mSeekbarProgressPaint.setStyle(Paint.Style.STROKE);
        mSeekBarBackgroundPaint.setStyle(Paint.Style.STROKE);

        // 设置画笔粗细
        mSeekbarProgressPaint.setStrokeWidth(mProgressStrokeWidth);
        mSeekBarBackgroundPaint.setStrokeWidth(mProgressStrokeWidth);

        mArcRectF = new RectF();
        mArcBgRectF = new RectF();

        mIsShowProgressText = a
                .getBoolean(
                        R.styleable.CircleSeekBar_cs_showText,
                        false);

        int progress_text_stroke_width = (int) a.getDimension(
                R.styleable.CircleSeekBar_cs_textBorderWidth, 5);

        int progress_text_color = a.getColor(
                R.styleable.CircleSeekBar_cs_textColor, Color.GREEN);

        mProgressTextSize = (int) a.getDimension(
                R.styleable.CircleSeekBar_cs_textSize, 50);

        mProgressTextPaint = new Paint();

        mProgressTextPaint.setColor(progress_text_color);

        mProgressTextPaint.setAntiAlias(true);

        mProgressTextPaint.setStrokeWidth(progress_text_stroke_width);

        mProgressTextPaint.setTextSize(mProgressTextSize);

        a.recycle();
    }

    public void setCircleSeekTouch(ICircleSeekTouch iCircleSeekTouch) {
        this.iCircleSeekTouch = iCircleSeekTouch;
    }

    /**
     * Coordinates are truncated to int before they are forwarded; nothing happens when no listener
     * is set.
     */
    public void updateCircleBarTouchListener(float x, float y,
            float progress, boolean isActionUp) {
        if (iCircleSeekTouch != null) {
            iCircleSeekTouch.onTouch((int) (x), (int) (y), progress,
                    isActionUp);
        }
    }

    // 触摸事件，总是返回true
    public boolean onTouchEvent(MotionEvent event) {

        // Coordinates are relative to the host view, the same space as the ring center computed in
        // onMeasure.
        float x = event.getX();
        float y = event.getY();

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            LoggerUtil.w(TAG, "action=down");
            // A drag starts only when the press lands near the ring; isDragValid then gates the
            // following move and up events, so a press elsewhere is ignored until the next down.
            if (isPointOnThumb(x, y)) {
                isDragValid = true;
            } else {
                isDragValid = false;
            }

            if (isDragValid) {
                mIsDragging = true;
                seekTo(x, y, false);
            }
        case MotionEvent.ACTION_MOVE:
            LoggerUtil.w(TAG, "action=move");
            if (isDragValid) {
                mIsDragging = true;
                seekTo(x, y, false);
            }
            break;
        case MotionEvent.ACTION_UP:
            LoggerUtil.w(TAG, "action=up");
            if (isDragValid) {
                mIsDragging = false;
                seekTo(x, y, true);
            }
            break;
        }
        return true;
    }

    /**
     * Width and height are the ring's inner box after padding; the center is offset by the padding
     * to match the host's drawing space, and the radius is half the shorter side. Example: 200 by
     * 200 with padding 12 gives center (112, 112) and radius 100.
     */
    protected void onMeasure(int width, int height, int paddingLeft,
            int paddingTop) {

        mViewWidth = width;

        mViewHeight = height;

        mSeekBarSize = mViewWidth > mViewHeight ? mViewHeight : mViewWidth;

        mSeekBarCenterX = mViewWidth / 2 + paddingLeft;

        mSeekBarCenterY = mViewHeight / 2 + paddingTop;

        mSeekBarRadius = mSeekBarSize / 2;

        float left = paddingLeft;

        float right = paddingLeft + mViewWidth;

        float top = paddingTop;

        float bottom = paddingTop + mViewWidth;

        mArcRectF.set(left, top, right, bottom);

        mArcBgRectF.set(left, top, right, bottom);

        // Re-places the thumb for the current angle, since the center and radius may have changed.
        setThumbPosition(Math.toRadians(mSeekBarDegree));
    }

    protected void onDraw(Canvas canvas) {
        // Drawn before the rotation, so the background is a full ring that the rotation does not
        // touch.
        canvas.drawArc(mArcBgRectF, 0, 360, false, mSeekBarBackgroundPaint);
        canvas.save();
        // Canvas angle 0 points right; rotating by -90 about the center moves the arc start and
        // the thumb's 0 angle to the top, so both run clockwise from 12 o'clock.
        canvas.rotate(-90, mSeekBarCenterX, mSeekBarCenterY);
        canvas.drawArc(mArcRectF, 0, mSeekBarDegree, false, mSeekbarProgressPaint);
        drawThumbBitmap(canvas);
        canvas.restore();
    }

    private void drawThumbBitmap(Canvas canvas) {
        mThumbDrawable.setBounds((int) (mThumbLeft), (int) (mThumbTop),
                (int) (mThumbLeft + mThumbWidth),
                (int) (mThumbTop + mThumbHeight));
        mThumbDrawable.draw(canvas);
    }

    boolean isDragValid;

    private void seekTo(float x, float y, boolean isActionUp) {
        // In screen coordinates atan2 is 0 to the right and -90 degrees straight up; adding 90
        // degrees and wrapping negatives into 0..2π makes the top 0, growing clockwise. Example: a
        // touch directly left of the center gives π, plus π/2, which is 270 degrees.
        double arc = Math.atan2(y - mSeekBarCenterY, x - mSeekBarCenterX);
        arc = arc + Math.toRadians(90);
        if (arc < 0) {
            arc = 2 * Math.PI + arc;
        }
        float degrees = Math.round(Math.toDegrees(arc));
        // Keeps the thumb from jumping across the top: near the start (below 90) a touch past 270
        // pins to 0, and near the end (above 270) a touch below 90 pins to 360. Example: at 10
        // degrees, dragging to 350 yields 0 and progress 0.
        if (mSeekBarDegree < 90 && degrees > 270) {
            arc = 0;
        } else if (mSeekBarDegree > 270 && degrees < 90) {
            arc = 2 * Math.PI;
        }
        // The thumb is placed in unrotated canvas space, where the -90 degree rotation in onDraw
        // maps this angle to the same clockwise-from-top position.
        setThumbPosition(arc);
        mSeekBarDegree = Math.round(Math.toDegrees(arc));
        // Example: with max 100, an angle of 90 gives 100 * 90 / 360 = 25.
        mCurrentProgress = (int) (mSeekBarMax * mSeekBarDegree / 360f);
        // Only the release seeks playback, as a fraction of a full turn; down and move events only
        // redraw with the pressed thumb state.
        if (isActionUp) {
            mContainer.seekTo(Math.round(Math.toDegrees(arc)) / 360f);
            mThumbDrawable.setState(mThumbNormal);
            mContainer.invalidate();
        } else {
            mThumbDrawable.setState(mThumbPressed);
            mContainer.invalidate();
        }
        // Point on the ring in unrotated screen space for the same angle: using sin for x and
        // subtracting cos from y puts 0 at the top, so 90 degrees gives (cx + r, cy).
        int dX = (int) (mSeekBarCenterX + mSeekBarRadius * Math.sin(arc));

        int dY = (int) (mSeekBarCenterY - mSeekBarRadius * Math.cos(arc));

        updateCircleBarTouchListener((mGlobalVisibleRect.left + dX),
                (mGlobalVisibleRect.top + dY),
                (mSeekBarDegree / 360f),
                isActionUp);

    }

    /**
     * Compares the distance from the center with the radius, so any point within 15 dp of the
     * ring, at any angle, counts, not only the thumb itself.
     */
    private boolean isPointOnThumb(float x, float y) {
        boolean result = false;
        double distance = Math.sqrt(Math.pow((x - mSeekBarCenterX), 2)
                + Math.pow((y - mSeekBarCenterY), 2));
        if (Math.abs(distance - mSeekBarRadius) <= DensityUtil.dip2px(
                DYApplication.getDYApplication(), 15)) {
            result = true;
        }
        return result;
    }

    /**
     * Works in the pre-rotation frame that onDraw uses: angle 0 gives the point right of the
     * center, which the -90 degree rotation shows at the top. The top-left corner is the thumb
     * center minus half its intrinsic size.
     */
    private void setThumbPosition(double arc) {
        double thumbCenterX = mSeekBarCenterX + mSeekBarRadius * Math.cos(arc);

        double thumbCenterY = (mSeekBarCenterY + mSeekBarRadius * Math.sin(arc));

        mThumbLeft = (float) (thumbCenterX - mThumbWidth / 2);

        mThumbTop = (float) (thumbCenterY - mThumbHeight / 2);

    }

    /**
     * Clamps to 0..max and converts with integer math; example: 50 of 100 gives 50 * 360 / 100 =
     * 180 degrees.
     */
    public void setProgress(int progress) {

        if (progress > mSeekBarMax) {
            progress = mSeekBarMax;
        }
        if (progress < 0) {
            progress = 0;
        }

        mCurrentProgress = progress;

        mSeekBarDegree = progress * 360 / mSeekBarMax;
        setThumbPosition(Math.toRadians(mSeekBarDegree));
        mContainer.invalidate();
    }

    /**
     * Takes a 0..1 fraction; example: 0.25 becomes 90 degrees and, with max 100, progress 25.
     */
    public void setProgressF(float progress) {
        if (!mIsDragging) {
            mSeekBarDegree = progress * 360;
            mCurrentProgress = (int) (mSeekBarMax * mSeekBarDegree / 360f);
            setThumbPosition(Math.toRadians(mSeekBarDegree));
            mContainer.invalidate();
        }
    }

    public int getProgress() {
        return mCurrentProgress;
    }
}
