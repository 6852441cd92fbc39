/*
 * Orders PoiItem results by straight-line distance from the application's current location, so
 * that sorting puts the nearest result first.
 */
package com.ralvero.carbracket.navi.util;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.ralvero.carbracket.DYApplication;

import java.util.Comparator;

public class PoiItemComparator implements Comparator<PoiItem> {
    public int compare(PoiItem o1, PoiItem o2) {
        // The current location is read again on every comparison, so it must be available whenever
        // a sort runs.
        LatLng myLocation = new LatLng(DYApplication.getDYApplication().getAMapLocation().getLatitude(), DYApplication.getDYApplication().getAMapLocation().getLongitude());
        LatLng latLngA = new LatLng(o1.getLatLonPoint().getLatitude(), o1.getLatLonPoint().getLongitude());
        LatLng latLngB = new LatLng(o2.getLatLonPoint().getLatitude(), o2.getLatLonPoint().getLongitude());
        float distanceA = AMapUtils.calculateLineDistance(myLocation, latLngA) / 1000;
        float distanceB = AMapUtils.calculateLineDistance(myLocation, latLngB) / 1000;
        float difference = distanceA - distanceB;
        // Only the sign of the difference matters, so dividing both distances by 1000 leaves the
        // order unchanged. For example, 1200 m against 800 m gives 1.2 - 0.8 > 0, which returns 1
        // and sorts o2 first; equal distances return 0.
        return difference > 0 ? 1 : (difference < 0 ? -1 : 0);
    }
}
