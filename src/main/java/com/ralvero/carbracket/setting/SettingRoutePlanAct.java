/*
 * Shows the route-planning settings list, in which row 0 switches mock navigation on and off
 * through isMockNavi. The row click flips the flag with switchOp. The click handler then finds row
 * 0 by its position tag, redraws its icon and saves the flag to ConfigManager, with no adapter
 * notification. getView applies and saves the same flag whenever rows are built.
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
 * 设置 路线规划方式
 * 
 */
public class SettingRoutePlanAct extends BaseActivity {

	TextView tv_back;
	TextView tv_title;
	ListView listView;

	SettingPhoneAdapter adapter;
	String titles[];

	/**
	 * Read from ConfigManager when the activity object is constructed, before onCreate.
	 */
	boolean isAvoidCongestionOpen = ConfigManager.getInstance()
			.isAvoidCongestionOpen();
	boolean isHighWayOpen = ConfigManager.getInstance().isHighWayOpen();
	boolean isNoHighWayOpen = ConfigManager.getInstance().isNoHighWayOpen();
	boolean isSaveMoneyOpen = ConfigManager.getInstance().isSaveMoneyOpen();
	boolean isMockNavi = ConfigManager.getInstance().isMockNavi();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_main);

		tv_title.setText(R.string.txt_route_plan_title);

		titles = getResources().getStringArray(
				R.array.setting_route_plan_item_name);
		adapter = new SettingPhoneAdapter();
		// 执行动画
		listView.setLayoutAnimation(getListAnim());
		// Unlike the other settings screens, the animation and adapter are set once in onCreate,
		// so they are not reapplied on resume.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.switchOp(position);
				// 刷新
				for (int i = 0; i < 1; i++) {
					// getView tags each row with its Integer position, and findViewWithTag matches
					// by equals, so the boxed i finds that row.
					View rowView = parent.findViewWithTag(i);
					if (rowView != null) {
						TextView tvName = (TextView) rowView
								.findViewById(R.id.tvName);
						tvName.setText(titles[i]);
						ImageView ivRight = (ImageView) rowView
								.findViewById(R.id.ivRight);
						switch (i) {
						case 0:
							ivRight.setImageResource(isMockNavi ? R.drawable.icon_switch_on
									: R.drawable.icon_switch_off);
							// Saving happens here because switchOp only flips the field.
							ConfigManager.getInstance().setIsMockNavi(
									isMockNavi);
							break;
						}
					}
				}

			}
		});
		if (getBluetoothService() != null) {
			if (getBluetoothService().isDeviceConnected(
					BluetoothService.CarDevice.CONTROLLER)) {
				InstrumentKeyUtil.getInstance().sendDelayInstrumentKey(
						KeyEvent.KEYCODE_DPAD_DOWN, 500);
			}
		}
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
			// Each call inflates a fresh row instead of reusing convertView, because the row tag
			// holds the position that the click handler searches for rather than a Holder.
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_setting_main_list, null);
			Holder holder = new Holder();
			ComUtil.initViews(convertView, holder, null);
			convertView.setTag(position);
			// 设置
			holder.tvName.setText(titles[position]);
			switch (position) {
			case 0:
				holder.ivRight
						.setImageResource(isMockNavi ? R.drawable.icon_switch_on
								: R.drawable.icon_switch_off);
				// Building row 0 also writes the current flag back to ConfigManager.
				ConfigManager.getInstance().setIsMockNavi(isMockNavi);
				break;
			}
			return convertView;
		}

		/**
		 * Only position 0 changes anything; the caller must redraw and save afterwards.
		 */
		public void switchOp(int pos) {
			switch (pos) {
			case 0:
				isMockNavi = isMockNavi ? false : true;
				break;
			}
		}

	}

	static class Holder {
		TextView tvName;
		ImageView ivRight;
	}

	@Override
	public void onBackPressed() {
		// A caller that started this screen for a result sees it as cancelled.
		setResult(RESULT_CANCELED);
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
	protected void ActGo(Activity from,
			@SuppressWarnings("rawtypes") Class to, Intent intent) {
		super.ActGo(from, to, intent);
		finish();
	}
}
