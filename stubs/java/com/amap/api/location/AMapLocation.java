// Stand-in for the location SDK's fix: a platform Location with an error code and info, a location type and address fields.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /**
     * This stub has no setters, so these fields keep their defaults unless code in this package
     * sets them. The location SDK's class offers public setters.
     */
    int errorCode;
    String errorInfo = "";
    int locationType;
    String address = "";
    String country = "";
    String province = "";
    String city = "";
    String district = "";
    String road = "";
    String cityCode = "";
    String adCode = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    AMapLocation(Location location) {
        super(location);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return locationType;
    }

    public String getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getRoad() {
        return road;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAdCode() {
        return adCode;
    }

    public String toStr() {
        return "provider=" + getProvider() + "#type=" + locationType + "#lat=" + getLatitude() + "#lon=" + getLongitude()
                + "#accuracy=" + getAccuracy() + "#time=" + getTime() + "#errorCode=" + errorCode + "#errorInfo=" + errorInfo
                + "#address=" + address + "#cityCode=" + cityCode + "#adCode=" + adCode;
    }
}
