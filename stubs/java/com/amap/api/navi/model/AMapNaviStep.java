// Stand-in for one step of a calculated route: a straight segment, which passes no traffic lights.
package com.amap.api.navi.model;

public class AMapNaviStep {
    public int getTrafficLightNumber() {
        return 0;
    }
}
