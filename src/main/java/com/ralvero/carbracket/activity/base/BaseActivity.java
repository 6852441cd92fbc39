/*
 * Base class for the landscape screens: it keeps the display on, dims it after a minute without
 * input, and turns key, touch, controller and EventBus input into actions. It also holds the YuYin
 * dialog and routes what that dialog recognises to navigation, phone, music and settings screens.
 * onCreate registers the EventBus subscription and the local quit receiver, onResume and onPause
 * toggle FLAG_FORGROUND, and onDestroy unregisters both. Window focus gain is where mYuYinDialog
 * is obtained. Recognition results arrive through mOnRecongnizeListener and
 * dealWithRecognitionResult sorts them by result type. Most resulting actions are stored in the
 * YuYin dialog's custom dismiss listener and run only after that dialog closes. Failed or unclear
 * results speak a prompt through TtsManager. When that speech ends, mBaseHandler restarts
 * recognition, up to three times.
 */
package com.ralvero.carbracket.activity.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.tts.loopj.AsyncHttpClient;
import com.baidu.tts.loopj.AsyncHttpResponseHandler;
import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.analytics.AnalyticsUtil;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.event.BluetoothRawEvent;
import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.event.VoiceControlEvent;
import com.ralvero.carbracket.event.WarningEvent;
import com.ralvero.carbracket.mainskewboard.MainSkewAct;
import com.ralvero.carbracket.media.controller.MediaPlayerMainAct;
import com.ralvero.carbracket.media.local.MusicManager;
import com.ralvero.carbracket.media.model.Song;
import com.ralvero.carbracket.media.service.MusicService;
import com.ralvero.carbracket.navi.activity.AddressChoiceActivity;
import com.ralvero.carbracket.navi.activity.DesChoiceActivity;
import com.ralvero.carbracket.navi.activity.NaviActivity;
import com.ralvero.carbracket.navi.activity.RoutePlaningActivity;
import com.ralvero.carbracket.navi.model.CustomPoiItem;
import com.ralvero.carbracket.overall.AlarmEvent;
import com.ralvero.carbracket.overall.BannerManager;
import com.ralvero.carbracket.overall.CommandAttributes;
import com.ralvero.carbracket.overall.ConfigManager;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.overall.WarningDialog;
import com.ralvero.carbracket.overall.YuYinBannerManager;
import com.ralvero.carbracket.overall.YuYinEvent;
import com.ralvero.carbracket.phone.activity.PhoneMainActivity;
import com.ralvero.carbracket.phone.impl.ContactManager;
import com.ralvero.carbracket.phone.model.ModelContact;
import com.ralvero.carbracket.roadcamera.activity.CameraMainAct;
import com.ralvero.carbracket.setting.SettingAudioOutAct;
import com.ralvero.carbracket.setting.SettingFMAct;
import com.ralvero.carbracket.setting.SettingMainAct;
import com.ralvero.carbracket.setting.SettingNaviDesAddActivity;
import com.ralvero.carbracket.setting.SettingNaviOftenDes;
import com.ralvero.carbracket.setting.SettingVolumeDialog;
import com.ralvero.carbracket.splash.SplashAct;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.ExitAppUtil;
import com.ralvero.carbracket.util.FileUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.util.StringUtil;
import com.ralvero.carbracket.util.ToastUtil;
import com.ralvero.carbracket.widget.ItemListActivityDialog;
import com.ralvero.carbracket.widget.ItemListDialog;
import com.ralvero.carbracket.yuyin.activity.RobotResultActivity;
import com.ralvero.carbracket.yuyin.dialog.YuYinDialog;
import com.ralvero.carbracket.yuyin.event.ItemChoiceEvent;
import com.ralvero.carbracket.yuyin.model.CloudRecognitionResult;
import com.ralvero.carbracket.yuyin.model.RecognitionResult;
import com.ralvero.carbracket.yuyin.tts.TtsManager;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

/**
 * Subclasses must implement OnClick_my. They can override onBackFinished, ActGo, allowWarning and
 * ItemChoiced, and the onEvent handlers, to change the shared behaviour. FLAG_FORGROUND is the
 * main gate: most event handlers act only while the activity is between onResume and onPause.
 */
public abstract class BaseActivity extends FragmentActivity {
    /**
     * Window brightness values on the 0 to 1 scale used by
     * WindowManager.LayoutParams.screenBrightness. 0.65 is restored on each interaction and 0.05
     * is applied after inactivity.
     */
    private final static float ACTIVE_SCREEN_BRIGHTNESS = 0.65f;
    private final static float NO_ACTIVE_SCREEN_BRIGHTNESS = 0.05f;
    /**
     * Inactivity limit in milliseconds (60 000). checkHasInterAction dims the screen only when the
     * gap since the last interaction is strictly greater than this value.
     */
    private final static int NO_INTERACTION_TIME_THRESHOLD = 60 * 1000;
    /**
     * Wall-clock time of the last interaction, in milliseconds. onInterAction writes it,
     * checkHasInterAction reads it. It starts at 0, but onResume stamps it before any alarm check
     * can matter.
     */
    private long interActionTime;

    /**
     * True from onResume until onPause. It gates banners, controller and YuYin events, warnings
     * and dimming, so that only the visible activity reacts to broadcast EventBus events.
     */
    protected boolean FLAG_FORGROUND = false;

    /**
     * Compared with getLocalClassName(), which gives the class name relative to the application
     * package. Moving or renaming MainSkewAct silently breaks every check that uses this value.
     */
    protected final static String MAIN_ACTIVITY = "mainskewboard.MainSkewAct";
    /**
     * Same form as MAIN_ACTIVITY. dealWithUserWordsResult uses it to treat any free text spoken on
     * DesChoiceActivity as a destination.
     */
    protected final static String DES_CHOICE_ACTIVITY = "navi.activity.DesChoiceActivity";

    protected Context mContext;
    /**
     * Action of the local broadcast that exitReceiver listens for. Sending it through
     * LocalBroadcastManager finishes every live BaseActivity.
     */
    protected static final String QUIT_ACTION = "android_clw_quit";
    /**
     * Count of activity-hosted dialogs currently open, not a boolean. Each show must be matched by
     * exactly one hide, otherwise isActivityDialogShow reports the wrong state. That value decides
     * whether the YuYin banner stays up and whether onResume reopens the YuYin dialog.
     */
    protected int FLAG_IS_ACTIVITY_DIALOG_SHOW = 0;

    public boolean isActivityDialogShow() {
        return FLAG_IS_ACTIVITY_DIALOG_SHOW > 0;
    }

    /**
     * Increments or decrements the dialog count. With two dialogs open, one hide leaves the count
     * at 1, so isActivityDialogShow stays true.
     */
    public void setIsActivityDialogShow(boolean show) {
        if (show)
            FLAG_IS_ACTIVITY_DIALOG_SHOW++;
        else
            FLAG_IS_ACTIVITY_DIALOG_SHOW--;
    }

    /**
     * Created in onCreate, enabled in onResume and disabled in onPause, so sensor callbacks arrive
     * only while the activity is in the foreground.
     */
    MyOrientationDetector detector;

    /**
     * Null until the window first gains focus. onWindowFocusChanged then fetches it from
     * YuYinBannerManager, bound to this activity. starRecongnize does not null-check it, so the
     * window must have gained focus before that method is called.
     */
    protected YuYinDialog mYuYinDialog;


    private BluetoothService mBluetoothService;

    private MusicService mMusicService;

    /**
     * Returns the application's BluetoothService, not the mBluetoothService field.
     */
    protected BluetoothService getBluetoothService() {
        return DYApplication.getDYApplication().getBluetoothService();

    }

    public YuYinDialog getYuYinDialog() {
        return mYuYinDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Landscape is forced from the start. MyOrientationDetector may later switch between
        // landscape and reverse landscape, but never to portrait.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // 设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mContext = this;
        // greenrobot EventBus delivers events to this activity's onEvent-prefixed methods. The
        // suffix picks the thread: MainThread handlers run on the UI thread, BackgroundThread
        // handlers on a worker. The matching unregister is in onDestroy.
        EventBus.getDefault().register(mContext);

        // SENSOR_DELAY_NORMAL sets the sensor rate for orientation callbacks. The listener stays
        // inactive until enable() is called in onResume.
        detector = new MyOrientationDetector(this, SensorManager.SENSOR_DELAY_NORMAL);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(QUIT_ACTION);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app through
        // the same manager reach exitReceiver. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(mContext).registerReceiver(exitReceiver, intentFilter);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 是否需要使用方向盘（没用）
     * @return true 需要蓝牙服务，否则不需要
     */
    @Deprecated
    protected boolean needBluetoothService() {
        return false;
    }

    /**
     * 按下返回键，会优先检测语音对话框，如果正在显示则取消。
     * 若语音对话框未显示，则交由子Act重写的onBackFinished()处理
     */
    @Override
    public void onBackPressed() {
        if(getYuYinDialog() != null && getYuYinDialog().isShowing()){
            getYuYinDialog().dismiss();
        }else {
            onBackFinished();
        }

    }

    /**
     * Returns true when it closed a showing YuYin dialog. finish() relies on this: a finish
     * request made while that dialog is showing only closes the dialog and leaves the activity
     * open.
     */
    protected final boolean checkYuYinDialog() {
        if(getYuYinDialog() != null && getYuYinDialog().isShowing()){
            getYuYinDialog().dismiss();
            return true;
        }
        return false;
    }

    /**
     * 主动点击返回键时需要执行的操作，子Act可重写此方法
     */
    public void onBackFinished() {
        // By default, back opens the main board through ActGo instead of finishing this activity.
        ActGo(this, MainSkewAct.class);
    }

    public boolean getFLAG_FORGROUND() {
        return FLAG_FORGROUND;
    }

    @Override
    public void finish() {
        // The activity really finishes only when no YuYin dialog was showing. The custom
        // act_in/act_out transition is applied after super.finish(), and SplashAct is excluded
        // from it.
        if (!checkYuYinDialog()) {
            super.finish();
            if(!(this instanceof SplashAct))
                overridePendingTransition(R.anim.act_in, R.anim.act_out);
        }
    }

    /**
     * 接受到发来的闹钟事件，就检测是否有交互，没有交互则调整亮度
     * @param event
     */
    public void onEventBackgroundThread(AlarmEvent event){
        // EventBus calls this on a background thread. That is why updateBrighteness, reached from
        // here, posts its window change through runOnUiThread.
        checkHasInterAction();
    }

    /**
     * 在交互时，记录交互时间，调整亮度
     */
    public void onInterAction(){
        // Every click, key-up, touch, resume and warning ends up here, so any of them resets the
        // inactivity timer and restores full brightness.
        interActionTime = System.currentTimeMillis();
        updateBrighteness(ACTIVE_SCREEN_BRIGHTNESS);
    }

    /**
     * 检测是否有交互，没有则调整亮度
     */
    public void checkHasInterAction(){
        // Dims only a foreground window that has focus. Example: last interaction at time T, alarm
        // at T+61 000 ms; the gap 61 000 is greater than 60 000, so brightness drops to 0.05. An
        // alarm at exactly T+60 000 does not dim.
        if(FLAG_FORGROUND && hasWindowFocus()){
            if((System.currentTimeMillis() - interActionTime) > NO_INTERACTION_TIME_THRESHOLD){
                updateBrighteness(NO_ACTIVE_SCREEN_BRIGHTNESS);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logging only; the key is still handled by the superclass.
        LoggerUtil.d("zeng",getLocalClassName() + "onKeyDown:"+keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Only this int-resource overload wires clicks. After inflation, the whole decor view is
        // passed to ComUtil.initViews with onClickListener, so subclass views reach OnClick_my
        // without setting listeners themselves.
        initViews(getWindow().getDecorView(), true);
    }

    Toast toast;

    /**
     * One Toast is reused, so rapid calls replace the text on screen instead of queueing a toast
     * for each message.
     */
    protected void showToast(String s){
        if (toast == null) {
            toast = Toast.makeText(this, s, Toast.LENGTH_SHORT);
        }
        toast.setText(s);
        toast.show();
    }

    /**
     * Writes the message to the log only; no toast is shown despite the name.
     */
    protected void showDebugToast(String s){
        LoggerUtil.d("bnf","recognizer:" + s);
    }


    /**
     * Static, so the count is shared by every BaseActivity. It counts automatic recognition
     * restarts in mBaseHandler, allows three, and is reset by onVoiceClick and when the limit is
     * reached.
     */
    protected static int error_count = 0;
    /**
     * Static and shared. handleYuYinResult speaks the retry text while this is below 5 and a
     * shorter fallback after that. Nothing in this class resets it.
     */
    protected static int unknow_result_count = 0;

    /**
     * Prompt spoken, or shown in the YuYin dialog, when a result cannot be handled. Subclasses can
     * replace it because the field is protected.
     */
    protected String retry = "慢点，我没听懂";

    public void onControllerOkClick() {
        // Forwards the controller's OK button as the instrument DPAD center command.
        InstrumentKeyUtil.getInstance().sendCommand(CommandAttributes.CONTROLLER_DPAD_CENTER);
    }

    /**
     * 按下盒子的取消键后，退出当前显示的Act
     */
    public void onControllerCancelClick() {
        // Sends the back key, so the visible activity receives it through onBackPressed and its
        // YuYin-dialog check.
        InstrumentKeyUtil.getInstance().sendInstrumentKey(KeyEvent.KEYCODE_BACK);
    }

    /**
     * Receives clicks from every view wired by initViews, after the analytics event and the
     * interaction stamp.
     */
    public abstract void OnClick_my(View view);

    /**
     * Only OK_CLICK and CANCEL_CLICK are mapped here; other commands are ignored. VOICE_CLICK is
     * handled earlier, in onEventMainThread.
     */
    public void onBluetoothEvent(BluetoothControlEvent event){
        if(event.getBluetoothControlCommand() == BluetoothControlEvent.BluetoothControlCommand.OK_CLICK){
            onControllerOkClick();
        }
        else if(event.getBluetoothControlCommand() == BluetoothControlEvent.BluetoothControlCommand.CANCEL_CLICK){
            onControllerCancelClick();
        }
    }

    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The analytics event name is the view id as a decimal string, for example
            // "2131230900". That means ids change between resource builds.
            AnalyticsUtil.getInstance().onEvent(getApplicationContext(), "" + v.getId());
            onInterAction();
            OnClick_my(v);
        }
    };

    /**
     * 初始化界面上控件，为触发的点击事件赋予onClickListener
     * @param parentView 需要初始化的父视图
     * @param click 是否设置触发的onClickListener
     */
    private void initViews(final View parentView, boolean click) {
        // Exceptions from the view walk are logged and swallowed. The screen still appears, but
        // views the walk did not reach get no click handler.
        try {
            ComUtil.initViews(parentView, this, click ? onClickListener : null);
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }

    /**
     * 获取语音的按键
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every key release counts as interaction before dispatch. The event is still passed to
        // super.onKeyUp after the custom handling below.
        onInterAction();
        LoggerUtil.d("zeng", getLocalClassName() + "onKeyUp:"+keyCode);
        // KEYCODE_MENU and raw key code 172 both open recognition.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            LoggerUtil.d("zeng", getLocalClassName() + "onKeyUp onVoiceClick");
            onVoiceClick();
        }
        else if(keyCode == 172){
            LoggerUtil.d("bnf", getLocalClassName() + "onKeyUp KEYCODE_GUIDE onVoiceClick");
            onVoiceClick();
        }
        else if(keyCode == 173){
            Intent intent = new Intent();
            intent.putExtra("from_control", true);
            ActSkip.go(BaseActivity.this, CameraMainAct.class, intent);
        }

        return super.onKeyUp(keyCode, event);
    }

    /**
     * Finishes on QUIT_ACTION. Because finish() is overridden, an activity whose YuYin dialog is
     * showing only closes that dialog instead.
     */
    BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (QUIT_ACTION.equals(intent.getAction())) {
                finish();
            }
        }
    };

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.d("bnf", "base onWindowFocusChanged " + hasFocus);
        // Each focus gain, except on SplashAct, shows the YuYin banner and re-fetches the YuYin
        // dialog bound to this activity and mOnRecongnizeListener.
        if(hasFocus){
            if(!(mContext instanceof SplashAct)) {
                YuYinBannerManager.getInstance().showYuYinBanner();
                mYuYinDialog = YuYinBannerManager.getInstance().getYuYinDialog((Activity) mContext, mOnRecongnizeListener);
                // The camera, route planning, navigation and address-picking screens never get the
                // general banner.
                if (!(mContext instanceof CameraMainAct) && !(mContext instanceof RoutePlaningActivity) && !(mContext instanceof NaviActivity) &&
                        !(mContext instanceof SettingNaviDesAddActivity) && !(mContext instanceof AddressChoiceActivity) && !(mContext instanceof DesChoiceActivity)) {
                    // Whether the YuYin dialog is showing is checked when the task is posted.
                    // After 500 ms only FLAG_FORGROUND is rechecked, so a banner is skipped if the
                    // activity was paused in between.
                    if (getYuYinDialog() == null || !getYuYinDialog().isShowing())
                        mBaseHandler.postDelayed(new Runnable() {
                            public void run() {
                                if (FLAG_FORGROUND)
                                    BannerManager.getInstance().showBanner();
                            }
                        }, 500);
                }
            }
        }else {
            // On focus loss, with no activity dialog open, the YuYin banner is removed after a
            // delay. If an activity dialog took the focus, the YuYin banner is kept visible. The
            // general banner is removed in both cases.
            if(!isActivityDialogShow()) {
                YuYinBannerManager.getInstance().removeBannerDelay();
            }else {
                YuYinBannerManager.getInstance().showYuYinBanner();
            }
            BannerManager.getInstance().removeBanner();
        }
    }

    /**
     * 接收到了语音按钮点击的事件之后，调用此监听响应
     */
    public interface OnRecongnizeListener {
        void onRecongnized(final RecognitionResult xfRecognitionResult);
        void onRecongnizeFail(String errorDescription);
    }

    protected OnRecongnizeListener mOnRecongnizeListener = new OnRecongnizeListener() {
        @Override
        public void onRecongnized(RecognitionResult recognitionResult) {
            // Any exception from routing falls back to the spoken retry prompt. This covers a
            // too-short getWs() list, for example id 402 with a single entry, or a number-format
            // problem, so the user is asked again instead of the app crashing.
            try {
                dealWithRecognitionResult(recognitionResult);
            }catch (Exception e) {
                handleYuYinResult(recognitionResult);
            }
        }

        @Override
        public void onRecongnizeFail(String errorDescription) {
            handleYuYinError(errorDescription);
        }
    };

    /**
     * Attached before a retry prompt is spoken. When speech ends it detaches itself, so it fires
     * once, and sends message 0 to restart recognition.
     */
    TtsManager.TtsSpeakerListener mTtsSpeakerListener = new TtsManager.TtsSpeakerListener() {
        @Override
        public void onSpeakStart() {

        }

        @Override
        public void onSpeakEnd() {
            TtsManager.getInstance(mContext).setTtsSpeakerListener(null);
            mBaseHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Created on the UI thread with the activity, so messages and the posted Runnables (banner,
     * delayed actions) run on the main looper.
     */
    private Handler mBaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Message 0 restarts recognition while the YuYin dialog is showing. Example:
                // error_count goes 0 to 1, 2, 3 over three restarts. On the fourth message it is
                // reset to 0 and the dialog is dismissed instead.
                case 0:
                    if(mYuYinDialog != null && mYuYinDialog.isShowing()) {
                        if (error_count < 3) {
                            error_count++;
                            mYuYinDialog.starRecongnize();
                        }else {
                            error_count = 0;
                            mYuYinDialog.dismiss();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Toggles the dialog: opens it if hidden, closes it if showing. A second voice key press
     * therefore cancels listening.
     */
    protected void starRecongnize() {
        if(!mYuYinDialog.isShowing()) {
            mYuYinDialog.show();
        }else {
            mYuYinDialog.dismiss();
        }
    }

    /**
     * Same toggle, but the dialog opens with the given text, used as its prompt.
     */
    protected void starRecongnize(String tts) {
        if(!mYuYinDialog.isShowing()) {
            mYuYinDialog.show(tts);
        }else {
            mYuYinDialog.dismiss();
        }
    }

    protected void onVoiceClick(){
        onInterAction();
        LoggerUtil.d("zeng", "parent onVoiceClick");
        // A manual voice request starts with a fresh budget of three automatic restarts.
        error_count = 0;
        starRecongnize();
    }

    /**
     * Runs r on the UI thread after delayMillis. To cancel it, pass the same Runnable instance to
     * removeDelayAction.
     */
    public void sendDelayAction(Runnable r, int delayMillis) {
        mBaseHandler.postDelayed(r, delayMillis);
    }

    public void removeDelayAction(Runnable r) {
        mBaseHandler.removeCallbacks(r);
    }

    public void onEventMainThread(BluetoothControlEvent event){
        String msg = getLocalClassName() + "收到了消息：" + event.getBluetoothControlCommand().name();
        LoggerUtil.d("zeng", msg);
        // Controller events are broadcast to every registered activity; only the foreground one
        // acts. VOICE_CLICK opens recognition, and every other command goes to onBluetoothEvent.
        if(FLAG_FORGROUND) {
            if (event.getBluetoothControlCommand() == BluetoothControlEvent.BluetoothControlCommand.VOICE_CLICK) {
                LoggerUtil.d("zeng", getLocalClassName() + " onVoiceClick");
                onVoiceClick();
            } else
                onBluetoothEvent(event);
        }
    }

    public void onEventMainThread(final YuYinEvent event) {
        // Actions 4 and 5 re-show the general banner, but only when no activity dialog is counted
        // and the activity is in the foreground. Action 7 acts like a voice key press. Other
        // action values are ignored.
        if (event.action == 4 || event.action == 5) {
            if(!isActivityDialogShow() && FLAG_FORGROUND){
                BannerManager.getInstance().showBanner();
            }
        }else if (event.action == 7){
            if(FLAG_FORGROUND) {
                onVoiceClick();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        LoggerUtil.d("bnf", getLocalClassName() + " onResume");
        // SplashAct is not recorded as the top activity, so whatever ExitAppUtil does with the top
        // activity skips the splash screen.
        if(!(this instanceof SplashAct))
            ExitAppUtil.getInstance().setTopAct(this);
        AnalyticsUtil.getInstance().onPageStart(getClass().getSimpleName());
        AnalyticsUtil.getInstance().onResume(this);
        // Orientation tracking runs only while resumed. The matching disable() is in onPause.
        detector.enable();
        FLAG_FORGROUND = true;
        // Resuming counts as interaction, so a dimmed screen comes back to full brightness when an
        // activity returns.
        onInterAction();
        // If an activity dialog was still counted as open, the YuYin dialog is reopened in its
        // simple form so the spoken choice can continue after returning.
        if(isActivityDialogShow() && mYuYinDialog != null && !mYuYinDialog.isShowing())
            mYuYinDialog.showSimple();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LoggerUtil.d("bnf", getLocalClassName() + " onPause");
        AnalyticsUtil.getInstance().onPageEnd(getClass().getSimpleName());
        AnalyticsUtil.getInstance().onPause(this);
        // FLAG_FORGROUND is cleared here, so event handlers in this paused activity stop acting.
        // The YuYin dialog is dismissed so it does not stay over the next activity.
        detector.disable();
        FLAG_FORGROUND = false;
        if(mYuYinDialog != null && mYuYinDialog.isShowing())
            mYuYinDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Must mirror the register in onCreate. EventBus keeps registered subscribers referenced,
        // so without this a destroyed activity would keep receiving events.
        EventBus.getDefault().unregister(mContext);
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(exitReceiver);
    }

    /**
     * 语音事件发生变化，回调此方法
     * @param event 语音控制命令
     */
    public void onEventMainThread(VoiceControlEvent event){
        // Logs the command id only; subclasses override to act on it.
        String msg = getLocalClassName() + "收到了消息：" + event.getCommandId();
        LoggerUtil.d("zeng", msg);
    }

    /**
     * 车辆硬件连接断开时，发送对应的警告事件
     * @param event 硬件连接事件
     */
    public void onEventMainThread(BluetoothRawEvent event){
        // Only GATT_DISCONNECTED from the BOX or the CONTROLLER raises a warning; other devices
        // and actions are ignored. The WarningEvent comes back through
        // onEventMainThread(WarningEvent), so only a foreground activity shows it.
        if(event.getAction() == BluetoothRawEvent.Action.GATT_DISCONNECTED) {
            if (event.getCarDevice() == BluetoothService.CarDevice.BOX) {
                WarningEvent.sendEvent(WarningDialog.WarningType.NO_BOX);
            } else if (event.getCarDevice() == BluetoothService.CarDevice.CONTROLLER) {
                WarningEvent.sendEvent(WarningDialog.WarningType.NO_CONTROLLER);
            }
        }
    }

    protected void handleYuYinResult(final RecognitionResult recognitionResult) {
        // Runs only while the YuYin dialog is showing. Attaching mTtsSpeakerListener first means
        // the end of the prompt triggers an automatic restart of recognition, within error_count's
        // limit of three.
        if (mYuYinDialog != null && mYuYinDialog.isShowing()) {
            TtsManager.getInstance(mContext).setTtsSpeakerListener(mTtsSpeakerListener);
            // The prompt depends on the screen: a destination question on DesChoiceActivity, a
            // callee question on PhoneMainActivity, otherwise retry. Example: the sixth unclear
            // result elsewhere finds unknow_result_count at 5 and speaks the short fallback
            // instead of retry.
            if(mContext instanceof DesChoiceActivity) {
                TtsManager.getInstance(mContext).speak("你要去哪儿");
            }else if(mContext instanceof PhoneMainActivity){
                TtsManager.getInstance(mContext).speak("你要呼叫谁");
            }
            else{
                if(unknow_result_count < 5) {
                    unknow_result_count++;
                    TtsManager.getInstance(mContext).speak(retry);
                }else {
                    TtsManager.getInstance(mContext).speak("没听懂");
                }
            }
        }else {
            // With no dialog showing, the listener is cleared so no stale prompt can restart
            // recognition later.
            TtsManager.getInstance(mContext).setTtsSpeakerListener(null);
        }
    }

    protected void handleYuYinUnHandle(String s) {
        // Three cases: dialog showing, so speak s (or retry when s is null) and restart
        // afterwards; dialog existing but hidden, so reopen it with that text; no dialog, so only
        // clear the TTS listener.
        if (mYuYinDialog != null) {
            if (mYuYinDialog.isShowing()) {
                TtsManager.getInstance(mContext).setTtsSpeakerListener(mTtsSpeakerListener);
                if(s == null){
                    TtsManager.getInstance(mContext).speak(retry);
                }else{
                    TtsManager.getInstance(mContext).speak(s);
                }

            } else {
                if(s == null) {
                    mYuYinDialog.show(retry);
                }else {
                    mYuYinDialog.show(s);
                }
            }
        }else {
            TtsManager.getInstance(mContext).setTtsSpeakerListener(null);
        }
    }

    protected void handleYuYinError(String errorDescription) {
        // No prompt is spoken on failure. Recognition is restarted at once through message 0,
        // which still counts toward the three-restart limit.
        if(mYuYinDialog != null && mYuYinDialog.isShowing()) {
            TtsManager.getInstance(mContext).setTtsSpeakerListener(null);
            mBaseHandler.sendEmptyMessage(0);
        }

    }

    /**
     * 把返回的结果分别交给各模块来处理
     * @param recognitionResult
     */
    public void dealWithRecognitionResult(final RecognitionResult recognitionResult) {
        //1，如果是本地
        if (recognitionResult.getType() == 0) {
            // Type 0 is a local result. The list is walked from the end so that remove(i) never
            // shifts an entry still to be visited. Example: first-candidate ids [1, 65535, 20]:
            // i=2 keeps 20, i=1 removes, i=0 keeps 1, giving [1, 20].
            for(int i = recognitionResult.getLocalRecognitionResult().getWs().size() - 1; i >= 0; i--) {
                if(recognitionResult.getLocalRecognitionResult().getWs().get(i).getCw().get(0).getId() == 65535)
                    recognitionResult.getLocalRecognitionResult().getWs().remove(i);
            }
            // After filtering, the first entry's id chooses the path. Id 0 treats entry 0's getW()
            // text as free words, and id 402 does the same with entry 1. Both need those entries
            // to exist; an IndexOutOfBounds here falls back to the retry prompt through
            // mOnRecongnizeListener.
            switch (recognitionResult.getLocalRecognitionResult().getWs().get(0).getCw().get(0).getId()){
                case 0:
                    showDebugToast("找到:" + recognitionResult.getLocalRecognitionResult().getWs().get(0).getCw().get(0).getW());
                    dealWithUserWordsResult(recognitionResult.getLocalRecognitionResult().getWs().get(0).getCw().get(0).getW());
                    break;
                case 402:
                    showDebugToast("找到:" + recognitionResult.getLocalRecognitionResult().getWs().get(1).getCw().get(0).getW());
                    dealWithUserWordsResult(recognitionResult.getLocalRecognitionResult().getWs().get(1).getCw().get(0).getW());
                    break;
                default:
                    // Every other id is a command. It is stored in the dismiss listener and runs
                    // only after the dialog closes. With no dialog the command is dropped, because
                    // the dismiss below is skipped too.
                    if (mYuYinDialog != null)
                        mYuYinDialog.setCustomOnDismissListener(new YuYinDialog.CustomOnDismissListener() {
                            @Override
                            public void onDismiss(View dialog) {
                                // Repeats the 65535 filter on the same list object. After the
                                // first pass this removes nothing, so the indexes stay the same as
                                // those checked above.
                                for(int i = recognitionResult.getLocalRecognitionResult().getWs().size() - 1; i >= 0; i--) {
                                    if(recognitionResult.getLocalRecognitionResult().getWs().get(i).getCw().get(0).getId() == 65535)
                                        recognitionResult.getLocalRecognitionResult().getWs().remove(i);
                                }
                                // An id of 0 here does nothing. For other ids the TTS listener is
                                // attached before the acknowledgement is spoken, so the end of
                                // that speech cannot be missed. The command then runs on the UI
                                // thread once speech ends.
                                if(recognitionResult.getLocalRecognitionResult().getWs().get(0).getCw().get(0).getId() != 0){
                                    TtsManager.getInstance(mContext).setTtsSpeakerListener(new TtsManager.TtsSpeakerListener() {
                                        @Override
                                        public void onSpeakStart() {

                                        }

                                        @Override
                                        public void onSpeakEnd() {
                                            // The listener detaches itself first so the command
                                            // runs once even if more speech follows.
                                            TtsManager.getInstance(mContext).setTtsSpeakerListener(null);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    switch (recognitionResult.getLocalRecognitionResult().getWs().get(0).getCw().get(0).getId()) {
                                                        // Id 1 takes its target from entry 1's id, for
                                                        // example 20 opens the phone screen. Unknown inner
                                                        // ids do nothing, and a missing entry 1 throws on
                                                        // the UI thread, outside the fallback catch.
                                                        case 1:
                                                            switch (recognitionResult.getLocalRecognitionResult().getWs().get(1).getCw().get(0).getId()) {
                                                                case 10:
                                                                    ActGo((Activity) mContext, MainSkewAct.class);
                                                                    break;
                                                                case 20:
                                                                    ActGo((Activity) mContext, PhoneMainActivity.class);
                                                                    break;
                                                                case 30:
                                                                    Intent intent = new Intent();
                                                                    intent.putExtra("from_yuyin", true);
                                                                    ActGo((Activity) mContext, DesChoiceActivity.class, intent);
                                                                    break;
                                                                case 40:
                                                                    // On the main board the player screen opens with
                                                                    // media_play_intent. Anywhere else playback starts
                                                                    // through MediaControlEvent without leaving the
                                                                    // current screen.
                                                                    if(getLocalClassName().equals(MAIN_ACTIVITY)) {
                                                                        Intent intentMusic = new Intent();
                                                                        intentMusic.putExtra("media_play_intent", true);
                                                                        ActGo((Activity) mContext, MediaPlayerMainAct.class, intentMusic);
                                                                    } else
                                                                        MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.START, true);
                                                                    break;
                                                                case 41:
                                                                    ActGo((Activity) mContext, MediaPlayerMainAct.class);
                                                                    break;
                                                                case 48:
                                                                    Intent intentMusicPlay = new Intent();
                                                                    intentMusicPlay.putExtra("media_play_intent", true);
                                                                    ActGo((Activity) mContext, MediaPlayerMainAct.class, intentMusicPlay);
                                                                    break;
                                                                case 49:
                                                                    MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.START, true);
                                                                    break;
                                                                case 60:
                                                                    ActGo((Activity) mContext, SettingMainAct.class);
                                                                    break;
                                                                case 201:
                                                                    // Sub-module extras used across this switch:
                                                                    // phone_sub_module 1 and 2 for ids 201 and 202;
                                                                    // navi_sub_module 3, 1 and 2 for ids 301, 302 and
                                                                    // 303. Under id 1, inner 601 opens
                                                                    // SettingAudioOutAct, while a direct 601 below opens
                                                                    // SettingFMAct.
                                                                    Intent intentCALLLOGS = new Intent();
                                                                    intentCALLLOGS.putExtra("phone_sub_module", 1);
                                                                    ActGo((Activity) mContext, PhoneMainActivity.class, intentCALLLOGS);
                                                                    break;
                                                                case 202:
                                                                    Intent intentCONTACTS = new Intent();
                                                                    intentCONTACTS.putExtra("phone_sub_module", 2);
                                                                    ActGo((Activity) mContext, PhoneMainActivity.class, intentCONTACTS);
                                                                    break;
                                                                case 301:
                                                                    Intent intentNEARBY = new Intent();
                                                                    intentNEARBY.putExtra("navi_sub_module", 3);
                                                                    ActGo((Activity) mContext, DesChoiceActivity.class, intentNEARBY);
                                                                    break;
                                                                case 302:
                                                                    Intent intentOFTEN = new Intent();
                                                                    intentOFTEN.putExtra("navi_sub_module", 1);
                                                                    ActGo((Activity) mContext, DesChoiceActivity.class, intentOFTEN);
                                                                    break;
                                                                case 303:
                                                                    Intent intentRECENT = new Intent();
                                                                    intentRECENT.putExtra("navi_sub_module", 2);
                                                                    ActGo((Activity) mContext, DesChoiceActivity.class, intentRECENT);
                                                                    break;
                                                                case 601:
                                                                    ActGo((Activity) mContext, SettingAudioOutAct.class);
                                                                    break;
                                                                case 602:
                                                                    ActGo((Activity) mContext, SettingNaviOftenDes.class);
                                                                    break;
                                                            }
                                                            break;
                                                        case 3:
                                                            // Id 3 with no second entry acts as back, except on
                                                            // the main board, where it does nothing. With a
                                                            // second entry, that entry's id selects the module
                                                            // to return to.
                                                            if (recognitionResult.getLocalRecognitionResult().getWs().size() == 1) {
                                                                if (!(mContext instanceof MainSkewAct))
                                                                    onBackPressed();
                                                                break;
                                                            }
                                                            switch (recognitionResult.getLocalRecognitionResult().getWs().get(1).getCw().get(0).getId()) {
                                                                case 10:
                                                                    ActGo((Activity) mContext, MainSkewAct.class);
                                                                    break;
                                                                case 20:
                                                                    Intent intentPhone = new Intent();
                                                                    intentPhone.putExtra("back_to_module", true);
                                                                    ActGo((Activity) mContext, PhoneMainActivity.class, intentPhone);
                                                                    break;
                                                                case 30:
                                                                    // With navigation active the running NaviActivity is
                                                                    // reopened; otherwise the destination chooser opens
                                                                    // with from_yuyin.
                                                                    if (DYApplication.getDYApplication().isNavi())
                                                                        ActSkip.go((Activity) mContext, NaviActivity.class);
                                                                    else {
                                                                        Intent intent30 = new Intent();
                                                                        intent30.putExtra("from_yuyin", true);
                                                                        ActGo((Activity) mContext, DesChoiceActivity.class, intent30);
                                                                    }
                                                                    break;
                                                                case 40:
                                                                    ActGo((Activity) mContext, MediaPlayerMainAct.class);
                                                                    break;
                                                                case 60:
                                                                    ActGo((Activity) mContext, SettingMainAct.class);
                                                                    break;
                                                            }
                                                            break;
                                                        case 10:
                                                            ActGo((Activity) mContext, MainSkewAct.class);
                                                            break;
                                                        case 30:
                                                            Intent intent = new Intent();
                                                            intent.putExtra("from_yuyin", true);
                                                            ActGo((Activity) mContext, DesChoiceActivity.class, intent);
                                                            break;
                                                        case 20:
                                                            ActGo((Activity) mContext, PhoneMainActivity.class);
                                                            break;
                                                        case 22:
                                                            // Id 22 reads candidate words from entry 1, through
                                                            // dealWithCallPhoneResult with isPhone false.
                                                            dealWithCallPhoneResult(recognitionResult, false);
                                                            break;
                                                        case 40:
                                                            if(getLocalClassName().equals(MAIN_ACTIVITY)) {
                                                                Intent intentMusic = new Intent();
                                                                intentMusic.putExtra("media_play_intent", true);
                                                                ActGo((Activity) mContext, MediaPlayerMainAct.class, intentMusic);
                                                            } else
                                                                MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.START, true);
                                                            break;
                                                        case 41:
                                                            ActGo((Activity) mContext, MediaPlayerMainAct.class);
                                                            break;
                                                        case 60:
                                                            ActGo((Activity) mContext, SettingMainAct.class);
                                                            break;
                                                        case 48:
                                                            Intent intentMusicMain = new Intent();
                                                            intentMusicMain.putExtra("media_play_intent", true);
                                                            ActGo((Activity) mContext, MediaPlayerMainAct.class, intentMusicMain);
                                                            break;
                                                        case 49:
                                                            MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.START, true);
                                                            break;
                                                        case 34:
                                                            EventBus.getDefault().post(new VoiceControlEvent(34));
                                                            break;
                                                        case 35:
                                                            // Ids 35 and 36 post a VoiceControlEvent only while
                                                            // navigating, so only the navigation screen can act
                                                            // on them. Without navigation, the user is taken to
                                                            // the destination chooser.
                                                            if (DYApplication.getDYApplication().isNavi()) {
                                                                EventBus.getDefault().post(new VoiceControlEvent(35));
                                                            } else {
                                                                Intent intent35 = new Intent();
                                                                intent35.putExtra("from_yuyin", true);
                                                                ActGo((Activity) mContext, DesChoiceActivity.class, intent35);
                                                            }
                                                            break;
                                                        case 36:
                                                            if (DYApplication.getDYApplication().isNavi()) {
                                                                EventBus.getDefault().post(new VoiceControlEvent(36));
                                                            } else {
                                                                Intent intent36 = new Intent();
                                                                intent36.putExtra("from_yuyin", true);
                                                                ActGo((Activity) mContext, DesChoiceActivity.class, intent36);
                                                            }
                                                            break;
                                                        case 37:
                                                            EventBus.getDefault().post(new VoiceControlEvent(37));
                                                            break;
                                                        case 32:
                                                            // Ids 32 and 33 plan a route to the saved first or
                                                            // second place (naviTo types 1 and 2) and keep the
                                                            // current screen open, because isFinish is false.
                                                            naviTo(1, false);
                                                            break;
                                                        case 33:
                                                            naviTo(2, false);
                                                            break;
                                                        case 78:
                                                            // Entry 0's text is parsed as a 1-based number and
                                                            // passed on 0-based, for example "3" becomes 2. Any
                                                            // parse failure falls to the catch.
                                                            try {
                                                                LoggerUtil.d("bnf", "条目选择：" + recognitionResult.getLocalRecognitionResult().getWs().get(0).getCw().get(0).getW());
                                                                ItemChoiceEvent itemChoiceEvent = new ItemChoiceEvent(Integer.parseInt(recognitionResult.getLocalRecognitionResult().getWs().get(0).getCw().get(0).getW()) - 1);
                                                                EventBus.getDefault().post(itemChoiceEvent);
                                                                ItemChoiced(Integer.parseInt(recognitionResult.getLocalRecognitionResult().getWs().get(0).getCw().get(0).getW()) - 1);
                                                            } catch (Exception e) {
                                                                // In the catch, the Chinese numerals one to nine map
                                                                // to 0 to 8, and other text leaves 0, so the first
                                                                // item is chosen. Both paths post an ItemChoiceEvent
                                                                // and then call the ItemChoiced hook with the same
                                                                // index.
                                                                int index = 0;
                                                                String num = recognitionResult.getLocalRecognitionResult().getWs().get(0).getCw().get(0).getW();
                                                                LoggerUtil.d("bnf", "条目选择：" + num);
                                                                if (num.equals("一"))
                                                                    index = 0;
                                                                else if (num.equals("二"))
                                                                    index = 1;
                                                                else if (num.equals("三"))
                                                                    index = 2;
                                                                else if (num.equals("四"))
                                                                    index = 3;
                                                                else if (num.equals("五"))
                                                                    index = 4;
                                                                else if (num.equals("六"))
                                                                    index = 5;
                                                                else if (num.equals("七"))
                                                                    index = 6;
                                                                else if (num.equals("八"))
                                                                    index = 7;
                                                                else if (num.equals("九"))
                                                                    index = 8;

                                                                ItemChoiceEvent itemChoiceEvent = new ItemChoiceEvent(index);
                                                                EventBus.getDefault().post(itemChoiceEvent);
                                                                ItemChoiced(index);
                                                            }
                                                            break;
                                                        // Ids 42 and 44 both skip to the next track.
                                                        case 42:
                                                        case 44:
                                                            showToast("下一首");
                                                            MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.NEXT, true);
                                                            break;
                                                        case 43:
                                                            showToast("上一首");
                                                            MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.PREVIEW, true);
                                                            break;
                                                        case 45:
                                                            ToastUtil.showMessage(mContext, "音乐已暂停");
                                                            MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.PAUSE, true);
                                                            break;
                                                        case 71:
                                                            // Ids 71, 76 and 77 each open a fresh
                                                            // SettingVolumeDialog. The last two also step the
                                                            // volume once after showing it.
                                                            SettingVolumeDialog settingVolumeDialog = new SettingVolumeDialog(mContext, null, true);
                                                            settingVolumeDialog.show();
                                                            break;
                                                        case 76:
                                                            showToast("音量加");
                                                            SettingVolumeDialog settingVolumeDialogUP = new SettingVolumeDialog(mContext, null, true);
                                                            settingVolumeDialogUP.show();
                                                            settingVolumeDialogUP.upVolume();
                                                            break;
                                                        case 77:
                                                            showToast("音量减");
                                                            SettingVolumeDialog settingVolumeDialogDown = new SettingVolumeDialog(mContext, null, true);
                                                            settingVolumeDialogDown.show();
                                                            settingVolumeDialogDown.downVolume();
                                                            break;
                                                        case 201:
                                                            Intent intentCALLLOGS = new Intent();
                                                            intentCALLLOGS.putExtra("phone_sub_module", 1);
                                                            ActGo((Activity) mContext, PhoneMainActivity.class, intentCALLLOGS);
                                                            break;
                                                        case 202:
                                                            Intent intentCONTACTS = new Intent();
                                                            intentCONTACTS.putExtra("phone_sub_module", 2);
                                                            ActGo((Activity) mContext, PhoneMainActivity.class, intentCONTACTS);
                                                            break;
                                                        case 301:
                                                            Intent intentNEARBY = new Intent();
                                                            intentNEARBY.putExtra("navi_sub_module", 3);
                                                            ActGo((Activity) mContext, DesChoiceActivity.class, intentNEARBY);
                                                            break;
                                                        case 302:
                                                            Intent intentOFTEN = new Intent();
                                                            intentOFTEN.putExtra("navi_sub_module", 1);
                                                            ActGo((Activity) mContext, DesChoiceActivity.class, intentOFTEN);
                                                            break;
                                                        case 303:
                                                            Intent intentRECENT = new Intent();
                                                            intentRECENT.putExtra("navi_sub_module", 2);
                                                            ActGo((Activity) mContext, DesChoiceActivity.class, intentRECENT);
                                                            break;
                                                        case 401:
                                                            if (getLocalClassName().equals(MAIN_ACTIVITY)) {
                                                                Intent intentMusicInMain = new Intent();
                                                                intentMusicInMain.putExtra("media_play_intent", true);
                                                                ActGo((Activity) mContext, MediaPlayerMainAct.class, intentMusicInMain);
                                                            } else
                                                                MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.START, true);
                                                            break;
                                                        case 601:
                                                            ActGo((Activity) mContext, SettingFMAct.class);
                                                            break;
                                                        case 602:
                                                            ActGo((Activity) mContext, SettingNaviOftenDes.class);
                                                            break;
                                                        default:
                                                            // Unknown command ids go to handleYuYinResult. That
                                                            // speaks a prompt only if the YuYin dialog is
                                                            // showing by then; otherwise it only clears the TTS
                                                            // listener.
                                                            handleYuYinResult(recognitionResult);
                                                            break;
                                                    }
                                                }
                                            });
                                        }
                                    });

                                    TtsManager.getInstance(mContext).speak("好的");
                                }
                            }
                        });
                    // Dismissing is what runs the listener set above, so the listener must be set
                    // before this call.
                    if (mYuYinDialog != null)
                        mYuYinDialog.dismiss();
                    break;
            }


        }
        //2，如果是云端
        else if (recognitionResult.getType() == 1) {
            // Type 1 is a cloud result, routed by service. Music, map and telephone actions wait
            // for the dialog to close, chat goes straight to the retry prompt, and other services
            // are ignored.
            final CloudRecognitionResult cloudRecognitionResult = recognitionResult.getCloudRecognitionResult();
            switch (cloudRecognitionResult.getService()) {
                case music:
                    if (mYuYinDialog != null)
                        mYuYinDialog.setCustomOnDismissListener(new YuYinDialog.CustomOnDismissListener() {
                            @Override
                            public void onDismiss(View dialog) {
                                showToast("音乐服务");
                                // Same main-board rule as the local music commands: open the
                                // player from the main board, otherwise start playback in place.
                                if(getLocalClassName().equals(MAIN_ACTIVITY)) {
                                    Intent intent = new Intent();
                                    intent.putExtra("media_play_intent", true);
                                    ActGo((Activity) mContext, MediaPlayerMainAct.class, intent);
                                } else
                                    MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.START, true);
                            }
                        });
                    if (mYuYinDialog != null)
                        mYuYinDialog.dismiss();
                    break;
                case map:
                    if (mYuYinDialog != null)
                        mYuYinDialog.setCustomOnDismissListener(new YuYinDialog.CustomOnDismissListener() {
                            @Override
                            public void onDismiss(View dialog) {
                                showToast("地图服务");
                                // ROUTE and POSITION both end in dealWithNaviResult, which reads
                                // the end location or the location slot. Other operations do
                                // nothing.
                                switch (cloudRecognitionResult.getOperation()) {
                                    case ROUTE:
                                        showDebugToast("导航:从 " + cloudRecognitionResult.getSemantic().getSlots().getStartLoc().getPoi() + " 到 " + cloudRecognitionResult.getSemantic().getSlots().getEndLoc().getPoi());
                                        dealWithNaviResult(recognitionResult);
                                        break;
                                    case POSITION:
                                        showDebugToast("导航:到 " + cloudRecognitionResult.getSemantic().getSlots().getLocation().getPoi());
                                        dealWithNaviResult(recognitionResult);
                                        break;
                                }
                            }
                        });
                    if (mYuYinDialog != null)
                        mYuYinDialog.dismiss();
                    break;
                case telephone:
                    if (mYuYinDialog != null)
                        mYuYinDialog.setCustomOnDismissListener(new YuYinDialog.CustomOnDismissListener() {
                            @Override
                            public void onDismiss(View dialog) {
                                showToast("电话服务");
                                switch (cloudRecognitionResult.getOperation()) {
                                    case CALL:
                                        // A CALL with a number slot either shows a one-item
                                        // confirm dialog and speaks the number, when isNumberOpen
                                        // is set, or dials directly. Without a number slot the
                                        // retry prompt is spoken.
                                        if (cloudRecognitionResult.getSemantic().getSlots().getCode() != null) {
                                            if (ConfigManager.getInstance().isNumberOpen()) {
                                                List<String> numbers = new ArrayList<>();
                                                numbers.add(cloudRecognitionResult.getSemantic().getSlots().getCode());
                                                ItemListDialog alertListDialog = new ItemListDialog(mContext);
                                                alertListDialog.setTitle("您要呼叫的号码是?");
                                                alertListDialog.setItems(numbers);
                                                alertListDialog.setInfo("按“确定”按钮，立即拨打");
                                                alertListDialog.setOnDialogItemSelectListener(new ItemListDialog.OnDialogItemSelectListener() {
                                                    @Override
                                                    public void onItemSelect(int which) {
                                                        ComUtil.callPhone((Activity) mContext, null, numbers.get(0));
                                                    }
                                                });
                                                alertListDialog.show();
                                                TtsManager.getInstance(mContext).speak("请确定您要呼叫" + numbers.get(0));
                                            } else
                                                ComUtil.callPhone((Activity) mContext, null, cloudRecognitionResult.getSemantic().getSlots().getCode());
                                        } else
                                            handleYuYinResult(recognitionResult);
                                        break;
                                }
                            }
                        });
                    if (mYuYinDialog != null)
                        mYuYinDialog.dismiss();
                    break;
                case chat:
                    handleYuYinResult(recognitionResult);
                    break;
            }
        }
        //3，如果是纯文本
        else if(recognitionResult.getType() == 2){
            // Type 2 is plain text and goes to the full free-text handler. Any other type is
            // ignored.
            showDebugToast("纯文本");
            dealWithUserWordsResult(recognitionResult);
        }
    }

    /**
     * Hook called with the 0-based item index after an ItemChoiceEvent is posted for a spoken
     * choice. It does nothing by default.
     */
    protected void ItemChoiced(int i) {

    }

    /**
     * Type 1 loads the object saved as often_poi_home and type 2 the one saved as
     * often_poi_office. Each must exist and have status 1, otherwise a toast is shown and nothing
     * opens. Any other type opens route planning with an empty bundle.
     */
    private void naviTo(int type, boolean isFinish) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if(type == 1){
            CustomPoiItem customPoiItem = (CustomPoiItem) FileUtil.readFile(this, "often_poi_home");
            if(customPoiItem != null && customPoiItem.getStatus() == 1)
                bundle.putSerializable("des_poi", customPoiItem);
            else {
                showToast("未设置家的地址");
                return;
            }
        }
        else if(type == 2) {
            CustomPoiItem customPoiItem = (CustomPoiItem) FileUtil.readFile(this, "often_poi_office");
            if (customPoiItem != null && customPoiItem.getStatus() == 1)
                bundle.putSerializable("des_poi", customPoiItem);

            else {
                showToast("未设置公司的地址");
                return;
            }
        }
        intent.putExtras(bundle);
        ActSkip.goWithNoFlag(this, RoutePlaningActivity.class, intent);
        // With isFinish set, this screen closes after route planning opens, except on the main
        // board, which always stays.
        if(isFinish && !getLocalClassName().equals(MAIN_ACTIVITY))
            finish();
    }

    private void dealWithUserWordsResult(RecognitionResult recognitionResult) {
        // Full-width 。？！ are stripped first, so keyword and length checks see only the words.
        // Example: "第二个。" becomes "第二个", three characters long.
        final String name = recognitionResult.getUnknowResult().getText().replace("。", "").replace("？", "").replace("！", "");
        // A pending result handler takes priority: it receives the text after the dialog closes
        // and is then cleared, so it fires once. The multi-number and contact pickers install such
        // handlers to receive the spoken choice.
        if(mYuYinDialog != null && mYuYinDialog.getResultHandler() != null){
            mYuYinDialog.setCustomOnDismissListener(new YuYinDialog.CustomOnDismissListener() {
                @Override
                public void onDismiss(View dialog) {
                    mYuYinDialog.getResultHandler().onResult(name);
                    mYuYinDialog.setResultHandler(null);
                }
            });
            mYuYinDialog.dismiss();
            return;
        }

        // && binds tighter than ||, so "导航" counts only together with "地址", while the other
        // phrases match on their own. Example: "导航去公园" matches through "导航去"; "导航设置" matches
        // nothing.
        if(name.contains("带我到") || name.contains("规划到") || name.contains("导航到") || name.contains("导航去") || name.contains("导航") && name.contains("地址")){
            if(mYuYinDialog != null)
                mYuYinDialog.setCustomOnDismissListener(new YuYinDialog.CustomOnDismissListener() {
                    @Override
                    public void onDismiss(View dialog) {
                        dealWithNaviResult(recognitionResult);
                    }
                });
            // Without a dialog there is no dismiss to wait for, so navigation starts at once.
            if(mYuYinDialog != null)
                mYuYinDialog.dismiss();
            else {
                dealWithNaviResult(recognitionResult);
            }
            return;
        }
        // On the destination chooser, any remaining text is taken as a place name.
        if(getLocalClassName().equals(DES_CHOICE_ACTIVITY)){
            dealWithNaviResult(name);
            return;
        }
        // Matches exactly 第, one character, then 条 or 个. Example: "第三条" gives the middle character
        // 三 and index 2. Other middle characters give index 0, and the result is always consumed
        // even if an exception is swallowed.
        if(name.length() == 3 && name.substring(0, 1).equals("第") && (name.substring(2, 3).equals("条") || name.substring(2, 3).equals("个"))){
            try {
                int index = 0;
                LoggerUtil.d("bnf", "条目选择：" + name.substring(1, 2));
                if(name.substring(1, 2).equals("一"))
                    index = 0;
                else if(name.substring(1, 2).equals("二"))
                    index = 1;
                else if(name.substring(1, 2).equals("三"))
                    index = 2;
                else if(name.substring(1, 2).equals("四"))
                    index = 3;
                else if(name.substring(1, 2).equals("五"))
                    index = 4;
                else if(name.substring(1, 2).equals("六"))
                    index = 5;
                else if(name.substring(1, 2).equals("七"))
                    index = 6;
                else if(name.substring(1, 2).equals("八"))
                    index = 7;
                else if(name.substring(1, 2).equals("九"))
                    index = 8;

                ItemChoiceEvent itemChoiceEvent = new ItemChoiceEvent(index);
                EventBus.getDefault().post(itemChoiceEvent);
                ItemChoiced(index);
            }catch (Exception e){

            }
            return;
        }
        ItemListActivityDialog alertListDialog = new ItemListActivityDialog(mContext);
        List<String> words = new ArrayList<String>();
        // Lookups run in order contact, singer, song, and stop at the first hit, so the list holds
        // at most one entry. The bracketed suffix records the kind for showhUserWordsAlert to
        // parse later.
        if(ContactManager.getInstance(mContext).getContactByName(name) != null) {
            words.add(name + "(联系人)");
            alertListDialog.setTitle("找到以下联系人");
        } else if(MusicManager.getInstance().getSingerByName(name) != null) {
            words.add(MusicManager.getInstance().getSingerByName(name).getSinger() + "(歌手)");
            alertListDialog.setTitle("找到以下歌手");
        }
        else if(MusicManager.getInstance().getSongByName(name) != null) {
            words.add(MusicManager.getInstance().getSongByName(name).getTitle() + "(歌曲)");
            alertListDialog.setTitle("找到以下歌曲");
        }

        // Text that matches nothing local is sent to the chat robot.
        if(words.size() == 0) {
            handleByRobot(name);
        }
        else {
            if(mYuYinDialog != null)
                mYuYinDialog.setCustomOnDismissListener(new YuYinDialog.CustomOnDismissListener() {
                    @Override
                    public void onDismiss(View dialog) {
                        showhUserWordsAlert(alertListDialog, words);
                    }
                });
            if(mYuYinDialog != null)
                mYuYinDialog.dismiss();
            else
                showhUserWordsAlert(alertListDialog, words);
        }
    }

    /**
     * Variant for local ids 0 and 402. It skips punctuation stripping, navigation phrases and
     * ordinal parsing, and keeps the result-handler, lookup and robot steps.
     */
    private void dealWithUserWordsResult(final String name) {
        if(mYuYinDialog != null && mYuYinDialog.getResultHandler() != null){
            mYuYinDialog.setCustomOnDismissListener(new YuYinDialog.CustomOnDismissListener() {
                @Override
                public void onDismiss(View dialog) {
                    mYuYinDialog.getResultHandler().onResult(name);
                    mYuYinDialog.setResultHandler(null);
                }
            });
            mYuYinDialog.dismiss();
            return;
        }

        ItemListActivityDialog alertListDialog = new ItemListActivityDialog(mContext);
        List<String> words = new ArrayList<String>();
        if(ContactManager.getInstance(mContext).getContactByName(name) != null) {
            words.add(name + "(联系人)");
            alertListDialog.setTitle("找到以下联系人");
        } else if(MusicManager.getInstance().getSingerByName(name) != null) {
            words.add(MusicManager.getInstance().getSingerByName(name).getSinger() + "(歌手)");
            alertListDialog.setTitle("找到以下歌手");
        }
        else if(MusicManager.getInstance().getSongByName(name) != null) {
            words.add(MusicManager.getInstance().getSongByName(name).getTitle() + "(歌曲)");
            alertListDialog.setTitle("找到以下歌曲");
        }

        if(words.size() == 0) {
            handleByRobot(name);
        }
        else {
            if(mYuYinDialog != null)
                mYuYinDialog.setCustomOnDismissListener(new YuYinDialog.CustomOnDismissListener() {
                    @Override
                    public void onDismiss(View dialog) {
                        showhUserWordsAlert(alertListDialog, words);
                    }
                });
            if(mYuYinDialog != null)
                mYuYinDialog.dismiss();
            else
                showhUserWordsAlert(alertListDialog, words);
        }
    }

    private void handleByRobot(String s) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The text and the device id from ComUtil.getUniqueId are URL-encoded into the query.
        // Without encoding, characters such as & or spaces in the recognised text would break the
        // request.
        client.post("http://www.tuling123.com/openapi/api?key=YOUR_TULING_API_KEY&info=" + encodeQueryValue(s) + "&userid=" + encodeQueryValue(ComUtil.getUniqueId(mContext)),new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String result = new String(bytes);
                LoggerUtil.d("jiqiren", "onSuccess:" + result);
                // The reply must be a JSON object with a "text" field; "url" is optional. Each
                // "br" in the text is replaced by a space before it is spoken.
                final JSONObject jsonObject = JSONObject.parseObject(result);
                getYuYinDialog().dismiss();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Speech is started on a new thread, so the UI callback returns without
                        // waiting on TtsManager.
                        TtsManager.getInstance(mContext).speak(jsonObject.getString("text").replace("br", " "));
                    }
                }).start();
                // Replies that carry a url, or text longer than 25 characters, also open
                // RobotResultActivity with the raw JSON. Shorter replies are only spoken.
                if(jsonObject.getString("url") != null || jsonObject.getString("text").length() > 25) {
                    Intent intent = new Intent();
                    intent.putExtra("from_robot", result);
                    ActGo((Activity) mContext, RobotResultActivity.class, intent);
                }
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                String result = bytes != null ? new String(bytes) : "";
                LoggerUtil.d("jiqiren", "onFailure:" + result);
                // A failure speaks the not-found message, or reopens the YuYin dialog with it when
                // the dialog is hidden.
                handleYuYinUnHandle("没有找到相关内容");
            }
        });
    }

    private static String encodeQueryValue(Object value) {
        try {
            // String.valueOf turns null into "null". UTF-8 support is required on every Java
            // platform, so the catch only satisfies the checked exception. Example: "你好 a" becomes
            // "%E4%BD%A0%E5%A5%BD+a".
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void showhUserWordsAlert(ItemListActivityDialog alertListDialog, final List<String> words){
        alertListDialog.setItems(words);
        alertListDialog.setOnDialogItemSelectListener(new ItemListActivityDialog.OnDialogItemSelectListener() {
            @Override
            public void onItemSelect(int which) {
                // Picks the action from the suffix the list was built with, then strips it to look
                // the item up again. Contacts go to doCall; singers and songs open the player with
                // the looked-up object in the "song" extra.
                if(words.get(which).contains("(联系人)"))
                    doCall(ContactManager.getInstance(mContext).getContactByName(words.get(which).replace("(联系人)", "")));
                else if(words.get(which).contains("(歌手)")) {
                    Intent intent = new Intent();
                    intent.putExtra("media_play_intent", true);
                    intent.putExtra("song", MusicManager.getInstance().getSingerByName(words.get(which).replace("(歌手)", "")));
                    ActGo((Activity)mContext, MediaPlayerMainAct.class, intent);
                }
                else if(words.get(which).contains("(歌曲)")){
                    Intent intent = new Intent();
                    intent.putExtra("media_play_intent", true);
                    Song song = MusicManager.getInstance().getSongByName(words.get(which).replace("(歌曲)", ""));
                    intent.putExtra("song", song);
                    ActGo((Activity)mContext, MediaPlayerMainAct.class, intent);
                }
            }
        });
        // Closing the list also closes the YuYin dialog, so no listening session outlives the
        // choice.
        alertListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(getYuYinDialog() != null && getYuYinDialog().isShowing())
                    getYuYinDialog().dismiss();
            }
        });
        alertListDialog.show();
        // The dialog title is spoken so the user hears what kind of match was found.
        TtsManager.getInstance(mContext).speak(alertListDialog.getTitle());
    }

    private void doCall(final ModelContact modelContact){
        final ArrayList<String> numbers =modelContact.getPhoneNums();
        // More than one number: show a list, prompt through the YuYin dialog, and install a
        // one-shot result handler so the choice can also be spoken.
        if (numbers != null && numbers.size() > 1) {
            ItemListActivityDialog alertListDialog = new ItemListActivityDialog(mContext);
            alertListDialog.setTitle(modelContact.getName() + " 有" + numbers.size() + "个号码");
            alertListDialog.setItems(numbers);
            alertListDialog.setOnDialogItemSelectListener(new ItemListActivityDialog.OnDialogItemSelectListener() {
                @Override
                public void onItemSelect(int which) {
                    ComUtil.callPhone((Activity) mContext, modelContact.getName(), numbers.get(which));
                }
            });
            alertListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(getYuYinDialog() != null && getYuYinDialog().isShowing())
                        getYuYinDialog().dismiss();
                }
            });
            alertListDialog.show();
            if (!TextUtils.isEmpty(modelContact.getName())) {
                getYuYinDialog().showSimple(modelContact.getName() + " 有" + numbers.size() + "个号码，请选择");
            } else {
                getYuYinDialog().showSimple("找到" + numbers.size() + "个号码，请选择");
            }
            getYuYinDialog().setResultHandler(new YuYinDialog.OnResultHandler() {
                @Override
                public void onResult(String s) {
                    int which = 0;
                    double maxSimilarity = 0;
                    double similarity;
                    // A number qualifies if its similarity is above 0.1 or either string contains
                    // the other. The one with the strictly highest similarity wins, and the
                    // default is index 0. Example: similarities 0.3 and 0.5 select index 1. A
                    // containment match with similarity 0 never beats the default.
                    for(int i = 0; i < numbers.size(); i++){
                        similarity = StringUtil.SimilarDegree(numbers.get(i), s);
                        LoggerUtil.d("bnf", numbers.get(i) + "和" + s + " 相似度:" + similarity);
                        if(StringUtil.SimilarDegree(numbers.get(i), s) > 0.1 || numbers.get(i).contains(s) || s.contains(numbers.get(i))) {
                            if(similarity > maxSimilarity) {
                                maxSimilarity = StringUtil.SimilarDegree(numbers.get(i), s);
                                which = i;
                            }
                        }
                    }
                    ItemChoiceEvent itemChoiceEvent = new ItemChoiceEvent(which);
                    EventBus.getDefault().post(itemChoiceEvent);
                }
            });
        }
        else {
            // Reads the first entry of numbers. isNumberOpen chooses between a confirm dialog,
            // which speaks the number, and dialing straight away.
            if (ConfigManager.getInstance().isNumberOpen()) {
                ItemListDialog alertListDialog = new ItemListDialog(mContext);
                alertListDialog.setTitle("您要呼叫的号码是?");
                alertListDialog.setItems(numbers);
                alertListDialog.setInfo("按“确定”按钮，立即拨打");
                alertListDialog.setOnDialogItemSelectListener(new ItemListDialog.OnDialogItemSelectListener() {
                    @Override
                    public void onItemSelect(int which) {
                        ComUtil.callPhone((Activity) mContext, null, numbers.get(0));
                    }
                });
                alertListDialog.show();
                TtsManager.getInstance(mContext).speak("请确定您要呼叫" + numbers.get(0));
            }else
                ComUtil.callPhone((Activity) mContext, modelContact.getName(), numbers.get(0));
        }
    }

    private void dealWithCallPhoneResult(RecognitionResult recognitionResult, boolean isPhone) {
        final ArrayList<String> contacts = new ArrayList<>();
        // Candidate words are read from entry 1, or from entry 0 when isPhone is set and only one
        // entry exists. Each candidate's getW() text is added until the first numeric one, which
        // is added last. Example: ["nameA", "555", "nameB"] gives ["nameA", "555"].
        if(isPhone){
            if(recognitionResult.getLocalRecognitionResult().getWs().size() > 1 )
                for(int i = 0; i < recognitionResult.getLocalRecognitionResult().getWs().get(1).getCw().size(); i++) {
                    if (StringUtil.isNum(recognitionResult.getLocalRecognitionResult().getWs().get(1).getCw().get(i).getW())) {
                        contacts.add(recognitionResult.getLocalRecognitionResult().getWs().get(1).getCw().get(i).getW());
                        break;
                    } else {
                        contacts.add(recognitionResult.getLocalRecognitionResult().getWs().get(1).getCw().get(i).getW());
                    }
                }
            else
                for(int i = 0; i < recognitionResult.getLocalRecognitionResult().getWs().get(0).getCw().size(); i++) {
                    if (StringUtil.isNum(recognitionResult.getLocalRecognitionResult().getWs().get(0).getCw().get(i).getW())) {
                        contacts.add(recognitionResult.getLocalRecognitionResult().getWs().get(0).getCw().get(i).getW());
                        break;
                    } else {
                        contacts.add(recognitionResult.getLocalRecognitionResult().getWs().get(0).getCw().get(i).getW());
                    }
                }
        }else {
            for(int i = 0; i < recognitionResult.getLocalRecognitionResult().getWs().get(1).getCw().size(); i++) {
                if (StringUtil.isNum(recognitionResult.getLocalRecognitionResult().getWs().get(1).getCw().get(i).getW())) {
                    contacts.add(recognitionResult.getLocalRecognitionResult().getWs().get(1).getCw().get(i).getW());
                    break;
                } else {
                    contacts.add(recognitionResult.getLocalRecognitionResult().getWs().get(1).getCw().get(i).getW());
                }
            }
        }
        // One candidate: if it is a contact, dial its single number (confirming first when
        // isContactOpen) or offer its numbers. If it is not a contact, treat the word itself as a
        // number, confirming when isNumberOpen.
        if(contacts.size() == 1) {
            final ModelContact modelContact = ContactManager.getInstance(mContext).getContactByName(contacts.get(0));
            if(modelContact != null){
                final ArrayList<String> numbers =modelContact.getPhoneNums();
                if(numbers != null) {
                    if (numbers.size() == 1) {
                        showDebugToast("打电话给:" + contacts.get(0));
                        if(ConfigManager.getInstance().isContactOpen()){
                            ItemListDialog alertListDialog = new ItemListDialog(mContext);
                            alertListDialog.setTitle("呼叫" + modelContact.getName());
                            alertListDialog.setItems(numbers);
                            alertListDialog.setInfo("按“确定”按钮，立即拨打");
                            alertListDialog.setOnDialogItemSelectListener(new ItemListDialog.OnDialogItemSelectListener() {
                                @Override
                                public void onItemSelect(int which) {
                                    ComUtil.callPhone((Activity) mContext, null, numbers.get(0));
                                }
                            });
                            alertListDialog.show();
                            TtsManager.getInstance(mContext).speak("请确定您要呼叫" + modelContact.getName());
                        }else
                            ComUtil.callPhone((Activity) mContext, modelContact.getName(), numbers.get(0));
                    } else {
                        showDebugToast("多个号码:" + contacts.get(0));
                        ItemListActivityDialog alertListDialog = new ItemListActivityDialog(mContext);
                        alertListDialog.setTitle(contacts.get(0) + " 有" + numbers.size() + "个号码");
                        alertListDialog.setItems(numbers);
                        alertListDialog.setOnDialogItemSelectListener(new ItemListActivityDialog.OnDialogItemSelectListener() {
                            @Override
                            public void onItemSelect(int which) {
                                ComUtil.callPhone((Activity) mContext, modelContact.getName(), numbers.get(which));
                            }
                        });
                        alertListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if(getYuYinDialog() != null && getYuYinDialog().isShowing())
                                    getYuYinDialog().dismiss();
                            }
                        });
                        alertListDialog.show();
                        if (!TextUtils.isEmpty(modelContact.getName())) {
                            getYuYinDialog().showSimple(modelContact.getName() + " 有" + numbers.size() + "个号码，请选择");
                        } else {
                            getYuYinDialog().showSimple("找到" + numbers.size() + "个号码，请选择");
                        }
                        // Same similarity rule as in doCall: a spoken reply picks the
                        // best-matching number and posts its index as an ItemChoiceEvent.
                        getYuYinDialog().setResultHandler(new YuYinDialog.OnResultHandler() {
                            @Override
                            public void onResult(String s) {
                                int which = 0;
                                double maxSimilarity = 0;
                                double similarity;
                                for(int i = 0; i < numbers.size(); i++){
                                    similarity = StringUtil.SimilarDegree(numbers.get(i), s);
                                    LoggerUtil.d("bnf", numbers.get(i) + "和" + s + " 相似度:" + similarity);
                                    if(StringUtil.SimilarDegree(numbers.get(i), s) > 0.1 || numbers.get(i).contains(s) || s.contains(numbers.get(i))) {
                                        if(similarity > maxSimilarity) {
                                            maxSimilarity = StringUtil.SimilarDegree(numbers.get(i), s);
                                            which = i;
                                        }
                                    }
                                }
                                ItemChoiceEvent itemChoiceEvent = new ItemChoiceEvent(which);
                                EventBus.getDefault().post(itemChoiceEvent);
                            }
                        });
                    }
                }
            }else {
                if (ConfigManager.getInstance().isNumberOpen()) {
                    final ArrayList<String> numbers = new ArrayList<>();
                    numbers.add(contacts.get(0));
                    ItemListDialog alertListDialog = new ItemListDialog(mContext);
                    alertListDialog.setTitle("您要呼叫的号码是?");
                    alertListDialog.setItems(numbers);
                    alertListDialog.setInfo("按“确定”按钮，立即拨打");
                    alertListDialog.setOnDialogItemSelectListener(new ItemListDialog.OnDialogItemSelectListener() {
                        @Override
                        public void onItemSelect(int which) {
                            ComUtil.callPhone((Activity) mContext, numbers.get(0), numbers.get(0));
                        }
                    });
                    alertListDialog.show();
                    TtsManager.getInstance(mContext).speak("请确定您要呼叫" + numbers.get(0));
                }else
                    ComUtil.callPhone((Activity) mContext, contacts.get(0), contacts.get(0));
            }
        }else {
            ItemListActivityDialog alertListDialog = new ItemListActivityDialog(mContext);
            // Several candidates: at most the first three are listed, and the title says 3.
            // Picking one repeats the contact lookup; a name not found is dialled as if it were a
            // number.
            if(contacts.size() > 3) {
                alertListDialog.setTitle("找到3个联系人");
                alertListDialog.setItems(contacts.subList(0, 3));
            }
            else {
                alertListDialog.setTitle("找到" + contacts.size() + "个联系人");
                alertListDialog.setItems(contacts);
            }
            alertListDialog.setOnDialogItemSelectListener(new ItemListActivityDialog.OnDialogItemSelectListener() {
                @Override
                public void onItemSelect(int which) {
                    final ModelContact modelContact = ContactManager.getInstance(mContext).getContactByName(contacts.get(which));
                    if(modelContact != null){
                        final ArrayList<String> numbers =   ContactManager.getInstance(mContext).getContactByName(contacts.get(which)).getPhoneNums();
                        if(numbers != null)
                            if(ContactManager.getInstance(mContext).getContactByName(contacts.get(which)).getPhoneNums().size() == 1) {
                                showDebugToast("打电话给:" + contacts.get(which));
                                ComUtil.callPhone((Activity) mContext, modelContact.getName(), numbers.get(0));
                            } else {
                                showDebugToast("多个或没有号码:" + contacts.get(0));
                                ItemListActivityDialog alertListDialog = new ItemListActivityDialog(mContext);
                                alertListDialog.setTitle(contacts.get(which) + " 有" + numbers.size() + "个号码");
                                alertListDialog.setItems(numbers);
                                alertListDialog.setOnDialogItemSelectListener(new ItemListActivityDialog.OnDialogItemSelectListener() {
                                    @Override
                                    public void onItemSelect(int which) {
                                        ComUtil.callPhone((Activity) mContext, modelContact.getName(), numbers.get(which));
                                    }
                                });
                                alertListDialog.show();
                                if(!TextUtils.isEmpty(modelContact.getName())) {
                                    getYuYinDialog().showSimple(modelContact.getName() + " 有" + numbers.size() + "个号码，请选择");
                                }else
                                    getYuYinDialog().showSimple("找到" + numbers.size() + "个号码，请选择");
                                getYuYinDialog().setResultHandler(new YuYinDialog.OnResultHandler() {
                                    @Override
                                    public void onResult(String s) {
                                        int which = 0;
                                        double maxSimilarity = 0;
                                        double similarity;
                                        for(int i = 0; i < numbers.size(); i++){
                                            similarity = StringUtil.SimilarDegree(numbers.get(i), s);
                                            LoggerUtil.d("bnf", numbers.get(i) + "和" + s + " 相似度:" + similarity);
                                            if(StringUtil.SimilarDegree(numbers.get(i), s) > 0.1 || numbers.get(i).contains(s) || s.contains(numbers.get(i))) {
                                                 if(similarity > maxSimilarity) {
                                                     maxSimilarity = StringUtil.SimilarDegree(numbers.get(i), s);
                                                     which = i;
                                                 }
                                            }
                                        }
                                        ItemChoiceEvent itemChoiceEvent = new ItemChoiceEvent(which);
                                        EventBus.getDefault().post(itemChoiceEvent);
                                    }
                                });
                            }
                    }else
                        ComUtil.callPhone((Activity) mContext, contacts.get(which), contacts.get(which));
                }
            });
            alertListDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if(getYuYinDialog() != null && getYuYinDialog().isShowing())
                        getYuYinDialog().dismiss();
                }
            });
            alertListDialog.show();
            getYuYinDialog().showSimple("请选择联系人");
            // A spoken reply picks a candidate by the same similarity rule, here compared against
            // contact names instead of numbers.
            getYuYinDialog().setResultHandler(new YuYinDialog.OnResultHandler() {
                @Override
                public void onResult(String s) {
                    int which = 0;
                    double maxSimilarity = 0;
                    double similarity;
                    for(int i = 0; i < contacts.size(); i++){
                        similarity = StringUtil.SimilarDegree(contacts.get(i), s);
                        LoggerUtil.d("bnf", contacts.get(i) + "和" + s + " 相似度:" + similarity);
                        if(StringUtil.SimilarDegree(contacts.get(i), s) > 0.1 || contacts.get(i).contains(s) || s.contains(contacts.get(i))) {
                            if(similarity > maxSimilarity) {
                                maxSimilarity = similarity;
                                which = i;
                            }
                        }
                    }
                    ItemChoiceEvent itemChoiceEvent = new ItemChoiceEvent(which);
                    EventBus.getDefault().post(itemChoiceEvent);
                }
            });
        }
    }

    /**
     * Builds a destination name for the address chooser. Home and office requests go to naviTo
     * instead and return. The address chooser is opened after the switch for the rest, and this
     * screen closes unless it is the main board.
     */
    private void dealWithNaviResult(RecognitionResult recognitionResult) {
        Intent intent = new Intent();
        switch (recognitionResult.getType()){
            case 0:
                // Local ids 32 and 33 go home or to the office. Any other local id breaks out and
                // opens the chooser without a des_name extra.
                switch (recognitionResult.getLocalRecognitionResult().getWs().get(0).getCw().get(0).getId()) {
                    case 32:
                        naviTo(1, true);
                        return;
                    case 33:
                        naviTo(2, true);
                        return;
                }
                break;
            case 1:
                switch (recognitionResult.getCloudRecognitionResult().getOperation()) {
                    case ROUTE:
                        // A LOC_BASIC end location uses its area address, or the city when the
                        // address is null, with the planning phrase removed. Other end locations
                        // are checked for home or office words before their poi text is used.
                        if(recognitionResult.getCloudRecognitionResult().getSemantic().getSlots().getEndLoc().getType().equals("LOC_BASIC")) {
                            if(recognitionResult.getCloudRecognitionResult().getSemantic().getSlots().getEndLoc().getAreaAddr() != null)
                            intent.putExtra("des_name", recognitionResult.getCloudRecognitionResult().getSemantic().getSlots().getEndLoc().getAreaAddr().replace("规划到", ""));
                            else
                                intent.putExtra("des_name", recognitionResult.getCloudRecognitionResult().getSemantic().getSlots().getEndLoc().getCity().replace("规划到", ""));
                        }
                        else if(recognitionResult.getCloudRecognitionResult().getSemantic().getSlots().getEndLoc().getPoi().contains("回家") || recognitionResult.getCloudRecognitionResult().getSemantic().getSlots().getEndLoc().getPoi().contains("到家")) {
                                naviTo(1, true);
                                return;
                        }
                        else if(recognitionResult.getCloudRecognitionResult().getSemantic().getSlots().getEndLoc().getPoi().contains("回公司") || recognitionResult.getCloudRecognitionResult().getSemantic().getSlots().getEndLoc().getPoi().contains("到公司")) {
                                naviTo(2, true);
                                return;
                        }
                        else
                            intent.putExtra("des_name", recognitionResult.getCloudRecognitionResult().getSemantic().getSlots().getEndLoc().getPoi().replace("规划到", ""));
                        break;
                    // Same home and office check on the single location slot. The poi text is used
                    // as is, without phrase stripping.
                    case POSITION:
                        if (recognitionResult.getCloudRecognitionResult().getSemantic().getSlots().getLocation().getPoi().contains("回家") || recognitionResult.getCloudRecognitionResult().getSemantic().getSlots().getLocation().getPoi().contains("到家")) {
                            naviTo(1, true);
                            return;
                        } else if (recognitionResult.getCloudRecognitionResult().getSemantic().getSlots().getLocation().getPoi().contains("回公司") || recognitionResult.getCloudRecognitionResult().getSemantic().getSlots().getLocation().getPoi().contains("到公司")) {
                            naviTo(2, true);
                            return;
                        } else
                            intent.putExtra("des_name", recognitionResult.getCloudRecognitionResult().getSemantic().getSlots().getLocation().getPoi());
                        break;
                }
                break;
            case 2:
                // Plain text: after the home and office checks, filler words are removed in a
                // fixed order. Example: "带我到公园去" becomes "到公园去" after 带我, then "公园去" after 到, then
                // "公园" after 去.
                if(recognitionResult.getUnknowResult().getText().replace("。", "").replace("？", "").replace("！", "").contains("回家") || recognitionResult.getUnknowResult().getText().replace("。", "").replace("？", "").replace("！", "").contains("到家")) {
                    naviTo(1, true);
                    return;
                } else if(recognitionResult.getUnknowResult().getText().replace("。", "").replace("？", "").replace("！", "").contains("回公司") || recognitionResult.getUnknowResult().getText().replace("。", "").replace("？", "").replace("！", "").contains("到公司")) {
                    naviTo(2, true);
                    return;
                } else
                    intent.putExtra("des_name", StringUtil.replaceSpace(recognitionResult.getUnknowResult().getText()).replace("。", "").replace("？", "").replace("！", "").replace("带我", "").replace("到", "").replace("规划", "").replace("的线路", "").replace("导航", "").replace("地址", "").replace("去", ""));
                break;
        }
        // from_yuyin tells the chooser the request came from the YuYin dialog. This screen closes
        // afterwards unless it is the main board.
        intent.putExtra("from_yuyin", true);
        ActSkip.goWithNoFlag((Activity) mContext, AddressChoiceActivity.class, intent);
        if( !getLocalClassName().equals(MAIN_ACTIVITY) )
            finish();
    }

    /**
     * Same home, office and phrase-stripping rules as the plain-text case above, applied to a bare
     * string; it is used for text spoken on DesChoiceActivity.
     */
    private void dealWithNaviResult(String s) {
        Intent intent = new Intent();
        if(s.replace("。", "").replace("？", "").replace("！", "").contains("回家") || s.replace("。", "").replace("？", "").replace("！", "").contains("到家")) {
            naviTo(1, true);
            return;
        } else if(s.replace("。", "").replace("？", "").replace("！", "").contains("回公司") || s.replace("。", "").replace("？", "").replace("！", "").contains("到公司")) {
            naviTo(2, true);
            return;
        } else
            intent.putExtra("des_name", StringUtil.replaceSpace(s).replace("。", "").replace("？", "").replace("！", "").replace("带我", "").replace("到", "").replace("规划", "").replace("的线路", "").replace("导航", "").replace("地址", "").replace("去", ""));
        intent.putExtra("from_yuyin", true);
        ActSkip.goWithNoFlag((Activity) mContext, AddressChoiceActivity.class, intent);
        if( !getLocalClassName().equals(MAIN_ACTIVITY) )
            finish();
    }

    /**
     * 带参数跳转界面
     */
    protected void ActGo(Activity from, Class to, Intent intent) {

        // Every voice-driven screen change passes through here, so a subclass can override it to
        // intercept or reroute navigation.
        ActSkip.go(from, to, intent);
    }

    /**
     * 不带参数的跳转
     */
    private void ActGo(Activity from, Class to) {
        // Private overload that passes a null Intent, meaning no extras.
        ActGo(from, to, null);
    }

    public void updateBrighteness(final float value){
        // Window attributes must be changed on the UI thread, and the AlarmEvent path reaches here
        // from a background thread. The value applies to this window only; the system brightness
        // setting is left unchanged.
        runOnUiThread(new Runnable() {
            public void run() {
                Window window = getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.screenBrightness = value;
                window.setAttributes(lp);
            }
        });
    }

    /**
     * Warning dialogs currently open in this activity, at most one per warning type. Entries are
     * added in onEventMainThread(WarningEvent) and removed in onWarningDismiss.
     */
    protected List<WarningDialog> warningDialogs = new ArrayList<>();

    /**
     * Subclasses return false to suppress all warning dialogs on their screen.
     */
    protected boolean allowWarning() {
        return true;
    }

    public void onWarningDismiss(WarningDialog warningDialog) {
        // Removes every entry of the dismissed dialog's type. iterator.remove is used because
        // removing through the list during iteration would throw ConcurrentModificationException.
        Iterator<WarningDialog> iterator = warningDialogs.iterator();
        while (iterator.hasNext()) {
            WarningDialog openDialog = iterator.next();
            if (openDialog.getWarningType() == warningDialog.getWarningType()) {
                iterator.remove();
            }
        }
    }

    public void onEventMainThread(WarningEvent warningEvent) {
        if (allowWarning()) {
            // Ignored while paused, and ignored if a dialog of the same type is already open, so
            // repeated disconnect events do not stack dialogs.
            if (!FLAG_FORGROUND) return;
            for (WarningDialog w : warningDialogs) {
                if (w.getWarningType() == warningEvent.warningType) {
                    return;
                }
            }
            // A new warning counts as interaction, so a dimmed screen brightens when the dialog
            // appears.
            onInterAction();
            WarningDialog warningDialog = new WarningDialog(this, warningEvent.warningType);
            warningDialogs.add(warningDialog);
            warningDialog.show();
        }
    }

    protected LayoutAnimationController getListAnim() {
        AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(mContext, R.anim.list_item_top_right_in);
        // The 0.5 delay makes each child start half an animation duration after the previous one.
        // Example: with a 400 ms item animation, rows start 200 ms apart.
        return new LayoutAnimationController(set, 0.5f);
    }

    protected LayoutAnimationController getSlowlyListAnim() {
        AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(mContext, R.anim.slowly_list_item_top_right_in);
        return new LayoutAnimationController(set, 0.5f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        LoggerUtil.i("dispatchTouchEvent", "base ev "+ev.getAction()+"x-y:"+ev.getX() + "-" + ev.getY());
        // Every touch counts as interaction before dispatch. While the full-screen YuYin view is
        // shown, all touches are consumed and the dialog closes on ACTION_UP, so views underneath
        // receive nothing.
        onInterAction();
        boolean flag;
        if (getYuYinDialog() != null && getYuYinDialog().isFullScreenYuYinShow()) {
            if (ev.getAction() == MotionEvent.ACTION_UP)
                getYuYinDialog().dismiss();
            flag = true;
        } else
            flag = super.dispatchTouchEvent(ev);
        return flag;
    }


    /**
     * 发现重力感应的改变。
     */
    public class MyOrientationDetector extends OrientationEventListener {
        public MyOrientationDetector(Context context) {
            super(context);
        }

        public MyOrientationDetector(Context context, int rate) {
            super(context, rate);
        }

        @Override
        public void onOrientationChanged(int rotation) {
            LoggerUtil.i("MyOrientationDetector ", "onOrientationChanged:" + rotation);
            if (getWindowManager().getDefaultDisplay().getRotation() == -1) {
                return;
            }
            //只在接近四个方向时处理，其余角度忽略
            int newRotation;
            // Boundaries are exclusive. Example: 85 snaps to 90 and selects reverse landscape; 45
            // and exactly 10 are ignored.
            if (rotation > 350 || rotation < 10) {
                newRotation = 0;
            } else if (rotation > 80 && rotation < 100) {
                newRotation = 90;
            } else if (rotation > 170 && rotation < 190) {
                newRotation = 180;
            } else if (rotation > 260 && rotation < 280) {
                newRotation = 270;
            } else {
                return;
            }

            // 0 and 270 select landscape, 90 and 180 select reverse landscape, so the screen never
            // turns portrait.
            if (newRotation == 0) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (newRotation == 90) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (newRotation == 180) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (newRotation == 270) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

}
