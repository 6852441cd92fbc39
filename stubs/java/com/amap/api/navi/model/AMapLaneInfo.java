// Stand-in for lane guidance; only appears as a navigation callback parameter type.
package com.amap.api.navi.model;

public class AMapLaneInfo {
}
