/*
 * Carries one low-level Bluetooth notification: an Action and the CarDevice it came from, both set
 * by the constructor, plus optional payload fields for an int, a command code, a UUID string,
 * bytes and a string. The payload fields stay zero or null until set. The setters for bytes, int,
 * string and UUID return the event, so they can be chained after construction.
 */
package com.ralvero.carbracket.event;

import com.ralvero.carbracket.bluetooth.BluetoothService;

public class BluetoothRawEvent {

    public Action mAction;
    public BluetoothService.CarDevice mCarDevice;
    public int intValue;
    public int cmd;
    public String UUID;
    public byte[] bytesValue;
    public String stringValue;

    public Action getAction() {
        return mAction;
    }

    public void setAction(Action mAction) {
        this.mAction = mAction;
    }

    public BluetoothService.CarDevice getCarDevice() {
        return mCarDevice;
    }

    public void setCarDevice(BluetoothService.CarDevice mCarDevice) {
        this.mCarDevice = mCarDevice;
    }

    public byte[] getBytesValue() {
        return bytesValue;
    }

    public BluetoothRawEvent setBytesValue(byte[] bytesValue) {
        this.bytesValue = bytesValue;
        return this;
    }

    public int getIntValue() {
        return intValue;
    }

    public BluetoothRawEvent setIntValue(int intValue) {
        this.intValue = intValue;
        return this;
    }

    public String getStringValue() {
        return stringValue;
    }

    public BluetoothRawEvent setStringValue(String stringValue) {
        this.stringValue = stringValue;
        return this;
    }

    public int getCmd() {
        return cmd;
    }

    public void setCmd(int cmd) {
        this.cmd = cmd;
    }

    public String getUUID() {
        return UUID;
    }

    public BluetoothRawEvent setUUID(String UUID) {
        this.UUID = UUID;
        return this;
    }

    /**
     * Covers the connection lifecycle, service discovery and three kinds of incoming data; the
     * constructor does not tie any payload field to a given action.
     */
    public enum Action {
        GATT_CONNECTED,
        GATT_DISCONNECTED,
        GATT_FAILCONNECTED,
        GATT_SERVICES_DISCOVERED,
        GATT_DATA_AVAILABLE,
        GATT_KEY_NOTIFICATION,
        GATT_CONTROL_NOTIFICATION;
    }

    public BluetoothRawEvent(Action action, BluetoothService.CarDevice device) {
        this.mAction = action;
        this.mCarDevice = device;
    }
}
