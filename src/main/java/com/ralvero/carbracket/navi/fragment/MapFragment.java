/*
 * Shows a map centred on the device's first location fix and lets the user tap a point to pick a
 * destination. A tap clears the overlays, draws a marker there and starts an asynchronous
 * reverse-geocode. onRegeocodeSearched then picks either the nearest returned POI or a point built
 * from the address, fills the destination panel and shows the straight-line distance from the
 * device. The go button records that destination in the saved recent list and opens route
 * planning, while the home and office buttons route to places read from files. The MapView is
 * bound in initViews(), created in initViews(Bundle), and then receives the fragment's resume,
 * pause, save and destroy calls.
 */
package com.ralvero.carbracket.navi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.event.VoiceControlEvent;
import com.ralvero.carbracket.navi.activity.RoutePlaningActivity;
import com.ralvero.carbracket.navi.event.BannerEvent;
import com.ralvero.carbracket.navi.event.DesListChangeEvent;
import com.ralvero.carbracket.navi.model.CustomPoiItem;
import com.ralvero.carbracket.overall.BannerManager;
import com.ralvero.carbracket.setting.SettingNaviOftenDes;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.FileUtil;
import com.ralvero.carbracket.util.LocateUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.util.StringUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives reverse-geocode results as the GeocodeSearch listener; the forward-geocode callback is
 * left empty.
 */
public class MapFragment extends BaseFragment implements GeocodeSearch.OnGeocodeSearchListener {

    MapView mapView;
    AMap aMap;
    ImageButton ib_zoom_in;
    ImageButton ib_zoom_out;
    ImageButton ib_location;
    TextView tv_poi;
    TextView tv_distance;
    TextView tv_address;
    LinearLayout ll_go;
    ImageButton ib_home;
    ImageButton ib_company;
    RelativeLayout rl_des;
    /**
     * Zoom level applied whenever the camera is recentred on the device, both after the first fix
     * and from the location button.
     */
    int zoomLevel = 15;
    GeocodeSearch geocoderSearch;
    /**
     * Reused buffer holding the POIs of the latest reverse-geocode; it is cleared and refilled on
     * each successful result.
     */
    List<PoiItem> poiItems = new ArrayList<PoiItem>();
    /**
     * Last tapped map point; onRegeocodeSearched measures distances from it, so it must be set
     * before the query is sent.
     */
    LatLng currentLatLng;
    /**
     * Destination shown in the panel: either a returned POI or a point built from the address with
     * id "0". It is null until the first successful reverse-geocode, and the go button does
     * nothing while it is null.
     */
    PoiItem currentPoiItem;
    /**
     * Saved home and office places, loaded from files in initData and reloaded on
     * DesListChangeEvent; null or status 0 means the place is not set.
     */
    CustomPoiItem customPoiItemHome;
    CustomPoiItem customPoiItemOffice;

    @Override
    public String getTagName() {
        return null;
    }

    @Override
    public int layoutResId() {
        return R.layout.fragment_map;
    }

    @Override
    public void initViews() {
        mapView = (MapView) parentView.findViewById(R.id.map);
    }

    @Override
    public void initViews(Bundle bundle) {
        mapView.onCreate(bundle);
        mapView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 当拖动地图的时候，让地图不能拖动
                return true;
            }
        });
    }

    @Override
    public void initData() {
        // The null check means the click listener and map settings are applied only once, even if
        // initData runs again. geocoderSearch below is recreated on each call, and the listener
        // reads the field, so it always uses the newest instance.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMapClickListener(new AMap.OnMapClickListener() {

                @Override
                public void onMapClick(LatLng latlng) {
                    // A tap hides the banner. The destination panel becomes visible once the
                    // result arrives, and that is the state setUserVisibleHint and the BannerEvent
                    // handler test.
                    BannerManager.getInstance().removeBanner();
                    // Stored before the query so that onRegeocodeSearched measures distances from
                    // this tap.
                    currentLatLng = latlng;
                    drawMarkers(currentLatLng);
                    LatLonPoint latLonPoint = new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude);
                    RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
                    geocoderSearch.getFromLocationAsyn(query);// 异步逆地理编码请求
                }
            });

            aMap.setMapType(AMap.MAP_TYPE_NORMAL);// 设置地图的模式，一共四种。包括普通电子地图、卫星、夜间、空白不显示
            aMap.setTrafficEnabled(true); // 是否需要显示实时路况
            // Zooming is done by the ib_zoom_in and ib_zoom_out buttons in OnClick_my instead of
            // the built-in controls.
            aMap.getUiSettings().setZoomControlsEnabled(false);
        }

        geocoderSearch = new GeocodeSearch(getActivity());
        geocoderSearch.setOnGeocodeSearchListener(this);

        // A null result is treated as an unset place by the checks in OnClick_my.
        customPoiItemHome = (CustomPoiItem) FileUtil.readFile(getActivity(), "often_poi_home");
        customPoiItemOffice = (CustomPoiItem) FileUtil.readFile(getActivity(), "often_poi_office");

        // The listener is added before locating starts so the first fix is not missed; it removes
        // itself after that fix.
        LocateUtil.getInstance(getActivity()).addLocationListener(locationListener);
        LocateUtil.getInstance(getActivity()).startLocate();

    }

    /**
     * Recentres the map only once: on the first fix it unregisters itself, so later fixes do not
     * move the camera again.
     */
    LocateUtil.LocationListener locationListener = new LocateUtil.LocationListener() {

        @Override
        public void onLocated(AMapLocation aMapLocation) {
            LoggerUtil.d("zeng", "定到位了");
            // The UI work runs inside a Runnable posted to mHandler, not directly in the callback.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    LocateUtil.getInstance(getActivity()).removeLocationListener(locationListener);
                    // Coordinates come from the location held by DYApplication, not from the
                    // aMapLocation argument.
                    LatLng latLng = new LatLng(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                            DYApplication.getDYApplication().getAMapLocation().getLongitude());
                    // Zoom is set before the centre, and both are immediate camera moves without
                    // animation.
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));

                    addLocationMarkers();

                }
            });
        }

        @Override
        public void onLocateFailed(String error) {
        }

    };

    @Override
    public boolean needBluetoothService() {
        return false;
    }

    @Override
    public void OnClick_my(View view) {
        switch (view.getId()) {
            case R.id.ib_zoom_in:
                aMap.moveCamera(CameraUpdateFactory.zoomIn());
                break;
            case R.id.ib_zoom_out:
                aMap.moveCamera(CameraUpdateFactory.zoomOut());
                break;
            case R.id.ib_location:
                // Recentres on the last location held by DYApplication at zoomLevel, using the
                // same steps as after the first fix.
                LatLng latLng = new LatLng(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                        DYApplication.getDYApplication().getAMapLocation().getLongitude());
                aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                break;
            case R.id.ll_go:
                OnPoiChoiced();
                break;
            case R.id.ib_home:
                // A saved place counts only when it exists and its status is nonzero. It is passed
                // as a Serializable under "des_poi", the same key OnPoiChoiced uses for a
                // Parcelable PoiItem.
                if (customPoiItemHome != null && customPoiItemHome.getStatus() != 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("des_poi", customPoiItemHome);
                    intent.putExtras(bundle);
                    ActSkip.goWithNoFlag(getActivity(), RoutePlaningActivity.class, intent);
                } else {
                    showToast("请设置家的地址");
                    ActSkip.goWithNoFlag(getActivity(), SettingNaviOftenDes.class);
                }
                break;
            case R.id.ib_company:
                // Same rule as the home button, applied to the office place.
                if (customPoiItemOffice != null && customPoiItemOffice.getStatus() != 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("des_poi", customPoiItemOffice);
                    intent.putExtras(bundle);
                    ActSkip.goWithNoFlag(getActivity(), RoutePlaningActivity.class, intent);
                } else {
                    showToast("请设置公司的地址");
                    ActSkip.goWithNoFlag(getActivity(), SettingNaviOftenDes.class);
                }
                break;
        }
    }

    /**
     * POI 选择后的逻辑
     */
    private void OnPoiChoiced() {
        // Reads the saved recent list, and a null result starts a new one. When currentPoiItem is
        // null the method does nothing, not even saving.
        List<CustomPoiItem> recently_pois = (ArrayList<CustomPoiItem>) FileUtil
                .readFile(getActivity(), "recently_poi");
        if (currentPoiItem != null) {
            if (recently_pois != null) {
                // Duplicates are matched by POI id. Points built from the address all carry id
                // "0", so once one is stored, later ones match it and are not added.
                boolean isContain = false;
                for (CustomPoiItem item : recently_pois) {
                    if (item.getId().equals(currentPoiItem.getPoiId())) {
                        isContain = true;
                    }
                }
                if (!isContain) {
                    CustomPoiItem customPoiItem = new CustomPoiItem(currentPoiItem.getPoiId(), currentPoiItem
                            .getLatLonPoint().getLatitude(), currentPoiItem.getLatLonPoint().getLongitude(),
                            currentPoiItem.getTitle(), currentPoiItem.getSnippet());
                    customPoiItem.setSnippet(currentPoiItem.getSnippet());
                    // New entries go to the front, so the list runs newest first. The list is
                    // saved and DesListChangeEvent is posted only when something was added; this
                    // fragment's own handler then reloads home and office.
                    recently_pois.add(0, customPoiItem);
                    FileUtil.saveFile(getActivity(), "recently_poi", recently_pois);
                    EventBus.getDefault().post(new DesListChangeEvent());
                }
            } else {
                recently_pois = new ArrayList<CustomPoiItem>();
                CustomPoiItem customPoiItem = new CustomPoiItem(currentPoiItem.getPoiId(), currentPoiItem
                        .getLatLonPoint().getLatitude(), currentPoiItem.getLatLonPoint().getLongitude(),
                        currentPoiItem.getTitle(), currentPoiItem.getSnippet());
                customPoiItem.setSnippet(currentPoiItem.getSnippet());
                recently_pois.add(0, customPoiItem);
                FileUtil.saveFile(getActivity(), "recently_poi", recently_pois);
                EventBus.getDefault().post(new DesListChangeEvent());
            }
            // Route planning opens whenever currentPoiItem is set, whether or not the recent list
            // changed.
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("des_poi", currentPoiItem);
            intent.putExtras(bundle);
            ActSkip.goWithNoFlag(getActivity(), RoutePlaningActivity.class, intent);
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Each lifecycle override forwards to mapView, which the map SDK needs in order to manage its
     * rendering and state.
     */
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // rl_des is null-checked because this hint can arrive before the views exist. The banner
        // is shown while the destination panel is hidden and removed while it is visible.
        if (isVisibleToUser) {
            if (rl_des != null) {
                if (rl_des.getVisibility() != View.VISIBLE) {
                    BannerManager.getInstance().showBanner();
                } else {
                    BannerManager.getInstance().removeBanner();
                }
            }
        }
    }

    public void onEventMainThread(BannerEvent event) {
        // Only events for tab 1 with show set are handled; NearbyDesListFragment handles tab 0.
        if (event.getTab() == 1 && event.isShow()) {
            if (rl_des.getVisibility() != View.VISIBLE) {
                BannerManager.getInstance().showBanner();
            } else {
                BannerManager.getInstance().removeBanner();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    public void onEventMainThread(DesListChangeEvent event) {
        // Reloads both saved places after any change to the destination lists, so the home and
        // office buttons use current data.
        customPoiItemHome = (CustomPoiItem) FileUtil.readFile(getActivity(), "often_poi_home");
        customPoiItemOffice = (CustomPoiItem) FileUtil.readFile(getActivity(), "often_poi_office");
    }

    @Override
    public void onVoiceClick() {}

    @Override
    public void onVoiceControlEvent(VoiceControlEvent event) {}

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // Any nonzero code drops the result and leaves the panel and currentPoiItem as they were.
        if (rCode != 0) {
            return;
        }
        LoggerUtil.i("zeng", "地址：" + regeocodeResult.getRegeocodeAddress().getFormatAddress());
        if (regeocodeResult.getRegeocodeAddress().getPois().size() > 0) {
            LoggerUtil.i("zeng",
                    "poi：" + regeocodeResult.getRegeocodeAddress().getPois().get(0).getTitle() + ":"
                            + regeocodeResult.getRegeocodeAddress().getPois().get(0).getSnippet());
        }
        // poiItems is replaced wholesale by this result's POIs, then the panel is made visible.
        poiItems.clear();
        poiItems.addAll(regeocodeResult.getRegeocodeAddress().getPois());
        rl_des.setVisibility(View.VISIBLE);

        // 计算那个POI的最小距离
        float minDistance = 0;
        // The first POI seeds minDistance in kilometres and each closer one replaces it. Example:
        // distances of 35 m, 12 m and 50 m give 0.035 and then 0.012, so the second POI is chosen.
        for (int j = 0; j < poiItems.size(); j++) {
            LatLng endLatlng = new LatLng(poiItems.get(j).getLatLonPoint().getLatitude(), poiItems.get(j)
                    .getLatLonPoint().getLongitude());
            if (minDistance == 0) {
                minDistance = AMapUtils.calculateLineDistance(currentLatLng, endLatlng) / 1000f;
                currentPoiItem = poiItems.get(j);
            }
            if (AMapUtils.calculateLineDistance(currentLatLng, endLatlng) / 1000f < minDistance) {
                minDistance = AMapUtils.calculateLineDistance(currentLatLng, endLatlng) / 1000f;
                currentPoiItem = poiItems.get(j);
            }
        }
        //如果离最小的坐标不超过20米，则算在该POI内
        if (poiItems.size() > 0 && minDistance * 1000 <= 20) {
            tv_poi.setText(currentPoiItem.getTitle());
            tv_address.setText(currentPoiItem.getSnippet());
        } else {
            String formatAddress = regeocodeResult.getRegeocodeAddress().getFormatAddress();
            // Example: "X区Y街道Z路8号" splits into "X区Y" and "Z路8号", so the title is "Z路8号". An
            // address ending in "街道" splits into one part, because trailing empty strings are
            // dropped, so the full address is used.
            String[] addressParts = formatAddress.split("街道");
            // 取“街道”之后的部分作为标题，没有“街道”时使用完整地址
            String title = addressParts.length > 1 ? addressParts[1] : formatAddress;
            // The fallback point keeps the tapped coordinates with id "0". Its snippet joins
            // district, street and number with no separators.
            currentPoiItem = new PoiItem("0", new LatLonPoint(currentLatLng.latitude, currentLatLng.longitude),
                    title,
                    regeocodeResult.getRegeocodeAddress().getDistrict()
                            + regeocodeResult.getRegeocodeAddress().getStreetNumber().getStreet()
                            + regeocodeResult.getRegeocodeAddress().getStreetNumber().getNumber());
            tv_poi.setText(currentPoiItem.getTitle());
            tv_address.setText(currentPoiItem.getSnippet());
        }
        // The distance is a straight line from the device location held by DYApplication to the
        // tapped point, not to the chosen POI, converted to kilometres; for example 1534 m gives
        // 1.534 before the two-decimal formatting.
        LatLng latLng = new LatLng(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                DYApplication.getDYApplication().getAMapLocation().getLongitude());
        tv_distance.setText(StringUtil.toRetainTwoDecimal(AMapUtils.calculateLineDistance(latLng, currentLatLng)
                / 1000f)
                + "km");
    }

    public void drawMarkers(LatLng latlng) {
        // clear() removes every overlay, including the device marker, so that marker is redrawn
        // before the tapped one, leaving one tapped marker on the map at a time.
        aMap.clear();
        addLocationMarkers();
        Marker marker = aMap.addMarker(new MarkerOptions().position(latlng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_map_icon_poi)).draggable(false));
        marker.showInfoWindow();
    }

    public void addLocationMarkers() {
        // The position is read from the location stored in DYApplication on each call.
        LatLng locationLatLng = new LatLng(DYApplication.getDYApplication().getAMapLocation().getLatitude(),
                DYApplication.getDYApplication().getAMapLocation().getLongitude());
        Marker locationMarker = aMap.addMarker(new MarkerOptions().position(locationLatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.nav_map_icon_location)).draggable(false));
        locationMarker.showInfoWindow();
    }

}
