package com.ralvero.carbracket.overall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

/**
 * Receives PhoneStatusService's repeating alarm and posts it as an AlarmEvent with the intent's
 * action_type.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // An intent without action_type posts type 0.
        EventBus.getDefault().post(new AlarmEvent(intent.getIntExtra("action_type", 0)));
    }
}
