/*
 * Long-running sticky service that turns system signals into EventBus events for the rest of the
 * app. onCreate registers broadcast receivers for battery, connectivity, calls, media mounts and
 * system dialog closing, plus two telephony listeners and a GPS settings observer. It then starts
 * a repeating 10 s alarm and subscribes itself to EventBus. onDestroy undoes each of these and
 * also stops text-to-speech and downloads. Battery, connectivity, signal and GPS changes are
 * posted as PhoneStateEvent, call states become pause or resume media commands, and incoming
 * MediaControlEvent volume actions change the volume.
 */
package com.ralvero.carbracket.overall;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.WindowManager;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.event.MediaControlEvent;
import com.ralvero.carbracket.event.PhoneStateEvent;
import com.ralvero.carbracket.media.download.XMLYDownloadManager;
import com.ralvero.carbracket.media.local.MusicManager;
import com.ralvero.carbracket.media.util.MediaUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.yuyin.tts.TtsManager;

import de.greenrobot.event.EventBus;

public class PhoneStatusService extends Service {
    private String TAG = this.getClass().getSimpleName();

    /**
     * Latest battery level as a fraction of full, held statically so a screen can read it without
     * waiting for an event. ACTION_BATTERY_CHANGED is a sticky broadcast, so registering for it
     * replaces the 0.9 start value almost at once.
     */
    public static float batteryRatio = 0.9f;


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        register();
        alarmFire();
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers this on the posting thread. Only VOLUME_UP and VOLUME_DOWN are handled;
     * other actions are ignored.
     */
    public void onEvent(MediaControlEvent event){
        switch (event.action){
            case VOLUME_UP:
                volumeUp();
                break;
            case VOLUME_DOWN:
                volumeDown();
                break;
        }
    }

    public void volumeUp(){
        MediaUtil.volumeChange(this,true);
    }

    public void volumeDown(){
        MediaUtil.volumeChange(this,false);
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed. The intent,
        // which can then be null, is not read here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // unregister must run only after register, because unregisterReceiver throws for a
        // receiver that is not registered. onCreate always registers first.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unregister();
        removeFloatView();
        alarmCancel();
        TtsManager.getInstance(PhoneStatusService.this).stop();
        TtsManager.getInstance(PhoneStatusService.this).release();
        XMLYDownloadManager.getInstance().stopAll();
    }

    BroadcastReceiver batteryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Missing extras default to level 0 and scale 100, giving 0. Example: level 45 and
                // scale 100 give 0.45, which TopStatusFragment shows as 45%.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                batteryRatio = level / (float) scale;
                EventBus.getDefault().post(PhoneStateEvent.getEvent(PhoneStateEvent.PhoneStateAction.PHONE_BATTERY_CHANGE, batteryRatio));
            }
        }
    };

    BroadcastReceiver callChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };



    BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Only a change notice is posted, with value 0; subscribers must read the current
                // connection state themselves.
                EventBus.getDefault().post(PhoneStateEvent.getEvent(PhoneStateEvent.PhoneStateAction.PHONE_CONNECTION_CHANGE, 0));
            }

        }
    };

    BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Mount, eject and USB state all trigger a full music rescan; the intent contents are
            // not read.
            MusicManager.getInstance().scanMusic();
        }
    };

    BroadcastReceiver homeRecevier = new BroadcastReceiver() {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // The reason extra can be absent, so it is checked for null before comparing.
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                    }
                }
            }
        }
    };

    private void register() {
        registerReceiver(batteryChangedReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        IntentFilter callintentFilter = new IntentFilter();
        callintentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        callintentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(callChangedReceiver, new IntentFilter(callintentFilter));
        IntentFilter connectFilter = new IntentFilter();
        connectFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, connectFilter);
        IntentFilter homeFilter = new IntentFilter();
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeRecevier, homeFilter);

        IntentFilter mediaFilter = new IntentFilter();
        mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        mediaFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaFilter.addAction("android.hardware.usb.action.USB_STATE");
        registerReceiver(mediaReceiver, mediaFilter);


        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(signalStrenghListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
        // Watches the allowed-location-providers setting, so turning location providers on or off
        // fires mGpsMonitor. false limits the watch to this exact URI, not its descendants.
        this.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), false, mGpsMonitor);
    }


    private void unregister() {
        unregisterReceiver(batteryChangedReceiver);
        unregisterReceiver(callChangedReceiver);
        unregisterReceiver(connectionReceiver);
        unregisterReceiver(homeRecevier);
        unregisterReceiver(mediaReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(signalStrenghListener, PhoneStateListener.LISTEN_NONE);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener, PhoneStateListener.LISTEN_NONE);
        getContentResolver().unregisterContentObserver(mGpsMonitor);
    }

    /**
     * No Handler is given, so onChange does not run on the main looper. Subscribers that touch
     * views need EventBus main-thread delivery. The posted value is always 0.
     */
    private final ContentObserver mGpsMonitor = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            EventBus.getDefault().post(PhoneStateEvent.getEvent(PhoneStateEvent.PhoneStateAction.PHONE_GPS_AGPS_CHANGE, 0));
        }
    };


    SignalStrenghListener signalStrenghListener = new SignalStrenghListener();

    private class SignalStrenghListener extends PhoneStateListener {
        private int lastSignal;
        private long changeTime = 0;

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            long currentTime = System.currentTimeMillis();
            // Posts only when more than 5 s passed since the last post. changeTime is updated
            // only when posting, so steady updates closer than 5 s apart post every 5 s.
            if (currentTime - changeTime > 5000) {
                // Converts GSM ASU to dBm as 2*ASU - 113. Example: ASU 10 gives -93 dBm, which
                // getSignalLevel maps to level 2.
                lastSignal = signalStrength.getGsmSignalStrength() * 2 - 113;
                EventBus.getDefault().post(PhoneStateEvent.getEvent(PhoneStateEvent.PhoneStateAction.PHONE_SIGNAL_CHANGE, lastSignal));
                changeTime = currentTime;
            }
        }
    }


    CallListener callListener = new CallListener();

    /**
     * Pauses media while a call rings or is active and resumes it when the line goes idle. Idle
     * also removes the floating view.
     */
    private class CallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    LoggerUtil.w(TAG, "CALL_STATE_IDLE");
                    MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.RESUME);
                    removeFloatView();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    LoggerUtil.w(TAG, "CALL_STATE_OFFHOOK");
                    MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.PAUSE);
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    LoggerUtil.w(TAG, "CALL_STATE_RINGING");
                    MediaControlEvent.sendCommand(MediaControlEvent.COMMANDTYPE.PAUSE);
                    break;
            }
        }
    }



    /**
     * Buckets a dBm value into levels 0 to 3: -110 or below gives 0, -109 to -100 gives 1, -99 to
     * -80 gives 2, above -80 gives 3. Example: -93 gives 2.
     */
    public static int getSignalLevel(int pdbm) {
        int level = 0;
        if (pdbm <= -110) {
            level = 0;
        } else if (pdbm > -110 && pdbm <= -100) {
            level = 1;
        } else if (pdbm > -100 && pdbm <= -80) {
            level = 2;
        } else if (pdbm > -80) {
            level = 3;
        }
        return level;
    }

    PendingIntent alarmIntent;
    private static final long AlARM_PERIOD = 10 * 1000;

    private void alarmFire() {
        // Built once per service instance and reused, so alarmCancel cancels exactly this alarm.
        // FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent.
        if (alarmIntent == null) {
            Intent intent = new Intent(this, AlarmReceiver.class);
            intent.putExtra("action_type", AlarmEvent.PERIODIC_TICK);
            alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        long firstime = SystemClock.elapsedRealtime();
        firstime += 2 * 1000;
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        // ELAPSED_REALTIME counts time since boot and does not wake the device. The first tick
        // comes 2 s from now, then one every 10 s. From API 19 on, repeating alarms are inexact.
        alarm.setRepeating(AlarmManager.ELAPSED_REALTIME, firstime, AlARM_PERIOD, alarmIntent);
    }

    private void alarmCancel() {
        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Relies on alarmIntent having been set by alarmFire, which onCreate always calls.
        alarm.cancel(alarmIntent);
    }

    private WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();

    private FloatView floatView;

    /**
     * Shows the launcher icon in a floating top-right overlay window. If an earlier view exists,
     * it is removed and re-added first; a new FloatView is then built and added with the same
     * params.
     */
    private void createFloatView() {
        try {
            final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(
                    Context.WINDOW_SERVICE);
            if (floatView != null && windowLayoutParams != null) {
                windowManager.removeView(floatView);
                windowManager.addView(floatView, windowLayoutParams);
            }
            // FLAG_NOT_FOCUSABLE keeps key input with the window underneath. FLAG_NOT_TOUCH_MODAL
            // passes touches outside the view to the windows behind it.
            windowLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            windowLayoutParams.format = PixelFormat.RGBA_8888;
            windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowLayoutParams.gravity = Gravity.RIGHT|Gravity.TOP;
            // 使用非CENTER时，一定要设置XY
            windowLayoutParams.x = 0;
            windowLayoutParams.y = 0;
            windowLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            windowLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            floatView = new FloatView( getApplicationContext(), windowLayoutParams);
            floatView.setImageResource(R.mipmap.ic_launcher);
            windowManager.addView(floatView, windowLayoutParams);
        } catch (Throwable e) {
            LoggerUtil.ex(e);
        }
    }

    /**
     * removeView throws when the view is not attached, and that exception is ignored, so this can
     * run both when a call ends and in onDestroy. floatView is kept, not set to null.
     */
    private void removeFloatView() {
        if (floatView != null) {
            try {
                final WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(
                        Context.WINDOW_SERVICE);
                windowManager.removeView(floatView);
            } catch (Exception e) {
            }
        }
    }
}
