/*
 * Records the current wall-clock time in milliseconds under WeekShutdownTime when its broadcast
 * arrives, overwriting any earlier value.
 */
package com.gd.aiwnext.deal.Receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class WeekOnShutdown extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {

        SharedPreferences.Editor editor = context.getSharedPreferences("WeekShutdownTime", Context.MODE_PRIVATE).edit();
        editor.putLong("WeekShutdownTime", System.currentTimeMillis());
        // apply writes asynchronously, so onReceive returns without waiting for disk.
        editor.apply();

    }

}
