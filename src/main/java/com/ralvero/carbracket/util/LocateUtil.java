/*
 * Wraps one AMapLocationClient in a process-wide singleton that reports location fixes to
 * registered LocationListener objects and, through the LocationSource interface, to a map. The
 * constructor sets the client to prefer network over GPS, fetch an address and repeat every 2000
 * ms, and startLocate begins requests. On each successful fix the callback stores the fix in
 * DYApplication, notifies the listeners and the map sink, then stops the client, so each
 * startLocate call yields at most one successful delivery. On a failed fix every listener gets the
 * error text through onLocateFailed, and the client is not stopped, so it keeps trying at the set
 * interval until a fix succeeds or stopLocate is called.
 */
package com.ralvero.carbracket.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.LocationSource;
import com.ralvero.carbracket.DYApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocateUtil implements LocationSource {
    private String TAG = "LocateUtil";

    /**
     * Holds the single instance; it is created at most once, inside the class-level lock below.
     */
    public static LocateUtil mInstance;
    private Context mContext;
    private AMapLocationClient mAMapLocationManager;

    private LocateUtil(Context context) {
        // The singleton outlives whoever first asks for it, so it keeps the application context
        // rather than the caller's context.
        mContext = context.getApplicationContext();
        mAMapLocationManager = new AMapLocationClient(mContext);
        // mListener is an instance field initializer, and Java runs those before this constructor
        // body, so it is already non-null here.
        mAMapLocationManager.setLocationListener(mListener);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // Disabling GPS-first means a request does not wait for a satellite fix before answering.
        mLocationOption.setGpsFirst(false);
        mLocationOption.setNeedAddress(true);
        // This is the gap in milliseconds between repeated requests while the client runs, which
        // matters mostly after failures because a success stops the client.
        mLocationOption.setInterval(2000);
        //设置定位参数
        mAMapLocationManager.setLocationOption(mLocationOption);
    }

    private List<LocationListener> locationListeners = new ArrayList<LocationListener>();

    /**
     * The context must be non-null on every call, because getApplicationContext is called on it in
     * both branches.
     */
    public static LocateUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (LocateUtil.class) {
                if (mInstance == null) {
                    mInstance = new LocateUtil(context);
                }
            }
        } else {
            // Later calls only replace the stored context; the client built on the first call
            // keeps the context it was given then.
            mInstance.mContext = context.getApplicationContext();
        }

        return mInstance;
    }

    public void startLocate() {
        // The client is always set in the constructor, so this check only matters if the field is
        // later cleared.
        if (mAMapLocationManager != null) {
            mAMapLocationManager.startLocation();
        }
    }

    public void stopLocate() {
        if (mAMapLocationManager != null) {
            mAMapLocationManager.stopLocation();
        }
    }

    /**
     * Receives every result from the client; a null result is ignored and nobody is notified.
     */
    AMapLocationListener mListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            LoggerUtil.d("zeng", "定位返回");
            if (aMapLocation != null) {
                // An error code of 0 marks a successful fix; any other value takes the failure
                // branch.
                if (aMapLocation.getErrorCode() == 0) {
                    // The fix is stored before listeners run, so a listener that reads the
                    // application's location sees this fix.
                    DYApplication.getDYApplication().setAMapLocation(aMapLocation);
                    // Iterating over a copy lets a listener add or remove listeners inside its
                    // callback without a ConcurrentModificationException.
                    for (LocationListener locationListener : new ArrayList<LocationListener>(locationListeners)) {
                        locationListener.onLocated(aMapLocation);
                    }

                    // The map sink is set only between activate and deactivate.
                    if (onLocationChangedListener != null) {
                        onLocationChangedListener.onLocationChanged(aMapLocation);
                    }

                    // Stopping here makes each startLocate deliver a single successful fix.
                    stopLocate();

                    aMapLocation.getLocationType();
                    aMapLocation.getLatitude();//获取纬度
                    aMapLocation.getLongitude();//获取经度
                    aMapLocation.getAccuracy();//获取精度信息
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date(aMapLocation.getTime());
                    df.format(date);//定位时间
                    aMapLocation.getAddress();
                    aMapLocation.getCountry();//国家信息
                    aMapLocation.getProvince();//省信息
                    aMapLocation.getCity();//城市信息
                    aMapLocation.getDistrict();//城区信息
                    aMapLocation.getRoad();//街道信息
                    aMapLocation.getCityCode();//城市编码
                    aMapLocation.getAdCode();//地区编码
                    LoggerUtil.d("zeng", "定位:" + aMapLocation.toStr());
                } else {
                    //定位失败
                    String errInfo = "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo();
                    LoggerUtil.e("zeng", errInfo);
                    // The listeners get the same text that was just logged, for example with error
                    // code 12 and its info appended.
                    for (LocationListener locationListener : new ArrayList<LocationListener>(locationListeners)) {
                        locationListener.onLocateFailed(errInfo);
                    }
                }
            }
        }
    };

    /**
     * Duplicates are allowed and each copy is notified; removing one copy leaves the others.
     * Callbacks run over a copy of the list, so a listener may remove itself inside one.
     */
    public void addLocationListener(LocationListener locationListener) {
        locationListeners.add(locationListener);
    }

    public void removeLocationListener(LocationListener locationListener) {
        locationListeners.remove(locationListener);
    }

    /**
     * onLocated gets only fixes whose error code is 0, and onLocateFailed gets the formatted
     * code-and-info string.
     */
    public interface LocationListener {

        void onLocated(AMapLocation location);

        void onLocateFailed(String msg);
    }

    /**
     * Set by activate and cleared by deactivate; while it is null, fixes reach only the
     * LocationListener objects.
     */
    LocationSource.OnLocationChangedListener onLocationChangedListener;

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        // This only stores the map's sink and does not start requests, so startLocate must still
        // be called for the map to receive a fix.
        this.onLocationChangedListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        // This does not stop the client; a request that is running still notifies the
        // LocationListener objects.
        onLocationChangedListener = null;
    }
}
