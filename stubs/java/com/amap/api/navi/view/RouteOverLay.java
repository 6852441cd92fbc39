// Stand-in for the route overlay: marks the route on the map as dots along its straight segments.
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.List;

/**
 * Each segment gets 41 markers with both of its ends included, so every shared inner point is
 * marked twice.
 */
public class RouteOverLay {
    private static final int DOTS_PER_SEGMENT = 40;

    private final AMap map;
    private final AMapNaviPath path;

    public RouteOverLay(AMap map, AMapNaviPath path) {
        this.map = map;
        this.path = path;
    }

    public void addToMap() {
        List<NaviLatLng> points = path.getPoints();
        for (int i = 1; i < points.size(); i++) {
            NaviLatLng a = points.get(i - 1), b = points.get(i);
            for (int k = 0; k <= DOTS_PER_SEGMENT; k++) {
                double f = k / (double) DOTS_PER_SEGMENT;
                map.addMarker(new MarkerOptions().position(new LatLng(a.getLatitude() + f * (b.getLatitude() - a.getLatitude()),
                        a.getLongitude() + f * (b.getLongitude() - a.getLongitude()))));
            }
        }
    }
}
