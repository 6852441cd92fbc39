/*
 * Builds a media command event and posts it on the default EventBus in one call. Overloads without
 * an extra value pass 0, those without a user flag pass false, and the int-based ones all funnel
 * into the four-argument form. The Song overload builds and posts its own event and leaves extra
 * at 0.
 */
package com.ralvero.carbracket.event;

import com.ralvero.carbracket.media.model.Media;
import com.ralvero.carbracket.media.model.Song;

import de.greenrobot.event.EventBus;

public class MediaControlEvent {

    public enum COMMANDTYPE {
        START,
        PAUSE,
        RESUME,
        STOP,
        NEXT,
        PREVIEW,
        SCAN_BEGIN,
        SCAN_FINISH,

        PLAYER_START,
        PLAYER_PAUSE,
        PLAYER_STOP,
        PLAYER_FINISH,
        VOLUME_UP,
        VOLUME_DOWN,
        LOOP,
        RANDOM,
        ORDER
    }


    public COMMANDTYPE action;
    public int extra;
    /**
     * Set only by the Song overload, which stores the Song in this Media-typed field; the other
     * overloads leave it null.
     */
    public Media song;
    public boolean isUserBehavior;

    public static void sendCommand(COMMANDTYPE command) {
        sendCommand(command, false, 0);
    }

    public static void sendCommand(COMMANDTYPE command, int extra) {
        sendCommand(command, false, extra);
    }

    public static void sendCommand(COMMANDTYPE command, boolean isUserBehavior) {
        sendCommand(command, isUserBehavior, 0);
    }

    public static void sendCommand(COMMANDTYPE command, boolean isUserBehavior, int extra) {
        MediaControlEvent event = new MediaControlEvent();
        event.action = command;
        event.extra = extra;
        event.isUserBehavior = isUserBehavior;
        EventBus.getDefault().post(event);
    }

    public static void sendCommand(COMMANDTYPE command, boolean isUserBehavior, Song song) {
        MediaControlEvent event = new MediaControlEvent();
        event.action = command;
        event.song = song;
        event.isUserBehavior = isUserBehavior;
        EventBus.getDefault().post(event);
    }

}
