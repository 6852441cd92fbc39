/*
 * Application entry point that sets up process-wide services at start. onCreate registers the
 * speech utility, publishes the instance through a static field and runs init. init sets up
 * logging, config, analytics and storage, starts the phone and music services, binds the Bluetooth
 * service, starts location, and then sets up TTS, image loading and the audio player. Other code
 * reaches the instance through getDYApplication and reads shared state from it: the bound
 * BluetoothService, the latest map location, a navigation flag and a device id computed on demand.
 */
package com.ralvero.carbracket;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.multidex.MultiDex;
import android.text.TextUtils;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.ralvero.carbracket.analytics.AnalyticsUtil;
import com.ralvero.carbracket.analytics.UmengAnalytics;
import com.ralvero.carbracket.bluetooth.BlueToothUtils;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.media.download.XMLYDownloadManager;
import com.ralvero.carbracket.media.service.MediaService;
import com.ralvero.carbracket.media.service.MusicService;
import com.ralvero.carbracket.media.service.XMLYPlayerService;
import com.ralvero.carbracket.overall.CBImageLoader;
import com.ralvero.carbracket.overall.ConfigManager;
import com.ralvero.carbracket.overall.PhoneStatusService;
import com.ralvero.carbracket.splash.SplashDBManager;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.LocateUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.yuyin.tts.TtsManager;
import com.iflytek.cloud.SpeechUtility;
import com.orhanobut.logger.Logger;

public class DYApplication extends Application {
    private static DYApplication mContext;
    private boolean isNavi;

    private String app_uuid;

    /* 蓝牙管理类 */
    BluetoothService mBluetoothService;

    Intent bluetoothServiceIntent;
    Intent musicServiceIntent;
    Intent phoneServiceIntent;

    Toast toast;
    private AMapLocation mAMapLocation;

    @Override
    public void onCreate() {
        StringBuffer param = new StringBuffer();
        param.append("appid=" + getString(R.string.app_id));
        param.append(",");
        param.append("engine_mode=msc");
        // The speech utility is created from the app id resource before super.onCreate and before
        // any other setup, with the engine mode fixed in the parameter string.
        SpeechUtility.createUtility(this, param.toString());
        super.onCreate();
        // Set before init, so getDYApplication already returns this instance during init's calls.
        mContext = this;
        init();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so the extra dex files are loaded before onCreate runs.
        MultiDex.install(this);
    }

    private void init() {
        // showToast reuses this one toast, so a new message replaces the text of the current one
        // instead of queuing another.
        toast = Toast.makeText(this, "", Toast.LENGTH_LONG);

        Logger.init(getPackageName());

        ConfigManager.getInstance();

        AnalyticsUtil.init(this, UmengAnalytics.class);

        SplashDBManager.initialize(this);

        BlueToothUtils.isBLESupport(this);

        phoneServiceIntent = new Intent(this, PhoneStatusService.class);
        // The Bluetooth service is bound, so mBlueConnection hands it to getBluetoothService.
        bluetoothServiceIntent = new Intent(this, BluetoothService.class);
        musicServiceIntent = new Intent(this, MusicService.class);

        // The phone and music services are started and run on their own; only the Bluetooth
        // service is bound.
        startService(phoneServiceIntent);
        startService(musicServiceIntent);
        bindService(bluetoothServiceIntent, mBlueConnection, Context.BIND_AUTO_CREATE);

        initLocate();

        TtsManager.getInstance(mContext);

        CBImageLoader.getInstance().init(mContext);

        XMLYPlayerService.getInstance().init(mContext);

        // The player is initialised before it is registered with MediaService.
        MediaService.getInstance().regisMediaPlayerService(XMLYPlayerService.getInstance());

        XMLYDownloadManager.getInstance();
    }

    private final ServiceConnection mBlueConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Cleared when the connection to the service is lost, so getBluetoothService returns
            // null from then on.
            mBluetoothService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder binder) {
            try {
                // The cast works only for the service's LocalBinder; a failure is logged and the
                // field stays null.
                mBluetoothService = ((BluetoothService.LocalBinder) binder)
                        .getService();
            } catch (Exception e) {
                LoggerUtil.ex(e);
            }
        }
    };

    /**
     * Null until the binding completes and after a disconnect, so callers have to check it.
     */
    public BluetoothService getBluetoothService() {
        return mBluetoothService;
    }

    public void showToast(String text){
        toast.setText(text);
        toast.show();
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();

    }

    @Override
    public void onLowMemory() {
        // 低内存的时候执行
        super.onLowMemory();
    }

    public static DYApplication getDYApplication() {
        return mContext;
    }

    public String getAPP_UUID() {
        // Computed on first use and cached; an empty result is fetched again on the next call.
        if (TextUtils.isEmpty(app_uuid))
            app_uuid = ComUtil.getUniqueId(DYApplication.this);
        return app_uuid;
    }

    public boolean isNavi() {
        return isNavi;
    }

    public void setIsNavi(boolean isNavi) {
        this.isNavi = isNavi;
    }

    private void initLocate() {
        LocateUtil.getInstance(mContext).startLocate();
    }

    public AMapLocation getAMapLocation() {
        if (mAMapLocation == null) {
            // Until setAMapLocation supplies a fix, callers get a placeholder with an empty
            // provider, never null.
            mAMapLocation = new AMapLocation("");
        }
        return mAMapLocation;
    }

    public void setAMapLocation(AMapLocation mapLocation) {
        mAMapLocation = mapLocation;
    }
}
