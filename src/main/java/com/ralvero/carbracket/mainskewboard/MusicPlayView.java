/*
 * A round music button that draws a full background ring and a clockwise progress arc behind one
 * centred image, and spins that image while playback runs. Playback events from EventBus and calls
 * to setVisibility start or cancel one shared ValueAnimator. Each frame of that animator rotates
 * the image by the animated angle and redraws the arc from MediaService's current position and
 * duration. The view forces itself square at a sixth of the screen width, and setSelected swaps
 * the image and both ring colours.
 */
package com.ralvero.carbracket.mainskewboard;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.media.service.MediaService;
import com.ralvero.carbracket.util.DensityUtil;

import de.greenrobot.event.EventBus;

public class MusicPlayView extends RelativeLayout {
    ValueAnimator valueAnimator;
    /**
     * Rotation in degrees is position / mTimerFixRate * mTimerRotateDegree, so with these values a
     * position of 5000 turns the image 100 degrees.
     */
    private float mTimerFixRate = 50.0f;//修正的转速

    private float mTimerRotateDegree = 1.0f;//修正的转速(旋转的度数)


    /**
     * Sweep of the progress arc in degrees, from 0 to 360 as setProgress goes from 0 to 1;
     * dispatchDraw reads it.
     */
    private float mProgreeDegree;

    /**
     * Side length of the square view; setWidthAndRadius only ever raises it, so it never shrinks
     * once grown.
     */
    private float mWidth;
    private int mRadius;

    private RectF mProgressRectF;
    private Paint mStrokePaint;
    private int stroke_width;
    private int stroke_color;//普通状态的描边颜色
    private int stroke_white_color;//选中状态的描边颜色
    private int bg_color;
    private int bg_blue_color;
    private Paint mBgPaint;

    /**
     * When false, beginRotate holds the image at 0 degrees but still runs the animator so the
     * progress arc keeps updating.
     */
    private boolean enableRotate = true;

    public MusicPlayView(Context context,
                         AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public void init() {
        // Registers for MediaControlEvent delivery on the main thread; the view unregisters when it
        // leaves its window and registers again when it is attached anew.
        EventBus.getDefault().register(this);

        mProgressRectF = new RectF();


        stroke_width = DensityUtil.dip2px(getContext(), 6);

        mStrokePaint = new Paint();

        bg_color = Color.parseColor("#3B3F49");
        bg_blue_color = Color.parseColor("#306EAF");
        mStrokePaint.setAntiAlias(true);
        stroke_white_color = Color.WHITE;
        stroke_color = Color.parseColor("#3F95FD");
        mStrokePaint.setColor(stroke_color);
        mStrokePaint.setStrokeWidth(stroke_width);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        // BUTT caps keep the progress arc ends flat and exactly on its start and end angles.
        mStrokePaint.setStrokeCap(Paint.Cap.BUTT);


        // The background paint copies width, style, cap and anti-aliasing from the stroke paint,
        // so only its colour differs.
        mBgPaint = new Paint(mStrokePaint);

        mBgPaint.setColor(bg_color);

        int padding = DensityUtil.dip2px(getContext(), 10);
        setPadding(padding, padding, padding, padding);

        setBackgroundColor(Color.TRANSPARENT);

        setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(getContext());
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setImageResource(R.drawable.home_music_nor);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(imageView, lp);
    }

    /**
     * Start resumes spinning from the current playback position, stop cancels and empties the arc,
     * and pause cancels but leaves the arc where it is.
     */
    public void onEventMainThread(MediaControlEvent event) {
        if (event.action == MediaControlEvent.COMMANDTYPE.PLAYER_START) {
            beginRotate();
        } else if (event.action == MediaControlEvent.COMMANDTYPE.PLAYER_STOP) {
            stopRotate(true);
        } else if (event.action == MediaControlEvent.COMMANDTYPE.PLAYER_PAUSE) {
            stopRotate(false);
        }
    }

    public MusicPlayView(Context context) {
        this(context, null);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Becoming visible restarts the spin from the player's position; INVISIBLE or GONE cancels it
     * without clearing the arc.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.VISIBLE) {

            beginRotate();
        } else {
            stopRotate(false);
        }
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        setWidthAndRadius();

        // Ignores the parent's measure specs and asks for an exact square of mWidth on both axes.
        super.onMeasure(MeasureSpec.makeMeasureSpec((int) mWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) mWidth, MeasureSpec.EXACTLY));
    }

    /**
     * Sets the side to screen width / 6, for example 1080 px gives 180. The ring rect is inset by
     * half the stroke so the stroke stays inside the view: an 18 px stroke gives a rect from 9 to
     * 171.
     */
    private void setWidthAndRadius() {
        float realWidth = DensityUtil.getScreenWidth(getContext()) / 6f;

        if (realWidth >= mWidth) {
            mWidth = realWidth;

        }

        mRadius = (int) (mWidth / 2);

        int halfStroke = stroke_width / 2;
        mProgressRectF.set(0 + halfStroke, 0 + halfStroke, mWidth - halfStroke, mWidth - halfStroke);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

    }

    /**
     * The rings are drawn before the children so the image sits on top; -90 starts the progress
     * arc at twelve o'clock.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        canvas.drawColor(Color.TRANSPARENT);

        canvas.drawArc(mProgressRectF, 0, 360f, false, mBgPaint);

        canvas.drawArc(mProgressRectF, -90, mProgreeDegree, false, mStrokePaint);

        super.dispatchDraw(canvas);
    }

    /**
     * A rate of 0.25 gives a 90 degree sweep; invalidate schedules the redraw.
     */
    public void setProgress(float rate) {

        mProgreeDegree = 360f * rate;


        invalidate();
    }

    public void stopRotate(boolean isResetDegree) {
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }

        if (isResetDegree) {
            setProgress(0);
        }
    }

    ObjectAnimator objectAnimator;

    /**
     * Shrinks the image to 70% over 500 ms. Nothing here reverses it, so the image stays at that
     * scale afterwards.
     */
    public void scaleAnim() {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.7f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.7f);
        objectAnimator = ObjectAnimator.ofPropertyValuesHolder(getRotateView(), pvhX, pvhY);
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(500);
        objectAnimator.start();
    }

    /**
     * Cancels any running animator first so only one drives the image. The animator runs from the
     * current position's angle to the duration's angle over the remaining play time. For example,
     * position 10000 and duration 60000 turn the image from 200 to 1200 degrees over 50000 ms, the
     * same rate as playback. If the image is missing, nothing starts.
     */
    public void beginRotate() {

        final ImageView iv_cover = (ImageView) getRotateView();

        if (iv_cover != null) {

            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            if (enableRotate) {
                iv_cover.setRotation(MediaService.getInstance().getCurrentPosition() / mTimerFixRate * mTimerRotateDegree);
            } else {
                iv_cover.setRotation(0f);
            }
            valueAnimator = ValueAnimator.ofFloat(MediaService.getInstance().getCurrentPosition() / mTimerFixRate * mTimerRotateDegree, MediaService.getInstance().getDuration() / mTimerFixRate * mTimerRotateDegree);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setDuration(MediaService.getInstance().getDuration() - MediaService.getInstance().getCurrentPosition());

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (enableRotate) {
                        iv_cover.setRotation((Float) animation.getAnimatedValue());
                    }
                    // Progress is read again from the player on every frame rather than from the
                    // animated fraction, so the arc follows the real position.
                    setProgress(1f * MediaService.getInstance().getCurrentPosition() / MediaService.getInstance().getDuration());

                }
            });
            valueAnimator.start();
        }

    }

    /**
     * Child 0 is the ImageView that init adds.
     */
    public View getRotateView() {
        return getChildAt(0);
    }

    /**
     * Does not call super, so View's selected state is left unchanged; the new colours appear at
     * the next redraw, because nothing here invalidates.
     */
    public void setSelected(boolean isFocus) {
        View view = getRotateView();
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(isFocus ? R.drawable.home_music_select : R.drawable.home_music_nor);
        }

        mBgPaint.setColor(isFocus ? bg_blue_color : bg_color);
        mStrokePaint.setColor(isFocus ? stroke_white_color : stroke_color);


    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
