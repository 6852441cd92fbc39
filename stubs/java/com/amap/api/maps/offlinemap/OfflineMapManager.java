// Stand-in for the offline-map manager: downloads, updates and removals do nothing; only exists so the offline screen compiles.
package com.amap.api.maps.offlinemap;

import com.amap.api.maps.AMapException;

public class OfflineMapManager {
    public void pause() {
    }

    public void restart() {
    }

    public void downloadByProvinceName(String name) throws AMapException {
    }

    public void downloadByCityName(String name) throws AMapException {
    }

    public void updateOfflineCityByCode(String code) throws AMapException {
    }

    public void updateOfflineCityByName(String name) throws AMapException {
    }

    public void remove(String name) {
    }
}
