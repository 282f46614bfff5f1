package com.wellenix.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the alarm set by showAlarmNotification.
 */
public final class ThisApplication$Blower extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // -1 replaces notification 0 with one that has no lights, and schedules no further alarm.
        ThisApplication.showAlarmNotification(-1);
    }
}
