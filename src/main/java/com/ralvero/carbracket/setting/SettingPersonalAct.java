/*
 * Shows the personal-settings list, whose row 2 displays the current media volume as a percentage.
 * The text for that row sits in sps[2] and is set from three places: onCreate, the volume-change
 * broadcast receiver, and the finish callback of the volume dialog that rows 0 and 2 open. After
 * each change only the visible rows are rebound, through updateListViewPartly. The receiver is
 * registered in onCreate and unregistered in onDestroy, so the two must stay paired.
 */
package com.ralvero.carbracket.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvero.carbracket.R;
import com.ralvero.carbracket.activity.base.BaseActivity;
import com.ralvero.carbracket.bluetooth.BluetoothService;
import com.ralvero.carbracket.media.util.MediaUtil;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.util.ActSkip;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.LoggerUtil;

import java.math.BigDecimal;

/**
 * 设置-个人设置
 * 
 */
public class SettingPersonalAct extends BaseActivity {

    TextView tv_back;
    TextView tv_title;
    ListView listView;

    SettingAdapter adapter;
    SettingVolumeDialog settingVolumeDialog;

    String titles[];
    /**
     * Row value texts by position; only index 2 is ever filled, so the other rows show no value.
     */
    String[] sps = new String[4];

    // 收听广播
    private MyVolumeReceiver mVolumeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_setting_main);

	tv_title.setText(R.string.setting_personal_title);

	titles = getResources().getStringArray(R.array.setting_personal_item_name);
	adapter = new SettingAdapter();
	// Example: if roundToOneDecimal returns 0.5, Math.round(50.0) gives 50 and the row reads
	// "50%".
	sps[2] = Math.round(ComUtil.roundToOneDecimal(MediaUtil.volumeGet(this)) * 100) + "%";

	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		jumpTo(position);
	    }
	});

	// 注册音量变化广播
	IntentFilter filter = new IntentFilter();
	filter.addAction("android.media.VOLUME_CHANGED_ACTION");
	mVolumeReceiver = new MyVolumeReceiver();
	// Registered for the activity's whole lifetime; a register here without the matching
	// unregister in onDestroy would leak the receiver.
	this.registerReceiver(mVolumeReceiver, filter);

	if (getBluetoothService() != null) {
	    if (getBluetoothService().isDeviceConnected(BluetoothService.CarDevice.CONTROLLER)) {
		// Only when the CONTROLLER device reports connected is a DPAD_DOWN key sent, delayed by
		// 500.
		InstrumentKeyUtil.getInstance().sendDelayInstrumentKey(KeyEvent.KEYCODE_DPAD_DOWN, 500);
	    }
	}
    }

    @Override
    protected void onResume() {
	super.onResume();
	listView.setLayoutAnimation(getSlowlyListAnim());
	// Setting the adapter again on each resume rebuilds the rows so the layout animation plays
	// every time the screen returns.
	listView.setAdapter(adapter);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
	return super.onKeyUp(keyCode, event);
    }

    class SettingAdapter extends BaseAdapter {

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

	/**
	 * Recycles rows: a new row is inflated and its Holder stored as the tag only when convertView
	 * is null; otherwise the stored Holder is reused.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    Holder holder;
	    if (convertView == null) {
		convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_setting_main_list, null);
		holder = new Holder();
		// Expected to fill tvName and tvSp from the row view, since setupHolder uses them
		// directly.
		ComUtil.initViews(convertView, holder, null);
		convertView.setTag(holder);
	    } else {
		holder = (Holder) convertView.getTag();
	    }
	    setupHolder(holder, position);
	    return convertView;
	}

	/**
	 * Shared by getView and updateListViewPartly, so a full bind and a partial refresh write the
	 * same texts.
	 */
	private void setupHolder(Holder holder, int position) {
	    holder.tvName.setText(titles[position]);
	    holder.tvSp.setText(sps[position]);
	}

    }

    static class Holder {
	TextView tvName;
	TextView tvSp;
    }

    /** 只刷新当前可见的条目 */
    private void updateListViewPartly() {
	int firstVisiblePosition = listView.getFirstVisiblePosition();
	int lastVisiblePosition = listView.getLastVisiblePosition();
	for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
	    // Child indexes count from the first visible row, so with first visible position 2,
	    // position 3 maps to child 1.
	    View view = listView.getChildAt(i - firstVisiblePosition);
	    // Views without a Holder tag are skipped instead of failing the cast.
	    if (view.getTag() instanceof Holder) {
		Holder holder = (Holder) view.getTag();
		adapter.setupHolder(holder, i);
	    }
	}
    }

    /** 收听音量广播 */
    private class MyVolumeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    // 系统音量改变后处理
	    if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
		// 获取当前音乐音量值
		float level = MediaUtil.volumeGet(SettingPersonalAct.this);
		// 准备对话框
		if (settingVolumeDialog != null) {
		    LoggerUtil.w("oV", "" + level);
		    // The dialog gets the level rounded to one decimal with half-even rounding; an exact
		    // 0.25 becomes 0.2.
		    settingVolumeDialog.setLevel(new BigDecimal(level).setScale(1, BigDecimal.ROUND_HALF_EVEN).floatValue());
		}
		// 准备条目
		if (adapter != null) {
		    // The adapter check keeps a broadcast from rewriting the row before onCreate has built
		    // the adapter.
		    sps[2] = Math.round(ComUtil.roundToOneDecimal(level) * 100) + "%";
		    updateListViewPartly();
		}
	    }
	}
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
    protected void onDestroy() {
	super.onDestroy();
	this.unregisterReceiver(mVolumeReceiver);
    }

    private void jumpTo(int pos) {
	switch (pos) {
	// Row 0 and row 2, which shows the value, open the dialog.
	case 0:// 修改音量
	case 2:
	    // Any dialog still showing is dismissed first, so only one volume dialog is open at a
	    // time.
	    if (settingVolumeDialog != null && settingVolumeDialog.isShowing()) settingVolumeDialog.dismiss();
	    settingVolumeDialog = new SettingVolumeDialog(this, new IVolumeChange() {
		@Override
		public void change(float ratio) {
		}

		@Override
		public void onFinished(float ratio) {
		    // Only the finished value updates the row; intermediate changes through change() are
		    // ignored.
		    sps[2] = Math.round(ComUtil.roundToOneDecimal(ratio) * 100) + "%";
		    updateListViewPartly();
		}
	    });
	    settingVolumeDialog.show();
	    break;
	case 3:
	    ActSkip.go(this, SettingAboutAct.class);
	    break;
	default:
	    break;
	}
    }

    @Override
    protected void ActGo(Activity from, @SuppressWarnings("rawtypes") Class to, Intent intent) {
	super.ActGo(from, to, intent);
	// After the base navigation runs, this screen finishes so it is not left on the back stack.
	finish();
    }
}
