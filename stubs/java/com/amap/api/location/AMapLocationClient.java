// Stand-in for the location client: takes fixes from the platform LocationManager (last known GPS/network fix on start, then updates), hands them on as AMapLocation with code 0 and the address of the nearest shipped place, or a non-zero code and error info when there is no fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class AMapLocationClient {
    static final int ERROR_NO_FIX = 1;
    static final int ERROR_NO_PERMISSION = 2;

    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (started) {
                deliver(fix(location));
            }
        }
    };

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                Location gps = null;
                Location network = null;
                try {
                    for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                        if (!manager.getAllProviders().contains(provider)) {
                            continue;
                        }
                        if (LocationManager.GPS_PROVIDER.equals(provider)) {
                            gps = manager.getLastKnownLocation(provider);
                        } else {
                            network = manager.getLastKnownLocation(provider);
                        }
                        manager.requestLocationUpdates(provider, option.interval, 0f, updates, Looper.getMainLooper());
                    }
                } catch (SecurityException e) {
                    deliver(error(ERROR_NO_PERMISSION, "缺少定位权限"));
                    return;
                }
                // gpsFirst here only prefers an older last-known GPS fix over a newer network one,
                // while the real client waits for a fresh GPS fix before its first result.
                Location last = gps == null ? network
                        : network == null || option.gpsFirst || gps.getTime() >= network.getTime() ? gps : network;
                deliver(last != null ? fix(last) : error(ERROR_NO_FIX, "没有可用的定位结果"));
            }
        });
    }

    public void stopLocation() {
        started = false;
        manager.removeUpdates(updates);
    }

    private AMapLocation fix(Location location) {
        // The platform's coordinates are passed on unchanged, while the real client reports
        // coordinates in the map's own coordinate system.
        AMapLocation a = new AMapLocation(location);
        a.locationType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? 1 : 2;
        if (option.needAddress) {
            Places.Place p = Places.nearest(location.getLatitude(), location.getLongitude());
            a.address = p.formatAddress();
            // The country is fixed for every fix here, while the real client reports the geocoded
            // country.
            a.country = "中国";
            a.province = p.province;
            a.city = p.city;
            a.district = p.district;
            a.road = p.street;
            a.cityCode = p.cityCode;
            a.adCode = p.adCode;
        }
        return a;
    }

    private AMapLocation error(int code, String info) {
        AMapLocation a = new AMapLocation("");
        a.errorCode = code;
        a.errorInfo = info;
        return a;
    }

    private void deliver(AMapLocation location) {
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }
}
