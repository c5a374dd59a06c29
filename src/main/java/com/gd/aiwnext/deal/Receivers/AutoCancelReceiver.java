/*
 * Dismisses the ringing alarm through the shared AlarmRinger. It then sends
 * ACTION_NOTIFICATION_PERFORMED from the ringer's stored context, so listeners learn the alarm was
 * handled.
 */
package com.gd.aiwnext.deal.Receivers;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.gd.aiwnext.deal.App;

public class AutoCancelReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		App.instance.alarmRinger.dismiss();

		// This relies on AlarmsReceiver having created alarmRinger earlier, because the broadcast
		// is sent from that object's context.
		Context con = App.instance.alarmRinger.context;

		Intent actionIntent = new Intent("ACTION_NOTIFICATION_PERFORMED");
		con.sendBroadcast(actionIntent);
	}

}
