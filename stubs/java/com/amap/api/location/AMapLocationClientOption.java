// Stand-in for the location client's options: GPS preference, address lookup and update interval.
package com.amap.api.location;

public class AMapLocationClientOption {
    boolean gpsFirst;
    boolean needAddress = true;
    long interval = 2000;

    public void setGpsFirst(boolean gpsFirst) {
        this.gpsFirst = gpsFirst;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
