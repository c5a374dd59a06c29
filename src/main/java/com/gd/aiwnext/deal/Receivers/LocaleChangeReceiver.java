/*
 * Passes every broadcast it receives to MainActivity.relocalizeData with the receiver's context
 * and does no other work.
 */
package com.gd.aiwnext.deal.Receivers;

import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

import com.gd.aiwnext.deal.MainActivity;

public class LocaleChangeReceiver extends WakefulBroadcastReceiver {

	public LocaleChangeReceiver() { }

	@Override
	public void onReceive(Context context, Intent intent) {
		MainActivity.relocalizeData(context);
	}
}
