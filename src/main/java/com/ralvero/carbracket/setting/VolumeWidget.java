/*
 * A vertical volume slider built from a ClipDrawable fill image (ivVolume) and a cursor image
 * (ivCursor), both looked up in onFinishInflate, so those child views must exist before any
 * setVolume call. Dragging maps the touch height to a fraction from 0 to 1 and passes it to
 * setVolume. setVolume then updates the fill, moves the cursor, reports the value through change
 * and stores it in mLevel. Lifting the finger reports mLevel through onFinished. volumeUp and
 * volumeDown step the current MediaUtil volume by 0.1, draw it the same way and report only
 * through onFinished.
 */
package com.ralvero.carbracket.setting;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.media.util.MediaUtil;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.LoggerUtil;

public class VolumeWidget extends FrameLayout {
    ImageView ivVolume;
    ImageView ivCursor;
    float curY;
    float initVolume;
    private IVolumeChange volumeChange;
    /**
     * ClipDrawable levels run from 0 to 10000. Each drawing step adds reservelLevel to
     * validTotalLevel times the fraction, so 0 still shows 1000/10000 of the fill and 1 gives
     * 10000.
     */
    float validTotalLevel = 9000;
    float mLevel;
    int reservelLevel = 1000;
    float stepRatio = 0;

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

    /**
     * Drawn only when onSizeChanged runs, so call this before the first layout. It also seeds
     * mLevel for an ACTION_UP that arrives before any move.
     */
    public void setInitVolume(float volume) {
        this.initVolume = volume;
        this.mLevel=volume;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The top edge maps to 1 and the bottom edge to 0. With height 300 and y 75 the value is 1
        // - 75/300 = 0.75. Touches outside the view give values outside 0..1, which setVolume
        // clamps.
        if(event.getAction()==MotionEvent.ACTION_MOVE || event.getAction()==MotionEvent.ACTION_DOWN) {
            curY = event.getY();
            int height = getMeasuredHeight();
            setVolume((1 - curY / height));
        }else if(event.getAction() ==MotionEvent.ACTION_UP){
            if(volumeChange!=null){
                // Reports the last level that setVolume stored, so the listener gets the final
                // value once on release and gets change calls during the drag.
                volumeChange.onFinished(mLevel);
            }
        }
        // Returning true for every action consumes all touches, so child views never receive them.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The cursor margin depends on getMeasuredHeight, so the initial volume is drawn here,
        // once the size is known, rather than in setInitVolume.
        setVolume(initVolume);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.ivCursor=(ImageView)findViewById(R.id.ivCursor);
        this.ivVolume=(ImageView)findViewById(R.id.ivVolume);
    }

    public void setVolume(float level) {
        if (level < 0) {
            level = 0;
        } else if (level > 1) {
            level = 1;
        }
        LoggerUtil.w("oV_set",""+level);
        ClipDrawable clipDrawable = (ClipDrawable) ivVolume.getDrawable();
        FrameLayout.LayoutParams lp = (LayoutParams) ivCursor.getLayoutParams();
        // Example: level 0.5 gives 1000 + (int)(9000*0.5) = 5500.
        clipDrawable.setLevel(reservelLevel+(int)(validTotalLevel*level));
        // The cursor travels only 90% of the height. Example: height 200 and level 0.25 give
        // (int)(200*0.9*0.75) = 135 px from the top.
        int topMargin = (int) (getMeasuredHeight() * 0.9 * (1.0f - level));
        LoggerUtil.w("volumew",""+topMargin);
        lp.setMargins(0,topMargin , 0, 0);
        ivCursor.setLayoutParams(lp);
        // The listener is notified before mLevel is updated, so getting mLevel from inside change
        // would return the previous value.
        if(volumeChange!=null) volumeChange.change(level);
        mLevel=level;
    }

    public void volumeUp() {
        ClipDrawable clipDrawable = (ClipDrawable) ivVolume.getDrawable();
        // Starts from the volume MediaUtil reports, not from mLevel. Anything above 1 after adding
        // 0.1 becomes exactly 1; for example 0.95 goes to 1.
        float level = MediaUtil.volumeGet(getContext());
        if (level + 0.1f > 1) {
            level = 1;
        } else {
            level = ComUtil.roundToOneDecimal(level + 0.1f);
        }
        clipDrawable.setLevel(reservelLevel+(int)(validTotalLevel*level));
        LayoutParams lp = (LayoutParams) ivCursor.getLayoutParams();
        lp.setMargins(0, (int) (getMeasuredHeight() * 0.9f * (1.0f - level)), 0, 0);
        ivCursor.setLayoutParams(lp);
        // Unlike setVolume, button steps report through onFinished only and never call change.
        if(volumeChange!=null) volumeChange.onFinished(level);
        mLevel=level;
    }

    public void volumeDown() {
        ClipDrawable clipDrawable = (ClipDrawable) ivVolume.getDrawable();
        float level = MediaUtil.volumeGet(getContext());
        // Anything below 0 after subtracting 0.1 becomes exactly 0; for example 0.05 goes to 0.
        // Otherwise the stepped value goes through ComUtil.roundToOneDecimal.
        if (level - 0.1f < 0) {
            level = 0;
        } else {
            level = ComUtil.roundToOneDecimal(level - 0.1f);
        }
        clipDrawable.setLevel(reservelLevel+(int)(validTotalLevel*level));
        LayoutParams lp = (LayoutParams) ivCursor.getLayoutParams();
        lp.setMargins(0, (int) (getMeasuredHeight() * 0.9 * (1.0f - level)), 0, 0);
        ivCursor.setLayoutParams(lp);
        if(volumeChange!=null) volumeChange.onFinished(level);
        mLevel=level;
    }
}
