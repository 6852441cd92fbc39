/*
 * Handles a controller peripheral whose key characteristic sends notifications carrying a key
 * code. Setup and connection completion follow the same path as the box device: enable
 * notifications, write the CCC descriptor, and call onConnected once that write succeeds. Both
 * change notifications and read results go through onCharacterHandler. It accepts a key frame only
 * when the second byte is the bitwise complement of the first, then passes it to updateData, which
 * sends the first byte as a command.
 */
package com.ralvero.carbracket.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Handler;

import com.ralvero.carbracket.event.BluetoothRawEvent;
import com.ralvero.carbracket.overall.InstrumentKeyUtil;
import com.ralvero.carbracket.util.LoggerUtil;

import de.greenrobot.event.EventBus;

public class ControllerDevice extends ModelBluetoothDevice {

    private BluetoothGattCharacteristic mKeyCharacteristic = null;
    private BluetoothGattDescriptor mKeyCharCccDescriptor = null;

    public ControllerDevice(Context mContext, BluetoothService.CarDevice carDevice, BluetoothAdapter mBluetoothAdapter, BluetoothDevice mDevice, Handler handler) {
        super(mContext, carDevice, mBluetoothAdapter, mDevice, handler);
    }

    @Override
    protected void onCharacterChanged(BluetoothGattCharacteristic characteristic) {
        onCharacterHandler(characteristic);
    }

    @Override
    public void onCharacterRead(BluetoothGattCharacteristic gattCharacteristic) {
        onCharacterHandler(gattCharacteristic);
    }

    @Override
    protected void onDescriptorWritten(BluetoothGattDescriptor descriptor) {
        // Only the key descriptor's successful write moves the device to connected; until then the
        // base class still counts it as connecting.
        if (descriptor == mKeyCharCccDescriptor) {
            LoggerUtil.w(TAG, "keyCharCcc descriptorWritten");
            onConnected();
        }
    }

    @Override
    protected void onClose() {
        mKeyCharacteristic = null;
        mKeyCharCccDescriptor = null;
    }

    @Override
    protected void onLoopServiceFinished() {
        if (mKeyCharCccDescriptor != null) {
            writeNotificationDescriptor(mKeyCharCccDescriptor);
        }
    }

    @Override
    protected void onGattConnectSuccess() {
        // Reuses the characteristic cached from an earlier link when onClose has not cleared it;
        // without a cached descriptor it falls back to a full service discovery.
        if (mKeyCharacteristic != null) {
            setupGattCharact(mKeyCharacteristic);
            if (mKeyCharCccDescriptor != null) {
                writeNotificationDescriptor(mKeyCharCccDescriptor);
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

        // Key notifications bypass the event bus and send only byte 0, the validated key code, as
        // a command.
        if (action == BluetoothRawEvent.Action.GATT_KEY_NOTIFICATION) {
            InstrumentKeyUtil.getInstance().sendCommand(datas[0]);
        } else {
            // Any other action is wrapped with the car device and posted on the default EventBus
            // with the raw bytes attached.
            BluetoothRawEvent event = new BluetoothRawEvent(action, carDevice);
            event.setBytesValue(datas);
            EventBus.getDefault().post(event);
        }

    }

    @Override
    public void setupGattCharact(BluetoothGattCharacteristic gattCharacteristic) {
        String charactUUID = gattCharacteristic.getUuid().toString();
        switch (charactUUID) {
            case GattAttributes.CONTROLLER_CHARACT_KEY_UUID:
                mKeyCharacteristic = gattCharacteristic;
                mKeyCharCccDescriptor = gattCharacteristic.getDescriptor(GattAttributes.CCC_UUID);
                if (mKeyCharCccDescriptor != null) {
                    mKeyCharCccDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                }
                setCharacteristicNotification(gattCharacteristic, true);
                break;
            default:
                break;
        }
    }

    public void onCharacterHandler(BluetoothGattCharacteristic gattCharacteristic) {
        String charactUUID = gattCharacteristic.getUuid().toString();
        byte[] datas = gattCharacteristic.getValue();
        switch (charactUUID) {
            case GattAttributes.CONTROLLER_CHARACT_KEY_UUID:
                // Both bytes are promoted to int before comparing, so the check holds when byte 1
                // is the complement of byte 0: for 0x05 and 0xFA, ~(byte)0xFA is ~(-6) = 5, which
                // equals 5. Frames that fail the check are dropped.
                if (datas[0] == ~datas[1]) {
                    updateData(BluetoothRawEvent.Action.GATT_KEY_NOTIFICATION, datas);
                }
                break;
            // Device-information and model UUIDs are matched, but nothing is done with them, the
            // same as for unknown characteristics.
            case GattAttributes.MODEL_SERVICE_UUID:
            case GattAttributes.MANUFACTURER_NAME_CHARACTERISTIC:
            case GattAttributes.FIRMWARE_REVISION_CHARACTERISTIC:
            case GattAttributes.SOFTWARE_REVISION_CHARACTERISTIC:
            case GattAttributes.MODEL_NUMBER_CHARACTERISTIC:
            case GattAttributes.SERIAL_NUMBER_CHARACTERISTIC:
            case GattAttributes.HARDWARE_REVISION_CHARACTERISTIC:
                break;
            default:
                break;
        }
    }
}
