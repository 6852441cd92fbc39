// Stand-in for a navigation location update; only appears as a navigation callback parameter type.
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
