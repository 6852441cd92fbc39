/*
 * Sends writes to one characteristic from a FIFO queue of segments, so only one write is
 * outstanding at a time. sendCommand appends a command's segments and starts writing the head only
 * when idle. onWriteReceive drops the head once its write has completed, writes the next one, and
 * clears isSendingSegment when the queue drains. reset discards all pending segments.
 */
package com.ralvero.carbracket.bluetooth.Communication;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;

public class GattCharact {
    public ArrayList<byte[]> segmentsToSend = new ArrayList<>();
    public boolean isSendingSegment = false;
    public Response response = new Response();
    BluetoothGattCharacteristic bluetoothGattCharacteristic;

    public GattCharact(BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        this.bluetoothGattCharacteristic = bluetoothGattCharacteristic;
    }

    public BluetoothGattCharacteristic getBluetoothGattCharacteristic() {
        return this.bluetoothGattCharacteristic;
    }

    public void sendCommand(BluetoothGatt bluetoothGatt, int cmd, byte[] data) {
        // Clears a stale sending flag, so a call made while the queue is empty always starts a
        // fresh write.
        if (segmentsToSend.isEmpty()) {
            isSendingSegment = false;
        }
        Command command = new Command(cmd, data);
        this.segmentsToSend.addAll(command.asSegments());
        if (!isSendingSegment) {

            this.isSendingSegment = true;
            bluetoothGattCharacteristic.setValue(this.segmentsToSend.get(0));
            bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
        }
    }

    public void onWriteReceive(BluetoothGatt bluetoothGatt) {
        // Precondition: the queue is not empty and its head is the segment just written, since
        // remove(0) on an empty list throws.
        this.segmentsToSend.remove(0);
        if (!this.segmentsToSend.isEmpty()) {
            bluetoothGattCharacteristic.setValue(this.segmentsToSend.get(0));
            bluetoothGatt.writeCharacteristic(bluetoothGattCharacteristic);
        } else {
            this.isSendingSegment = false;
        }
    }

    public void reset() {
        this.segmentsToSend.clear();
        this.isSendingSegment = false;
    }

}
