// Stand-in for a traffic facility notice; only appears as a navigation callback parameter type.
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
}
