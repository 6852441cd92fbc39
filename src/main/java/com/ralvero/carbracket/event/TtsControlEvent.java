/*
 * Posts one of three commands (PAUSE, RESUME or STOP) as a new event on the default EventBus.
 */
package com.ralvero.carbracket.event;

import de.greenrobot.event.EventBus;

public class TtsControlEvent {

    public enum COMMANDTYPE {
        PAUSE,
        RESUME,
        STOP
    }

    public COMMANDTYPE action;

    public static void sendCommand(COMMANDTYPE command) {
        TtsControlEvent event = new TtsControlEvent();
        event.action = command;
        EventBus.getDefault().post(event);
    }
}
