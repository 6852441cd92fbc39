/*
 * Destination-choice screen with three pages in a ViewPager: nearby destinations, map, and
 * start/end choice. Tab changes move the pager and post a BannerEvent, while swipes check the
 * matching tab. The navi_sub_module extra picks the opening page. When from_yuyin is set and no
 * page is picked, the screen speaks a prompt after a delay and then shows the dialog from
 * getYuYinDialog.
 */
package com.ralvero.carbracket.navi.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.navi.event.BannerEvent;
import com.ralvero.carbracket.navi.fragment.MapFragment;
import com.ralvero.carbracket.navi.fragment.NearbyDesListFragment;
import com.ralvero.carbracket.navi.fragment.StartEndChoiceFragment;
import com.ralvero.carbracket.navi.view.ViewPagerCompat;
import com.ralvero.carbracket.navi.view.ViewPagerSwitchBarThree;
import com.ralvero.carbracket.overall.BannerManager;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.yuyin.tts.TtsManager;

import de.greenrobot.event.EventBus;

public class DesChoiceActivity extends BaseActivity {


    private ViewPagerCompat mPager;
    private ViewPagerSwitchBarThree mViewPagerSwitchBar;
    private boolean isFromYuyin;

    /**
     * Builds a new fragment for each position. getCount caps positions at 3, so the default branch
     * is not reached through the pager.
     */
    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new NearbyDesListFragment();
                    break;
                case 1:
                    fragment = new MapFragment();
                    break;
                case 2:
                    fragment = new StartEndChoiceFragment();
                    break;
                default:
                    fragment = new MapFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 3;
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_des_choice);

        // The extra defaults to false, so a plain launch skips the spoken prompt.
        isFromYuyin = getIntent().getBooleanExtra("from_yuyin", false);

        LoggerUtil.d("navi", getLocalClassName() + ":onCreate");


        // The search box opens AddressChoiceActivity instead of searching in place.
        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到地址选择页
                ActSkip.goWithNoFlag(DesChoiceActivity.this, AddressChoiceActivity.class);
            }
        });

        mPager = (ViewPagerCompat) findViewById(R.id.pager);
        // With only three pages, a limit of 3 keeps every fragment alive, so switching pages never
        // rebuilds them.
        mPager.setOffscreenPageLimit(3);  //保留3页
        mPager.setAdapter(mFragmentPagerAdapter);

        mViewPagerSwitchBar = (ViewPagerSwitchBarThree) findViewById(R.id.view_pager_switch_bar);

        // Tab bar to pager path: each tab posts its banner state, then moves the pager.
        mViewPagerSwitchBar.setOnSwitchBarTabChanged(new ViewPagerSwitchBarThree.OnSwitchBarTabChanged() {
            @Override
            public void onTabChanged(int tabId) {

                LoggerUtil.e("navi", "tabId:" + tabId);

                switch (tabId) {
                    case 0:
                        // Tabs 0 and 1 send true, and tab 2 sends false, matching what onResume
                        // sends for the same pages.
                        EventBus.getDefault().post(new BannerEvent(true, 0));
                        break;
                    case 1:
                        EventBus.getDefault().post(new BannerEvent(true, 1));
                        break;
                    case 2:
                        EventBus.getDefault().post(new BannerEvent(false, 2));
                        break;
                    default:
                        break;
                }
                // && binds tighter than ||, so only jumps between the two end pages skip
                // animation; an animated jump would scroll through the map page in the middle.
                if (lastTabId == 0 && tabId == 2 || lastTabId == 2 && tabId == 0) {
                    //如果最后tab的0-2 or 2-0，那么不使用动画
                    mPager.setCurrentItem(tabId, false);
                } else {
                    mPager.setCurrentItem(tabId);
                }

                // Only tab changes update this; it starts at 0 whatever page the pager opened on.
                lastTabId = tabId;
            }
        });

        // Pager to tab bar path: a swipe checks the matching tab.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                LoggerUtil.e("navi", "onPageSelected:" + position);

                mViewPagerSwitchBar.setTabChecked(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Values 1, 2 and 3 open pages 0, 1 and 2 with animation. Anything else, including a
        // missing extra, opens the map page without animation.
        switch (getIntent().getIntExtra("navi_sub_module",0)){
            case 1:
                mPager.setCurrentItem(0, true);
                break;
            case 2:
                mPager.setCurrentItem(1, true);
                break;
            case 3:
                mPager.setCurrentItem(2, true);
                break;
            default:
                mPager.setCurrentItem(1, false);
                if (isFromYuyin){
                    // Runs 1000 ms later and does nothing if the activity is already finishing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            TtsManager.getInstance(mContext).setTtsSpeakerListener(new TtsManager.TtsSpeakerListener() {
                                @Override
                                public void onSpeakStart() {

                                }

                                @Override
                                public void onSpeakEnd() {
                                    // The listener clears itself before the dialog opens, so the
                                    // dialog appears once for this prompt.
                                    TtsManager.getInstance(mContext).setTtsSpeakerListener(null);
                                    getYuYinDialog().showSimple();
                                }
                            });
                            TtsManager.getInstance(mContext).speak("你要去哪");
                        }
                    }, 1000);
                }
                break;
        }

        // Asks for the banner on every creation, whichever page opened.
        BannerManager.getInstance().showBanner();
    }

    private int lastTabId;

    @Override
    public void OnClick_my(View v) {

        // Only the back view is handled; any other clicked id is ignored.
        switch (v.getId()){
            case R.id.tv_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-sends the banner state for the current page on every return to this screen; page 2
        // hides it, as its tab does.
        EventBus.getDefault().post(new BannerEvent(mPager.getCurrentItem() != 2, mPager.getCurrentItem()));
    }

}
