/*
 * Pairs a phone status kind with a float value. getEvent only builds the event and returns it;
 * unlike the other events here, posting it is left to the caller.
 */
package com.ralvero.carbracket.event;

public class PhoneStateEvent {
    public PhoneStateAction phoneStateAction;
    public float value;

    public static PhoneStateEvent getEvent(PhoneStateAction phoneStateAction, float value){
        PhoneStateEvent event = new PhoneStateEvent();
        event.phoneStateAction = phoneStateAction;
        event.value = value;
        return event;
    }

    public enum PhoneStateAction{
        PHONE_SIGNAL_CHANGE,
        PHONE_BLUETOOTH_CHANGE,
        PHONE_BATTERY_CHANGE,
        PHONE_GPS_AGPS_CHANGE,
        PHONE_CONNECTION_CHANGE
    }

}
