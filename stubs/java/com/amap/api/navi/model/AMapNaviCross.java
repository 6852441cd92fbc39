// Stand-in for a junction close-up image; only appears as a navigation callback parameter type.
package com.amap.api.navi.model;

public class AMapNaviCross {
}
