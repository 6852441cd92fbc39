// Stand-in for a camera change: a new centre, an absolute or relative zoom, or bounds to fit with padding.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
    final LatLng target;
    final float zoom;
    final boolean relative;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, boolean relative, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.relative = relative;
        this.bounds = bounds;
        this.padding = padding;
    }
}
