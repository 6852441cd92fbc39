/*
 * Runs the home screen: six entry cards on two pages of three, shown with two rows of card views
 * that take turns on screen. A page change comes from a vertical fling, a D-pad up or down key, or
 * a left or right key at a row edge. It binds the new page's titles and icons into the hidden row,
 * slides both rows along a steep diagonal with staggered per-card timing, and swaps pageIndex and
 * viewIndex. While it runs, isInAnimation blocks touch and key handling until a delayed task
 * clears it. Clicks, D-pad keys and the Bluetooth controller's connect state share one focus
 * index, and selecting a card opens the screen chosen by its tag.
 */
package com.ralvero.carbracket.mainskewboard;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.bluetooth.ModelBluetoothDevice;
import com.ralvero.carbracket.event.BluetoothRawEvent;
import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.event.NaviEvent;
import com.ralvero.carbracket.event.PhoneStateEvent;
import com.ralvero.carbracket.event.WarningEvent;
import com.ralvero.carbracket.media.controller.MediaPlayerMainAct;
import com.ralvero.carbracket.media.service.MediaService;
import com.ralvero.carbracket.navi.activity.DesChoiceActivity;
import com.ralvero.carbracket.navi.activity.NaviActivity;
import com.ralvero.carbracket.overall.AlarmEvent;
import com.ralvero.carbracket.overall.BannerManager;
import com.ralvero.carbracket.overall.KeyStatusGuidingDialog;
import com.ralvero.carbracket.phone.activity.PhoneMainActivity;
import com.ralvero.carbracket.phone.impl.ContactManager;
import com.ralvero.carbracket.roadcamera.activity.CameraMainAct;
import com.ralvero.carbracket.setting.SettingAboutAct;
import com.ralvero.carbracket.setting.SettingMainAct;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.BroadCastUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.util.NetUtil;
import com.ralvero.carbracket.widget.ItemListDialog;
import com.ralvero.carbracket.yuyin.sound.SoundPoolManager;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * Card clicks arrive through SkewCard.ClickListener; touch otherwise reaches the cards only
 * through the manual forwarding in dispatchTouchEvent and GestureListener.
 */
public class MainSkewAct extends BaseActivity implements SkewCard.ClickListener {

    SkewCard c1;
    SkewCard c2;
    SkewCard c3;
    SkewCard c4;
    SkewCard c5;
    SkewCard c6;
    /**
     * Two rows of three card views, indexed [row][column]. Only cards[viewIndex] is on screen; the
     * other row is parked off screen at the top or bottom until the next page change rebinds it
     * and slides it in.
     */
    SkewCard[][] cards;

    View iv_page1;
    View iv_page2;
    /**
     * Page indicator views, one per page; changeIndexView colors the one at pageIndex.
     */
    List<View> pageViews;

    /**
     * Content per [page][column]; titles.length is the page count that pageNext and handleKeyEvent
     * check against. An empty title makes setupSkewCard give the card index -1, which setFocuse
     * then refuses.
     */
    String[][] titles = new String[][]{
            {"电 话", "导 航", "音 乐"},
            {"路 拍", "设 置", "关 于"}
    };

    /**
     * Normal icons, in the same [page][column] layout as titles; iconsFoucus holds the focused
     * variants.
     */
    int[][] icons = new int[][]{
            {R.drawable.home_dial_nor, R.drawable.home_nav_nor, R.drawable.home_music_nor},
            {R.drawable.home_photo_nor, R.drawable.home_personal_nor, R.drawable.home_about_nor}
    };
    int[][] iconsFoucus = new int[][]{
            {R.drawable.home_dial_select, R.drawable.home_nav_select, R.drawable.home_music_select},
            {R.drawable.home_photo_select, R.drawable.home_personal_select, R.drawable.home_about_select}
    };

    /**
     * pageIndex is the content page shown and viewIndex is the row of cards showing it. Table
     * lookups use pageIndex, card lookups use viewIndex, and both change together in pageNext and
     * pagePre.
     */
    int pageIndex = 0;
    int viewIndex = 0;
    GestureDetector mGestureDetector;
    /**
     * Length of one card's move in animator steps; also sets the unlock delay after a page change,
     * 150 * 2 + 100 = 400.
     */
    static final int animationDuration = 150;
    /**
     * True from the start of pageNext or pagePre until their delayed task runs. While it is set,
     * touch gets normal dispatch and handleKeyEvent returns at once.
     */
    boolean isInAnimation;
    /**
     * Stagger in animator steps between successive cards, so card i starts i * 50 steps after card
     * 0.
     */
    static final int delay = 50;
    /**
     * Time of the last back press in ms. It starts at 0, so the first press always only shows the
     * hint.
     */
    long time_exit = 0;
    /**
     * Created by a delayed task in onCreate and null until then, which is why every use checks it.
     */
    KeyStatusGuidingDialog keyStatusGuidingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_skew);

        // Return value unused; called only for its side effects at startup, and the same instance
        // is released in onDestroy.
        SoundPoolManager.getInstance(mContext);


        ContactManager.getInstance(mContext).startLoad(mContext);


        // Rows must be built after the layout is set, because they copy the current c1..c6
        // references; row 0 holds page 0, row 1 page 1.
        cards = new SkewCard[][]{
                {c1, c2, c3},
                {c4, c5, c6}
        };
        pageViews = new ArrayList<>(2);
        pageViews.add(iv_page1);
        pageViews.add(iv_page2);
        // Paints the indicator for page 0 before any page change.
        changeIndexView();

        mGestureDetector = new GestureDetector(this, new GestureListener());
        // The last argument is the card's tag, page * 3 + column, which jumpTo and focuseIndex
        // use. Example: c5 is page 1, column 1, so 1 * 3 + 1 = 4, which opens SettingMainAct.
        setupSkewCard(c1, titles[0][0], icons[0][0], iconsFoucus[0][0], 0, 0);
        setupSkewCard(c2, titles[0][1], icons[0][1], iconsFoucus[0][1], 1, 1);
        setupSkewCard(c3, titles[0][2], icons[0][2], iconsFoucus[0][2], 2, 2);

        setupSkewCard(c4, titles[1][0], icons[1][0], iconsFoucus[1][0], 0, 3);
        setupSkewCard(c5, titles[1][1], icons[1][1], iconsFoucus[1][1], 1, 4);
        setupSkewCard(c6, titles[1][2], icons[1][2], iconsFoucus[1][2], 2, 5);
        // Parks row 1 at (-tx, sh), below the screen, which is exactly where skewUpAnim starts its
        // incoming row.
        translateSkewCardsToBottom(cards[1]);

        // Shows the key status dialog after a 2000 delay; the field stays null until then.
        sendDelayAction(new Runnable() {
            @Override
            public void run() {
                keyStatusGuidingDialog = new KeyStatusGuidingDialog(MainSkewAct.this);
                keyStatusGuidingDialog.show();
                keyStatusGuidingDialog.updateStatus();
            }
        }, 2000);

        // Sets up the feedback library without audio feedback and syncs it.
        FeedbackAgent agent = new FeedbackAgent(mContext);
        agent.closeAudioFeedback();
        agent.sync();
    }

    /**
     * Gives the focus color to the indicator at pageIndex and the plain color to the rest. It runs
     * when a page change finishes, not when it starts.
     */
    public void changeIndexView() {
        View v;
        for (int i = 0; i < pageViews.size(); i++) {
            v = pageViews.get(i);
            if (i == pageIndex) {
                v.setBackgroundColor(getResources().getColor(R.color.main_skew_index_focus_color));
            } else {
                v.setBackgroundColor(getResources().getColor(R.color.main_skew_index_color));
            }
        }
    }


    @Override
    public void OnClick_my(View v) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 comes from the GPS and network settings screens opened in OpenNavi. On
        // return the check runs again, so navigation opens once both are on, or the dialog
        // reappears listing what is still off.
        switch (requestCode) {
            case 0:
                OpenNavi();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open voice dialog takes the back press first.
        if (checkYuYinDialog()) {
            return;
        }

        // Two presses within 2000 ms quit by broadcasting QUIT_ACTION. Example: a press at 10000
        // shows the hint; a press at 11500 gives 1500 ≤ 2000 and quits; a press at 13000 instead
        // gives 3000 and only shows the hint, since time_exit is updated on every press.
        long time = System.currentTimeMillis();
        if (time - time_exit > 2000) {
            showToast("再按一次退出客户端");
        } else {
            BroadCastUtil.sendBroadCast(MainSkewAct.this, QUIT_ACTION);
        }
        time_exit = time;
    }

    @Override
    public void onEventBackgroundThread(AlarmEvent event) {
        super.onEventBackgroundThread(event);
    }

    @Override
    public void onControllerCancelClick() {
        // Passes the cancel press to the base class only when this window lacks focus, such as
        // when a dialog is on top.
        if (!hasWindowFocus()) {
            super.onControllerCancelClick();
        }
    }

    @Override
    protected void
    onResume() {
        super.onResume();
        // Refreshes the dialog's status on return, since settings may have changed while the
        // activity was away.
        if (keyStatusGuidingDialog != null && keyStatusGuidingDialog.isShowing()) {
            keyStatusGuidingDialog.updateStatus();
        }
    }

    @Override
    public boolean hasWindowFocus() {
        return super.hasWindowFocus();
    }

    public void onEventMainThread(PhoneStateEvent event) {
        // Refreshes only in the foreground, with the dialog showing, and for Bluetooth, connection
        // or GPS changes; other phone states are ignored.
        if (getFLAG_FORGROUND() && keyStatusGuidingDialog != null && keyStatusGuidingDialog.isShowing() &&
                (event.phoneStateAction == PhoneStateEvent.PhoneStateAction.PHONE_BLUETOOTH_CHANGE ||
                        event.phoneStateAction == PhoneStateEvent.PhoneStateAction.PHONE_CONNECTION_CHANGE ||
                        event.phoneStateAction == PhoneStateEvent.PhoneStateAction.PHONE_GPS_AGPS_CHANGE)) {
            keyStatusGuidingDialog.updateStatus();
        }
    }

    public void onEventMainThread(MediaControlEvent event) {
        LoggerUtil.w("onMedia", event.action + "");
        // Only page 0 has the music card, at column 2 (tag 2). Pause and stop both hide the
        // playing view.
        if (pageIndex == 0) {
            if (event.action == MediaControlEvent.COMMANDTYPE.PLAYER_START) {
                cards[viewIndex][2].showMusicPlay(true);
            } else if (event.action == MediaControlEvent.COMMANDTYPE.PLAYER_STOP) {
                cards[viewIndex][2].showMusicPlay(false);
            } else if (event.action == MediaControlEvent.COMMANDTYPE.PLAYER_PAUSE) {
                cards[viewIndex][2].showMusicPlay(false);
            }
        }
    }

    public void onEventMainThread(NaviEvent event) {
        // The navigation card is column 1 of page 0. Every navi event is passed on to it, after
        // start and stop have toggled its view.
        if (pageIndex == 0) {
            if (event.action == NaviEvent.COMMANDTYPE.START) {
                cards[viewIndex][1].showNaviView(true);
            } else if (event.action == NaviEvent.COMMANDTYPE.STOP) {
                cards[viewIndex][1].showNaviView(false);
            }
            cards[viewIndex][1].handleNaviViewEvent(event);
        }
    }

    @Override
    public void onEventMainThread(WarningEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void finish() {
        super.finish();
    }


    @Override
    protected void onDestroy() {
        // Shared resources are released before the base teardown: the banner is removed, the sound
        // pool released, media stopped and the dialog dismissed.
        BannerManager.getInstance().removeBanner();
        SoundPoolManager.getInstance(mContext).release();
        MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.STOP, true);

        if (keyStatusGuidingDialog != null) {
            keyStatusGuidingDialog.dismiss();
        }

        super.onDestroy();
    }


    @Override
    protected void onVoiceClick() {
        super.onVoiceClick();
    }

    int focuseIndex = -1;

    /**
     * Marks sc as the single focused card among all six, records its tag in focuseIndex and
     * unfocuses every other card. A null sc clears all focus and sets focuseIndex to -1. A
     * non-null card whose index is -1 is ignored, leaving focus as it was.
     */
    public void setFocuse(SkewCard sc) {
        if (sc == null || sc.getIndex() != -1) {
            SkewCard card;
            for (int i = 0; i < cards.length; i++) {
                for (int j = 0; j < cards[i].length; j++) {
                    card = cards[i][j];
                    if (sc == card) {
                        // The tag is page * 3 + column, as set in setupSkewCard.
                        focuseIndex = (int) card.getTag();
                        card.setFocus(true);
                    } else {
                        card.setFocus(false);
                    }
                }
            }
            // No card equals null, so the loop has just unfocused every card; the index is reset
            // to match.
            if (sc == null) focuseIndex = -1;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch counts as user interaction, whichever branch handles it.
        onInterAction();
        boolean handled = true;
        // The full-screen voice UI or a running page animation gets normal dispatch.
        if (getYuYinDialog() != null && getYuYinDialog().isFullScreenYuYinShow()) {
            handled = super.dispatchTouchEvent(ev);
        } else if (isInAnimation) {
            handled = super.dispatchTouchEvent(ev);
        } else {
            // Otherwise the event goes only to the gesture detector and not to super, so child
            // views do not see it. The three visible cards get down, tap and up calls by hand, and
            // the event is reported as handled.
            mGestureDetector.onTouchEvent(ev);
            // A release or cancel ends any press on the visible row.
            if (ev.getAction() == MotionEvent.ACTION_CANCEL || ev.getAction() == MotionEvent.ACTION_UP) {
                cards[viewIndex][0].onUp(ev);
                cards[viewIndex][1].onUp(ev);
                cards[viewIndex][2].onUp(ev);
            }
        }
        return handled;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // The key is handled on release, before the base class sees it.
        handleKeyEvent(event);

        return super.onKeyUp(keyCode, event);
    }

    public void handleKeyEvent(KeyEvent keyEvent) {
        // Keys are ignored mid-animation and until some card has focus, as after the controller
        // connects or a card is clicked.
        if (isInAnimation || focuseIndex == -1) {
            return;
        }
        // focuseIndex is page * 3 + column. Example: 4 gives row 1, column 1.
        int row = focuseIndex / 3;
        int col = focuseIndex % 3;
        // Left from column 0 goes to the previous page's column 2, and on page 0 it does nothing.
        // pagePre has already switched viewIndex, so cards[viewIndex] is the new row. Example:
        // focus 3 (page 1, column 0) moves to page 0 with focus on tag 2.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (col - 1 < 0) {
                if (row - 1 >= 0) {
                    pagePre();
                    setFocuse(cards[viewIndex][2]);
                }
            } else {
                setFocuse(cards[viewIndex][col - 1]);
            }

        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // Right from column 2 moves to the next page's column 0 only when a next page exists;
            // titles.length - 1 is the last page.
            if (col + 1 > 2) {
                if (row + 1 <= titles.length - 1) {
                    pageNext();
                    setFocuse(cards[viewIndex][0]);
                }
            } else {
                setFocuse(cards[viewIndex][col + 1]);
            }

        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {

            // Up and down always call the page change; at the first or last page that plays the
            // bounce instead, and focus stays in the same column of the current row.
            pagePre();
            setFocuse(cards[viewIndex][col]);

        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            pageNext();
            setFocuse(cards[viewIndex][col]);
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            // Center opens the focused card's screen, the same as a click.
            jumpTo(focuseIndex);
        }
        onInterAction();
    }

    /**
     * Binds one page's content to a card. The music card (tag 2) and the navigation card (tag 1)
     * show live state instead of getting an index; the rest get their column, or -1 for an empty
     * title. Focus is restored when this tag is the focused one, so rebinding during page changes
     * keeps the highlight.
     */
    public void setupSkewCard(SkewCard card, String title, int nor, int sel, int colIndex, int totalIndex) {
        card.setTitle(title);
        card.setRes(nor, sel);
        card.setTag(totalIndex);
        if (totalIndex == 2) {
            card.showMusicPlay(MediaService.getInstance().isPlaying());
        } else if (totalIndex == 1) {
            card.showNaviView(DYApplication.getDYApplication().isNavi());
        } else {
            card.setIndex("".equals(title) ? -1 : colIndex);
        }
        card.setFocus(totalIndex == focuseIndex);
        card.setClickListner(this);
    }


    /**
     * isInAnimation must be set before anything else so that input during the move is ignored.
     */
    public void pageNext() {
        isInAnimation = true;
        // On the last page only the bounce plays and the indices stay as they are.
        if (pageIndex >= titles.length - 1) {
            skewEndAnim(cards[viewIndex]);
        } else {
            final SkewCard[] cs;
            final SkewCard[] ns;
            // The other of the two rows; it sits off screen and is rebound with the next page
            // before sliding in.
            int nextIndex = (viewIndex + 1) >= cards.length ? 0 : (viewIndex + 1);
            cs = cards[viewIndex];
            ns = cards[nextIndex];

            setupSkewCard(ns[0], titles[pageIndex + 1][0], icons[pageIndex + 1][0], iconsFoucus[pageIndex + 1][0], 0, (pageIndex + 1) * 3);
            setupSkewCard(ns[1], titles[pageIndex + 1][1], icons[pageIndex + 1][1], iconsFoucus[pageIndex + 1][1], 1, (pageIndex + 1) * 3 + 1);
            setupSkewCard(ns[2], titles[pageIndex + 1][2], icons[pageIndex + 1][2], iconsFoucus[pageIndex + 1][2], 2, (pageIndex + 1) * 3 + 2);

            skewUpAnim(ns, cs);
            // The indices change as soon as the animation starts, so callers such as
            // handleKeyEvent see the new row right away.
            pageIndex++;
            viewIndex = nextIndex;
        }
        // Unlocks input and updates the indicator after a delay of 150 * 2 + 100 = 400.
        sendDelayAction(new Runnable() {
            @Override
            public void run() {
                isInAnimation = false;
                changeIndexView();
            }
        }, animationDuration * 2 + 100);
    }

    /**
     * Mirror of pageNext: on page 0 the downward bounce plays; otherwise the other row is bound
     * with the previous page and slid in from the top.
     */
    public void pagePre() {
        isInAnimation = true;
        if (pageIndex <= 0) {
            skewTopAnim(cards[viewIndex]);
        } else {
            final SkewCard[] cs;
            final SkewCard[] ps;
            int nextIndex = (viewIndex + 1) >= cards.length ? 0 : (viewIndex + 1);
            cs = cards[viewIndex];
            ps = cards[nextIndex];

            setupSkewCard(ps[0], titles[pageIndex - 1][0], icons[pageIndex - 1][0], iconsFoucus[pageIndex - 1][0], 0, (pageIndex - 1) * 3);
            setupSkewCard(ps[1], titles[pageIndex - 1][1], icons[pageIndex - 1][1], iconsFoucus[pageIndex - 1][1], 1, (pageIndex - 1) * 3 + 1);
            setupSkewCard(ps[2], titles[pageIndex - 1][2], icons[pageIndex - 1][2], iconsFoucus[pageIndex - 1][2], 2, (pageIndex - 1) * 3 + 2);
            skewDownAnim(ps, cs);
            pageIndex--;
            viewIndex = nextIndex;
        }
        sendDelayAction(new Runnable() {
            @Override
            public void run() {
                changeIndexView();
                isInAnimation = false;
            }
        }, animationDuration * 2 + 100);
    }

    /**
     * Moves the visible row up and right off screen and brings the bottom row in along the same
     * diagonal. tx is the horizontal offset of an 80-degree line over the screen height: with sh =
     * 1280, tan 80° ≈ 5.67, so tx ≈ 225. Each step moves a card tx/150 across and sh/150 up.
     */
    public void skewUpAnim(final SkewCard[] bottoms, final SkewCard[] centers) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int sh = dm.heightPixels;
        int tx = (int) (sh / Math.tan(Math.toRadians(80)));
        float stepX = tx * 1.0f / animationDuration;
        float stepY = sh * 1.0f / animationDuration;
        // The animated value runs from 0 to 300 over 350 ms, and positions follow the value, not
        // the clock. Card i of the old row moves during steps [50i, 150 + 50i]; card i of the new
        // row moves during [50(i + 1), 150 + 50(i + 1)].
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, animationDuration * 2);
        valueAnimator.setDuration(animationDuration * 2 + delay);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long realPt;
                int pt = (int) animation.getAnimatedValue();
                //centers
                if (pt >= 0 && pt <= animationDuration) {
                    realPt = pt + 0;
                    centers[0].setTranslationX(realPt * stepX);
                    centers[0].setTranslationY(-realPt * stepY);
                } else if (pt > animationDuration) {
                    centers[0].setTranslationX(tx);
                    centers[0].setTranslationY(-sh);
                }

                if (pt >= delay && pt <= animationDuration + delay) {
                    realPt = pt - delay;
                    centers[1].setTranslationX(realPt * stepX);
                    centers[1].setTranslationY(-realPt * stepY);
                } else if (pt > animationDuration + delay) {
                    centers[1].setTranslationX(tx);
                    centers[1].setTranslationY(-sh);
                }

                if (pt >= delay * 2 && pt <= animationDuration + delay * 2) {
                    realPt = pt - delay * 2;
                    centers[2].setTranslationX(realPt * stepX);
                    centers[2].setTranslationY(-realPt * stepY);
                } else if (pt > animationDuration + delay * 2) {
                    centers[2].setTranslationX(tx);
                    centers[2].setTranslationY(-sh);
                }
                //bottoms
                if (pt >= delay && pt <= animationDuration + delay) {
                    realPt = pt - delay;
                    bottoms[0].setTranslationX(-tx + realPt * stepX);
                    bottoms[0].setTranslationY(sh - realPt * stepY);
                } else if (pt > animationDuration + delay) {
                    bottoms[0].setTranslationX(0);
                    bottoms[0].setTranslationY(0);
                }

                if (pt >= delay * 2 && pt <= animationDuration + delay * 2) {
                    realPt = pt - delay * 2;
                    bottoms[1].setTranslationX(-tx + realPt * stepX);
                    bottoms[1].setTranslationY(sh - realPt * stepY);
                } else if (pt > animationDuration + delay * 2) {
                    bottoms[1].setTranslationX(0);
                    bottoms[1].setTranslationY(0);
                }

                // The last card's window runs to the end of the range, so it lands through the
                // snap branch when the final update delivers 300.
                if (pt >= delay * 3 && pt < animationDuration * 2) {
                    realPt = pt - delay * 3;
                    bottoms[2].setTranslationX(-tx + realPt * stepX);
                    bottoms[2].setTranslationY(sh - realPt * stepY);
                } else if (pt >= animationDuration * 2) {
                    bottoms[2].setTranslationX(0);
                    bottoms[2].setTranslationY(0);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Reverse of skewUpAnim: the visible row leaves down and left to (-tx, sh), and the row parked
     * at (tx, -sh) by an earlier skewUpAnim returns to (0, 0). It uses the same step windows, over
     * 300 ms.
     */
    public void skewDownAnim(final SkewCard[] ups, final SkewCard[] centers) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int sh = dm.heightPixels;
        int tx = (int) (sh / Math.tan(Math.toRadians(80)));
        float stepX = tx * 1.0f / animationDuration;
        float stepY = sh * 1.0f / animationDuration;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, animationDuration * 2);
        valueAnimator.setDuration(animationDuration * 2);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                long realPt;
                int pt = (int) animation.getAnimatedValue();
                //centers
                if (pt >= 0 && pt <= animationDuration) {
                    realPt = pt + 0;
                    centers[0].setTranslationX(-realPt * stepX);
                    centers[0].setTranslationY(realPt * stepY);
                } else if (pt > animationDuration) {
                    centers[0].setTranslationX(-tx);
                    centers[0].setTranslationY(sh);
                }

                if (pt >= delay && pt <= animationDuration + delay) {
                    realPt = pt - delay;
                    centers[1].setTranslationX(-realPt * stepX);
                    centers[1].setTranslationY(realPt * stepY);
                } else if (pt > animationDuration + delay) {
                    centers[1].setTranslationX(-tx);
                    centers[1].setTranslationY(sh);
                }

                if (pt >= delay * 2 && pt <= animationDuration + delay * 2) {
                    realPt = pt - delay * 2;
                    centers[2].setTranslationX(-realPt * stepX);
                    centers[2].setTranslationY(realPt * stepY);
                } else if (pt > animationDuration + delay * 2) {
                    centers[2].setTranslationX(-tx);
                    centers[2].setTranslationY(sh);
                }
                //ups
                if (pt >= delay && pt <= animationDuration + delay) {
                    realPt = pt - delay;
                    ups[0].setTranslationX(tx - realPt * stepX);
                    ups[0].setTranslationY(-sh + realPt * stepY);
                } else if (pt > animationDuration + delay) {
                    ups[0].setTranslationX(0);
                    ups[0].setTranslationY(0);
                }

                if (pt >= delay * 2 && pt <= animationDuration + delay * 2) {
                    realPt = pt - delay * 2;
                    ups[1].setTranslationX(tx - realPt * stepX);
                    ups[1].setTranslationY(-sh + realPt * stepY);
                } else if (pt > animationDuration + delay * 2) {
                    ups[1].setTranslationX(0);
                    ups[1].setTranslationY(0);
                }

                if (pt >= delay * 3 && pt < animationDuration * 2) {
                    realPt = pt - delay * 3;
                    ups[2].setTranslationX(tx - realPt * stepX);
                    ups[2].setTranslationY(-sh + realPt * stepY);
                } else if (pt >= animationDuration * 2) {
                    ups[2].setTranslationX(0);
                    ups[2].setTranslationY(0);
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Bounce at the last page: each card moves a short way up and right, then back. The distance
     * is 50 dp; at density 2 that is 100 px, with tx = 100 / 5.67 ≈ 17 px.
     */
    public void skewEndAnim(final SkewCard[] curs) {
        int sh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        int tx = (int) (sh / Math.tan(Math.toRadians(80)));
        int halfDuration = animationDuration / 2;
        int halfDelay = delay / 2;
        ObjectAnimator ct1, ct2, ct3, up1, up2, up3;
        ct1 = getObjectAnimator(curs[0], 0, tx, 0, -sh, halfDuration, 0);
        ct2 = getObjectAnimator(curs[1], 0, tx, 0, -sh, halfDuration, halfDelay);
        ct3 = getObjectAnimator(curs[2], 0, tx, 0, -sh, halfDuration, halfDelay * 2);
        // Each return starts after its own outward move has ended. Example: with halfDuration = 75
        // and halfDelay = 25, card 0 goes out over 0–75 and returns over 125–200.
        up1 = getObjectAnimator(curs[0], tx, 0, -sh, 0, halfDuration, halfDuration + halfDelay * 2);
        up2 = getObjectAnimator(curs[1], tx, 0, -sh, 0, halfDuration, halfDuration + halfDelay * 3);
        up3 = getObjectAnimator(curs[2], tx, 0, -sh, 0, halfDuration, halfDuration + halfDelay * 4);

        AnimatorSet animatorSet = new AnimatorSet();
        // The animators start together, and their order comes only from each one's start delay.
        animatorSet.playTogether(ct1, ct2, ct3, up1, up2, up3);
        animatorSet.start();
    }

    /**
     * The same bounce as skewEndAnim, mirrored down and left, used on page 0.
     */
    public void skewTopAnim(final SkewCard[] curs) {
        int sh = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        int tx = (int) (sh / Math.tan(Math.toRadians(80)));
        int halfDuration = animationDuration / 2;
        int halfDelay = delay / 2;
        ObjectAnimator ct1, ct2, ct3, up1, up2, up3;
        ct1 = getObjectAnimator(curs[0], 0, -tx, 0, sh, halfDuration, 0);
        ct2 = getObjectAnimator(curs[1], 0, -tx, 0, sh, halfDuration, halfDelay);
        ct3 = getObjectAnimator(curs[2], 0, -tx, 0, sh, halfDuration, halfDelay * 2);
        up1 = getObjectAnimator(curs[0], -tx, 0, sh, 0, halfDuration, halfDuration + halfDelay * 2);
        up2 = getObjectAnimator(curs[1], -tx, 0, sh, 0, halfDuration, halfDuration + halfDelay * 3);
        up3 = getObjectAnimator(curs[2], -tx, 0, sh, 0, halfDuration, halfDuration + halfDelay * 4);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(ct1, ct2, ct3, up1, up2, up3);
        animatorSet.start();

    }

    public void translateSkewCardImmediate(SkewCard skewCard, int x, int y) {
        skewCard.setTranslationX(x);
        skewCard.setTranslationY(y);
    }

    /**
     * Puts a row at the start position of skewUpAnim's incoming cards.
     */
    public void translateSkewCardsToBottom(SkewCard[] scs) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int sh = dm.heightPixels;
        int tx = (int) (sh / Math.tan(Math.toRadians(80)));
        translateSkewCardImmediate(scs[0], -tx, sh);
        translateSkewCardImmediate(scs[1], -tx, sh);
        translateSkewCardImmediate(scs[2], -tx, sh);
    }


    /**
     * Builds a linear move of translationX from sx to ex and translationY from sy to ey, lasting
     * time ms after delay ms. The delay parameter hides the static delay field inside this method.
     */
    private ObjectAnimator getObjectAnimator(View v, float sx, float ex, float sy, float ey, long time, long delay) {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", sx, ex);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translationY", sy, ey);
        ObjectAnimator oba = ObjectAnimator.ofPropertyValuesHolder(v, pvhX, pvhY);
        oba.setInterpolator(new LinearInterpolator());
        oba.setDuration(time);
        oba.setStartDelay(delay);
        return oba;
    }

    /**
     * Forwards gestures to the visible row and turns vertical flings into page changes; it
     * receives touches only through dispatchTouchEvent.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            cards[viewIndex][0].onDown(e);
            cards[viewIndex][1].onDown(e);
            cards[viewIndex][2].onDown(e);
            return super.onDown(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            cards[viewIndex][0].onSingleTap(e);
            cards[viewIndex][1].onSingleTap(e);
            cards[viewIndex][2].onSingleTap(e);


            return super.onSingleTapUp(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // slow flings are ignored
            if (!(Math.abs(velocityY) < 80)) {
                // Needs more than 150 px of raw vertical travel. Example: a fling from y 800 to y
                // 500 is 300 px up, so pageNext runs; the reverse direction runs pagePre.
                if (e2.getRawY() - e1.getRawY() > 150) {
                    pagePre();
                } else if (e1.getRawY() - e2.getRawY() > 150) {
                    pageNext();
                }
            }

            // The fling is reported as handled even when it changed nothing.
            return true;
        }
    }

    /**
     * 蓝牙连接状态的变化
     * @param event
     */
    @Override
    public void onEventMainThread(BluetoothRawEvent event) {
        // Only the controller's connection matters here. Connecting puts focus on the current
        // row's first card if none is set; disconnecting clears it.
        if (event.getCarDevice() == BluetoothService.CarDevice.CONTROLLER) {
            if (event.getAction() == BluetoothRawEvent.Action.GATT_DISCONNECTED) {
                setFocusableWithDeivceStatus(false);
            } else if (event.getAction() == BluetoothRawEvent.Action.GATT_CONNECTED) {
                setFocusableWithDeivceStatus(true);
            }
        }
    }

    /**
     * 判断蓝牙摇控器是否已连接
     * @return 未连接返回false
     */
    private boolean isControllerOn() {
        // False when the service is missing, the controller is not known, or it is not connected.
        if (getBluetoothService() !=null) {
            ModelBluetoothDevice device = getBluetoothService().getDevice(BluetoothService.CarDevice.CONTROLLER);
            if (device !=null && device.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * 当蓝牙遥控器连接的时候，默认焦点在当前页第一项
     * @param status
     */
    private void setFocusableWithDeivceStatus(boolean status) {
        // An existing focus is kept on reconnect.
        if (status) {
            if (focuseIndex == -1) {
                setFocuse(cards[viewIndex][0]);
            }
        } else {
            setFocuse(null);
        }
    }

    @Override
    public void onClick(SkewCard sc) {
        // Focus moves to the clicked card before its screen opens.
        setFocuse(sc);
        jumpTo((int) sc.getTag());
    }

    /**
     * position is the card tag, page * 3 + column: 0 PhoneMainActivity, 1 navigation, 2
     * MediaPlayerMainAct, 3 CameraMainAct, 4 SettingMainAct, 5 SettingAboutAct. Any other value
     * does nothing.
     */
    private void jumpTo(int position) {
        switch (position) {
            case 0:
                ActSkip.go(MainSkewAct.this, PhoneMainActivity.class);
                break;
            case 1:
                // While navigation runs, NaviActivity opens directly and the GPS and network check
                // is skipped.
                if (DYApplication.getDYApplication().isNavi()) {
                    LoggerUtil.d("devtag", "MainFuncFragment isNavi");
                    ActSkip.go(MainSkewAct.this, NaviActivity.class);
                } else {
                    OpenNavi();
                }
                break;
            case 2:
                ActSkip.go(MainSkewAct.this, MediaPlayerMainAct.class);
                break;
            case 3:
                ActSkip.go(MainSkewAct.this, CameraMainAct.class);
                break;
            case 4:
                ActSkip.go(MainSkewAct.this, SettingMainAct.class);
                break;
            case 5:
                ActSkip.go(MainSkewAct.this, SettingAboutAct.class);
                break;
        }
    }

    private void OpenNavi() {
        boolean isGpsOpen;
        boolean isNetOpen;

        //检测GPS
        boolean[] status = checkGpsAndNet();
        // status[0] is GPS and status[1] is the network.
        if (status[0] && status[1]) {
            ActSkip.goWithNoFlag(this, DesChoiceActivity.class);
        } else {
            isGpsOpen = status[0];
            isNetOpen = status[1];

            // Lists only the settings still off, so the dialog has one or two entries.
            final List<String> options = new ArrayList<>();
            if (!isGpsOpen && !isNetOpen) {
                options.add("开启GPS");
                options.add("开启手机网络");

            } else if (!isGpsOpen) {
                options.add("开启GPS");
            } else if (!isNetOpen) {
                options.add("开启手机网络");
            }

            ItemListDialog alertListDialog = new ItemListDialog(MainSkewAct.this);
            alertListDialog.setTitle("设置向导");
            alertListDialog.setItems(options);
            alertListDialog.setInfo("导航过程中需要开启GPS和手机网络");
            alertListDialog.setOnDialogItemSelectListener(new ItemListDialog.OnDialogItemSelectListener() {
                @Override
                public void onItemSelect(int which) {
                    // The choice is matched by label text, so these strings must stay equal to the
                    // ones added above.
                    if (options.get(which).equals("开启GPS")) {
                        // 转到手机设置界面，用户设置GPS
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        // Request code 0 makes onActivityResult run OpenNavi again on return.
                        startActivityForResult(intent, 0); // 设置完成后返回到原来的界面

                    } else if (options.get(which).equals("开启手机网络")) {
                        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                        startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
                    }
                }
            });
            alertListDialog.show();
        }
    }

    private boolean[] checkGpsAndNet() {
        boolean isGpsOpen;
        boolean isNetOpen;

        // GPS state comes from the GPS location provider and network state from NetUtil, returned
        // as {gps, net}.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        isGpsOpen = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetOpen = NetUtil.isNetEnable(this);
        return new boolean[] { isGpsOpen, isNetOpen };
    }

}
