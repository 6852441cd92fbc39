/*
 * Hosts three media lists in a ViewPager linked to a three-tab switch bar: local songs, online
 * albums and downloaded albums. Picking a tab moves the pager, and swiping the pager checks the
 * matching tab. The starting page comes from the "list_page" intent extra, which is applied after
 * a delay, on creation and on every new intent. The right-hand button icon follows the player
 * state. Back leads to the player screen if a player exists, otherwise to the main screen.
 */
package com.ralvero.carbracket.media.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.mainskewboard.MainSkewAct;
import com.ralvero.carbracket.media.database.DateBaseXMLYDBManager;
import com.ralvero.carbracket.media.util.MediaPlayerIconHelper;
import com.ralvero.carbracket.navi.view.ViewPagerSwitchBarThree;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.util.NetUtil;

public class MediaListPagerAct extends BaseActivity {
    /**
     * This array is indexed by tab id, so it needs one entry for each of the three pages. Only
     * page 1 gets the search icon, and 0 means no drawable. A tab id outside 0..2 would throw
     * here.
     */
    static final int[] FUNC_RES = new int[]{0,R.drawable.icon_search,0};
    private ViewPager mPager;
    private ViewPagerSwitchBarThree mViewPagerSwitchBar;
    private Button tv_func;
    private ImageButton iv_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_list_choice);
        mPager = (ViewPager) this.findViewById(R.id.pager);
        // There are only three pages, so a limit of 3 keeps all of the fragments alive. Switching
        // tabs then does not rebuild them.
        mPager.setOffscreenPageLimit(3);
        mPager.setAdapter(mFragmentPagerAdapter);
        mViewPagerSwitchBar = (ViewPagerSwitchBarThree) this.findViewById(R.id.view_pager_switch_bar);
        mViewPagerSwitchBar.setOnSwitchBarTabChanged(new ViewPagerSwitchBarThree.OnSwitchBarTabChanged() {
            @Override
            public void onTabChanged(int tabId) {
                LoggerUtil.e("zeng","tabId:"+tabId);
                mPager.setCurrentItem(tabId, true);
                // The function button's icon follows the tab, which keeps the search icon visible
                // only on the page where the search click is handled.
                tv_func.setCompoundDrawablesWithIntrinsicBounds(0, 0, FUNC_RES[tabId], 0);
            }
        });
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                LoggerUtil.e("zeng","onPageSelected:"+position);
                // A swipe keeps the switch bar in step with the pager, just as a tab change does
                // in the other direction.
                mViewPagerSwitchBar.setTabChecked(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent must be stored before handleIntent runs, because handleIntent reads
        // getIntent(). Without this line a reused activity would keep applying the page from its
        // first intent.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        // A missing extra gives -1, which falls through to the default case.
        final int page = getIntent().getIntExtra("list_page", -1);
        // The tab choice runs 500 ms later through the base class's delayed action, not at once.
        sendDelayAction(new Runnable() {
            @Override
            public void run() {
                switch (page) {
                    case 0:
                        mViewPagerSwitchBar.setTabChecked(0);
                        break;
                    case 1:
                        mViewPagerSwitchBar.setTabChecked(1);
                        break;
                    case 2:
                        mViewPagerSwitchBar.setTabChecked(2);
                        break;
                    default:
                        // With no page requested, Wi-Fi selects the online albums page (1).
                        // Without Wi-Fi, the downloaded albums page (2) is chosen if the local
                        // album database holds any album, and otherwise the local songs page (0).
                        // For example, no Wi-Fi and 0 stored albums gives tab 0.
                        if (NetUtil.isWifi(DYApplication.getDYApplication())) {
                            mViewPagerSwitchBar.setTabChecked(1);
                        } else {
                            if (DateBaseXMLYDBManager.getInstance().getLocalAlbumList().size() > 0) {
                                mViewPagerSwitchBar.setTabChecked(2);
                            } else {
                                mViewPagerSwitchBar.setTabChecked(0);
                            }
                        }
                        break;
                }
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The player icon is refreshed on every resume, because playback may have changed while
        // this screen was not in front.
        MediaPlayerIconHelper.getInstance().setupImageDrawable(iv_right);
    }

    public void onEventMainThread(MediaControlEvent event) {
        // Only start, stop and pause change what the player icon shows, so other media commands
        // are ignored.
        if (event.action == MediaControlEvent.COMMANDTYPE.PLAYER_START
                || event.action == MediaControlEvent.COMMANDTYPE.PLAYER_STOP
                || event.action == MediaControlEvent.COMMANDTYPE.PLAYER_PAUSE) {
            MediaPlayerIconHelper.getInstance().setupImageDrawable(iv_right);
        }
    }

    @Override
    public void OnClick_my(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.tv_func://search btn
                // Search opens only from the online albums page, which matches the one page whose
                // FUNC_RES entry shows an icon.
                if(mPager.getCurrentItem()==1){
                    ActSkip.go(this,MediaXMLYSearchAct.class,null);
                }
                break;
            case R.id.iv_right:
                ActGo(this, MediaPlayerMainAct.class, null);
                break;
        }
    }

    @Override
    public void onBackFinished() {
        // When a media player exists, back returns to the player screen. Otherwise it goes to the
        // main board.
        if(com.ralvero.carbracket.media.service.MediaService.getInstance().getCurrMediaPlayer() != null) {
            ActGo(this, MediaPlayerMainAct.class, null);
        } else {
            ActGo(this, MainSkewAct.class, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position) {
                case 0:
                    fragment = new MediaLocalSongsFragment();
                    break;
                case 1:
                    fragment = new MediaXMLYAlbumFragment();
                    break;
                case 2:
                    fragment = new MediaXMLYOfflineFragment();
                    break;
                default:
                    fragment = new MediaLocalSongsFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // This count must agree with the three tabs and the length of FUNC_RES.
            return 3;
        }
    };

    @Override
    protected void ActGo(Activity pActivity, Class pClass, Intent pIntent) {
        super.ActGo(pActivity, pClass, pIntent);
    }
}
