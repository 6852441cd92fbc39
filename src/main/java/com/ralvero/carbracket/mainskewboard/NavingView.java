/*
 * A navigation icon made of a heading arrow (iv_head) over a base image (iv_navi), inflated from a
 * layout and forced square at a fifth of the screen width. handleEvent sends each NaviEvent action
 * to its handler. updateHead turns the arrow to a new heading over 1 s, or plays a 3 s ±5 degree
 * wobble when the heading repeats. The two animators share iv_head's rotation, so each path
 * cancels the other before it starts.
 */
package com.ralvero.carbracket.mainskewboard;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.event.NaviEvent;
import com.ralvero.carbracket.util.DensityUtil;
import com.ralvero.carbracket.util.LoggerUtil;

public class NavingView extends RelativeLayout {

    private Context mContext;

    private float mWidth;


    ImageView iv_head;
    ImageView iv_navi;

    /**
     * go_objectAnimator runs the wobble and turn_objectAnimator runs the turn; both animate
     * iv_head's rotation.
     */
    ObjectAnimator go_objectAnimator;
    ObjectAnimator turn_objectAnimator;
    /**
     * Durations are in milliseconds.
     */
    private int go_animation_time = 3000;
    private int turn_animation_time = 1000;

    public NavingView(Context context) {
        super(context);
        init(context);
    }

    public NavingView(Context context,
                      AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        mContext = context;

        // Inflating with this as root attaches the layout's views to this view, so the lookups
        // below search its children.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_naving_view, this);


        iv_head = (ImageView) view.findViewById(R.id.iv_head);

        iv_navi = (ImageView) view.findViewById(R.id.iv_navi);

    }

    /**
     * Actions not matched here are ignored; UPDATE_HEAD passes the event's heading to updateHead.
     */
    public void handleEvent(NaviEvent event) {
        if (event.action == NaviEvent.COMMANDTYPE.START) {
            beginNavi();
        } else if (event.action == NaviEvent.COMMANDTYPE.PAUSE) {
            pauseNavi();
        } else if (event.action == NaviEvent.COMMANDTYPE.RESUME) {
            resumeNavi();
        } else if (event.action == NaviEvent.COMMANDTYPE.STOP) {
            stopNavi();
        } else if (event.action == NaviEvent.COMMANDTYPE.UPDATE_HEAD) {
            updateHead(event.head);
        }
    }

    public void stopNavi() {

    }

    public void beginNavi() {

    }

    public void pauseNavi() {

    }

    public void resumeNavi() {


    }

    /**
     * Does not call super; only iv_navi's image changes.
     */
    public void setSelected(boolean sel) {
        if (sel) {
            iv_navi.setImageResource(R.drawable.home_naving_select);
        } else {
            iv_navi.setImageResource(R.drawable.home_naving_nor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,
                             int heightMeasureSpec) {
        setWidthAndRadius();

        super.onMeasure(MeasureSpec.makeMeasureSpec((int) mWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((int) mWidth, MeasureSpec.EXACTLY));
    }

    /**
     * A 1080 px screen gives a 216 px side; a smaller result never replaces a larger one.
     */
    private void setWidthAndRadius() {
        float realWidth = DensityUtil.getScreenWidth(getContext()) / 5f;

        if (realWidth >= mWidth) {
            mWidth = realWidth;

        }
    }

    /**
     * Heading from the previous call; it starts at 0, so a first call with heading 0 plays the
     * wobble.
     */
    float lastDerection;

    public void updateHead(float derection) {
        if (lastDerection == derection) {
            // The wobble swings around the current angle, for example 30 goes 30, 25, 30, 35, 30.
            Keyframe kt1 = Keyframe.ofFloat(0, iv_head.getRotation());
            Keyframe kt2 = Keyframe.ofFloat(.25f, iv_head.getRotation() - 5);
            Keyframe kt3 = Keyframe.ofFloat(.5f, iv_head.getRotation());
            Keyframe kt4 = Keyframe.ofFloat(.75f, iv_head.getRotation() + 5);
            Keyframe kt5 = Keyframe.ofFloat(1, iv_head.getRotation());
            PropertyValuesHolder rotation = PropertyValuesHolder.ofKeyframe("rotation", kt1, kt2, kt3, kt4, kt5);

            // The turn is cancelled first. If a wobble is already running, the call returns, so
            // repeated headings don't restart it.
            if (turn_objectAnimator != null) {
                turn_objectAnimator.cancel();
            }

            if (go_objectAnimator != null && go_objectAnimator.isRunning()) {
                return;
            }
            go_objectAnimator = ObjectAnimator.ofPropertyValuesHolder(iv_head, rotation);

            go_objectAnimator.setDuration(go_animation_time);
            go_objectAnimator.start();

        } else {
            //大于180度
            float rotate = derection > 180 ? -(360 - derection) : derection;
            // Headings over 180 become negatives, e.g. 270 becomes -90, and the sign flips so the
            // arrow turns opposite to the heading (270 gives +90). The target then moves by whole
            // turns to the one nearest the current rotation, keeping each turn within ±180.
            rotate = rotate * -1;
            // Current rotation -350 and heading 90 give -90; (-350 + 90) / 360 = -0.72 rounds to
            // -1, so the target is -450, a turn of 100 degrees.
            rotate += Math.round((iv_head.getRotation() - rotate) / 360) * 360;
            LoggerUtil.d("zeng", iv_head.getRotation() + "----" + rotate);

            PropertyValuesHolder rotation = PropertyValuesHolder.ofFloat("rotation", iv_head.getRotation(), rotate);

            // Any wobble is cancelled so only the turn sets the rotation.
            if (go_objectAnimator != null) {
                go_objectAnimator.cancel();
            }
            if (turn_objectAnimator != null) {
                turn_objectAnimator.cancel();
            }
            turn_objectAnimator = ObjectAnimator.ofPropertyValuesHolder(iv_head, rotation);
            turn_objectAnimator.setDuration(turn_animation_time);
            turn_objectAnimator.start();
        }
        lastDerection = derection;

    }
}
