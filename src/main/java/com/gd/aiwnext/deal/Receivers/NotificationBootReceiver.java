/*
 * Sets RESETTER_APP_OPEN to false and then enqueues Resetter, the same two steps AppUpdateReceiver
 * performs for its broadcast.
 */
package com.gd.aiwnext.deal.Receivers;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.gd.aiwnext.deal.Services.Resetter;

import app.sync.PreferencesManager;

public class NotificationBootReceiver extends WakefulBroadcastReceiver {

@Override
public void onReceive(Context context, Intent intent) {

	new PreferencesManager(context).put("RESETTER_APP_OPEN", Boolean.FALSE);
	Resetter.enqueue(context);

}

}
