/*
 * One of three slanted panels that share the full landscape screen width. Each panel is chosen by
 * its index (0 left, 1 middle, 2 right), and its edges lean 80 degrees from horizontal. Its
 * quadrilateral path is filled with a gradient when focused, a flat colour otherwise, or
 * transparent for index -1. A caller passes touch events to onDown, onUp and onSingleTap, which
 * hit-test against the slanted edges to set focus or call the ClickListener. Focus also switches
 * the icon, the text colour and the selection of an embedded MusicPlayView or NavingView. The
 * geometry is built once in init from the screen size and the XML index.
 */
package com.ralvero.carbracket.mainskewboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.event.NaviEvent;
import com.ralvero.carbracket.util.DensityUtil;

public class SkewCard extends RelativeLayout{
    /**
     * Top widths of the left and middle panels and bottom width of the left one, set in
     * setupAttributes; the right panel takes what remains.
     */
    int left_top_width;
    int right_top_width;
    int middle_width;

    Paint paint;
    Path path;
    LinearGradient linearGradient;

    int index;

    /**
     * Landscape screen width and height, the larger and smaller dimensions, set in
     * setupAttributes.
     */
    int sw = 0;
    int sh = 0;

    /**
     * A third and a ninth of sw, used only to place the icon and text in setMargin.
     */
    int sep;
    int sepsmall;

    /**
     * Horizontal shift of a slanted edge across the full height sh.
     */
    int minusX;
    float sk;

    boolean focus;

    /**
     * Gap in pixels from 5 dp that keeps the outer panels off the middle one.
     */
    int gap;

    int focusColor;
    int normalColor;

    int focusRes;
    int norRes;

    int textLeftMargin;
    int textTopmargin;

    String title;

    ClickListener clickListener;

    ImageView iv;
    TextView tv;
    MusicPlayView musicPlayView;
    NavingView navingView;

    public SkewCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public interface ClickListener{
        void onClick(SkewCard view);
    }

    public void setClickListner(ClickListener cl){
        clickListener = cl;
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public void init(Context context,AttributeSet attributeSet){
        path = new Path();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);

        // tan 80 degrees is about 5.67, so a drop of 567 px moves a slanted edge about 100 px
        // sideways.
        sk = (float) Math.tan(Math.toRadians(80));

        gap = DensityUtil.dip2px(context, 5);

        focusColor = this.getResources().getColor(R.color.main_skew_focus_color);
        normalColor = this.getResources().getColor(R.color.main_skew_normal_color);

        textLeftMargin = DensityUtil.dip2px(this.getContext(),15);
        textTopmargin = DensityUtil.dip2px(this.getContext(),25);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.SkewCard);
        // Reads card_index as the index, defaulting to 0; it must be set before setupAttributes
        // builds the path.
        index = typedArray.getInteger(R.styleable.SkewCard_card_index, 0);
        typedArray.recycle();

        // These locals hide the fields and are swapped so sw is the larger side in either
        // orientation; a 1080 x 1920 portrait screen gives sw 1920 and sh 1080.
        int sw = DensityUtil.getScreenWidth(context);
        int sh = DensityUtil.getScreenHeight(context);

        int tmp = sh > sw ? sh : sw;
        sh = sh > sw ? sw:sh;
        sw = tmp;

        setupAttributes(sw, sh);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    /**
     * Margins are applied again each time the window regains focus; this needs iv and tv to be set
     * by onFinishInflate.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if(hasWindowFocus){
            setMargin();
        }
    }

    /**
     * The panel is painted before the children so the icon and text draw over it.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {

        if (index == -1) {
            paint.setShader(null);
            paint.setColor(Color.TRANSPARENT);
        } else {
            if (focus) {
                paint.setShader(linearGradient);
            } else {
                paint.setShader(null);
                paint.setColor(normalColor);
            }
        }

        canvas.drawPath(path, paint);

        super.dispatchDraw(canvas);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

    }

    /**
     * Focus is set only if the press lands inside this panel's slanted bounds; invisible panels
     * ignore it.
     */
    public void onDown(MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_DOWN && this.getVisibility() == View.VISIBLE) {
            setFocus(checkFocusable(event));
        }
    }

    public void onUp(MotionEvent event){
        if (event.getAction() == MotionEvent.ACTION_UP && this.getVisibility() == View.VISIBLE) {
            setFocus(false);
        }
    }

    public void onSingleTap(MotionEvent event){
        if (this.getVisibility() == View.VISIBLE) {
            boolean inside = checkFocusable(event);
           if(clickListener != null && inside){
               clickListener.onClick(this);
           }
        }
    }

    // Hit test against the skewed card edges: the boundary shifts by sx as y moves up from the bottom
    public boolean checkFocusable(MotionEvent event){
        // With sh 1080 and y 540, sy is 540 and sx is 95, so panel 0 counts the touch as inside up
        // to right_top_width - gap + 95. An index other than 0, 1 or 2 keeps the current focus.
        int x = (int) event.getX();
        int y = (int) event.getY();
        boolean inside = false;
        int sy = sh - y;
        int sx = (int)(sy/sk);
        switch (index){
            case 0:
                if (x <= right_top_width - gap + sx) {
                    inside = true;
                }
                break;
            case 1:
                if (x >= right_top_width + gap + sx && x <= right_top_width + middle_width - gap + sx) {
                    inside = true;
                }
                break;
            case 2:
                if (x >= right_top_width + middle_width + gap + sx) {
                    inside = true;
                }
                break;
            default:
                inside = focus;
                break;
        }
        return inside;
    }

    /**
     * Must follow inflation, since it writes to tv.
     */
    public void setTitle(String title){
        this.title = title;
        tv.setText(title);
    }

    /**
     * Stores both images and shows the one that matches the current focus.
     */
    public void setRes(int nor, int sel){
        norRes = nor;
        focusRes = sel;
        iv.setImageResource(focus?focusRes:norRes);
    }

    /**
     * The music and navigation views may be absent from the layout, so later code checks them for
     * null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iv = (ImageView)findViewById(R.id.iv);
        tv = (TextView)findViewById(R.id.tv);
        musicPlayView = (MusicPlayView)findViewById(R.id.music_play_view);
        navingView = (NavingView)findViewById(R.id.naviView);
    }

    /**
     * Acts only when focus changes. The visible music view takes the selection first, then the
     * visible navigation view, and otherwise the plain icon swaps its image.
     */
    public void setFocus(boolean focused){
        if(focus != focused) {
            focus = focused;
            if (musicPlayView != null && musicPlayView.getVisibility() == View.VISIBLE) {
                musicPlayView.setSelected(focused);
            }
            else if(navingView != null && navingView.getVisibility() == View.VISIBLE){
                navingView.setSelected(focused);
            }
            else {
                iv.setImageResource(focused ? focusRes : norRes);
            }
            tv.setTextColor(focused ? this.getResources().getColor(R.color.white) : this.getResources().getColor(R.color.main_skew_txt_color));
            invalidate();
        }
    }

    /**
     * Changes only the visibility of the icon and text; the path and margins built for the
     * previous index stay as they are.
     */
    public void setIndex(int i){
        index = i;
        if(index == -1){
            iv.setVisibility(INVISIBLE);
            tv.setVisibility(INVISIBLE);

        }
        else{
            iv.setVisibility(VISIBLE);
            tv.setVisibility(VISIBLE);

        }
    }


    /**
     * The "scaled" tag makes the shrink animation run once per showing; hiding clears it.
     * setVisibility(VISIBLE) already starts the spin, and beginRotate then cancels and restarts
     * it.
     */
    public void showMusicPlay(boolean show) {

        if (musicPlayView != null) {

            if (show) {
                iv.setVisibility(View.INVISIBLE);

                if (musicPlayView.getTag() == null) {
                    musicPlayView.setTag("scaled");
                    musicPlayView.scaleAnim();
                }
                musicPlayView.setVisibility(View.VISIBLE);
                musicPlayView.beginRotate();


            } else {
                iv.setVisibility(View.VISIBLE);
                musicPlayView.setVisibility(View.INVISIBLE);
                musicPlayView.setTag(null);
                musicPlayView.stopRotate(true);
            }

        }

    }

    /**
     * Swaps the static icon for the navigation view; on hide the static icon returns.
     */
    public void showNaviView(boolean show) {

        if (navingView != null) {

            if (show) {
                iv.setVisibility(View.INVISIBLE);

                navingView.setVisibility(View.VISIBLE);
                navingView.beginNavi();


            } else {
                iv.setVisibility(View.VISIBLE);
                navingView.setVisibility(View.INVISIBLE);
                navingView.stopNavi();
            }

        }

    }

    public void handleNaviViewEvent(NaviEvent event){
        if(navingView != null){
            navingView.handleEvent(event);
        }
    }

    /**
     * With sw 1920 and sh 1080, minusX is 190 and middle_width is 703, which makes left_top_width
     * 703 and right_top_width 514. Then 514 + 190 is 704, so each bottom width plus the slant
     * meets the top width within rounding.
     */
    private void setupAttributes(int screenWidth, int screenHeight){

        this.sw = screenWidth;
        this.sh = screenHeight;
        sep = sw / 3;
        sepsmall = sw/9;
        minusX = (int)(this.sh/sk);

        middle_width = (sw + minusX)/3;
        left_top_width = middle_width;
        right_top_width = sw - middle_width - left_top_width;

        path.reset();

        // The outer panels are shortened by gap at the middle panel's edges. The middle panel's
        // path has no gap, but its hit test in checkFocusable still excludes gap.
        if(index == 0){
            path.moveTo(0,0);
            path.lineTo(left_top_width - gap,0);
            path.lineTo(right_top_width- gap,sh);
            path.lineTo(0,sh);
        }
        else if(index == 1){
            path.moveTo(left_top_width,0);
            path.lineTo(left_top_width + middle_width,0);
            path.lineTo(right_top_width + middle_width,sh);
            path.lineTo(right_top_width,sh);
        }
        else if(index == 2){
            path.moveTo(left_top_width + middle_width + gap,0);
            path.lineTo(sw,0);
            path.lineTo(sw,sh);
            path.lineTo(right_top_width + middle_width + gap,sh);
        }

        path.close();

        // A vertical gradient from the top to the bottom of the screen, used only while focused.
        linearGradient = new LinearGradient(screenWidth/2, 0, screenWidth/2, screenHeight,
                Color.rgb(57,122,195),Color.rgb(52, 76, 147), Shader.TileMode.REPEAT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Margins are in full-screen coordinates, offset by sep per index. With sw 1920 (sep 640,
     * sepsmall 213) and sh 1080, index 1 places the icon at 106 + 640 = 746, 216 down, and the
     * text at 178 + 640 = 818.
     */
    public void setMargin(){
        RelativeLayout.LayoutParams lp = (LayoutParams) iv.getLayoutParams();
        lp.setMargins((index==2?sepsmall-sepsmall/5:sepsmall/2)+ sep*index,sh/5,0,0);
        iv.setLayoutParams(lp);
        RelativeLayout.LayoutParams lp1 = (LayoutParams) tv.getLayoutParams();
        lp1.setMargins((index==2?sepsmall+sepsmall/6:sepsmall-sepsmall/6)+ sep*index,textTopmargin,0,0);
        tv.setLayoutParams(lp1);
    }

}
