/*
 * A settings menu whose rows come from a string array. A tap opens the matching sub-screen. On
 * create, if the controller device is connected, a delayed down key is queued through
 * InstrumentKeyUtil. The adapter is built once and attached in onResume with a layout animation,
 * so the list animates in on first show and each time a sub-screen returns here.
 */
package com.ralvero.carbracket.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.util.ActSkip;

/**
 * 设置
 * The rows open the sub-screens, which end with finish() and come back here.
 */
public class SettingMainAct extends BaseActivity {

    TextView tv_back;
    TextView tv_title;
    ListView listView;

    /** One screen per row of setting_main_item_name, in the same order. */
    private static final Class[] SCREENS = {SettingPersonalAct.class, SettingPhoneAct.class,
            SettingRoutePlanAct.class, SettingNaviOftenDes.class};

    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_main);

        tv_title.setText(R.string.setting_main_title);

        // Built here but attached only in onResume.
        adapter = new ArrayAdapter<String>(this, R.layout.item_setting_main_list, R.id.tvName,
                getResources().getStringArray(R.array.setting_main_item_name));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes SCREENS directly, so the string array and SCREENS must keep the
                // same length and order.
                ActSkip.go(SettingMainAct.this, SCREENS[position]);
            }
        });

        // Both conditions must hold for the key to be queued: a service exists and the controller
        // is connected.
        if (getBluetoothService() != null) {
            if (getBluetoothService().isDeviceConnected(BluetoothService.CarDevice.CONTROLLER)) {
                // The delay argument of 500 is passed straight to InstrumentKeyUtil.
                InstrumentKeyUtil.getInstance().sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_DOWN, 500);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting the adapter again is what replays the layout animation on each resume.
        listView.setLayoutAnimation(getSlowlyListAnim());
        listView.setAdapter(adapter);
    }

    @Override
    public void OnClick_my(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
        }
    }
}
