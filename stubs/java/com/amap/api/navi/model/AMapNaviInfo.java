// Stand-in for a navigation info update; only appears as a navigation callback parameter type.
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
