/*
 * Draws a one-shot intro animation as a self-scheduling frame loop. start() arms the loop, and
 * each onDraw draws one frame, picks its phase from the shared count and flashCount, and posts the
 * next frame with postInvalidateDelayed. Two short strokes slide in from both edges to the centre,
 * a dot at the centre blinks flashNum times, and then a gradient line grows outward from the
 * centre to both edges. When count passes the width, count is reset, the PrepareListener is
 * notified and no further frame is posted.
 */
package com.ralvero.carbracket.yuyin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.util.LoggerUtil;

public class WavePrepareView extends View {

    private Paint mPrimaryPaint;

    private float mPrimaryWidth = 5.0f;
    private float lineLength = 30.0f;
    private int count;
    private float circleRadis = 10.0f;
    private int mWaveColor = getResources().getColor(R.color.color_wave_purer);


    private Paint mCirclePaint;
    private int flashCount = 0;
    private boolean run = false;
    private int step = 50;
    private int flashNum = 5;
    private VoiceWaveView.PrepareListener prepareListener;

    public VoiceWaveView.PrepareListener getPrepareListener() {
        return prepareListener;
    }

    public void setPrepareListener(VoiceWaveView.PrepareListener prepareListener) {
        this.prepareListener = prepareListener;
    }


    public WavePrepareView(Context context) {
        this(context, null);
        initialize();
    }

    public WavePrepareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initialize();
    }

    public WavePrepareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * The shorter constructors chain into the three-argument one and then call this again, so it
     * can run two or three times for one view. Each run builds fresh paints, and the last run's
     * paints are the ones kept.
     */
    private void initialize() {
        mPrimaryPaint = new Paint();
        mPrimaryPaint.setStrokeWidth(mPrimaryWidth);
        mPrimaryPaint.setStyle(Paint.Style.STROKE);
        mPrimaryPaint.setAntiAlias(true);
        mPrimaryPaint.setColor(mWaveColor);

        mCirclePaint = new Paint();
        mCirclePaint.setStrokeWidth(mPrimaryWidth);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(mWaveColor);
    }

    public void start() {
        count = 0;
        flashCount = 0;
        run = true;
        // Clears the gradient left on mPrimaryPaint by phase three of the previous run, so the
        // sliding strokes are drawn in the plain wave colour again.
        mPrimaryPaint.setShader(null);
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        count = 0;
        flashCount = 0;
        // With run false, the next onDraw returns before posting another frame, which ends the
        // loop.
        run = false;
        setVisibility(INVISIBLE);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        LoggerUtil.d("zeng_amination", "WavePrepareView 绘制");
        // When not running, nothing is drawn and no further frame is scheduled.
        if (!run) {
            setVisibility(INVISIBLE);
            return;
        }
        setVisibility(VISIBLE);

        int mStartX = 0;
        int mEndX = getWidth();
        int mCenterX = getWidth() / 2;
        int mCenterY = getHeight() / 2;
        // In phase one, a width of 400 puts the centre at 200, so strokes are drawn at count 0,
        // 50, 100 and 150, 10 ms apart. Each stroke is lineLength long, and the pair moves toward
        // the centre.
        if (count < mCenterX) {
            canvas.drawLine(mStartX + count, mCenterY,
                    mStartX + count + lineLength, mCenterY, mPrimaryPaint);
            canvas.drawLine(mEndX - count, mCenterY,
                    mEndX - count - lineLength, mCenterY, mPrimaryPaint);
            count += step;
            postInvalidateDelayed(10);
        } else if (count >= mCenterX && flashCount < flashNum) {
            // In phase two the dot colour follows the parity of count. In the 400 px case count
            // runs from 200 to 204, giving transparent, white, transparent, white and transparent
            // at 30 ms intervals. mCirclePaint keeps whichever colour was set last.
            if (count % 2 != 0) {
                mCirclePaint.setColor(Color.WHITE);
                canvas.drawCircle(mCenterX, mCenterY, circleRadis, mCirclePaint);
            } else {
                mCirclePaint.setColor(Color.TRANSPARENT);
                canvas.drawCircle(mCenterX, mCenterY, circleRadis, mCirclePaint);
            }
            count++;
            flashCount++;
            postInvalidateDelayed(30);
        } else if (flashCount >= flashNum && count < mEndX) {
            // In phase three the path runs from mEndX - count to count, which is symmetric about
            // the centre, so it widens by step on each side every frame. In the 400 px case count
            // goes 205, 255, 305 and 355.
            Path path = new Path();
            path.moveTo(mEndX - count, mCenterY);
            path.lineTo(count, mCenterY);
            // The gradient is rebuilt every frame to span 0..count, so it is faded at the ends and
            // solid in the middle. The shader stays on mPrimaryPaint until the next start().
            LinearGradient lg = new LinearGradient(0, mCenterY, count, mCenterY, new int[]{
                    getResources().getColor(R.color.color_wave_purer_alpha),
                    getResources().getColor(R.color.color_wave_purer),
                    getResources().getColor(R.color.color_wave_purer_alpha)},
                    new float[]{0, 0.5f, 1},
                    Shader.TileMode.MIRROR);

            mPrimaryPaint.setShader(lg);

            canvas.drawPath(path, mPrimaryPaint);
            count = count + step;
            postInvalidateDelayed(10);

        } else if (count >= mEndX) {
            count = 0;
            if (prepareListener != null) {
                prepareListener.OnPrepared();
            }
        }

    }
}
