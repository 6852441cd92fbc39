/*
 * A bar that inflates two radio buttons into itself and turns a tap on either one into
 * onTabClicked with TAB_0 or TAB_1. setTabChecked sets which button is checked and never calls the
 * listener.
 */
package com.ralvero.carbracket.phone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.ralvero.carbracket.R;

/**
 * Two-tab radio bar of the phone screen. Every tap, also on the tab already checked, reaches the
 * listener; setTabChecked only changes the look.
 */
public class ViewPagerSwitchBar extends LinearLayout {

    /**
     * The ids passed to onTabClicked and accepted by setTabChecked.
     */
    public static final int TAB_0 = 0;
    public static final int TAB_1 = 1;

    private OnSwitchBarTabClicked mOnSwitchBarTabClicked;

    private RadioButton mTabLeft;
    private RadioButton mTabRight;

    public ViewPagerSwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the layout's children directly to this LinearLayout,
        // which is where findViewById then finds the two buttons.
        View rootLayout = LayoutInflater.from(context).inflate(R.layout.component_view_pager_switch_bar, this);
        mTabLeft = (RadioButton) rootLayout.findViewById(R.id.rb_tab_left);
        mTabRight = (RadioButton) rootLayout.findViewById(R.id.rb_tab_right);
        // These are click listeners, not check-change listeners. That is why a tap on the tab
        // already checked still reaches the callback, and why setChecked from code does not.
        mTabLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap only changes the button's checked state.
                if (mOnSwitchBarTabClicked != null) mOnSwitchBarTabClicked.onTabClicked(TAB_0);
            }
        });
        mTabRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSwitchBarTabClicked != null) mOnSwitchBarTabClicked.onTabClicked(TAB_1);
            }
        });
    }

    /**
     * Passing null stops forwarding taps.
     */
    public void setmOnSwitchBarTabClicked(OnSwitchBarTabClicked onSwitchBarTabClicked) {
        mOnSwitchBarTabClicked = onSwitchBarTabClicked;
    }

    public void setTabChecked(int position) {
        switch (position) {
            case TAB_0:
                mTabLeft.setChecked(true);
                break;
            case TAB_1:
                mTabRight.setChecked(true);
                break;
            // Any value other than TAB_0 or TAB_1 is ignored.
            default:
                break;
        }
    }

    public interface OnSwitchBarTabClicked {
        void onTabClicked(int tabId);
    }
}
