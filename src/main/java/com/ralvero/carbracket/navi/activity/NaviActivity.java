/*
 * Hosts a full-screen AMap navigation view and connects the shared AMapNavi singleton to the rest
 * of the app. onCreate reads the extras, starts emulated or GPS guidance and registers this
 * activity as navigation listener, then sets up the view and its options. Lifecycle calls are
 * forwarded to the view. Guidance text and route events are spoken through TtsManager, and state
 * changes go out as NaviEvent commands alongside the application-wide navigating flag. Voice
 * commands 36 and 37, the dialog's end button, the view's back button, arrival and emulator end
 * all call finish, which undoes what processBundle set up.
 */
package com.ralvero.carbracket.navi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.event.NaviEvent;
import com.ralvero.carbracket.event.VoiceControlEvent;
import com.ralvero.carbracket.mainskewboard.MainSkewAct;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.widget.NaviNoticeDialog;
import com.ralvero.carbracket.yuyin.model.RecognitionResult;
import com.ralvero.carbracket.yuyin.tts.TtsManager;

public class NaviActivity extends BaseActivity implements AMapNaviViewListener, AMapNaviListener {

    /**
     * Set in init and used by the lifecycle overrides and onSaveInstanceState without a null
     * check, so init must run before any of them; onCreate always calls it.
     */
    private AMapNaviView mAmapAMapNaviView;
    /**
     * Always this activity; used as the context for the AMapNavi and TtsManager singleton lookups.
     */
    private Activity mContext;
    /**
     * Read only in processBundle; false selects GPS guidance, which is also the result when the
     * extras lack the isemulator key.
     */
    private boolean mIsEmulatorNavi = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simplenavi);
        mContext = this;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // processBundle starts navigation before init sets up the view. With no intent or
                // no extras, navigation is not started, but the view is still set up for the
                // lifecycle overrides below.
                processBundle(bundle);
            }
        }
        init(savedInstanceState);

    }

    /**
     * Only the stored intent is replaced; the new extras are not processed, so running guidance
     * keeps its mode and no second START event is sent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    private void init(Bundle savedInstanceState) {

        mAmapAMapNaviView = (AMapNaviView) mContext.findViewById(R.id.simplenavimap);
        try {
            // Any exception from the view's onCreate is swallowed, and the listener and options
            // are still applied.
            mAmapAMapNaviView.onCreate(savedInstanceState);
        } catch (Exception e) {

        }
        mAmapAMapNaviView.setAMapNaviViewListener(this);
        setAmapNaviViewOptions();

    }


    /**
     * The listener is registered on the singleton before startNavi so callbacks from the guidance
     * just started reach this activity; in emulator mode the simulation speed is set before
     * starting.
     */
    private void processBundle(Bundle bundle) {
        if (bundle != null) {
            mIsEmulatorNavi = bundle.getBoolean("isemulator", false);
        }
        AMapNavi.getInstance(mContext).setAMapNaviListener(this);

        if (mIsEmulatorNavi) {
            AMapNavi.getInstance(mContext).setEmulatorNaviSpeed(100);
            AMapNavi.getInstance(mContext).startNavi(AMapNavi.EmulatorNaviMode);
        } else {
            AMapNavi.getInstance(mContext).startNavi(AMapNavi.GPSNaviMode);
        }

        //发通知设置正在导航标志
        DYApplication.getDYApplication().setIsNavi(true);
        // START goes out once per onCreate with extras, and onResume follows with RESUME, so
        // receivers see START then RESUME on a fresh launch.
        NaviEvent.sendCommand(NaviEvent.COMMANDTYPE.START);
    }


    /**
     * Skipped when the view lookup returned null; otherwise hides the settings menu, enables
     * rerouting when off route, traffic and camera updates, and keeps the screen on.
     */
    private void setAmapNaviViewOptions() {
        if (mAmapAMapNaviView != null) {
            AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();
            viewOptions.setSettingMenuEnabled(false);
            viewOptions.setReCalculateRouteForYaw(true);
            viewOptions.setTrafficInfoUpdateEnabled(true);
            viewOptions.setCameraInfoUpdateEnabled(true);
            viewOptions.setScreenAlwaysBright(true);
            mAmapAMapNaviView.setViewOptions(viewOptions);

        }
    }


    @Override
    public void OnClick_my(View v) {

    }

    /**
     * 保存Activity销毁前状态
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved state returns through savedInstanceState to the view's onCreate in init when
        // the activity is recreated.
        mAmapAMapNaviView.onSaveInstanceState(outState);
    }

    /**
     * Activity生命周期
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Only the view is paused; guidance itself keeps running while the activity is in the
        // background.
        mAmapAMapNaviView.onPause();
    }

    /**
     * Activity生命周期
     */
    @Override
    protected void onResume() {
        super.onResume();
        mAmapAMapNaviView.onResume();
        // Runs on every resume, including the first one right after startNavi, so guidance paused
        // by voice command 34 restarts whenever the activity returns to the foreground.
        AMapNavi.getInstance(mContext).resumeNavi();
        NaviEvent.sendCommand(NaviEvent.COMMANDTYPE.RESUME);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the view is torn down here; stopping guidance, clearing the flag and removing the
        // listener are done in finish.
        mAmapAMapNaviView.onDestroy();
    }

    /**
     * Every closing path goes through finish, so navigation teardown lives here; removing the
     * listener stops the singleton calling into this activity after it closes.
     */
    @Override
    public void finish() {
        //发通知清除正在导航标志
        DYApplication.getDYApplication().setIsNavi(false);
        AMapNavi.getInstance(mContext).stopNavi();
        //结束导航
        NaviEvent.sendCommand(NaviEvent.COMMANDTYPE.STOP);
        AMapNavi.getInstance(mContext).removeAMapNaviListener(this);
        super.finish();
    }

    @Override
    protected void onVoiceClick() {
        super.onVoiceClick();
    }

    @Override
    protected void handleYuYinResult(RecognitionResult recognitionResult) {

    }

    @Override
    protected void handleYuYinError(String msg) {

    }

    @Override
    public void onEventMainThread(BluetoothControlEvent event) {
        super.onEventMainThread(event);
    }

    @Override
    public void onEventMainThread(VoiceControlEvent event) {
        super.onEventMainThread(event);
        // Command ids other than 34 to 37 fall through and are handled only by the base class.
        switch (event.getCommandId()) {
            case 34://暂停导航
                AMapNavi.getInstance(mContext).pauseNavi();
                //暂停导航
                NaviEvent.sendCommand(NaviEvent.COMMANDTYPE.PAUSE);
                break;
            case 35://开启导航
                AMapNavi.getInstance(mContext).resumeNavi();
                //开启导航
                NaviEvent.sendCommand(NaviEvent.COMMANDTYPE.RESUME);
                break;
            case 36://重新导航
                TtsManager.getInstance(mContext).stop();
                // DesChoiceActivity is opened before this activity closes, and finish then stops
                // the current guidance.
                ActSkip.goWithNoFlag(this, DesChoiceActivity.class);
                finish();
                break;
            case 37://关闭导航
                TtsManager.getInstance(mContext).stop();
                finish();
                break;
        }
    }

    @Override
    public void onInitNaviFailure() {
        //路径规划初始化失败。
    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int type) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(int type, String text) {
        LoggerUtil.i("navi_debug", "onGetNavigationText:" + type + " 内容：" + text);
        // Every guidance phrase from the navigation engine is both logged and spoken.
        TtsManager.getInstance(mContext).speak(text, true);
    }

    @Override
    public void onEndEmulatorNavi() {
        // DesChoiceActivity opens only when getFLAG_FORGROUND returns true; the activity finishes
        // in either case, so guidance is torn down even in the background.
        if (getFLAG_FORGROUND()) {
            ActSkip.go(this, DesChoiceActivity.class);
        }
        finish();
    }

    @Override
    public void onArriveDestination() {
        // Arrival is handled exactly like the end of emulated guidance.
        if (getFLAG_FORGROUND()) {
            ActSkip.go(this, DesChoiceActivity.class);
        }
        finish();
    }

    @Override
    public void onCalculateRouteSuccess() {
        TtsManager.getInstance(mContext).speak("路径计算就绪", true);
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        TtsManager.getInstance(mContext).speak("路径计算失败，请检查网络或输入参数", true);
    }

    @Override
    public void onReCalculateRouteForYaw() {
        TtsManager.getInstance(mContext).speak("您已偏航", true);
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        TtsManager.getInstance(mContext).speak("前方路线拥堵，路线重新规划", true);
    }

    @Override
    public void onArrivedWayPoint(int wayPointIndex) {

    }

    @Override
    public void onGpsOpenStatus(boolean isOpen) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    /**
     * Called on each guidance update; the direction from naviInfo is forwarded as the UPDATE_HEAD
     * payload.
     */
    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
        //实时更新导航方向
        NaviEvent.sendCommand(NaviEvent.COMMANDTYPE.UPDATE_HEAD, naviInfo.getDirection());
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfos) {

    }

    @Override
    public void showCross(AMapNaviCross aMapNaviCross) {

    }

    @Override
    public void hideCross() {

    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {

    }

    @Override
    public void hideLaneInfo() {

    }

    @Override
    public void onCalculateMultipleRoutesSuccess(int[] routeIds) {

    }

    @Override
    public void notifyParallelRoad(int type) {

    }

    /**
     * Null until the first back press and replaced by a new dialog on each press; the controller
     * handlers check it to decide whether a dialog is showing.
     */
    NaviNoticeDialog alertListDialog;

    @Override
    public void onNaviSetting() {
        //底部导航设置点击回调
    }

    @Override
    public void onNaviCancel() {
        LoggerUtil.d("navi_debug", "onNaviCancel");
        // Clears only the flag; guidance is not stopped and no STOP event is sent from here.
        DYApplication.getDYApplication().setIsNavi(false);

    }

    /**
     * Unlike the system back key, this closes at once without the confirmation dialog.
     */
    @Override
    public boolean onNaviBackClick() {
        LoggerUtil.d("navi_debug", "onNaviBackClick");
        finish();
        return true;
        //底部导航条，返回按钮点击回调。true表示消费这次事件，false表示不消费。
    }

    @Override
    public void onNaviMapMode(int mode) {
        //地图模式回调
    }

    @Override
    public void onNaviTurnClick() {
        LoggerUtil.d("navi_debug", "onNaviTurnClick");
        //底部导航转向图标点击回调
    }

    @Override
    public void onNextRoadClick() {
        //底部导航下一个道路图标点击回调
    }

    @Override
    public void onScanViewButtonClick() {
        //底部导航全览按钮点击回调。
    }

    @Override
    public void onLockMap(boolean locked) {

    }

    @Override
    public void onNaviViewLoaded() {

    }

    /**
     * Nothing closes until a button is chosen. The left button opens MainSkewAct and dismisses the
     * dialog without finishing, so guidance keeps running; the right button stops speech and
     * finishes.
     */
    @Override
    public void onBackPressed() {
        alertListDialog = new NaviNoticeDialog(mContext);
        alertListDialog.setOnButtonLeftOnClickListener("回首页", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActSkip.go(NaviActivity.this, MainSkewAct.class);
                alertListDialog.dismiss();
            }
        });
        alertListDialog.setOnButtonRightOnClickListener("结束导航", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TtsManager.getInstance(mContext).stop();
                alertListDialog.dismiss();
                finish();
            }
        });
        alertListDialog.show();
    }

    /**
     * With no dialog, or one that is not showing, the controller OK key opens the confirmation
     * dialog; while it shows, the key goes to the base class.
     */
    @Override
    public void onControllerOkClick() {
        if (alertListDialog == null || !alertListDialog.isShowing()) {
            onBackPressed();
        } else {
            super.onControllerOkClick();
        }
    }

    /**
     * Same rule as the OK key: the first press opens the dialog, and later presses go to the base
     * class while the dialog is showing.
     */
    @Override
    public void onControllerCancelClick() {
        if (alertListDialog == null || !alertListDialog.isShowing()) {
            onBackPressed();
        } else {
            super.onControllerCancelClick();
        }
    }
}
