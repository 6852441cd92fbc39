/*
 * Shows two phone-setting switches, one per row, backed by isNumberOpen and isContactOpen. Both
 * flags are read from ConfigManager when the activity is created. Tapping a row or its switch icon
 * calls switchOp, which flips the flag and invalidates the adapter. The rebind in getView then
 * redraws the icon and writes the flag back to ConfigManager. Saving therefore depends on the list
 * rebinding after each toggle.
 */
package com.ralvero.carbracket.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.overall.ConfigManager;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.util.ComUtil;

/**
 * 设置-电话设置
 * 
 */
public class SettingPhoneAct extends BaseActivity {

    TextView tv_back;
    TextView tv_title;
    ListView listView;

    SettingPhoneAdapter adapter;
    String titles[];

    /**
     * Field initializers run when the activity object is constructed, before onCreate, so these
     * hold the saved values from that moment on.
     */
    boolean isNumberOpen = ConfigManager.getInstance().isNumberOpen();
    boolean isContactOpen = ConfigManager.getInstance().isContactOpen();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_setting_main);

	tv_title.setText(R.string.setting_phone_title);

	titles = getResources().getStringArray(R.array.setting_phone_item_name);
	adapter = new SettingPhoneAdapter();

	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.switchOp(position);
	    }
	});

	if (getBluetoothService() != null) {
	    if (getBluetoothService().isDeviceConnected(BluetoothService.CarDevice.CONTROLLER)) {
		InstrumentKeyUtil.getInstance().sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_DOWN, 500);
	    }
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	// 执行动画
	listView.setLayoutAnimation(getSlowlyListAnim());
	// Reassigning the adapter on each resume rebinds every row, which also writes both flags back
	// to ConfigManager.
	listView.setAdapter(adapter);
    }

    class SettingPhoneAdapter extends BaseAdapter {

	@Override
	public int getCount() {
	    return titles.length;
	}

	@Override
	public Object getItem(int position) {
	    return null;
	}

	@Override
	public long getItemId(int position) {
	    return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    Holder holder;
	    if (convertView == null) {
		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_main_list, null);
		holder = new Holder();
		ComUtil.initViews(convertView, holder, null);
		convertView.setTag(holder);
	    } else {
		holder = (Holder) convertView.getTag();
	    }
	    holder.tvName.setText(titles[position]);
	    if (position == 0) {
		holder.ivRight.setImageResource(isNumberOpen ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
		ConfigManager.getInstance().setIsNumberOpen(isNumberOpen);
	    } else if (position == 1) {
		holder.ivRight.setImageResource(isContactOpen ? R.drawable.icon_switch_on : R.drawable.icon_switch_off);
		ConfigManager.getInstance().setIsContactOpen(isContactOpen);
	    }
	    // The row position is kept on the icon so the shared switchClick listener knows which flag
	    // to flip.
	    holder.ivRight.setTag(position);
	    holder.ivRight.setOnClickListener(switchClick);
	    return convertView;
	}

	/**
	 * One listener serves every row; it reads the position back from the tag set in getView and
	 * takes the same path as a row tap.
	 */
	View.OnClickListener switchClick = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		switchOp((Integer) v.getTag());
	    }
	};

	/**
	 * Positions other than 0 and 1 change no flag but still invalidate the list. The invalidation
	 * triggers the rebind that saves the new value; without it the icon and stored setting would
	 * stay unchanged.
	 */
	public void switchOp(int pos) {
	    if (pos == 0) {
		isNumberOpen = isNumberOpen ? false : true;
	    } else if (pos == 1) {
		isContactOpen = isContactOpen ? false : true;
	    }
	    notifyDataSetInvalidated();
	}

    }

    static class Holder {
	TextView tvName;
	ImageView ivRight;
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

    @Override
    protected void ActGo(Activity from, @SuppressWarnings("rawtypes") Class to, Intent intent) {
	super.ActGo(from, to, intent);
	finish();
    }
}
