/*
 * Plans a driving route to a destination taken from the launching intent, draws it on an AMap map
 * with its distance, traffic-light count and travel time, and then hands off to NaviActivity. A
 * three-tab switch bar picks the strategy, and choosing a tab either redraws a path already cached
 * for that tab or calls init, which starts a one-shot location request. The location callback
 * fills the start, via and end point lists, registers this activity as the navigation listener and
 * asks AMapNavi to compute a route for routeMode. On success, the path is cached in the slot for
 * that mode and drawn, and a countdown starts that presses the start button when it ends. The
 * isFinish flag is shared by every callback so that no work is done once the screen is leaving.
 */
package com.ralvero.carbracket.navi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.amap.api.services.core.PoiItem;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.navi.model.CustomPoiItem;
import com.ralvero.carbracket.navi.view.ViewPagerSwitchBarThree;
import com.ralvero.carbracket.overall.ConfigManager;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.DateUtil;
import com.ralvero.carbracket.util.DensityUtil;
import com.ralvero.carbracket.util.LocateUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.util.StringUtil;
import com.ralvero.carbracket.yuyin.tts.TtsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 路径规划页面
 */
public class RoutePlaningActivity extends BaseActivity implements AMapNaviListener {

    private ViewPagerSwitchBarThree mViewPagerSwitchBar;
    private TextView btn_start_navi;
    private MapView mapView;
    ImageButton ib_zoom_out;
    ImageButton ib_zoom_in;
    ImageButton ib_location;
    Button btn_replan;
    LinearLayout data_loading_view;
    RelativeLayout rl_des;
    private TextView tv_result;
    TextView tv_status;
    RelativeLayout rl_error;
    TextView tv_error;

    /**
     * Destination and optional start or via points come from the intent as either plain PoiItem or
     * CustomPoiItem objects, depending on which extra was sent.
     */
    private PoiItem endPoi, startPoi;
    private CustomPoiItem endCustomPoi, startCustomPoi, viaCustomPoi;
    private NaviLatLng mNaviEnd, mNaviStart;
    /**
     * These lists are passed to calculateDriveRoute; the start and end lists are cleared and
     * refilled with exactly one point on every location fix.
     */
    private ArrayList<NaviLatLng> mStartPoints = new ArrayList<NaviLatLng>();
    private ArrayList<NaviLatLng> mViaPoints = new ArrayList<NaviLatLng>();
    private ArrayList<NaviLatLng> mEndPoints = new ArrayList<NaviLatLng>();
    /**
     * 0 is save-money, 1 is fastest and 2 is shortest; the tab handler sets it, and onLocated and
     * onCalculateRouteSuccess read it to pick the strategy and the cache slot.
     */
    private int routeMode;
    /**
     * Per-mode path cache: once a slot is non-null, switching back to that tab redraws it without
     * a new calculation.
     */
    AMapNaviPath mAMapNaviPath0, mAMapNaviPath1, mAMapNaviPath2;
    private AMap aMap;
    /**
     * Set on back press and in onDestroy; the location, route and click callbacks check it so
     * nothing is drawn, spoken or launched after leaving.
     */
    private boolean isFinish = false;
    int zoomLevel = 15;
    /**
     * Total 9000 ms with a 1000 ms interval gives a countdown labelled in whole seconds, e.g. 8500
     * ms left shows 8.
     */
    private final static int NAVI_WAIT_TIME_INTERVAL = 1000;
    private final static int NAVI_WAIT_TIME_TOTAL = 9000;
    private TimeCount timeCount = new TimeCount(NAVI_WAIT_TIME_TOTAL, NAVI_WAIT_TIME_INTERVAL);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.routeplanning_activity);
        mapView = (MapView) findViewById(R.id.map);
        // MapView needs its lifecycle calls forwarded, starting here, before its map can be used.
        mapView.onCreate(savedInstanceState);
        mViewPagerSwitchBar = (ViewPagerSwitchBarThree) findViewById(R.id.view_pager_switch_bar);
        mViewPagerSwitchBar.setOnSwitchBarTabChanged(new ViewPagerSwitchBarThree.OnSwitchBarTabChanged() {
            @Override
            public void onTabChanged(int tabId) {
                LoggerUtil.e("devlog", "tabId:" + tabId);

                // Cancels any running countdown so a route from the previous tab is not started
                // automatically.
                timeCount.cancel();
                btn_start_navi.setText("出发");
                switch (tabId) {
                    case 0:
                        routeMode = 0;
                        if (mAMapNaviPath0 != null)
                            showRoute(mAMapNaviPath0, false);//在地图上显示路线
                        else
                            init();
                        break;
                    case 1:
                        routeMode = 1;
                        if (mAMapNaviPath1 != null)
                            showRoute(mAMapNaviPath1, false);//在地图上显示路线
                        else
                            init();
                        break;
                    case 2:
                        routeMode = 2;
                        if (mAMapNaviPath2 != null)
                            showRoute(mAMapNaviPath2, false);//在地图上显示路线
                        else
                            init();
                        break;
                }
            }
        });
        mViewPagerSwitchBar.setTabLeftTitle("省钱");
        mViewPagerSwitchBar.setTabMiddleTitle("最快");
        mViewPagerSwitchBar.setTabRightTitle("最短");
        // Destinations are read in this order: a "des_pois" list holding start, via and end at
        // indexes 0, 1 and 2; a serializable CustomPoiItem under "des_poi"; or a parcelable
        // PoiItem under "des_poi". Any exception, such as a list with fewer than three entries,
        // falls back to the parcelable form.
        if (getIntent() != null) {
            try {
                if (getIntent().getSerializableExtra("des_pois") != null) {
                    List<CustomPoiItem> poiItems = (List<CustomPoiItem>) getIntent().getSerializableExtra("des_pois");
                    if (poiItems.get(0) != null) {
                        startCustomPoi = poiItems.get(0);
                    }
                    if (poiItems.get(1) != null) {
                        viaCustomPoi = poiItems.get(1);
                    }

                    // Only the end point is required; a missing start means the current location
                    // is used later, and a missing via means no waypoint.
                    if (poiItems.get(2) != null) {
                        endCustomPoi = poiItems.get(2);
                        mNaviEnd = new NaviLatLng(endCustomPoi.getLat(), endCustomPoi.getLon());
                    } else {
                        showToast("请选择目的地");
                        finish();
                    }
                } else if (getIntent().getExtras().getSerializable("des_poi") != null) {
                    endCustomPoi = (CustomPoiItem) getIntent().getExtras().getSerializable("des_poi");
                    mNaviEnd = new NaviLatLng(endCustomPoi.getLat(), endCustomPoi.getLon());
                } else {
                    endPoi = getIntent().getExtras().getParcelable("des_poi");
                    mNaviEnd = new NaviLatLng(endPoi.getLatLonPoint().getLatitude(), endPoi.getLatLonPoint().getLongitude());
                }
            } catch (Exception e) {
                endPoi = getIntent().getExtras().getParcelable("des_poi");
                mNaviEnd = new NaviLatLng(endPoi.getLatLonPoint().getLatitude(), endPoi.getLatLonPoint().getLongitude());
            }

            // Fastest is the default strategy, and selecting it starts the first planning run.
            mViewPagerSwitchBar.setTabChecked(1);//触发规划路线
        } else {
            showToast("没有终点信息");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        init();
    }

    @Override
    public void OnClick_my(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.ib_zoom_in:
                aMap.moveCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.ib_zoom_out:
                aMap.moveCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.ib_location:
                // Recenters on the location held by the application object rather than on a fresh
                // fix, zooming to zoomLevel first and then panning.
                LatLng latLng = new LatLng(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                        DYApplication.getDYApplication().getAMapLocation().getLongitude());
                aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                break;
            case R.id.ib_close:
                rl_error.setVisibility(View.GONE);
                break;
            case R.id.btn_replan:
                init();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        isFinish = true;
        finish();
    }

    /**
     * Shows the loading view, hides the error and result panels, and starts a location request;
     * the map is fetched and configured only on the first call.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setMyLocationEnabled(true);
            aMap.getUiSettings().setZoomControlsEnabled(false);
        }
        data_loading_view.setVisibility(View.VISIBLE);
        rl_error.setVisibility(View.GONE);
        rl_des.setVisibility(View.GONE);
        tv_status.setText("正在获取当前位置...");
        // The listener is added before locating starts so the fix is not missed; onLocated removes
        // it again, so each init handles one fix.
        LocateUtil.getInstance(mContext).addLocationListener(locationListener);
        LocateUtil.getInstance(mContext).startLocate();
    }

    /**
     * Bridges a location result to route calculation, or shows the error panel when locating
     * fails.
     */
    LocateUtil.LocationListener locationListener = new LocateUtil.LocationListener() {
        @Override
        public void onLocated(AMapLocation aMapLocation) {
            // Removed first, so later fixes from the shared locator do not start another
            // calculation.
            LocateUtil.getInstance(mContext).removeLocationListener(locationListener);
            if (!isFinish) {
                // A custom start point takes priority; otherwise the start is taken from the
                // application's stored location, not from the aMapLocation argument.
                if (startCustomPoi != null) {
                    mNaviStart = new NaviLatLng(startCustomPoi.getLat(), startCustomPoi.getLon());
                } else {
                    mNaviStart = new NaviLatLng(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                            DYApplication.getDYApplication().getAMapLocation().getLongitude());
                }
                LatLng latLng = new LatLng(mNaviStart.getLatitude(), mNaviStart.getLongitude());
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

                // Clearing before adding keeps exactly one start and one end point across repeated
                // planning runs.
                mStartPoints.clear();
                mStartPoints.add(mNaviStart);
                mEndPoints.clear();
                mEndPoints.add(mNaviEnd);
                // The listener must be registered before calculateDriveRoute so that
                // onCalculateRouteSuccess or onCalculateRouteFailure reaches this activity.
                AMapNavi.getInstance(mContext).setAMapNaviListener(RoutePlaningActivity.this);

                // Departing cancels the countdown, detaches this listener and stops speech before
                // opening NaviActivity with activityindex 2 and the mock-navigation flag from
                // ConfigManager, then closes this screen.
                btn_start_navi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!isFinish) {
                            timeCount.cancel();
                            AMapNavi.getInstance(mContext).removeAMapNaviListener(RoutePlaningActivity.this);
                            TtsManager.getInstance(mContext).stop();
                            LoggerUtil.d("devlog", "planing:stop");
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("activityindex", 2);
                            bundle.putBoolean("isemulator", ConfigManager.getInstance().isMockNavi());
                            intent.putExtras(bundle);
                            ActSkip.go(RoutePlaningActivity.this, NaviActivity.class, intent);
                            finish();
                        }
                    }
                });

                tv_status.setText("路线规划中...");
                // The via list is only replaced when a via point exists; otherwise it stays empty
                // and the route has no waypoint.
                if (viaCustomPoi != null) {
                    mViaPoints.clear();
                    mViaPoints.add(new NaviLatLng(viaCustomPoi.getLat(), viaCustomPoi.getLon()));
                }
                // Maps the selected tab to the AMapNavi strategy constant: save money, fastest
                // time or shortest distance.
                switch (routeMode) {
                    case 0:
                        AMapNavi.getInstance(mContext).calculateDriveRoute(mStartPoints, mEndPoints, mViaPoints, AMapNavi.DrivingSaveMoney);
                        break;
                    case 1:
                        AMapNavi.getInstance(mContext).calculateDriveRoute(mStartPoints, mEndPoints, mViaPoints, AMapNavi.DrivingFastestTime);
                        break;
                    case 2:
                        AMapNavi.getInstance(mContext).calculateDriveRoute(mStartPoints, mEndPoints, mViaPoints, AMapNavi.DrivingShortDistance);
                        break;
                }
            }
        }

        @Override
        public void onLocateFailed(String failInfo) {
            rl_des.setVisibility(View.GONE);
            data_loading_view.setVisibility(View.GONE);
            rl_error.setVisibility(View.VISIBLE);
            tv_error.setText("定位失败");
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinish is set and the listeners and timer are stopped before the map is destroyed, so
        // no callback touches the map afterwards.
        isFinish = true;
        LocateUtil.getInstance(mContext).removeLocationListener(locationListener);
        AMapNavi.getInstance(mContext).removeAMapNaviListener(this);
        timeCount.cancel();
        mapView.onDestroy();
    }

    /**
     * Callbacks from AMapNaviListener that this screen does not use are left empty; only route
     * success and failure are handled.
     */
    @Override
    public void onInitNaviFailure() {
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
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onCalculateRouteSuccess() {
        if (!isFinish) {
            // Success is spoken only when no slot is filled yet, i.e. on the first successful plan
            // of this screen.
            if (mAMapNaviPath0 == null && mAMapNaviPath1 == null && mAMapNaviPath2 == null)
                TtsManager.getInstance(mContext).speak("线路规划成功");
            AMapNaviPath aMapNaviPath = null;
            switch (routeMode) {
                case 0:
                    mAMapNaviPath0 = AMapNavi.getInstance(mContext).getNaviPath();
                    aMapNaviPath = mAMapNaviPath0;
                    break;
                case 1:
                    mAMapNaviPath1 = AMapNavi.getInstance(mContext).getNaviPath();
                    aMapNaviPath = mAMapNaviPath1;
                    break;
                case 2:
                    mAMapNaviPath2 = AMapNavi.getInstance(mContext).getNaviPath();
                    aMapNaviPath = mAMapNaviPath2;
                    break;
            }
            showRoute(aMapNaviPath, true);//在地图上显示路线
        }
    }

    /**
     * Fills the summary text, redraws the route overlay, fits the camera, and optionally starts
     * the auto-depart countdown; a null path leaves the screen unchanged.
     */
    private void showRoute(AMapNaviPath aMapNaviPath, boolean startCountDown) {
        if (aMapNaviPath != null) {
            int trafficLightNumber = 0;
            // The total traffic-light count is the sum over all steps, e.g. steps with 2, 0 and 3
            // lights give 5.
            for (int i = 0; i < aMapNaviPath.getSteps().size(); i++) {
                trafficLightNumber += aMapNaviPath.getSteps().get(i).getTrafficLightNumber();
            }
            // The length in metres is divided by 1000 for kilometres, e.g. 12345 m becomes 12.345
            // before formatting to two decimals.
            String result = StringUtil.toRetainTwoDecimal(aMapNaviPath.getAllLength() / 1000f) + "km," + trafficLightNumber + "个红绿灯,需要" + DateUtil.getNaviTime(aMapNaviPath.getAllTime());
            tv_result.setText(result);
            // Summaries of 24 or more characters drop from 28sp to 24sp so they fit the panel.
            if (result.length() >= 24) {
                tv_result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            } else {
                tv_result.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            }
            // Clearing first removes the previous tab's overlay so only one route is shown.
            mapView.getMap().clear();
            RouteOverLay routeOverLay = new RouteOverLay(mapView.getMap(), aMapNaviPath);

            routeOverLay.addToMap();

            // The bounds cover only the start and end points, padded by 48dp converted to pixels.
            LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(new LatLng(aMapNaviPath.getStartPoint().getLatitude(), aMapNaviPath.getStartPoint().getLongitude()))
                    .include(new LatLng(aMapNaviPath.getEndPoint().getLatitude(), aMapNaviPath.getEndPoint().getLongitude()))
                    .build();
            mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, DensityUtil.dip2px(mContext, 48)));
            // Any touch on the map cancels the countdown and restores the plain label, so
            // exploring the route stops the automatic departure.
            mapView.getMap().setOnMapTouchListener(new AMap.OnMapTouchListener() {
                @Override
                public void onTouch(MotionEvent motionEvent) {
                    timeCount.cancel();
                    btn_start_navi.setText("出发");
                }
            });
            data_loading_view.setVisibility(View.GONE);
            rl_error.setVisibility(View.GONE);
            rl_des.setVisibility(View.VISIBLE);
            btn_start_navi.setEnabled(true);
            // Only fresh calculations start the countdown; redraws of cached paths from tab
            // changes do not.
            if (startCountDown) {
                timeCount.start();
            }
        }
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
        rl_des.setVisibility(View.GONE);
        data_loading_view.setVisibility(View.GONE);
        rl_error.setVisibility(View.VISIBLE);
        tv_error.setText("路线规划失败");
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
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

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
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
     * 操作控制中的“确定”
     */
    @Override
    public void onControllerOkClick() {
        // The controller's OK action takes the same path as tapping the start button.
        btn_start_navi.performClick();
    }

    /*计时器*/
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            LoggerUtil.d("devlog", "TimeCount:onFinish");
            // The label is reset before clicking so the button no longer shows a stale count.
            btn_start_navi.setText("出发");
            btn_start_navi.performClick();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LoggerUtil.d("devlog", "TimeCount:onTick");
            // Integer division shows whole seconds left, e.g. 3999 ms becomes 3.
            btn_start_navi.setText("出发("+ millisUntilFinished / 1000 + ")");
        }
    }
}
