/*
 * Posts a navigation command on the default EventBus as a new event on each call; head carries a
 * value only through the two-argument overload and is 0 otherwise.
 */
package com.ralvero.carbracket.event;

import de.greenrobot.event.EventBus;

public class NaviEvent {
    public enum COMMANDTYPE {
        START,
        PAUSE,
        RESUME,
        STOP,
        UPDATE_HEAD;
    }

    public COMMANDTYPE action;
    public float head;

    public static void sendCommand(COMMANDTYPE command) {
        NaviEvent event = new NaviEvent();
        event.action = command;
        EventBus.getDefault().post(event);
    }

    public static void sendCommand(COMMANDTYPE command, float head) {
        NaviEvent event = new NaviEvent();
        event.action = command;
        event.head = head;
        EventBus.getDefault().post(event);
    }
}
