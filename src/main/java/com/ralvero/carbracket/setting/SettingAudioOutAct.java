/*
 * Lists the box's audio outputs and marks the chosen one with a switch icon. A tap works only
 * while the box is connected: it sends the row index to the box, saves it, then redraws the list
 * so the marker moves.
 */
package com.ralvero.carbracket.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.bluetooth.Communication.Command;
import com.ralvero.carbracket.util.SPHelper;

/**
 * 设置-盒子音频输出
 * One row per output of setting_audio_out_item_name; a tap sends CMD_SET_AUDIO_OUT with the row
 * index as its one byte and marks that row.
 */
public class SettingAudioOutAct extends BaseActivity {

    /**
     * Stored in SettingFMAct's SP_BOX group, next to the FM frequency.
     */
    private static final String KEY_AUDIO_OUT = "audio_out";

    TextView tv_back;
    TextView tv_title;
    ListView listView;

    /**
     * Index of the marked row, 0 if none was ever saved. getView compares each position with it.
     */
    int audioOut;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_main);

        tv_title.setText(R.string.setting_audio_out_title);
        audioOut = SPHelper.loadInt(SettingFMAct.SP_BOX, KEY_AUDIO_OUT, 0);
        adapter = new ArrayAdapter<String>(this, R.layout.item_setting_main_list, R.id.tvName,
                getResources().getStringArray(R.array.setting_audio_out_item_name)) {
            // Both branches set the icon, so a recycled row never keeps a stale marker.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ((ImageView) view.findViewById(R.id.ivRight)).setImageResource(position == audioOut ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
                return view;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothService service = getBluetoothService();
                // When the box is not connected, nothing is sent or saved and the marker stays
                // where it was.
                if (service == null || !service.isDeviceConnected(BluetoothService.CarDevice.BOX)) {
                    showToast(getString(R.string.setting_box_disconnected));
                    return;
                }
                // The payload is the row index as a single byte, so row 2 is sent as 0x02.
                service.sendCommand(BluetoothService.CarDevice.BOX, Command.CMD_SET_AUDIO_OUT, new byte[]{(byte) position});
                // Stored and redrawn right after sendCommand returns; the code does not wait for a
                // reply from the box.
                audioOut = position;
                SPHelper.save(SettingFMAct.SP_BOX, KEY_AUDIO_OUT, audioOut);
                adapter.notifyDataSetChanged();
            }
        });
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
        }
    }
}
