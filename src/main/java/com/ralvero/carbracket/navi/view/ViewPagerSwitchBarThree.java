/*
 * Three-tab switch bar built from an inflated layout that holds a RadioGroup of three buttons and
 * a sliding indicator image. A tab change from a tap, from focus moving onto a button or from
 * setTabChecked passes through the group's checked-change listener. That listener first notifies
 * the registered OnSwitchBarTabChanged with TAB_0, TAB_1 or TAB_2 and then slides the indicator.
 * mLastPosition records where the indicator sits so each slide starts where the last one ended,
 * and all spacing comes from mScrollStep, which is read from XML attributes at construction.
 */
package com.ralvero.carbracket.navi.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.util.DensityUtil;

@SuppressLint("ViewConstructor")
public class ViewPagerSwitchBarThree extends LinearLayout {

    private static final int ANIM_DURATION_MILLIS = 200;
    public static final int TAB_0 = 0;
    public static final int TAB_1 = 1;
    public static final int TAB_2 = 2;

    private OnSwitchBarTabChanged mOnSwitchBarTabChanged;

    private Context mContext;
    private RadioGroup mRadioGroup;
    private RadioButton mTabLeft;
    private RadioButton mTabRight;
    private RadioButton mTabMiddle;
    private ImageView mIvScroller;
    /**
     * Distance in dp between neighbouring tab offsets; 102 is also the fallback used when the
     * attribute is absent, because initViews always overwrites this field.
     */
    private int mScrollStep = 102;
    /**
     * Tab index the indicator currently sits at, used as the start point of the next slide.
     */
    private int mLastPosition = 0;

    /**
     * All three constructors lead into initViews; this one passes null attributes, so both styled
     * values fall back to their defaults.
     */
    public ViewPagerSwitchBarThree(Context context) {
        super(context);
        initViews(context, null);
    }

    public ViewPagerSwitchBarThree(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    public ViewPagerSwitchBarThree(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        this.mContext = context;
        TypedArray typedArray;
        // Values are fetched by position rather than by name, so reordering the entries of the
        // ViewPagerSwitch styleable would silently swap the layout and the step.
        typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.ViewPagerSwitch);
        // index 0: layout resource, index 1: scroll step in dp
        int layoutRes = typedArray.getResourceId(
                0,
                R.layout.component_view_pager_switch_bar_three
        );
        mScrollStep = typedArray.getInteger(
                1,
                102
        );
        // Inflating with this bar as parent and attaching adds the layout as children of this bar
        // and returns the bar itself, so the lookups below search its own children.
        View rootLayout = LayoutInflater.from(context).inflate(layoutRes, this);
        // Recycled only after both values have been read; the typed array must not be used after
        // this point.
        typedArray.recycle();
        mRadioGroup = (RadioGroup)rootLayout.findViewById(R.id.rg_tab);
        // Single place where a tab change takes effect: the callback runs before the animation,
        // and an unknown id is ignored. RadioGroup reports only real changes, so checking the
        // already checked tab triggers neither.
        mRadioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rb_tab_left:
                                if (mOnSwitchBarTabChanged != null) {
                                    mOnSwitchBarTabChanged.onTabChanged(TAB_0);
                                }
                                startLineAnimation(TAB_0);
                                break;
                            case R.id.rb_tab_middle:
                                if (mOnSwitchBarTabChanged != null) {
                                    mOnSwitchBarTabChanged.onTabChanged(TAB_1);
                                }
                                startLineAnimation(TAB_1);
                                break;
                            case R.id.rb_tab_right:
                                if (mOnSwitchBarTabChanged != null) {
                                    mOnSwitchBarTabChanged.onTabChanged(TAB_2);
                                }
                                startLineAnimation(TAB_2);
                                break;
                            default:
                                break;
                        }
                    }
                }
        );

        mTabLeft = (RadioButton)rootLayout.findViewById(R.id.rb_tab_left);
        mTabMiddle = (RadioButton)rootLayout.findViewById(R.id.rb_tab_middle);
        mTabRight = (RadioButton)rootLayout.findViewById(R.id.rb_tab_right);
        mIvScroller = (ImageView)rootLayout.findViewById(R.id.iv_scroller);

        // Focus arriving on a tab, for example by a directional key, checks it, and that fires the
        // group listener above; losing focus does nothing. The middle and right tabs repeat this.
        mTabLeft.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTabLeft.setChecked(true);
                }
            }
        });

        mTabMiddle.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTabMiddle.setChecked(true);
                }
            }
        });

        mTabRight.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mTabRight.setChecked(true);
                }
            }
        });
    }

    public void setOnSwitchBarTabChanged(OnSwitchBarTabChanged onSwitchBarTabChanged) {
        mOnSwitchBarTabChanged = onSwitchBarTabChanged;
    }

    /**
     * Slides the indicator horizontally from the last tab's offset to position times the step,
     * each converted with DensityUtil.dip2px. For example, if the step converts to 204, moving
     * from tab 0 to tab 2 animates x from 0 to 408.
     */
    private void startLineAnimation(int position) {
        TranslateAnimation animation = new TranslateAnimation(
                mLastPosition * DensityUtil.dip2px(mContext, mScrollStep),
                DensityUtil.dip2px(mContext, mScrollStep) * position,
                0,
                0
        );
        animation.setDuration(ANIM_DURATION_MILLIS);
        // Keeps the image at the end offset, because the animation does not move the view's
        // layout; without this it would jump back to its starting place.
        animation.setFillAfter(true);
        mIvScroller.startAnimation(animation);
        // Stored after the animation starts so that the next slide begins from this tab's offset.
        mLastPosition = position;
    }

    /**
     * Checking a button goes through the group listener, so callers get the same callback and
     * animation as a tap. Values outside 0 to 2 are ignored.
     */
    public void setTabChecked(int position) {
        switch (position) {
            case TAB_0:
                mTabLeft.setChecked(true);
                break;
            case TAB_1:
                mTabMiddle.setChecked(true);
                break;
            case TAB_2:
                mTabRight.setChecked(true);
                break;
            default:
                break;
        }
    }

    public void setTabLeftTitle(int resId) {
        mTabLeft.setText(resId);
    }

    public void setTabLeftTitle(String title) {
        mTabLeft.setText(title);
    }

    public void setTabRightTitle(int resId) {
        mTabRight.setText(resId);
    }

    public void setTabRightTitle(String title) {
        mTabRight.setText(title);
    }

    public void setTabMiddleTitle(int resId) {
        mTabMiddle.setText(resId);
    }

    public void setTabMiddleTitle(String title) {
        mTabMiddle.setText(title);
    }

    /**
     * Places the drawable at the left of the middle tab's text and clears the top, right and
     * bottom, since 0 means no drawable.
     */
    public void setTabMiddleCompoundDrawable(int res) {
        mTabMiddle.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
    }

    public void setTabLeftButtonDrawable(int res) {
        mTabLeft.setButtonDrawable(res);
    }

    /**
     * Only the three buttons are toggled, not the group, so setTabChecked still switches tabs
     * while they are disabled.
     */
    public void setSwitchEnable(boolean enable) {
        mTabLeft.setEnabled(enable);
        mTabMiddle.setEnabled(enable);
        mTabRight.setEnabled(enable);
    }

    /**
     * Receives TAB_0, TAB_1 or TAB_2 each time the checked tab changes, before the indicator
     * moves.
     */
    public interface OnSwitchBarTabChanged {
        void onTabChanged(int position);
    }
}
