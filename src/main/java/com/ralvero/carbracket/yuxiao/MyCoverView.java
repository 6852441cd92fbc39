/*
 * A layout that paints a background disc and a clockwise progress ring behind its children, as a
 * square sized from the screen width. Its first child, an ImageView, holds the cover. beginRotate
 * turns that ImageView with an ObjectAnimator over the remaining playback time of a MusicService,
 * and on each frame it recomputes the ring from the service's position. stopRotate cancels the
 * animator. changeCover cross-fades the ImageView to a new circular cover.
 */
package com.ralvero.carbracket.yuxiao;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.media.service.MusicService;
import com.ralvero.carbracket.media.view.CircleImageDrawable;
import com.ralvero.carbracket.util.DensityUtil;

public class MyCoverView extends LinearLayout {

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

	private float mProgreeStep;

	private int mTimerFixRate = 50;
	private float mTimerRotateDegree = .4f;
	private boolean enableRotate = true;

	public MyCoverView(Context context, AttributeSet attrs) {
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

	public MyCoverView(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setWidthAndRadius(Math.min(getMeasuredWidth(), getMeasuredHeight()));
		// Computes the side first, then measures with EXACTLY specs of that side, so the layout
		// and its children are laid out as a square whatever the parent offered.
		super.onMeasure(MeasureSpec.makeMeasureSpec((int) mWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec((int) mWidth,
				MeasureSpec.EXACTLY));
	}

	private void setWidthAndRadius(int width) {
		// A 1050 px screen with dip2px(80) returning 200 gives a 250 px side and a 125 px radius.
		mWidth = DensityUtil.getScreenWidth(getContext()) * (180.0f / 420.0f) - DensityUtil.dip2px(getContext(), 80);
		mRadius = (int) (mWidth / 2);
		mAlbumRadius = mRadius - stroke_width;
		int strokeWidth_2 = stroke_width / 2;
		// A half-stroke inset keeps the ring's full width inside the square.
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

		float scale = 1.0f * mWidth / bSize;
		mMatrix.setScale(scale, scale);
		mBitmapShader.setLocalMatrix(mMatrix);
		mBitmapPaint.setShader(mBitmapShader);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// A ViewGroup with no background skips onDraw by default, but dispatchDraw always runs. So
		// the disc and the ring are drawn here, before the children, which then paint on top.
		canvas.drawCircle(mRadius, mRadius, mRadius, mBgPaint);
		canvas.drawArc(mProgressRectF, -90, mProgreeDegree, false, mStrokePaint);
		super.dispatchDraw(canvas);
	}

	public void setProgress(float progress) {
		// progress is a fraction of the track, so 0.25 gives a 90 degree arc.
		mProgreeDegree = 360f * progress;
		invalidate();
	}

	ObjectAnimator objectAnimator;

	public void stopRotate(final boolean isResetDegree) {
		// Cancelling leaves the image at its current rotation, so a later beginRotate continues
		// from there. The reset clears only the ring, not the rotation.
		if (objectAnimator != null)
			objectAnimator.cancel();
		if (isResetDegree) {
			setProgress(0);
		}
	}

	public void beginRotate(final MusicService musicService) {

		// The first child must be an ImageView or the cast throws. With no child nothing starts.
		ImageView iv_cover = (ImageView) getRotateView();

		if (iv_cover != null) {

			// The target angle is duration / 50 * 2, so a duration of 200000 ends at 8000 degrees.
			// setDuration treats the time left as milliseconds, so from rotation 0 and position 0
			// the image turns 40 degrees per second at a constant linear rate.
			objectAnimator = ObjectAnimator.ofFloat(iv_cover, "rotation", iv_cover.getRotation(), musicService.getDuration() / 50f * 2);
			// 设置插值器，有规律变化
			objectAnimator.setInterpolator(new LinearInterpolator());
			objectAnimator.setDuration(musicService.getDuration() - musicService.getCurrentPosition());
			objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Reads the service position every frame, so the ring follows playback rather
					// than animator time.
					setProgress(1.0f * musicService.getCurrentPosition() / musicService.getDuration());
				}
			});
			objectAnimator.start();
		}
	}

	public View getRotateView() {
		return getChildAt(0);
	}

	public void changeCover(Bitmap bitmap) {
		ImageView iv_cover = (ImageView) getRotateView();
		// Fades from the current cover to the new circular cover sized to the image view's
		// measured width. Of an earlier fade only its end cover is kept, so fades do not nest.
		Drawable shown = iv_cover.getDrawable();
		if (shown instanceof TransitionDrawable) {
			shown = ((TransitionDrawable) shown).getDrawable(1);
		}
		Drawable[] drawables = { shown, new CircleImageDrawable(bitmap, iv_cover.getMeasuredWidth()) };
		TransitionDrawable transitionDrawable = new TransitionDrawable(drawables);
		iv_cover.setImageDrawable(transitionDrawable);
		// Layer 0 shows until startTransition, which then fades to layer 1 over 500 ms.
		transitionDrawable.startTransition(500);

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		// Nests the parent state under STATE_INSTANCE. A non-Bundle on restore goes straight to
		// the parent.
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
