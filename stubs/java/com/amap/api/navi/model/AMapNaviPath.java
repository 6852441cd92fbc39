// Stand-in for a calculated route: straight segments through its points, length by great-circle distance and time from the length at a set speed.
package com.amap.api.navi.model;

import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

/**
 * Length and time are fixed in the constructor: 1000 m at 10 m/s gives an allTime of 100, and each
 * segment adds one empty step.
 */
public class AMapNaviPath {
    private final List<NaviLatLng> points;
    private final List<AMapNaviStep> steps = new ArrayList<>();
    private final int allLength;
    private final int allTime;

    public AMapNaviPath(List<NaviLatLng> points, double metresPerSecond) {
        this.points = points;
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += distance(points.get(i - 1), points.get(i));
            steps.add(new AMapNaviStep());
        }
        allLength = (int) Math.round(length);
        allTime = (int) Math.round(length / metresPerSecond);
    }

    private static double distance(NaviLatLng a, NaviLatLng b) {
        return Places.distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    public List<NaviLatLng> getPoints() {
        return points;
    }

    public List<AMapNaviStep> getSteps() {
        return steps;
    }

    public int getAllLength() {
        return allLength;
    }

    public int getAllTime() {
        return allTime;
    }

    public NaviLatLng getStartPoint() {
        return points.get(0);
    }

    public NaviLatLng getEndPoint() {
        return points.get(points.size() - 1);
    }
}
