/*
 * Handles an alarm broadcast. When the "Active" preference shows no alarm ringing, it sets that
 * flag, takes a screen-waking wake lock and starts ringing through the shared AlarmRinger. Type 3
 * alarms ring only if today's day-of-week number appears in the week string chosen by the
 * "currentweek" column of AlarmsDB; otherwise they are rescheduled. When an alarm is already
 * ringing, the new one becomes a "missed" notification instead. Repeating alarms are then
 * scheduled again, and one-shot alarms are marked stopped in the ringer and in the visible alarms
 * list.
 */
package com.gd.aiwnext.deal.Receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.gd.aiwnext.deal.AlarmOnGoing;
import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.MainActivity;
import com.gd.aiwnext.deal.R;

import app.sync.AlarmRinger;
import app.alarm.AlarmScheduler;
import app.alarm.NotificationUtils;
import app.alarms.AlarmsFragment;
import app.support.AppUtils;

import java.util.Calendar;

public class AlarmsReceiver extends WakefulBroadcastReceiver {

    /**
     * Opened and closed within a single type 3 receipt.
     */
    public SQLiteDatabase alarmsDb;
    public static PowerManager pm;
    /**
     * Static, and replaced with a new lock on each receipt that finds no alarm active, so it
     * refers to the lock from the latest such receipt.
     */
    public static PowerManager.WakeLock wakeLock;
    /**
     * Matches the channel literal set on the missed-alarm notification below.
     */
    public static String newChannelId = "NEW_CHANNEL_ALARMS";
    public static String channelId = "CHANNEL_ALARMS";
    public static String channelName ="Alarms";
    public static String groupName ="com.gd.aiwnext.deal.Alarms";

    @Override
    public void onReceive(Context context, Intent intent) {

        // The ringer is created on demand when nothing has built it yet, using the application
        // context, which outlives this receiver call.
        if (App.instance.alarmRinger==null)
            App.instance.alarmRinger = new AlarmRinger(context.getApplicationContext());

        Intent alarmOnGoing = new Intent(context, AlarmOnGoing.class);
        // All extras of the received alarm intent are copied, so the ringing screen gets the same
        // index, time, sound and week data.
        alarmOnGoing.putExtras(intent);

        SharedPreferences sharedPreferences = context.getSharedPreferences("Active", Context.MODE_PRIVATE);
        // "Active" is true while an alarm is ringing, and a missing key counts as idle; it decides
        // between ringing and posting a missed notice.
        boolean active = sharedPreferences.getBoolean("Active", false);

        if (!active) {

            pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired; the lock is
            // only created here and acquired when ringing actually starts.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "remeownder:wakelock");
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // A missing "type" extra defaults to 1, which takes the plain ring path at the bottom
            // of this branch.
            int type = intent.getIntExtra("type", 1);

            if (type==3) {

                // currentWeek stays 0 when no row matches, and then no alarm starts.
                int currentWeek = 0;
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and that digit is searched
                // for as text in the week strings.
                int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);

                alarmsDb = context.openOrCreateDatabase("AlarmsDB", Context.MODE_PRIVATE, null);
                Cursor cursor = alarmsDb.query("Alarms", null, null, null, null, null, null);
                if (cursor.moveToFirst()) {
                    int idColumn = cursor.getColumnIndex("pi");
                    int currentWeekColumn = cursor.getColumnIndex("currentweek");
                    // The current week is taken from the matching row, the first one included;
                    // the placeholder row holds pi "0", which no alarm has
                    do {
                        // Rows are matched by their "pi" column against the "index" extra, and the
                        // loop does not stop early, so the last matching row sets currentWeek.
                        if (AppUtils.getInt(cursor, idColumn) == intent.getIntExtra("index", 1)) {
                            currentWeek = AppUtils.getInt(cursor, currentWeekColumn);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                alarmsDb.close();

                // currentWeek values 1 to 4 pick fwi, swi, twi or fthwi. Any other value starts nothing.
                if (currentWeek==1) {
                    String firstWeekIndices = intent.getStringExtra("fwi");
                    System.out.println("XX: "+firstWeekIndices);
                    System.out.println("XX: "+dayOfWeek);
                    // The check is a plain substring test, so Tuesday (3) rings when fwi is "235"
                    // but not when it is "1567".
                    if (firstWeekIndices.contains(String.valueOf(dayOfWeek))) {
                        // This branch uses apply() and the others commit(); either way the
                        // in-memory value changes at once, so the "Active" check before
                        // rescheduling sees it.
                        editor.putBoolean("Active", true).apply();
                        wakeLock.acquire();
                        App.instance.alarmRinger.startAlarm(alarmOnGoing);
                    }
                } else if (currentWeek==2) {
                    String secondWeekIndices = intent.getStringExtra("swi");
                    if (secondWeekIndices.contains(String.valueOf(dayOfWeek))) {
                        editor.putBoolean("Active", true).commit();
                        wakeLock.acquire();
                        App.instance.alarmRinger.startAlarm(alarmOnGoing);
                    }
                } else if (currentWeek==3) {
                    String thirdWeekIndices = intent.getStringExtra("twi");
                    if (thirdWeekIndices.contains(String.valueOf(dayOfWeek))) {
                        editor.putBoolean("Active", true).commit();
                        wakeLock.acquire();
                        App.instance.alarmRinger.startAlarm(alarmOnGoing);
                    }
                } else if (currentWeek==4) {
                    String fourthWeekIndices = intent.getStringExtra("fthwi");
                    if (fourthWeekIndices.contains(String.valueOf(dayOfWeek))) {
                        editor.putBoolean("Active", true).commit();
                        wakeLock.acquire();
                        App.instance.alarmRinger.startAlarm(alarmOnGoing);
                    }
                }
                // A day outside the current week's list starts nothing, so the daily trigger is armed
                // again here, as startAlarm does after a ring.
                if (!sharedPreferences.getBoolean("Active", false)) {
                    // The content is rebuilt from the received extras with the same defaults, so
                    // the rescheduled alarm carries the same index, sound and week strings.
                    AlarmScheduler.scheduleAlarm(context, new AlarmScheduler.AlarmContent(
                            intent.getIntExtra("index", 1),
                            type,
                            intent.getStringExtra("time"),
                            intent.getStringExtra("Uri"),
                            intent.getStringExtra("comment"),
                            intent.getIntExtra("volume", 1),
                            intent.getStringExtra("fwi"),
                            intent.getStringExtra("swi"),
                            intent.getStringExtra("twi"),
                            intent.getStringExtra("fthwi"),
                            intent.getBooleanExtra("vibrate", false),
                            intent.getBooleanExtra("REPEAT_EVERYDAY", false),
                            intent.getBooleanExtra("GENTLE_WAKEUP", false)
                    ), intent.getStringExtra("days"));
                }
            } else {
                // Alarm types other than 3 ring as soon as no other alarm is active, with no day
                // check.
                editor.putBoolean("Active", true).commit();
                wakeLock.acquire();
                App.instance.alarmRinger.startAlarm(alarmOnGoing);
            }
        } else {
            // No channel is given here; it is set further down before build().
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            mBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);

            mBuilder.setSmallIcon(R.drawable.alarms_active);
            mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon));
            mBuilder.setWhen(System.currentTimeMillis());
            String title = context.getResources().getString(R.string.AlarmMissed);
            String comment = intent.getStringExtra("comment");
            // A comment that is blank after trimming leaves the plain missed-alarm title;
            // otherwise the title becomes that text, ": ", and the comment.
            if (comment.trim().length() > 0)
                title = AppUtils.join(title, ": ", comment);
            String dayAndDate = NotificationUtils.formatDayAndDate(context, context.getSharedPreferences("Locale", Context.MODE_PRIVATE),
                    System.currentTimeMillis());
            int is24HoursFormat = App.instance.preferencesManager.get("IS_24_HOUR_FORMAT", 0);
            String time = NotificationUtils.formatTimeString(context,
                    intent.getStringExtra("time"), is24HoursFormat);
            // The collapsed view passes 1 and the expanded view passes 2 to buildNotificationView;
            // both show the same date and time text.
            mBuilder.setCustomContentView(NotificationUtils.buildNotificationView(context, title,
                    AppUtils.join(dayAndDate, " ", time), 1));
            mBuilder.setCustomBigContentView(NotificationUtils.buildNotificationView(context, title,
                    dayAndDate + " " + time, 2));

            mBuilder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

            // An index of 7 gives id 7000. The same value serves as the PendingIntent request
            // code, so each alarm's tap intent stays distinct.
            int notifyId = intent.getIntExtra("index", 1) * 1000;

            // Tapping opens MainActivity, with the alarm's "index" extra passed on.
            Intent openIntent = new Intent(context, MainActivity.class)
                    .putExtra("alarm", true)
                    .putExtra("index", intent.getIntExtra("index", 1));
            // FLAG_IMMUTABLE keeps the wrapped intent fixed, and recent Android versions require a
            // mutability flag on every PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, openIntent, PendingIntent.FLAG_IMMUTABLE);
            mBuilder.setContentIntent(pendingIntent);
            mBuilder.setAutoCancel(true);

            SharedPreferences settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            // The stored value "Default" selects the system notification sound; any other value is
            // parsed as a sound Uri.
            String uri = settings.getString("Sound", "Default");
            if (!uri.equals("Default")) {
                mBuilder.setSound(Uri.parse(uri));
            } else {
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }

            // On Android 8 and later the channel's settings decide the sound, and setSound only
            // takes effect on older versions.
            mBuilder.setChannelId("NEW_CHANNEL_ALARMS");
            mBuilder.setGroup("com.gd.aiwnext.deal.Alarms");
            Notification n = mBuilder.build();

            NotificationManager fNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The tag and id together identify the notice, so a second miss of the same alarm
            // replaces the earlier one.
            fNotificationManager.notify("com.gd.aiwnext.deal.Alarms", notifyId, n);

            // Repeating alarms (every day, or weekly types 2 and 3) are scheduled again with the same
            // extras, and "days" is passed separately.
            boolean repeat = intent.getBooleanExtra("REPEAT_EVERYDAY", false) || intent.getIntExtra("type", 1) != 1;
            // Only a type 1 alarm without REPEAT_EVERYDAY takes the else branch.
            if (repeat) {
                AlarmScheduler.scheduleAlarm(context, new AlarmScheduler.AlarmContent(
                        intent.getIntExtra("index", 1),
                        intent.getIntExtra("type", 1),
                        intent.getStringExtra("time"),
                        intent.getStringExtra("Uri"),
                        intent.getStringExtra("comment"),
                        intent.getIntExtra("volume", 1),
                        intent.getStringExtra("fwi"),
                        intent.getStringExtra("swi"),
                        intent.getStringExtra("twi"),
                        intent.getStringExtra("fthwi"),
                        intent.getBooleanExtra("vibrate", false),
                        intent.getBooleanExtra("REPEAT_EVERYDAY", false),
                        intent.getBooleanExtra("GENTLE_WAKEUP", false)
                ), intent.getStringExtra("days"));
            } else {
                // The alarm will not fire again, so it is marked stopped both in the ringer and in
                // the on-screen list.
                int alarmId = intent.getIntExtra("index", 1);
                App.instance.alarmRinger.markAlarmStopped(alarmId);

                // The static list and adapter are null until the alarms screen has been built, and
                // then only the ringer is updated; the loop stops at the first row whose pendingId
                // matches.
                if (AlarmsFragment.alarms != null && AlarmsFragment.adapter != null) {
                    for (int i = 0; i < AlarmsFragment.alarms.size(); i++) {
                        if (AlarmsFragment.alarms.get(i).pendingId == alarmId) {
                            AlarmsFragment.alarms.get(i).running = false;
                            AlarmsFragment.adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
            }
        }
    }

}
