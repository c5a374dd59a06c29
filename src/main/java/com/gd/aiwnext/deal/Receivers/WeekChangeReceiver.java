/*
 * Advances the current week of every weekly alarm (type 3) in AlarmsDB by the Times extra,
 * wrapping against each alarm's maximum week count, with all updates inside one transaction.
 * Afterwards it broadcasts ALARMS_UPDATE_RECEIVER so listeners can reload, and calls
 * AlarmsFragment.scheduleWeekReset to arrange the next run.
 */
package com.gd.aiwnext.deal.Receivers;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.alarms.AlarmsFragment;
import app.support.AppUtils;

public class WeekChangeReceiver extends WakefulBroadcastReceiver {

    public SQLiteDatabase database;

    /**
     * Number of weeks to advance, from the Times extra; 0 when absent, which leaves each week
     * value unchanged.
     */
    public int weekOffset = 0;

    @Override
    public void onReceive(final Context context, Intent intent) {

        database = context.openOrCreateDatabase("AlarmsDB", Context.MODE_PRIVATE, null);

        weekOffset = intent.getIntExtra("Times", 0);

        Cursor cursor = database.query("Alarms", null, null, null, null, null, null);

        // Rows are updated while the cursor from the earlier query is still being walked, and the
        // changes are committed together below.
        database.beginTransaction();

        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex("pi");
            int type = cursor.getColumnIndex("type");
            int currentWeek = cursor.getColumnIndex("currentweek");
            int maxWeeks = cursor.getColumnIndex("maxweeks");

            do {
                // The placeholder row (pi "0") is never updated; an alarm in the first row is.
                if (AppUtils.getInt(cursor, index) != 0) {

                    // Weekly alarms: advance the current week, wrapping past the maximum
                    if (AppUtils.getInt(cursor, type) == 3) {
                        int currentWeekNumber = AppUtils.getInt(cursor, currentWeek);
                        int currentIndex = AppUtils.getInt(cursor, index);
                        int currentMaxWeekNumber = AppUtils.getInt(cursor, maxWeeks);

                        ContentValues contentValues = new ContentValues();

                        // Wrap example: week 3, offset 2 and max 4 give 5, which is reduced once
                        // to 1. A sum equal to the maximum is kept as is, so 2 + 2 with max 4
                        // stores 4.
                        if ((currentWeekNumber + weekOffset) < currentMaxWeekNumber) {
                            contentValues.put("currentweek", String.valueOf(currentWeekNumber + weekOffset));
                        }
                        else {
                            int decreasingCount = currentWeekNumber + weekOffset;

                            while (decreasingCount > currentMaxWeekNumber) {
                                decreasingCount -= currentMaxWeekNumber;
                            }

                            contentValues.put("currentweek", String.valueOf(decreasingCount));
                        }

                        database.update("Alarms", contentValues, "pi = ?", new String[]{String.valueOf(currentIndex)});
                    }

                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        // The transaction is marked successful only after the loop has finished, so all week
        // updates are committed together.
        database.setTransactionSuccessful();
        database.endTransaction();
        database.close();

        // Sent only after the database is closed, so receivers that reload see the new week
        // values.
        context.sendBroadcast(new Intent("ALARMS_UPDATE_RECEIVER"));

        AlarmsFragment.scheduleWeekReset(context);
    }
}
