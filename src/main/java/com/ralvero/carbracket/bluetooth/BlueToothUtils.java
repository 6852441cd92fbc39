/*
 * Static Bluetooth helpers. isBLESupport records whether the device has Bluetooth LE, and that
 * flag chooses how getBluetoothAdapter gets the adapter: through the BluetoothManager system
 * service, or through the default adapter. Other helpers enable the radio, fetch a profile proxy
 * asynchronously, and create or remove a bond by calling methods found through reflection.
 */
package com.ralvero.carbracket.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;

public class BlueToothUtils {
	/**
	 * Stays false until isBLESupport or setIsBLEOk runs, so getBluetoothAdapter uses the default
	 * adapter before then.
	 */
	private static boolean isBLEOk = false;
	
	public static final String[] BLUETOOTHTYPE = { "DEVICE_TYPE_UNKNOWN",
			"DEVICE_TYPE_CLASSIC ", "EVICE_TYPE_LE", "DEVICE_TYPE_DUAL" };

	public static boolean isBLEOk() {
		return isBLEOk;
	}

	public static boolean isBluetoothEnable(Context context) {
		return getBluetoothAdapter(context).isEnabled();
	}

	public static void setIsBLEOk(boolean isok) {
		isBLEOk = isok;
	}

	public static void openBluetooth(Activity activity) {
		BluetoothAdapter mBluetoothAdapter = getBluetoothAdapter(activity);

		// enable is called only when the radio is off; it returns at once, and the state change
		// arrives later as an ACTION_STATE_CHANGED broadcast.
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled())
			mBluetoothAdapter.enable();
	}
	public static BluetoothAdapter getBluetoothAdapter(Context act) {
		BluetoothAdapter mBluetoothAdapter;
		if (isBLEOk) {
			// Initializes Bluetooth adapter
			final BluetoothManager bluetoothManager = (BluetoothManager) act
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = bluetoothManager.getAdapter();
		} else {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}

		return mBluetoothAdapter;
	}
	public static void isBLESupport(Context act) {
		isBLEOk = act.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE);
	}
	public interface IProxyGet {
		void onServiceConnected(int profile, BluetoothProfile proxy);
	}
	public static void getBlueToothProfile(Context act, int profile,
			final BluetoothAdapter mBluetoothAdapter, BluetoothDevice device,
			final IProxyGet proxyListener) {

		// The proxy arrives asynchronously through proxyListener; disconnections are ignored.
		mBluetoothAdapter.getProfileProxy(act, new BluetoothProfile.ServiceListener() {

			@SuppressLint("NewApi")
			@Override
			public void onServiceDisconnected(int profile) {

			}

			@SuppressLint("NewApi")
			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {
				if (proxyListener != null)
					proxyListener.onServiceConnected(profile, proxy);
			}
		}, profile);

	}
	@SuppressWarnings("rawtypes")
	public static boolean createBond(Class btClass, BluetoothDevice btDevice)
			throws Exception {
		boolean result = false;
		// Bonding is attempted only for an unbonded device; a bonding or bonded device returns
		// false without any call.
		if (btDevice.getBondState() == BluetoothDevice.BOND_NONE) {
			// The method is looked up on btClass and invoked on btDevice; reflection failures
			// propagate to the caller through the throws clause.
			Method createBondMethod = btClass.getMethod("createBond");
			Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
			result = returnValue.booleanValue();

		}
		return result;
	}
	@SuppressWarnings("rawtypes")
	public static boolean removeBond(Class btClass, BluetoothDevice btDevice)
			throws Exception {
		// Unlike createBond, there is no bond-state check before the call.
		Method removeBondMethod = btClass.getMethod("removeBond");
		Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
		return returnValue.booleanValue();
	}
}
