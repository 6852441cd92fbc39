/*
 * A plain ViewPager subclass with no added behaviour, inflated from layout through its
 * AttributeSet constructor.
 */
package com.ralvero.carbracket.navi.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The destination hub's pager.
 */
public class ViewPagerCompat extends ViewPager {

    public ViewPagerCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
