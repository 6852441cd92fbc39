/*
 * Event carrying an integer action code; BannerManager refreshes its clock on any AlarmEvent,
 * whatever the action.
 */
package com.ralvero.carbracket.overall;

public class AlarmEvent {

    public final static int SCAN_BLE = 1;
    public final static int CONNECT_DEVICE = 2;
    public final static int PERIODIC_TICK = 3;


    public int action;

    public AlarmEvent(int action) {
        this.action = action;
    }
}
