/*
 * Sets the "FreeDeal" flag in the "Deal" preferences to false on every broadcast it gets; apply()
 * writes to disk in the background after onReceive returns.
 */
package com.gd.aiwnext.deal.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class FreeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		SharedPreferences sp = context.getSharedPreferences("Deal", Context.MODE_PRIVATE);
		sp.edit().putBoolean("FreeDeal", false).apply();

	}
}
