// Stand-in for a navigation progress update: the current heading in degrees clockwise from north.
package com.amap.api.navi.model;

public class NaviInfo {
    private final int direction;

    public NaviInfo(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }
}
