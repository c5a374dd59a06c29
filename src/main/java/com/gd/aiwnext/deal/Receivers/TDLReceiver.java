/*
 * Handles a to-do item alarm: it wakes the device briefly, shows a custom notification with the
 * item text and its list name, optionally vibrates, then clears the item's alarm. The id extra
 * serves as the notification id, the PendingIntent request code and the pending_id key in TDLIDB.
 * In that database has_alarm, time and date are reset before a sync is queued. When the ActiveTDL
 * preference says the list editor is open, matching cards in TDLEditor's static list are cleared
 * too and the adapter is told which rows changed.
 */
package com.gd.aiwnext.deal.Receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.R;
import com.gd.aiwnext.deal.TDLEditor;

import app.alarm.NotificationUtils;
import app.alarm.VibrationPatterns;

public class TDLReceiver extends WakefulBroadcastReceiver {

    public static String CHANNEL_ID = "CHANNEL_TDL";
    public static String LIST_LABEL = "To-dos";
    public static String TDL_GROUP = "com.gd.aiwnext.deal.Tdl";

    public Vibrator vibrator;

    public SQLiteDatabase database;

    public SharedPreferences settingsPrefs;

    @Override
    public void onReceive(final Context context, Intent intent) {

        settingsPrefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // Uses the same wake lock choice as for notes: a dim lock that turns the screen on when
        // WAKE_SCREEN is set, otherwise a full lock; both expire after 3 seconds.
        if (settingsPrefs.getBoolean("WAKE_SCREEN", true)) {
            PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "remeownder:wltdl");
            wl.acquire(3000);
        }
        else {
            PowerManager.WakeLock w2 = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "remeownder:wltdl");
            w2.acquire(3000);
        }

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSmallIcon(R.drawable.todo_active);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon));
        builder.setWhen(System.currentTimeMillis());

        // LIST_NAME is shown in the views as the list title.
        String note = intent.getStringExtra("note");
        String time = intent.getStringExtra("time");
        String date = intent.getStringExtra("date");
        String listTitle = intent.getStringExtra("LIST_NAME");

        String dayAndDate = NotificationUtils.formatDayAndDate(
                context,
                context.getSharedPreferences("Locale", Context.MODE_PRIVATE),
                NotificationUtils.parseDateTimeMillis(date, time));

        // Variant 1 is the collapsed layout; the expanded variant 2 below gets the same date and
        // time text built by string concatenation.
        builder.setCustomContentView(NotificationUtils.buildTodoView(
                context,
                note,
                new StringBuilder(dayAndDate).append(" ").append(NotificationUtils.formatTimeString(context, time, App.instance.preferencesManager.get("IS_24_HOUR_FORMAT", 0))).toString(),
                listTitle,
                1));
        builder.setCustomBigContentView(NotificationUtils.buildTodoView(
                context,
                note,
                dayAndDate + " " + NotificationUtils.formatTimeString(context, time, App.instance.preferencesManager.get("IS_24_HOUR_FORMAT", 0)),
                listTitle,
                2));

        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        if (!settingsPrefs.getString("Sound", "Default").equals("Default")) {
            builder.setSound(Uri.parse(settingsPrefs.getString("Sound", "Default")));
        }
        else {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        // A missing id falls back to 1, and the same fallback is used each time the id is read
        // again below.
        int index = intent.getIntExtra("id", 1);

        builder.setAutoCancel(true);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with the same
        // request code. A tap opens TDLEditor in list mode with the item id and the external index
        // (default 1).
        builder.setContentIntent(PendingIntent.getActivity(context, index,
                new Intent(context, TDLEditor.class).putExtra("list", true).putExtra("id", intent.getIntExtra("id", 1)).putExtra("External_index", intent.getIntExtra("external", 1)), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        builder.setChannelId("CHANNEL_TDL");
        builder.setGroup("com.gd.aiwnext.deal.Tdl");

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The group tag plus the item id means a repeat alarm for the same item replaces its
        // earlier notification.
        notificationManager.notify("com.gd.aiwnext.deal.Tdl", index, notification);

        if (settingsPrefs.getBoolean("Vibrate", false)) {
            // Inline copy of the pattern vibration: plays the saved pattern once and falls back to
            // a 250 ms buzz on any exception.
            try {
                vibrator.vibrate(VibrationPatterns.INSTANCE.getVibrationPattern(
                        settingsPrefs.getString("VIBRATION_PATTERNS", ""),
                        settingsPrefs.getInt("CURRENT_VIBRATION_PATTERN", 0)
                ), -1);
            } catch (Exception e) {
                vibrator.vibrate(250);
            }
        }

        // After the alarm fires the item keeps no alarm: has_alarm becomes the text false, and
        // time and date become empty strings.
        database = context.openOrCreateDatabase("TDLIDB", Context.MODE_PRIVATE, null);

        ContentValues contentValues = new ContentValues();

        contentValues.put("has_alarm", String.valueOf(false));
        contentValues.put("time", "");
        contentValues.put("date", "");

        database.update("TDLI", contentValues, "pending_id = ?", new String[]{String.valueOf(intent.getIntExtra("id", 1))});
        database.close();

        App.instance.dataSyncManager.queueInnerTodosSync();

        // Clear the alarm on the matching item if the list editor is open
        if (context.getSharedPreferences("ActiveTDL", Context.MODE_PRIVATE).getBoolean("ActiveTDL", false)) {
            // Every card with the matching pending id is cleared, not only the first; the row
            // refresh is skipped when the adapter is null.
            for (int i = 0; i < TDLEditor.cards.size(); i++) {
                if (TDLEditor.cards.get(i).pendingId == intent.getIntExtra("id", 1)) {
                    TDLEditor.cards.get(i).hasAlarm = false;
                    TDLEditor.cards.get(i).time = "";
                    TDLEditor.cards.get(i).date = "";
                    if (TDLEditor.adapter != null) TDLEditor.adapter.notifyItemChanged(i);
                }
            }
        }

    }

}
