/*
 * Lets the user step the box's FM transmit frequency with two buttons. The value is kept as an int
 * in tenths of a MHz. Each press passes the current value plus or minus one to setFrequency, which
 * clamps it, checks the box connection, sends it, saves it and updates the label.
 */
package com.ralvero.carbracket.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.bluetooth.Communication.Command;
import com.ralvero.carbracket.util.SPHelper;

/**
 * 设置-FM发射频率
 * Steps the box's FM transmitter by 0.1 MHz between 87.5 and 108.0 MHz. The frequency goes out in
 * CMD_FMT_SET as two bytes, high byte first, in units of 0.1 MHz (87.5 MHz is 875).
 */
public class SettingFMAct extends BaseActivity {

    /**
     * Package-private so SettingAudioOutAct saves into the same group.
     */
    static final String SP_BOX = "setting_box";
    private static final String KEY_FM = "fm_frequency";
    /**
     * In tenths of a MHz: 875 is 87.5 and 1080 is 108.0.
     */
    private static final int FM_MIN = 875;
    private static final int FM_MAX = 1080;

    TextView tv_back;
    TextView tv_title;
    TextView tv_freq;
    Button btn_down;
    Button btn_up;

    /**
     * The value the buttons step from. It changes only when a send goes out.
     */
    int frequency;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_fm);

        tv_title.setText(R.string.setting_fm_title);
        // FM_MIN is the default when nothing is saved. The loaded value is shown without clamping.
        frequency = SPHelper.loadInt(SP_BOX, KEY_FM, FM_MIN);
        // Dividing by 10f turns 875 into 87.5 for the format string.
        tv_freq.setText(getString(R.string.setting_fm_frequency, frequency / 10f));
    }

    private void setFrequency(int value) {
        // At the top, 1080 + 1 clamps back to 1080, and the same value is sent again.
        value = Math.max(FM_MIN, Math.min(FM_MAX, value));
        BluetoothService service = getBluetoothService();
        // When the box is not connected, neither the frequency nor the label changes.
        if (service == null || !service.isDeviceConnected(BluetoothService.CarDevice.BOX)) {
            showToast(getString(R.string.setting_box_disconnected));
            return;
        }
        // For example, 875 is 0x036B and goes out as 0x03, 0x6B; 1080 goes out as 0x04, 0x38.
        service.sendCommand(BluetoothService.CarDevice.BOX, Command.CMD_FMT_SET, new byte[]{(byte) (value >> 8), (byte) value});
        frequency = value;
        SPHelper.save(SP_BOX, KEY_FM, frequency);
        tv_freq.setText(getString(R.string.setting_fm_frequency, frequency / 10f));
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void OnClick_my(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.btn_down:
                // One step is 0.1 MHz.
                setFrequency(frequency - 1);
                break;
            case R.id.btn_up:
                setFrequency(frequency + 1);
                break;
        }
    }
}
