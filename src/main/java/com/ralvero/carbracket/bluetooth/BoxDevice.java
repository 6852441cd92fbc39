/*
 * Drives a box peripheral over GATT by enabling notifications on its control characteristic, and
 * reports the link as connected only once that characteristic's CCC descriptor write succeeds.
 * After the base class reports a link, onGattConnectSuccess either reuses the characteristic
 * cached from an earlier session or starts service discovery. Discovery feeds each characteristic
 * through setupGattCharact, then onLoopServiceFinished writes the descriptor, and
 * onDescriptorWritten calls onConnected. Incoming values are not acted on, because the read,
 * change and data callbacks are empty.
 */
package com.ralvero.carbracket.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Handler;

import com.ralvero.carbracket.event.BluetoothRawEvent;
import com.ralvero.carbracket.util.LoggerUtil;

public class BoxDevice extends ModelBluetoothDevice {

    /**
     * Cached by setupGattCharact and cleared by onClose; a non-null value on the next link lets
     * onGattConnectSuccess skip service discovery.
     */
    private BluetoothGattCharacteristic mCtrlCharacteristic = null;
    private BluetoothGattDescriptor mCtrlCharCccDescriptor = null;

    public BoxDevice(Context mContext, BluetoothService.CarDevice carDevice, BluetoothAdapter mBluetoothAdapter, BluetoothDevice mDevice, Handler handler) {
        super(mContext, carDevice, mBluetoothAdapter, mDevice, handler);
    }

    @Override
    protected void onCharacterChanged(BluetoothGattCharacteristic characteristic) {

    }

    @Override
    protected void onDescriptorWritten(BluetoothGattDescriptor descriptor) {
        // Reference comparison: only the write of this device's own CCC descriptor completes the
        // connection, and other descriptor writes are ignored.
        if (descriptor == mCtrlCharCccDescriptor) {
            LoggerUtil.w(TAG, "ctrlCharCcc descriptorWritten");
            onConnected();
        }
    }

    @Override
    protected void onClose() {
        mCtrlCharacteristic = null;
        mCtrlCharCccDescriptor = null;
    }

    @Override
    protected void onLoopServiceFinished() {
        if (mCtrlCharCccDescriptor != null) {
            writeNotificationDescriptor(mCtrlCharCccDescriptor);
        }
    }

    @Override
    protected void onGattConnectSuccess() {
        // The cached fields survive a plain disconnect, since only close() runs onClose, so a
        // reconnect on the same GATT object can write the descriptor again without discovering
        // services.
        if (mCtrlCharacteristic != null) {
            setupGattCharact(mCtrlCharacteristic);
            if (mCtrlCharCccDescriptor != null) {
                writeNotificationDescriptor(mCtrlCharCccDescriptor);
                LoggerUtil.w(TAG, "gatt connected, directly write ccc");
            } else {
                mBluetoothGatt.discoverServices(); // 执行服务搜索
                LoggerUtil.w(TAG, "gatt connected, starting service discovery");
            }

        } else {
            mBluetoothGatt.discoverServices(); // 执行服务搜索
            LoggerUtil.w(TAG, "gatt connected, starting service discovery");
        }
    }

    @Override
    public void updateData(BluetoothRawEvent.Action action, byte[] datas) {

    }

    @Override
    public void setupGattCharact(BluetoothGattCharacteristic gattCharacteristic) {
        String charactUUID = gattCharacteristic.getUuid().toString();
        switch (charactUUID) {
            case GattAttributes.BOX_CHARACT_CONTROL_UUID:
                mCtrlCharacteristic = gattCharacteristic;
                mCtrlCharCccDescriptor = gattCharacteristic.getDescriptor(GattAttributes.CCC_UUID);
                if (mCtrlCharCccDescriptor != null) {
                    // The value is only set here; it reaches the peripheral when
                    // writeNotificationDescriptor writes the descriptor.
                    mCtrlCharCccDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                setCharacteristicNotification(gattCharacteristic, true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCharacterRead(BluetoothGattCharacteristic gattCharacteristic) {

    }
}
