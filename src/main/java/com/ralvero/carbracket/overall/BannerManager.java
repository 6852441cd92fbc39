/*
 * Shows a small floating overlay in the bottom-right corner with signal, battery, clock, cell type
 * and icons for the controller and box Bluetooth devices. One shared instance owns the view:
 * showBanner registers it on EventBus and inflates and adds the window on the first call, while
 * removeBanner unregisters it and only hides the view. Events are handled on the main thread, and
 * each handler redraws the one indicator it concerns. removeBannerDelay hides the overlay 100 ms
 * later, and showBannerAndRemoveDelay cancels that pending hide before showing, so a quick show
 * after a hide request keeps the overlay visible.
 */
package com.ralvero.carbracket.overall;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.R;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.bluetooth.ModelBluetoothDevice;
import com.ralvero.carbracket.event.BluetoothRawEvent;
import com.ralvero.carbracket.event.PhoneStateEvent;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.DateUtil;
import com.ralvero.carbracket.util.DensityUtil;
import com.ralvero.carbracket.util.LoggerUtil;
import com.ralvero.carbracket.util.NetUtils;

import de.greenrobot.event.EventBus;

public class BannerManager {
    private View banner;
    /**
     * Holds the single instance; getInstance sets it once, and it is never cleared.
     */
    private volatile static BannerManager bannerManager;
    private ImageView tv_cell_type;
    private ImageView iv_signal;
    private ImageView iv_battery;
    private TextView tv_clock;
    private TextView tv_hz;
    private ImageView iv_controller;
    private ImageView iv_box;

    private Context context;


    /**
     * 懒汉式
     *
     * @return
     */

    public synchronized static BannerManager getInstance() {
        // The whole method is synchronized, so the nested checks all run under that lock; the
        // first call builds the instance and later calls reuse it.
        if (bannerManager == null) {
            synchronized (BannerManager.class) {
                if (bannerManager == null) {
                    bannerManager = new BannerManager();
                }
            }
        }

        return bannerManager;
    }

    WindowManager windowManager = null;
    /**
     * Created when the instance is built and filled in on the first showBanner; the same object is
     * then handed to addView.
     */
    private WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();

    /**
     * Handler() binds to the looper of the thread that builds the instance, so getInstance must
     * first be called on a thread that has a Looper, such as the main thread.
     */
    private Handler handler;

    private BannerManager() {
        // Uses the application context, so the overlay is not tied to any activity's lifetime.
        context = DYApplication.getDYApplication();
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        handler = new Handler();

    }

    public void showBannerAndRemoveDelay() {
        // removeCallbacks drops every queued copy of the runnable, including copies posted by
        // repeated removeBannerDelay calls.
        handler.removeCallbacks(removeBannerRunnalbe);
        showBanner();

    }

    public void removeBannerDelay() {
        // Each call queues another copy of the same runnable; all of them are cancelled together
        // by showBannerAndRemoveDelay.
        handler.postDelayed(removeBannerRunnalbe, 100);
    }


    Runnable removeBannerRunnalbe = new Runnable() {
        @Override
        public void run() {
            removeBanner();
        }
    };

    public void removeBanner() {
        // Before the first showBanner this does nothing. Afterwards the view stays attached to the
        // window, only invisible, and because events stop arriving its icons go stale until the
        // next show.
        if (banner != null) {
            EventBus.getDefault().unregister(this);
            banner.setVisibility(View.INVISIBLE);
        }
    }


    public void showBanner() {
        try {
            // greenrobot EventBus throws if an object registers twice, so registration happens
            // only when it is missing.
            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
            LoggerUtil.d("bnf", "banner:" + banner + " windowLayoutParams:" + windowLayoutParams);
            // The view is inflated and added to the window only on the first call; later calls
            // make it visible again with the devices' current state.
            if (banner == null || windowLayoutParams == null) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // TYPE_TOAST places the view as an overlay above other apps, and
                // FLAG_NOT_FOCUSABLE keeps key input going to the window underneath.
                windowLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                windowLayoutParams.format = PixelFormat.TRANSLUCENT;
                windowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                        | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
                windowLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                // The window is a square of 95 dp each way, converted to pixels for this screen.
                windowLayoutParams.width = DensityUtil.dip2px(context, 95);
                windowLayoutParams.height = DensityUtil.dip2px(context, 95);

                banner = LayoutInflater.from(context).inflate(R.layout.fragment_banner, null);
                ib_voice_center = (ImageButton) banner.findViewById(R.id.ib_voice_center);
                ib_voice_center.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new YuYinEvent(7));
                    }
                });
                // The update calls below read view fields such as iv_signal and tv_clock only
                // after this point; most of them null-check those fields first.
                ComUtil.initViews(banner, this, null);
                windowManager.addView(banner, windowLayoutParams);
                // Starts from a fixed -90 until a PHONE_SIGNAL_CHANGE event supplies a real
                // strength.
                updateSignalStrength(-90);
                // Battery starts from the static ratio PhoneStatusService keeps; later changes
                // arrive as PHONE_BATTERY_CHANGE events.
                updateBatteryState(PhoneStatusService.batteryRatio);
                updateClockAndDate();
                updateBox();
                updateController();
                updateCellType();
                updateFM();
            } else {
                banner.setVisibility(View.VISIBLE);
                // Device events were missed while hidden (unregistered), so their icons are read anew.
                updateBox();
                updateController();
            }
        } catch (Throwable e) {
            LoggerUtil.ex(e);
        }
    }

    ImageButton ib_voice_center;

    /**
     * The event's action code is ignored; any AlarmEvent refreshes the clock.
     */
    public void onEventMainThread(AlarmEvent event) {
        updateClockAndDate();
    }

    public void onEventMainThread(BluetoothRawEvent event) {
        // Only GATT connect and disconnect matter here; the device type chooses which single icon
        // to redraw, and other device types are ignored.
        if (event.getAction() == BluetoothRawEvent.Action.GATT_CONNECTED || event.getAction() == BluetoothRawEvent.Action.GATT_DISCONNECTED) {
            if(event.getCarDevice()== BluetoothService.CarDevice.CONTROLLER){
               updateController();
            }else if (event.getCarDevice()== BluetoothService.CarDevice.BOX){
               updateBox();
            }
        }
    }

    public void onEventMainThread(PhoneStateEvent event) {
        // Any other phoneStateAction value leaves the banner unchanged.
        switch (event.phoneStateAction) {
            case PHONE_BATTERY_CHANGE:
                updateBatteryState(event.value);
                break;
            case PHONE_CONNECTION_CHANGE:
                updateCellType();
                break;
            case PHONE_SIGNAL_CHANGE:
                updateSignalStrength(event.value);
                break;
        }
    }


    public void updateSignalStrength(float strengh) {
        try {
            if (iv_signal != null) {
                // The float strength is truncated to an int before it is mapped to a drawable
                // level, so -90.7 becomes -90.
                iv_signal.setImageLevel(PhoneStatusService.getSignalLevel((int) strengh));
            }
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }

    public void updateClockAndDate() {
        try {
            if (tv_clock != null) {
                // Formats the current time as 24-hour hours and minutes, for example 21:05.
                tv_clock.setText(DateUtil.getStringDate("HH:mm", System.currentTimeMillis()));
            }
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }

    /**
     * 电池信息等状态更新
     *
     * @param ratio
     */
    public void updateBatteryState(float ratio) {
        try {
            // Only a ClipDrawable is updated. A ratio from 0 to 1 becomes a level from 0 to 10000,
            // so 0.45 gives 4500. If iv_battery is still null, the exception is caught and logged.
            if (iv_battery.getDrawable() instanceof ClipDrawable) {
                iv_battery.getDrawable().setLevel((int) (ratio * 10000));
            }
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }

    public void updateBox() {
        // While the Bluetooth service or the view is missing, the icon is left as it is.
        BluetoothService bluetoothService = DYApplication.getDYApplication().getBluetoothService();
        if (bluetoothService != null && iv_box != null) {
            ModelBluetoothDevice device = bluetoothService.getDevice(BluetoothService.CarDevice.BOX);
            // A device that is absent and one that is disconnected both show the unconnected icon.
            if (device != null && device.isConnected()) {
                iv_box.setImageResource(R.drawable.status_box);
            } else {
                iv_box.setImageResource(R.drawable.status_box_unconnect);
            }
        }
    }

    public void updateController() {
        BluetoothService bluetoothService = DYApplication.getDYApplication().getBluetoothService();
        if (bluetoothService != null && iv_controller != null) {
            ModelBluetoothDevice device = bluetoothService.getDevice(BluetoothService.CarDevice.CONTROLLER);
            if (device != null && device.isConnected()) {
                iv_controller.setImageResource(R.drawable.status_remote);
            } else {
                iv_controller.setImageResource(R.drawable.status_remote_unconnect);
            }
        }
    }

    public void updateCellType() {
        if (tv_cell_type != null) {
            // getCellType's result is used directly as a drawable resource id.
            tv_cell_type.setImageResource(NetUtils.getCellType(context));
        }
    }

    public void updateFM() {
        if (tv_hz != null) {
            // The FM label is always cleared to an empty string.
            tv_hz.setText("");
        }
    }


}
