/*
 * Declares what a navigation screen implementation must provide: methods named after Activity
 * lifecycle callbacks, with init taking the Activity and its saved state Bundle, plus map zoom and
 * stopping navigation. It also nests callback types for route planning and place search.
 */
package com.ralvero.carbracket.navi.iface;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

public interface INavi {
    /**
     * 路径搜索回调
     */
    interface OnPLanListener {
        void OnPLaned();

        void onFailed();
    }

    /**
     * poi搜索回调
     */
    interface PoiSearchListener {
        /**
         * Delivers a single found place as coordinates plus an address string; onFailed is the
         * other possible outcome.
         */
        void onResult(double latitude, double longitude, String address);

        void onFailed();
    }

    /**
     * 生命周期回调
     */
    void onDestroy();

    void onPause();

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void init(Activity context, Bundle savedInstanceState);

    void onBackPressed();

    void onStop();

    void onConfigurationChanged(Configuration newConfig);

    /**
     * 调整导航地图的大小
     */
    void zoomMap(float zoomLevel);

    /**
     * 停止导航
     */
    void stopNavi();
}
