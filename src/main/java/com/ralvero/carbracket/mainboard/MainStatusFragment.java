/*
 * Drives the home status panel: clock and weekday, phone battery and signal, whether Bluetooth is
 * enabled, and the connection state of the box and controller devices. initData loads the colours
 * and weekday names, and initViews draws starting signal and battery values. After that, event-bus
 * handlers for phone state, raw Bluetooth and alarm events update single widgets. onResume
 * re-reads the Bluetooth, clock and device states so the panel matches the current state when
 * shown again.
 */
package com.ralvero.carbracket.mainboard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.bluetooth.BlueToothUtils;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.event.BluetoothRawEvent;
import com.ralvero.carbracket.event.PhoneStateEvent;
import com.ralvero.carbracket.event.VoiceControlEvent;
import com.ralvero.carbracket.overall.AlarmEvent;
import com.ralvero.carbracket.overall.PhoneStatusService;
import com.ralvero.carbracket.util.DateUtil;
import com.ralvero.carbracket.util.LoggerUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页状态栏Fragment
 */
public class MainStatusFragment extends BaseFragment {
    /**
     * Weekday names indexed by DateUtil.getWeekOfDate(); null until initData runs.
     */
    String[] WEEK_DAY = null;
    private TextView tv_box_title, tv_box_status, tv_controller_title, tv_controller_status,
            tv_data, tv_clock, tv_battery;
    private ImageView iv_bluetooth, iv_signal;
    private BatteryView iv_battery;
    
    /**
     * Blue and yellow text colours, used for the connected and disconnected states.
     */
    private int connectColor;
    private int unconnectColor;
    Timer clockTimer;
    TimerTask clockTask;
    @Override
    public void onVoiceClick() {

    }
    @Override
    public void onBluetoothEvent(BluetoothControlEvent event) {

    }
    @Override
    public void onVoiceControlEvent(VoiceControlEvent event) {

    }
    
    @Override
    public String getTagName() {
        return getClass().getSimpleName();
    }

    @Override
    public int layoutResId() {
        return R.layout.fragment_mainleft;
    }

    @Override
    public void initViews() {
        // Starts the signal icon from a fixed -90 value; it changes only when a
        // PHONE_SIGNAL_CHANGE event arrives.
        updateSignalStrength(-90);
        updateBatteryState(PhoneStatusService.batteryRatio);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBluetoothState();
        updateClockAndDate();
        checkDeviceConnectionState();
    }

    @Override
    public void initData() {
        connectColor = getResources().getColor(R.color.main_blue_text_color);
        unconnectColor = getResources().getColor(R.color.main_yellow_text_color);
        WEEK_DAY = getResources().getStringArray(R.array.main_week_day);
    }

    @Override
    public void OnClick_my(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each phone-state action updates only its own widget; other actions are ignored.
     */
    public void onEventMainThread(PhoneStateEvent event) {
        switch (event.phoneStateAction) {
            case PHONE_BATTERY_CHANGE:
                updateBatteryState(event.value);
                break;
            case PHONE_BLUETOOTH_CHANGE:
                updateBluetoothState();
                break;
            case PHONE_SIGNAL_CHANGE:
                updateSignalStrength(event.value);
                break;
        }
    }

    public void onEventMainThread(BluetoothRawEvent event) {
        updateDeviceConnectState(event.getCarDevice(), event.getAction());
    }
    
    public void onEventMainThread(AlarmEvent event) {
        super.checkHasInterAction();
        updateClockAndDate();
    }
    
    /**
     * Turns each device's current connected flag into a GATT_CONNECTED or GATT_DISCONNECTED
     * action, so the same painter serves polling and events. Nothing changes while the Bluetooth
     * service is absent.
     */
    public void checkDeviceConnectionState() {
        if (getBluetoothService() != null) {
            updateDeviceConnectState(BluetoothService.CarDevice.CONTROLLER,
                    getBluetoothService().isDeviceConnected( BluetoothService.CarDevice.CONTROLLER) ? BluetoothRawEvent.Action.GATT_CONNECTED : BluetoothRawEvent.Action.GATT_DISCONNECTED);
            updateDeviceConnectState(BluetoothService.CarDevice.BOX,
                    getBluetoothService().isDeviceConnected( BluetoothService.CarDevice.BOX) ? BluetoothRawEvent.Action.GATT_CONNECTED : BluetoothRawEvent.Action.GATT_DISCONNECTED);
        }
    }
    
    /**
     * Only CONNECTED and DISCONNECTED change the labels; other actions, such as a failed
     * connection, leave the last state shown. Devices other than BOX and CONTROLLER are ignored.
     */
    public void updateDeviceConnectState(BluetoothService.CarDevice carDevice,
                                         BluetoothRawEvent.Action action) {
        if (carDevice == BluetoothService.CarDevice.BOX) {
            if (action == BluetoothRawEvent.Action.GATT_CONNECTED) {
                tv_box_title.setTextColor(connectColor);
                tv_box_status.setTextColor(connectColor);
                tv_box_status.setText(R.string.mainboard_connected_status);
            } else if (action == BluetoothRawEvent.Action.GATT_DISCONNECTED) {
                tv_box_title.setTextColor(unconnectColor);
                tv_box_status.setTextColor(unconnectColor);
                tv_box_status.setText(R.string.mainboard_unconnected_status);
            }
        } else if (carDevice == BluetoothService.CarDevice.CONTROLLER) {
            if (action == BluetoothRawEvent.Action.GATT_CONNECTED) {
                tv_controller_title.setTextColor(connectColor);
                tv_controller_status.setTextColor(connectColor);
                tv_controller_status.setText(R.string.mainboard_connected_status);
            } else if (action == BluetoothRawEvent.Action.GATT_DISCONNECTED) {
                tv_controller_title.setTextColor(unconnectColor);
                tv_controller_status.setTextColor(unconnectColor);
                tv_controller_status.setText(R.string.mainboard_unconnected_status);
            }
        }
    }
    
    public void updateSignalStrength(float strengh) {
        try {
            // The float is truncated to int before PhoneStatusService maps it to an image level;
            // any exception is logged and the old icon stays.
            iv_signal.setImageLevel(PhoneStatusService.getSignalLevel((int)strengh));
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }

    public void updateClockAndDate() {
        try {
            // The clock is set before the weekday, so it still updates if the weekday lookup
            // throws, for example while WEEK_DAY is still null.
            tv_clock.setText(DateUtil.getStringDate("HH:mm", System.currentTimeMillis()));
            tv_data.setText(WEEK_DAY[DateUtil.getWeekOfDate()]);
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }
    
    public void updateBluetoothState() {
        // INVISIBLE rather than GONE keeps the icon's space in the layout, so nearby widgets do
        // not shift.
        iv_bluetooth.setVisibility(BlueToothUtils.isBluetoothEnable(getActivity())?View.VISIBLE:View.INVISIBLE);
    }
    
    public void updateBatteryState(float ratio) {
        // Truncates the ratio: 0.857 gives (int) 85.7 = 85, shown as "85%". The battery view gets
        // the unrounded ratio.
        tv_battery.setText((int)(100*ratio)+"%");
        iv_battery.setPower(ratio);
    }
    
    @Override
    public boolean needBluetoothService() {
        return true;
    }

}
