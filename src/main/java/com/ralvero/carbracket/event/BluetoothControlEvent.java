/*
 * Wraps one remote-key action, such as an ordinary or quick direction press or a cancel, OK or
 * voice click or long click. The action is fixed at construction and has no setter.
 */
package com.ralvero.carbracket.event;

public class BluetoothControlEvent {
    public enum BluetoothControlCommand{
        NORMAL_UP,NORMAL_DOWN,NORMAL_LEFT,NORMAL_RIGHT,//正常按键事件
        QUICK_UP,QUICK_DOWN,QUICK_LEFT,QUICK_RIGHT,
        CANCEL_CLICK,OK_CLICK,CANCEL_LONG_CLICK,OK_LONG_CLICK,
        VOICE_CLICK,VOICI_LONG_CLICK;
    }

    public BluetoothControlEvent(BluetoothControlCommand command){
        this.mBluetoothControlCommand = command;
    }
    private BluetoothControlCommand mBluetoothControlCommand;

    public BluetoothControlCommand getBluetoothControlCommand() {
        return mBluetoothControlCommand;
    }
}
