/*
 * Phone screen with two swipeable pages, recent calls at index 0 and contacts at index 1, driven
 * by a ViewPager and a tab bar that are kept in step. Tapping a tab moves to that page, or posts a
 * TabSelectedEvent if that page is already showing. Swiping checks the matching tab. The
 * phone_sub_module intent extra picks the page both in onCreate and in onNewIntent: 1 opens recent
 * calls, 2 opens contacts, and any other value leaves the current page.
 */
package com.ralvero.carbracket.phone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.phone.event.ContactLoadedEvent;
import com.ralvero.carbracket.phone.event.TabSelectedEvent;
import com.ralvero.carbracket.phone.fragment.CallLogsFragment;
import com.ralvero.carbracket.phone.fragment.ContactsFragment;
import com.ralvero.carbracket.phone.view.ViewPagerSwitchBar;
import com.ralvero.carbracket.util.LoggerUtil;

import de.greenrobot.event.EventBus;

public class PhoneMainActivity extends BaseActivity {

    private ViewPagerSwitchBar mViewPagerSwitchBar;
    private ViewPager mPager;

    /**
     * FragmentPagerAdapter calls getItem only the first time a position is needed; after that the
     * fragment manager keeps the fragment and reuses it.
     */
    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {
            BaseFragment baseFragment = null;
            switch (position) {
                case 0:
                    LoggerUtil.d("zeng", "滑动 " + position);
                    baseFragment = new CallLogsFragment();
                    break;
                case 1:
                    LoggerUtil.d("zeng", "滑动 " + position);
                    baseFragment = new ContactsFragment();
                    break;
                // getCount limits positions to 0 and 1, so this fallback only repeats the
                // recent-calls page.
                default:
                    LoggerUtil.d("zeng", "滑动 " + position);
                    baseFragment = new CallLogsFragment();
                    break;
            }
            return baseFragment;
        }

        @Override
        public int getCount() {
            // Must agree with the cases in getItem and with the tab ids of the switch bar.
            return 2;
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_main);
        LoggerUtil.d("zeng", getLocalClassName() + ":onCreate");

        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mFragmentPagerAdapter);

        mViewPagerSwitchBar = (ViewPagerSwitchBar) findViewById(R.id.view_pager_switch_bar);

        mViewPagerSwitchBar.setmOnSwitchBarTabClicked(new ViewPagerSwitchBar.OnSwitchBarTabClicked() {
            @Override
            public void onTabClicked(int tabId) {
                // Tab ids are used directly as page indexes. Tapping the page already shown posts
                // TabSelectedEvent instead, because setCurrentItem on the current page would not
                // fire onPageSelected.
                if (mPager.getCurrentItem() == tabId) {
                    EventBus.getDefault().post(new TabSelectedEvent(tabId));
                } else {
                    mPager.setCurrentItem(tabId);
                }
            }
        });

        // Matches the pager's initial page 0 before any page listener is attached.
        mViewPagerSwitchBar.setTabChecked(0);

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Runs for swipes and for setCurrentItem calls alike, so the bar follows every
                // page change.
                mViewPagerSwitchBar.setTabChecked(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Example: an extra of 2 scrolls smoothly to page 1 (contacts); a missing extra reads as 0
        // and keeps the current page.
        switch (getIntent().getIntExtra("phone_sub_module", 0)) {
            case 1:
                mPager.setCurrentItem(0, true);
                break;
            case 2:
                mPager.setCurrentItem(1, true);
                break;
            default:
                if (getIntent().getBooleanExtra("back_to_module", false)) {

                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LoggerUtil.d("zeng", getLocalClassName() + ":onResume");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LoggerUtil.d("zeng", getLocalClassName() + ":onNewIntent");
        // Without this, getIntent below would still return the intent that first started the
        // activity, with its old extras.
        setIntent(intent);
        switch (getIntent().getIntExtra("phone_sub_module", 0)) {
            case 1:
                mPager.setCurrentItem(0, true);
                break;
            case 2:
                mPager.setCurrentItem(1, true);
                break;
            default:
                if (getIntent().getBooleanExtra("back_to_module", false)) {

                }
                break;
        }
    }

    /**
     * Subscriber method for ContactLoadedEvent; the body is empty.
     */
    public void onEventMainThread(ContactLoadedEvent contactLoadedEvent) {

    }

    @Override
    public void OnClick_my(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
        }
    }
}
