/*
 * Status-bar fragment that draws the signal level, the battery percentage and icon, Bluetooth
 * visibility and an HH:mm clock. It takes starting values during view setup and refreshes
 * Bluetooth and the clock on each resume. After that it updates from EventBus on the main thread:
 * PhoneStateEvent from PhoneStatusService drives battery, Bluetooth and signal, and AlarmEvent
 * ticks drive the clock.
 */
package com.ralvero.carbracket.overall;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseFragment;
import com.ralvero.carbracket.bluetooth.BlueToothUtils;
import com.ralvero.carbracket.event.BluetoothControlEvent;
import com.ralvero.carbracket.event.BluetoothRawEvent;
import com.ralvero.carbracket.event.PhoneStateEvent;
import com.ralvero.carbracket.event.VoiceControlEvent;
import com.ralvero.carbracket.mainboard.BatteryView;
import com.ralvero.carbracket.util.DateUtil;
import com.ralvero.carbracket.util.LoggerUtil;

/**
 * 显示系统状态：信号、蓝牙、电量、时间
 */
public class TopStatusFragment extends BaseFragment {

    private ImageView iv_signal;
    private BatteryView iv_battery;
    private TextView tv_battery;
    private ImageView iv_bluetooth;
    private TextView tv_clock;

    @Override
    public String getTagName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int layoutResId() {
        return R.layout.fragment_top_status;
    }

    @Override
    public void initViews() {
        // Signal starts at -90 dBm, which is level 2 in getSignalLevel, until the first signal
        // event arrives. Battery reads the service's static ratio, which is 0.9 before any battery
        // broadcast.
        updateSignalStrength(-90);
        updateBatteryState(PhoneStatusService.batteryRatio);
    }

    @Override
    public void initData() {

    }

    @Override
    protected boolean useAnalytic() {
        return false;
    }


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
    public void OnClick_my(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBluetoothState();
        updateClockAndDate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean needBluetoothService() {
        return true;
    }

    public void setBackgound(int color) {
        parentView.setBackgroundColor(color);
    }

    public void onEventMainThread(PhoneStateEvent event) {
        // Other actions, such as connection or GPS changes, are ignored here.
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
    }


    public void onEventMainThread(AlarmEvent event) {
        updateClockAndDate();
    }

    public void updateSignalStrength(float strengh) {
        try {
            // event.value arrives as a float and is cast to int dBm. Example: -93.0 gives -93,
            // which is level 2 and becomes the signal drawable's image level.
            iv_signal.setImageLevel(PhoneStatusService.getSignalLevel((int) strengh));
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }

    public void updateClockAndDate() {
        try {
            tv_clock.setText(DateUtil.getStringDate("HH:mm", System.currentTimeMillis()));
        } catch (Exception e) {
            LoggerUtil.ex(e);
        }
    }


    public void updateBluetoothState() {
        iv_bluetooth.setVisibility(BlueToothUtils.isBluetoothEnable(getActivity()) ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateBatteryState(float ratio) {
        // The cast truncates: a ratio of 0.456 gives 45.6, shown as 45%.
        tv_battery.setText(((int)(ratio*100))+"%");
        iv_battery.setPower(ratio);
    }

}
