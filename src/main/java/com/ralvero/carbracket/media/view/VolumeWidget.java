/*
 * Shows a vertical volume bar and a draggable cursor, and turns touches or step buttons into a
 * volume ratio from 0 to 1. Touch events map the finger's height to a ratio and go through
 * setVolume. setVolume draws the fill by ClipDrawable level and places the cursor by top margin.
 * volumeUp and volumeDown do the same drawing, starting from the system volume read through
 * MediaUtil. mLevel holds the last ratio shown; the IVolumeChange listener gets live change calls
 * while dragging and onFinished calls on release or after each step.
 */
package com.ralvero.carbracket.media.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.media.util.MediaUtil;
import com.ralvero.carbracket.setting.IVolumeChange;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.LoggerUtil;

public class VolumeWidget extends FrameLayout {
    /**
     * Y of the last DOWN or MOVE event, in this view's own coordinates.
     */
    float curY;
    /**
     * Ratio drawn when the view first gets a size; setInitVolume stores it without redrawing.
     */
    float initVolume;
    ImageView ivCursor;
    ImageView ivVolume;

    private boolean mIsDragging;
    /**
     * Last ratio applied, 0 to 1; this is the value sent to onFinished when a drag ends.
     */
    float mLevel;
    /**
     * Level span the fill covers above the reserved base, so the ClipDrawable level runs from 1000
     * at ratio 0 up to 10000, the drawable's full level, at ratio 1.
     */
    float validTotalLevel = 9000;
    int reservelLevel = 1000;
    float stepRatio = 0f;

    private IVolumeChange volumeChange;

    public VolumeWidget(Context context) {
        super(context);
    }

    public VolumeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public IVolumeChange getVolumeChange() {
        return volumeChange;
    }

    public void setVolumeChange(IVolumeChange volumeChange) {
        this.volumeChange = volumeChange;
    }

    public void setInitVolume(float v) {
        this.initVolume = v;
        this.mLevel =  v;
    }


    void onStartTrackingTouch() {
        mIsDragging = true;
    }

    void onStopTrackingTouch() {
        mIsDragging = false;
    }

    public boolean getIsDragging() {
        return mIsDragging;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every DOWN and MOVE restarts tracking and pushes a live change to the listener; only UP,
        // or CANCEL when a parent takes the gesture, reports the final value.
        if(event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
            onStartTrackingTouch();
            curY = event.getY();
            int height = getMeasuredHeight();
            // Top of the view is full volume: with height 200, a touch at y=50 gives 1 - 0.25 =
            // 0.75; touches above or below the view give values outside 0..1 that setVolume
            // clamps.
            float level = 1- curY / height;
            setVolume(level, true);
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            onStopTrackingTouch();
            if ( volumeChange != null)
                volumeChange.onFinished(mLevel);
        }

        // Returning true without calling super keeps the whole gesture in this view, so its child
        // views get no touch events.
        return true;  // 不让点击穿透到下层
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Placing the cursor needs the measured height, so the initial volume is applied here,
        // without notifying the listener.
        setVolume(initVolume);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // setVolume, volumeUp and volumeDown all dereference these, so none may run before
        // inflation finishes; the layout must give ivVolume a ClipDrawable and ivCursor
        // FrameLayout params.
        ivCursor = (ImageView) this.findViewById(R.id.ivCursor);
        ivVolume = (ImageView) this.findViewById(R.id.ivVolume);
    }


    public void setVolume(float ratio) {
        setVolume( ratio, false);
    }

    // 0-1
    public void setVolume(float ratio, boolean isNotify) {
        if(ratio < 0) ratio = 0;
        else if(ratio > 1) ratio = 1;
        LoggerUtil.w("oV_set", ""+ratio);
        ClipDrawable cd = (ClipDrawable)ivVolume.getDrawable();
        FrameLayout.LayoutParams lp = (LayoutParams)ivCursor.getLayoutParams();
        // Example: ratio 0.5 gives level 1000 + 4500 = 5500.
        cd.setLevel( reservelLevel + (int)(validTotalLevel * ratio));  //[1000,10000]
        // cursor moves within 0.9 of the view height

        int  top = (int)(getMeasuredHeight() * ( 0.9) * (1-ratio));
        LoggerUtil.w("volumew",""+top);
        lp.setMargins( 0, top,0 ,0);
        ivCursor.setLayoutParams( lp);

        // The one-argument overload passes false, so the listener's change() sees touch-driven
        // values and not programmatic ones.
        if ( isNotify &&  volumeChange != null) {
            volumeChange.change( ratio);
        }
        mLevel = ratio;
    }


    public void  volumeUp() {
        ClipDrawable cd = (ClipDrawable)ivVolume.getDrawable();

        float v = MediaUtil.volumeGet(getContext());
        // Steps from the current system volume rather than from mLevel; any result that would pass
        // 1 becomes exactly 1, so 0.95 gives 1.
        v = (v + 0.1f > 1f) ? 1f : ComUtil.roundToOneDecimal( v + 0.1f);

        cd.setLevel( reservelLevel + (int)(validTotalLevel * v));
        // cursor moves within 0.9 of the view height
        FrameLayout.LayoutParams lp = (LayoutParams)ivCursor.getLayoutParams();

        int top = (int)(getMeasuredHeight() * ( 0.9f) * (1-v));
        lp.setMargins( 0, top,0 ,0);
        ivCursor.setLayoutParams( lp);
        // Each step is reported through onFinished, never through change().
        if ( volumeChange != null) {
            volumeChange.onFinished( v);
        }
        mLevel = v;
    }

    public void  volumeDown() {
        ClipDrawable cd = (ClipDrawable)ivVolume.getDrawable();

        float v = MediaUtil.volumeGet(getContext());
        // Mirrors volumeUp: 0.05 gives 0, and any other value goes through
        // ComUtil.roundToOneDecimal.
        v = (v - 0.1f < 0f) ? 0f : ComUtil.roundToOneDecimal( v - 0.1f);

        cd.setLevel( reservelLevel + (int)(validTotalLevel * v));
        // cursor moves within 0.9 of the view height
        FrameLayout.LayoutParams lp = (LayoutParams)ivCursor.getLayoutParams();

        int top = (int)(getMeasuredHeight() * ( 0.9) * (1-v));
        lp.setMargins( 0, top,0 ,0);
        ivCursor.setLayoutParams( lp);
        if ( volumeChange != null) {
            volumeChange.onFinished( v);
        }
        mLevel = v;

    }


}
