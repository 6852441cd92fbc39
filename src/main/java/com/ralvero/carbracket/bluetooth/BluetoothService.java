/*
 * Background service that finds and keeps connected two BLE peripherals, a box and a controller. A
 * Timer posts a PERIODIC_TICK AlarmEvent 2 s after start and every 10 s after that. EventBus
 * delivers it on the main thread, where the handler reconnects known devices, scans while either
 * is missing, and stops the timer once both are connected. Scans run for 10 s, and a new one may
 * start only 10 s after the last timed stop. Scan results that match by name and signal strength
 * create each device object once. Adapter state broadcasts stop or restart scanning, and bound
 * clients reach the service through LocalBinder.
 */
package com.ralvero.carbracket.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.ralvero.carbracket.DYApplication;
import com.ralvero.carbracket.event.PhoneStateEvent;
import com.ralvero.carbracket.overall.AlarmEvent;
import com.ralvero.carbracket.overall.BannerManager;
import com.ralvero.carbracket.util.ComUtil;
import com.ralvero.carbracket.util.LoggerUtil;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class BluetoothService extends Service {

	/**
	 * Milliseconds between periodic ticks.
	 */
	private static final long AlARM_PERIOD = 10000;

	/**
	 * Minimum milliseconds after a timed scan stop before scanLeDevice(true) starts another scan.
	 */
	private static final long SCAN_REST = 10000;

	/**
	 * Milliseconds a scan runs before scanRunnable stops it; for example, a scan that starts at
	 * t=0 stops at 10000, and the next may start at t>=20000.
	 */
	private static final long SCAN_PERIOD = 10000;

	private String TAG = "BluetoothService";

	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
	/**
	 * Written only by scanRunnable; scanLeDevice compares it with the current time to enforce
	 * SCAN_REST.
	 */
	private long mScanStopTime;
	private Handler mHandler;

	private ModelBluetoothDevice controlDevice;
	private ModelBluetoothDevice boxDevice;

	public enum CarDevice {
		BOX, CONTROLLER
	}

	public class LocalBinder extends Binder {
		public BluetoothService getService() {
			return BluetoothService.this;
		}
	}

	/**
	 * Threshold in dBm: a result at -60 is ignored, and one at -35 is accepted.
	 */
	private int validRssi = -40;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {

		super.onCreate();

		// The result is ignored, so the service still runs with Bluetooth off; later ticks then
		// take the disabled branch of the alarm handler.
		initialize();// 可能因为蓝牙被关闭了

		// Needed so that onEventMainThread(AlarmEvent) receives the timer's ticks, which are
		// posted from the Timer thread.
		EventBus.getDefault().register(this);

		IntentFilter bleIntentFilter = new IntentFilter();
		bleIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		registerReceiver(bluetoothStateReceiver, bleIntentFilter);

		// The first tick comes 2 s after creation.
		timerFire();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		BannerManager.getInstance().removeBanner();

		// The timer, the receiver and the EventBus registration are all released before the
		// devices are closed and cleared.
		timerCancel();

		unregisterReceiver(bluetoothStateReceiver);

		EventBus.getDefault().unregister(this);

		if (controlDevice != null)
			controlDevice.close();

		if (boxDevice != null)
			boxDevice.close();

		controlDevice = null;

		boxDevice = null;

	}

	/** red-alert */
	public void onEventMainThread(AlarmEvent alarmEvent) {
		// Periodic ticks and connect requests trigger a reconnect pass. The timer posts ticks.
		if ((alarmEvent.action == AlarmEvent.PERIODIC_TICK || alarmEvent.action == AlarmEvent.CONNECT_DEVICE) && mBluetoothAdapter != null) {
			// The toast appears only while the app's activity is on top; either way the pass ends
			// here and the timer keeps running.
			if (!mBluetoothAdapter.isEnabled() && ComUtil.isTopActivity(this)) {
				DYApplication.getDYApplication().showToast("蓝牙设备被关闭，为保证功能的正常使用，请开启蓝牙");
			} else {
				// Stays false only if both devices exist and both are already connected.
				boolean infinit_timer_on = false;

				if (boxDevice != null) {
					if (!boxDevice.isConnected()) {
						boxDevice.connect();
						infinit_timer_on = true;
					}
				} else
					infinit_timer_on = true;

				if (controlDevice != null) {
					if (!controlDevice.isConnected()) {
						controlDevice.connect();
						infinit_timer_on = true;
					}
				} else
					infinit_timer_on = true;

				// A scan runs while either device is missing.
				if (controlDevice == null || boxDevice == null) {
					scanLeDevice(true);

					infinit_timer_on = true;
				}

				// A running timer is left alone, so its schedule is kept; it is restarted only if
				// an earlier pass cancelled it.
				if (infinit_timer_on) {
					if (timer == null)
						timerFire();
				} else {
					// Both devices are connected, so polling stops; later passes then happen only
					// when a CONNECT_DEVICE event is posted.
					timerCancel();
				}
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it.
		return START_STICKY;
	}

	BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
				BluetoothAdapter mBluetoothAdapter = BlueToothUtils
						.getBluetoothAdapter(context);
				if (mBluetoothAdapter != null) {
					int state = mBluetoothAdapter.getState();
					if (state == BluetoothAdapter.STATE_OFF) {
						DYApplication.getDYApplication().showToast(
								"蓝牙设备被关闭，为保证功能的正常使用，请开启蓝牙");
						// This also closes and discards both devices, so after Bluetooth comes
						// back they must be found again by scanning.
						scanLeDevice(false);
						EventBus.getDefault()
								.post(PhoneStateEvent
										.getEvent(
												PhoneStateEvent.PhoneStateAction.PHONE_BLUETOOTH_CHANGE,
												0));
					} else if (state == BluetoothAdapter.STATE_ON) {
						// This still obeys SCAN_REST; if the last timed stop was under 10 s ago,
						// nothing starts and a later tick retries.
						scanLeDevice(true);
						EventBus.getDefault()
								.post(PhoneStateEvent
										.getEvent(
												PhoneStateEvent.PhoneStateAction.PHONE_BLUETOOTH_CHANGE,
												0));
					}
				}
			}
		}
	};

	/**
	 * Returns null for a device type that has not been found yet or for a null argument.
	 */
	public ModelBluetoothDevice getDevice(CarDevice device) {
		ModelBluetoothDevice livedevice = null;

		if (device == CarDevice.BOX) {
			livedevice = this.boxDevice;
		} else if (device == CarDevice.CONTROLLER) {
			livedevice = this.controlDevice;
		}

		return livedevice;
	}

	/**
	 * Initializes a reference to the local Bluetooth adapter.
	 *
	 * @return Return true if the initialization is successful.
	 */
	public boolean initialize() {
		// scanLeDevice relies on this runnable and on mHandler, so initialize must run before any
		// scan; onCreate calls it first.
		scanRunnable = new Runnable() {
			public void run() {
				mScanStopTime = System.currentTimeMillis();
				mScanning = false;
				if (mBluetoothAdapter != null) {
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
					LoggerUtil.w(TAG, "stop to scan LE device");
				}
			}
		};

		// Bluetooth state changes do not replace this adapter; later calls use the same object.
		mBluetoothAdapter = BlueToothUtils.getBluetoothAdapter(this);
		mHandler = new Handler();

		if (mBluetoothAdapter == null) {
			LoggerUtil.w(TAG, "Unable to obtain a BluetoothAdapter.");
			return false;
		} else {
			if (!mBluetoothAdapter.isEnabled()) {
				LoggerUtil.w(TAG, "Bluetooth off");
				return false;
			}
		}
		return true;
	}

	public boolean isDeviceConnected(CarDevice device) {
		ModelBluetoothDevice livedevice = getDevice(device);
		// A missing device counts as not connected.
		return livedevice != null ? livedevice.isConnected() : false;
	}

	public void readCharacteristic(CarDevice device, String which) {
		ModelBluetoothDevice livedevice = getDevice(device);
		if (livedevice != null) {
			livedevice.readCharact(which);
		}
	}

	public void sendCommand(CarDevice device, int tag, byte[] value) {
		ModelBluetoothDevice livedevice = getDevice(device);
		if (livedevice != null && livedevice.isConnected()) {
			// Commands for a missing or disconnected device are dropped; both device kinds are
			// addressed through the characteristic keyed by BOX_CHARACT_CONTROL_UUID.
			livedevice.mCharactMap.get(GattAttributes.BOX_CHARACT_CONTROL_UUID).sendCommand(livedevice.getBluetoothGatt(), tag, value);
		}
	}

	/**
	 * Starts or stops scanning for LE devices.
	 *
	 * @param enable
	 *            boolean
	 */
	public void scanLeDevice(final boolean enable) {
		if (enable) {
			if (mScanning == false) {
				if (System.currentTimeMillis() - mScanStopTime >= SCAN_REST) {
					// The pending stop is cleared before it is posted again, so only one timed
					// stop is queued.
					mHandler.removeCallbacks(scanRunnable);
					mHandler.postDelayed(scanRunnable, SCAN_PERIOD);

					mScanning = true;
					if (mBluetoothAdapter != null)
						mBluetoothAdapter.startLeScan(mLeScanCallback);
					LoggerUtil.w(TAG, "begin to scan LE device");
				}
			}
		} else {
			// Unlike the timed stop, this path leaves mScanStopTime unchanged, so the rest period
			// is still counted from the last timed stop.
			mScanning = false;
			mHandler.removeCallbacks(scanRunnable);
			if (mBluetoothAdapter != null)
				mBluetoothAdapter.stopLeScan(mLeScanCallback);

			if (controlDevice != null)
				controlDevice.close();

			if (boxDevice != null)
				boxDevice.close();

			controlDevice = null;
			boxDevice = null;
			LoggerUtil.w(TAG, "stop to scan LE device");
		}
	}

	private Runnable scanRunnable;

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			setupDevice(device, rssi);
		}
	};

	private void setupDevice(BluetoothDevice device, int rssi) {
		LoggerUtil.w(TAG,
				"find device:" + device.getName() + "--"
						+ device.getAddress() + "--" + rssi + "dB");
		// The signal-strength filter runs first; names are then compared without regard to case
		// with the GattAttributes device names.
		if (rssi >= validRssi) {
			if (device == null) {
				return;
			}

			if (GattAttributes.DOYEN_BOX.equalsIgnoreCase(device.getName())) {
				// An existing object is kept, so repeated scan hits for the same device never
				// create a second one.
				if (this.boxDevice == null) {
					boxDevice = new BoxDevice(this, CarDevice.BOX,
							mBluetoothAdapter, device, mHandler);
				}
			} else if (GattAttributes.DOYEN_CONTROLLER.equalsIgnoreCase(device.getName())) {
				if (this.controlDevice == null) {
					controlDevice = new ControllerDevice(this,
							CarDevice.CONTROLLER, mBluetoothAdapter, device,
							mHandler);
				}
			}
		}

	}

	private final IBinder mBinder = new LocalBinder();

	/**
	 * 定时检查设备连接的计时器
	 */
	Timer timer;

	TimerTask timerTask;

	/**
	 * 开启计时器，进行计时。
	 */
	public void timerFire() {
		// The old timer and task are cancelled first, so only one timer posts ticks.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		if (timerTask != null) {
			timerTask.cancel();
		}
		timerTask = new TimerTask() {

			@Override
			public void run() {
				EventBus.getDefault().post(
						new AlarmEvent(AlarmEvent.PERIODIC_TICK));
			}
		};

		// The delay is 2000 ms and the period 10000 ms; at a fixed rate, late runs are followed by
		// quick catch-up runs.
		timer.scheduleAtFixedRate(timerTask, 2000, AlARM_PERIOD);
	}

	/**
	 * 停止计时器
	 */
	public void timerCancel() {
		if (timer != null) {
			timer.cancel();
		}
		if (timerTask != null)
			timerTask.cancel();
		// Nulling the timer lets the alarm handler tell, through timer == null, that polling has
		// stopped and must be restarted.
		timer = null;
		timerTask = null;
	}
}
