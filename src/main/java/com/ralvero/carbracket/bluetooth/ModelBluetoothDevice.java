/*
 * Base class that owns one GATT connection to a peripheral and turns Android's GATT callbacks into
 * connection state and EventBus events. connect() starts a link and a 15-second timeout. The
 * callback object posts most events onto the supplied handler, where a successful link leads to
 * the subclass hook onGattConnectSuccess. Service discovery fills the service and characteristic
 * maps and calls setupGattCharact for each characteristic, and the subclass calls onConnected when
 * its descriptor write succeeds. Failures while connecting close the GATT and clear subclass
 * state, while a drop after connecting only reports a disconnect; mBluetoothGatt and
 * mConnectionState are shared by the callbacks, the timeout and the public methods.
 */
package com.ralvero.carbracket.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.ralvero.carbracket.bluetooth.Communication.GattCharact;
import com.ralvero.carbracket.bluetooth.Communication.StringUtil;
import com.ralvero.carbracket.event.BluetoothRawEvent;
import com.ralvero.carbracket.overall.AlarmEvent;
import com.ralvero.carbracket.util.LoggerUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

public abstract class ModelBluetoothDevice {

    protected String TAG = "BluetoothDevice";
    protected BluetoothAdapter mBluetoothAdapter;
    protected BluetoothDevice mDevice;
    protected Context mContext;
    /**
     * Keyed by UUID.toString() in lowercase and rebuilt on each service loop, so only the latest
     * discovery's entries are kept.
     */
    protected HashMap<String, BluetoothGattService> mServiceMap = new HashMap<>() ;
    /**
     * Same key form as mServiceMap; readCharact and onCharacteristicWrite find characteristics
     * here, so they only see what the last discovery found.
     */
    protected HashMap<String, GattCharact> mCharactMap = new HashMap<>();
    protected BluetoothService.CarDevice carDevice;
    protected BluetoothGatt mBluetoothGatt;

    public ModelBluetoothDevice(Context context, BluetoothService.CarDevice carDevice, BluetoothAdapter mBluetoothAdapter, BluetoothDevice mDevice, Handler handler) {
        this.mDevice = mDevice;
        this.mContext = context;
        this.mBluetoothAdapter = mBluetoothAdapter;
        this.carDevice = carDevice;
        this.handler = handler;
        // Queues connect() on the handler instead of calling it here, so the first attempt runs on
        // the handler's thread, like the later state changes.
        handler.post(new Runnable() {
            @Override
            public void run() {
                connect();
            }
        });
    }

    public String getBluetoothDeviceAddress() {
        return mDevice.getAddress();
    }

    public BluetoothGatt getBluetoothGatt() {
        return mBluetoothGatt;
    }

    public void setBluetoothGatt(BluetoothGatt mBluetoothGatt) {
        this.mBluetoothGatt = mBluetoothGatt;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public void setDevice(BluetoothDevice device) {
        this.mDevice = device;
    }

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    /**
     * Moves from DISCONNECTED to CONNECTING in connect(), to CONNECTED only in onConnected(), and
     * back to DISCONNECTED in onDisconnected and close(); a link that is up but has not finished
     * its descriptor write still counts as CONNECTING.
     */
    public int mConnectionState = STATE_DISCONNECTED;

    /**
     * Milliseconds before a still-connecting attempt is treated as failed, that is 15 seconds.
     */
    private static final int TIMEOUT = 15000;

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Does nothing once onConnected has run or the device has already dropped to
            // disconnected, so a stale timeout cannot fail a finished connection.
            if ((mConnectionState == STATE_CONNECTING)) {
                onDisconnected(true);
            }
        }
    };

    public void loopServiceAndCharacteristic() {
        if (mBluetoothGatt != null) {
            // Cleared first so characteristics from an earlier discovery do not linger; if two
            // services share a characteristic UUID, the later one overwrites the earlier in the
            // map.
            mServiceMap.clear();
            mCharactMap.clear();

            List<BluetoothGattService> gattServices = mBluetoothGatt.getServices();

            for (BluetoothGattService gattService : gattServices) {

                mServiceMap.put(gattService.getUuid().toString(), gattService);

                List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                        .getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {

                    mCharactMap.put(gattCharacteristic.getUuid().toString(), new GattCharact(gattCharacteristic));

                    // Every characteristic is offered to the subclass, which keeps only the ones
                    // it recognises by UUID.
                    setupGattCharact(gattCharacteristic);
                }
            }

            // Runs only after all characteristics were seen, so the subclass has had the chance to
            // cache its CCC descriptor before writing it.
            onLoopServiceFinished();
        }
    }

    protected abstract void onLoopServiceFinished();

    protected abstract void onGattConnectSuccess();

    protected abstract void onDescriptorWritten(BluetoothGattDescriptor descriptor);

    protected abstract void onCharacterChanged(BluetoothGattCharacteristic characteristic);

    /**
     * Called by subclasses from onDescriptorWritten; this is the only step that marks the link
     * connected and posts GATT_CONNECTED.
     */
    public void onConnected() {
        mConnectionState = STATE_CONNECTED;
        EventBus.getDefault().post(new BluetoothRawEvent(BluetoothRawEvent.Action.GATT_CONNECTED, carDevice));
    }

    public void onDisconnected(boolean isFailed) {
        // A failed attempt is closed first, which releases the GATT object and clears subclass
        // caches so the next connect() creates a fresh connection; a normal drop keeps both for
        // reuse.
        if (isFailed) {
            close();
        }
        mConnectionState = STATE_DISCONNECTED;
        // GATT_DISCONNECTED is posted only for a link that had connected, while the AlarmEvent
        // below is posted in both cases.
        if (!isFailed) {
            EventBus.getDefault().post(new BluetoothRawEvent(BluetoothRawEvent.Action.GATT_DISCONNECTED, carDevice));
        }
        EventBus.getDefault().post(new AlarmEvent(AlarmEvent.CONNECT_DEVICE));
    }

    public abstract void onCharacterRead(BluetoothGattCharacteristic gattCharacteristic);

    protected abstract void onClose();

    public abstract void updateData(BluetoothRawEvent.Action action, byte[] datas);

    public abstract void setupGattCharact(BluetoothGattCharacteristic gattCharacteristic);

    /**
     * Looks up the lowercase UUID string and issues a read only if the characteristic's properties
     * have the READ bit; otherwise it does nothing. The value arrives later through
     * onCharacteristicRead.
     */
    public void readCharact(String uuid) {
        GattCharact gattCharact = mCharactMap.get(uuid);
        if (gattCharact != null && mBluetoothGatt != null) {
            BluetoothGattCharacteristic characteristic = gattCharact.getBluetoothGattCharacteristic();
            int charaProp = characteristic.getProperties();
            if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                mBluetoothGatt.readCharacteristic(characteristic);
            }
        }
    }

    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (characteristic != null && mBluetoothGatt != null) {
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        }
    }

    public void writeNotificationDescriptor(BluetoothGattDescriptor descriptor) {
        if (descriptor != null && mBluetoothGatt != null) {
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Every posted callback and the timeout run on this handler's thread, which orders the state
     * changes they make.
     */
    private Handler handler;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, final int status, final int newState) {
            // Any state change but a successful link cancels the pending connect timeout; after a
            // link the timeout still covers service discovery and the descriptor write.
            if (status != BluetoothGatt.GATT_SUCCESS || newState != BluetoothProfile.STATE_CONNECTED)
                handler.removeCallbacks(timeoutRunnable);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The current GATT reference is taken from each connection callback before any
                    // branch runs.
                    mBluetoothGatt = gatt;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (newState == BluetoothProfile.STATE_CONNECTED) {
                            onGattConnectSuccess();
                        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            LoggerUtil.w(TAG, "gatt disconnected");
                            // A successful disconnect while still CONNECTING, including after the
                            // link was up but before the descriptor write finished, counts as a
                            // failed attempt and closes the GATT.
                            if (mConnectionState == STATE_CONNECTING) {
                                LoggerUtil.w(TAG, "disconnected while connecting, connect fail");
                                onDisconnected(true);
                            } else if (mConnectionState >= STATE_CONNECTED) {
                                LoggerUtil.w(TAG, "disconnected while connected, disconnected");
                                onDisconnected(false);
                            }
                        }
                    } else {
                        // A non-success status is handled by state in the same way: a failure
                        // while connecting, a disconnect once connected, and ignored when already
                        // disconnected.
                        LoggerUtil.w(TAG, "gattConnect: invalid status - " + status +
                                ", state -" + newState);
                        if (mConnectionState == STATE_CONNECTING) {
                            LoggerUtil.w(TAG, "connection state error while gatt connecting");
                            onDisconnected(true);
                        } else if (mConnectionState >= STATE_CONNECTED) {
                            LoggerUtil.w(TAG, "connection state error");
                            onDisconnected(false);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Results from a GATT object other than the current one, and failed
                    // discoveries, are dropped; GATT_SERVICES_DISCOVERED is posted after the loop,
                    // while the state is still CONNECTING.
                    if (gatt == mBluetoothGatt && status == BluetoothGatt.GATT_SUCCESS) {
                        loopServiceAndCharacteristic();
                        EventBus.getDefault().post(new BluetoothRawEvent(BluetoothRawEvent.Action.GATT_SERVICES_DISCOVERED, carDevice));
                    }
                }
            });

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Unlike the other callbacks, reads and notifications are not posted to the handler,
            // so the subclass hooks run on the thread Android delivers the callback on.
            if (gatt == mBluetoothGatt && status == BluetoothGatt.GATT_SUCCESS) {
                ModelBluetoothDevice.this.onCharacterRead(characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt,
                                          final BluetoothGattCharacteristic characteristic, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LoggerUtil.w(TAG, "onCharacteristicWrite");
                    if (gatt == mBluetoothGatt) {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            byte[] request = characteristic.getValue();
                            LoggerUtil.w(TAG, "characteristicWritten: " + StringUtil.byteArrayToHexStringPretty(request));
                            // Only characteristics found by the last service loop are passed to
                            // their GattCharact entry through onWriteReceive; writes to others are
                            // just logged.
                            GattCharact gattCharact = mCharactMap.get(characteristic.getUuid().toString());
                            if (gattCharact != null) {
                                gattCharact.onWriteReceive(gatt);
                            }
                        } else {
                            LoggerUtil.w(TAG, "write characteristic status error: " + status);
                        }
                    }
                }
            });

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            LoggerUtil.w(TAG, "onCharacteristicChanged()");
            if (gatt == mBluetoothGatt) {
                LoggerUtil.w(TAG, "characteristicChanged: " + StringUtil.byteArrayToHexStringPretty(characteristic.getValue()));
                onCharacterChanged(characteristic);
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {

        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi,
                                     int status) {

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      final BluetoothGattDescriptor descriptor, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Failed descriptor writes are only logged, so the state stays CONNECTING
                    // until the timeout fails the attempt.
                    if (mBluetoothGatt == gatt) {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            onDescriptorWritten(descriptor);
                        } else {
                            LoggerUtil.w(TAG, "writeDescriptor status error: " + status);
                        }
                    }
                }
            });

        }
    };

    public boolean isConnected() {
        return mConnectionState == STATE_CONNECTED;
    }

    /**
     * Returns true when a link is already up or pending, or when an attempt was started; returns
     * false when there is no device or when reusing the existing GATT object fails, leaving the
     * state unchanged.
     */
    public boolean connect() {
        boolean flag = false;
        if (mDevice == null) {
            LoggerUtil.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            flag = false;
        } else if (isConnected() || mConnectionState == STATE_CONNECTING) {
            flag = true;
        } else {
            // Any earlier timeout is removed before a new one is posted, so at most one is pending
            // from here.
            handler.removeCallbacks(timeoutRunnable);
            if (mBluetoothGatt != null) {
                LoggerUtil.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                if (mBluetoothGatt.connect()) {
                    mConnectionState = STATE_CONNECTING;
                    handler.postDelayed(timeoutRunnable, TIMEOUT);
                    flag = true;
                }
            } else {
                // autoConnect false requests a direct connection attempt, and the state becomes
                // CONNECTING at once without waiting for a callback.
                mBluetoothGatt = mDevice.connectGatt(mContext, false, mGattCallback);
                LoggerUtil.d(TAG, "Trying to create a new connection.");
                mConnectionState = STATE_CONNECTING;
                handler.postDelayed(timeoutRunnable, TIMEOUT);
                flag = true;
            }
        }
        
        return flag;
    }

    /**
     * Only requests the disconnect; the state change and events follow from
     * onConnectionStateChange, and the GATT object is kept for a later connect().
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LoggerUtil.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    public void close() {
        mConnectionState = STATE_DISCONNECTED;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        // onClose runs before the GATT reference is cleared, letting subclasses drop their cached
        // characteristic and descriptor so the next link discovers services again.
        onClose();
        mBluetoothGatt = null;

    }

}
