/*
 * Event carrying an integer action code and optional voice text; YuYinBannerManager subscribes to
 * this type on EventBus.
 */
package com.ralvero.carbracket.overall;

/**
 * 语音事件
 */

public class YuYinEvent {
    public String voice;
    public int action;

    /**
     * Leaves voice null.
     */
    public YuYinEvent(int action) {
        this.action = action;
    }

    public YuYinEvent(int action, String voice) {
        this.action = action;
        this.voice = voice;
    }
}
