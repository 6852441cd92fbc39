/*
 * Declares a callback-based route planning and place search service. init reports readiness
 * through InitListener, routePlan reports through OnPLanListener, and poiSearch turns a keyword
 * into one coordinate-and-address result.
 */
package com.ralvero.carbracket.navi.iface;

public interface IRoutePlan {
    void onDestroy();

    interface InitListener {
        void onSucess();

        void onFailed();
    }

    void init(InitListener initListener);

    /**
     * 路径搜索回调
     */
    interface OnPLanListener {
        void OnPLaned();

        void onFailed();
    }

    /**
     * Start and end are each given as latitude, longitude and a display name, and the method
     * returns nothing, so the outcome arrives only through planListener.
     */
    void routePlan(double mStartLat, double mStartLng, String mStartName, double mEndLat, double mEndLng, String mEndName, OnPLanListener planListener);

    /**
     * poi搜索回调
     */
    interface PoiSearchListener {
        void onResult(double latitude, double longitude, String address);

        void onFailed();
    }

    void poiSearch(String keyword, PoiSearchListener poiSearchListener);
}
