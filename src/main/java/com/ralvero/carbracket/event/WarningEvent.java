/*
 * Posts a warning type on the default EventBus; sendEvent never sets value, so receivers always
 * see 0 there.
 */
package com.ralvero.carbracket.event;

import com.ralvero.carbracket.overall.WarningDialog;

import de.greenrobot.event.EventBus;

public class WarningEvent {
    public WarningDialog.WarningType warningType;
    public float value;
    public static void sendEvent(WarningDialog.WarningType warningType){
        WarningEvent event = new WarningEvent();
        event.warningType = warningType;
        EventBus.getDefault().post(event);
    }

}
