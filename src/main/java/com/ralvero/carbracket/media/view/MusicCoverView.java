/*
 * Shows a round album cover as child 0 of a square RelativeLayout and layers a background ring
 * plus a CircleSeekBar over it. Measuring sizes the seek bar and hands it the view's screen
 * rectangle, dispatchDraw draws the seek bar after the children, and every touch reaches the seek
 * bar before normal dispatch. beginRotate starts a ValueAnimator tied to the MediaService position
 * and duration that turns the cover and pushes playback progress into the seek bar. Seeks made on
 * the ring come back through seekTo to MediaService, and changeCover swaps cover images with a
 * fade.
 */
package com.ralvero.carbracket.media.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.media.iface.ICircleSeekTouch;
import com.ralvero.carbracket.media.service.MediaService;
import com.ralvero.carbracket.util.DensityUtil;

public class MusicCoverView extends RelativeLayout {

    private CircleSeekBar mCircleSeekBar;

    /**
     * mWidth is the side of the square view and never shrinks once set (see setWidthAndRadius).
     */
    private float mWidth, mProgreeDegree;
    private int mRadius;
    private Paint mBitmapPaint, mBgPaint, mStrokePaint;
    private static final String STATE_INSTANCE = "state_instance";
    private int bg_color;
    private int stroke_color;
    private int stroke_width;
    private int padding_width;
    private Rect mGlobalVisibleRect;

    private Bitmap mDefaultBitmap;
    /**
     * Milliseconds of playback per rotation step; with mTimerRotateDegree at 1 the cover turns 1
     * degree every 50 ms, 20 degrees per second.
     */
    private float mTimerFixRate = 50;
    private float mTimerRotateDegree = 1;
    private boolean enableRotate = false;

    ValueAnimator valueAnimator;

    public MusicCoverView(Context context) {
        this(context, null);
    }

    public MusicCoverView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context, attributeSet);
    }

    private RectF mProgressRectF;
    private RectF mBgRectF;

    /**
     * The seek bar must exist before the first measure, because setWidthAndRadius calls into it.
     */
    public void init(Context context, AttributeSet attributeSet) {
        mCircleSeekBar = new CircleSeekBar();
        mCircleSeekBar.initView(this, context, attributeSet);
        // 需要复用
        mProgressRectF = new RectF();
        mGlobalVisibleRect = new Rect();
        mBgRectF = new RectF();
        padding_width = DensityUtil.dip2px(getContext(), 15);
        stroke_width = DensityUtil.dip2px(getContext(), 6);

        mBitmapPaint = new Paint();
        mBgPaint = new Paint();
        mStrokePaint = new Paint();
        bg_color = getResources().getColor(
                R.color.music_cover_bg_color);
        stroke_color = getResources().getColor(R.color.music_rotate_degree_color);

        mBitmapPaint.setAntiAlias(true);
        mBgPaint.setAntiAlias(true);
        mStrokePaint.setAntiAlias(true);
        mBgPaint.setColor(bg_color);
        mStrokePaint.setColor(stroke_color);
        mStrokePaint.setStrokeWidth(stroke_width);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeCap(Paint.Cap.BUTT);

        mBgPaint.setStrokeWidth(padding_width);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeCap(Paint.Cap.BUTT);
    }
        

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setWidthAndRadius();
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) mWidth,
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                (int) mWidth, MeasureSpec.EXACTLY));
    }

    private void setWidthAndRadius() {
        // A third of the screen width minus 20 dp; the check keeps mWidth from shrinking on later
        // passes.
        float cover_width = DensityUtil.getScreenWidth(getContext()) / 3
                - DensityUtil.dip2px(getContext(), 20);
        if (cover_width >= mWidth) {
            mWidth = cover_width;
        }
        mRadius = (int) (mWidth / 2);
        // Places the progress stroke so its outer edge meets the inner edge of the background
        // band: with 15 dp padding and a 6 dp stroke this is 15 - 6 + 3 = 12, so the stroke spans
        // 9 to 15 dp from the edge.
        int progress_padding_width = this.padding_width
                - this.stroke_width
                + this.stroke_width / 2;

        // The background stroke is padding_width wide and centered at half of it, so it fills the
        // band from the view edge inward to padding_width.
        int bg_padding_width = this.padding_width / 2;
        mProgressRectF.set(progress_padding_width, progress_padding_width, mWidth
                - progress_padding_width, mWidth
                - progress_padding_width);

        mBgRectF.set(bg_padding_width, bg_padding_width, mWidth
                - bg_padding_width, mWidth
                - bg_padding_width);

        getGlobalVisibleRect(mGlobalVisibleRect);

        // The seek bar gets the square minus the progress inset on each side, with the inset as
        // its padding, so its ring center lands at mWidth / 2.
        mCircleSeekBar.onMeasure((int) (mWidth - (progress_padding_width << 1)),
                (int) (mWidth - (progress_padding_width << 1)),
                progress_padding_width, progress_padding_width);

        // The same Rect instance is shared, so the seek bar sees whatever the latest measure pass
        // wrote into it.
        mCircleSeekBar.setGlobalVisibleRect(mGlobalVisibleRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, then the background ring, then the seek bar, so ring and thumb
        // stay above the cover.
        canvas.drawColor(Color.TRANSPARENT);
        super.dispatchDraw(canvas);
        canvas.drawArc(mBgRectF, 0, 360, false, mBgPaint);
        mCircleSeekBar.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The seek bar sees every event first and its result is ignored, so the event still
        // reaches the children and this view.
        mCircleSeekBar.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void setEnableRotate(boolean enable) {
        enableRotate = enable;
        if (!enable) {
            // Disabling rotation also turns the cover upright at once.
            getRotateView().setRotation(0);
        }
    }

    public void setProgress(float progress) {
        mCircleSeekBar.setProgressF(progress);
    }

    public void stopRotate(boolean isResetDegree) {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        if (isResetDegree) {
            // Goes through setProgressF, so the reset is skipped while the user is dragging.
            setProgress(0);
        }
    }

    public void beginRotate() {
        final ImageView iv_cover = (ImageView) getRotateView();
        if (iv_cover == null) {
            return;
        }
        // Does nothing unless playback is running; an earlier animator is cancelled so only one
        // drives the cover.
        if (MediaService.getInstance().isPlaying()) {
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            if (enableRotate) {
                iv_cover.setRotation(MediaService.getInstance()
                        .getCurrentPosition()
                        / mTimerFixRate
                        * mTimerRotateDegree);
            } else {
                iv_cover.setRotation(0);
            }
            // Runs from the angle for the current position to the angle for the end over the
            // remaining time, so the linear rate stays at 1 degree per 50 ms. Example: at 10000 of
            // 200000 ms it runs from 200 to 4000 degrees over 190000 ms.
            valueAnimator = ValueAnimator.ofFloat(
                    (MediaService.getInstance().getCurrentPosition()
                            / mTimerFixRate * mTimerRotateDegree),
                    (MediaService.getInstance().getDuration() / mTimerFixRate * mTimerRotateDegree));
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator
                    .setDuration(MediaService.getInstance().getDuration()
                            - MediaService.getInstance().getCurrentPosition());
            valueAnimator
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            if (enableRotate) {
                                iv_cover.setRotation((Float) animation
                                        .getAnimatedValue());
                            }
                            // Progress is recomputed from MediaService on each frame rather than
                            // from the animated value, and it is applied even when rotation is
                            // disabled.
                            setProgress(1.0f
                                    * MediaService.getInstance()
                                            .getCurrentPosition()
                                    / MediaService.getInstance().getDuration());
                        }
                    });
            valueAnimator.start();
        }
    }

    public View getRotateView() {
        return this.getChildAt(0);
    }

    public void changeCover(Bitmap bitmap) {
        // Covers change only when the screen is at least as wide as it is tall.
        if (DensityUtil.getScreenWidth(getContext()) >= DensityUtil
                .getScreenHeight(getContext())) {
            final ImageView iv_cover = (ImageView) getRotateView();
            // The default cover is decoded once and then reused.
            if (mDefaultBitmap == null) {
                mDefaultBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.cover_default);
            }
            if (bitmap == null) {
                // 没有就用默认的图片显示
                iv_cover.setImageDrawable(new CircleImageDrawable(
                        mDefaultBitmap, iv_cover.getMeasuredWidth()));
            } else {
                // Fades from the shown image (or the default cover) to the new one over 1000 ms. Of
                // an earlier fade only its end image is kept, so fades do not nest.
                Drawable retainedDrawable = iv_cover.getDrawable();
                if (retainedDrawable instanceof TransitionDrawable) {
                    retainedDrawable = ((TransitionDrawable) retainedDrawable).getDrawable(1);
                }
                if (retainedDrawable == null) {
                    retainedDrawable = new CircleImageDrawable(mDefaultBitmap,
                            iv_cover.getMeasuredWidth());
                }
                TransitionDrawable transitionDrawable = new TransitionDrawable(
                        new Drawable[] {
                                retainedDrawable,
                                new CircleImageDrawable(bitmap, iv_cover
                                        .getMeasuredWidth()) });
                iv_cover.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(1000);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The ratio is a fraction of the track; example: 0.25 of a 200000 duration seeks to 50000.
     */
    public void seekTo(float ratio) {
        MediaService.getInstance().seekTo(
                (int) (MediaService.getInstance().getDuration() * ratio));
    }

    public void setCircleSeekBarTouchListener(ICircleSeekTouch iCircleSeekTouch) {
        if (mCircleSeekBar != null) {
            mCircleSeekBar.setCircleSeekTouch(iCircleSeekTouch);
        }
    }
}
