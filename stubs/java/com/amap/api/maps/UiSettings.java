// Stand-in for the map's UI settings; the placeholder map draws no controls, so the setting has no effect.
package com.amap.api.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
