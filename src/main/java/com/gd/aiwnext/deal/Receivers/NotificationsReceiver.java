/*
 * Handles a note reminder alarm: it reads the note from the intent extras, briefly holds a wake
 * lock, builds a high-priority notification with custom collapsed and expanded views, and sets the
 * chosen sound. A note whose parsed interval is non-zero is rescheduled through
 * NoteReminderKt.schedule. Its callback, rescheduleNote, writes the next date and time to NotesDB
 * and throttles syncing, and the note is shown only when startaftersleep is false. A one-shot note
 * is always shown, then marked as not running in NotesDB, queued for sync and updated in
 * NotesFragment. onReceive fills the instance fields that rescheduleNote and vibrateWithPattern
 * read, so it has to run before them.
 */
package com.gd.aiwnext.deal.Receivers;

import android.app.AlarmManager;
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
import com.gd.aiwnext.deal.MainActivity;
import com.gd.aiwnext.deal.R;

import app.sync.PreferencesManager;
import app.alarm.NotificationUtils;
import app.alarm.IntervalParserKt;
import app.alarm.NoteReminderKt;
import app.alarm.VibrationPatterns;
import app.alarm.NoteContent;
import app.alarms.NotesFragment;

import kotlin.Unit;

public class NotificationsReceiver extends WakefulBroadcastReceiver {

    /**
     * These hold the same values as the literal strings later passed to setChannelId, setGroup and
     * notify.
     */
    public static String CHANNEL_ID = "CHANNEL_NOTIFICATIONS";
    public static String NOTES_LABEL = "Notes";
    public static String NOTES_GROUP = "com.gd.aiwnext.deal.Notes";

    public Vibrator vibrator;

    public SQLiteDatabase database;

    public SharedPreferences settingsPrefs;

    /**
     * Filled from the intent extras on each onReceive and read again to build the NoteContent used
     * for rescheduling.
     */
    public int noteId;
    public String note;
    public String title;
    public String interval;
    public String intervalPicker;
    public String time;
    public String date;
    public Boolean startAfterSleep;

    /**
     * Set in onReceive from App.instance; rescheduleNote reads it, so it is only usable after
     * onReceive has assigned it.
     */
    public PreferencesManager keyValueStore;

    @Override
    public void onReceive(final Context context, Intent intent) {

        // A missing id falls back to 1; the id is also the notification id, the PendingIntent
        // request code and the pi key in the Notes table.
        noteId = intent.getIntExtra("id", 1);
        note = intent.getStringExtra("note");
        // An absent TITLE becomes an empty string instead of the null that getStringExtra returns
        // for a missing extra.
        title = intent.hasExtra("TITLE") ? intent.getStringExtra("TITLE") : "";
        interval = intent.getStringExtra("interval");
        date = intent.getStringExtra("date");
        time = intent.getStringExtra("time");
        intervalPicker = intent.getStringExtra("intpicker");

        // Defaults to false; when true, the repeating branch reschedules the note without posting
        // a notification or vibrating.
        startAfterSleep = intent.hasExtra("startaftersleep") ? intent.getBooleanExtra("startaftersleep", false) : false;

        settingsPrefs = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

        // With WAKE_SCREEN on (the default), ACQUIRE_CAUSES_WAKEUP turns the screen on; otherwise
        // a full wake lock without that flag is taken. Either lock times out after 3 seconds, so
        // neither is released explicitly.
        if (settingsPrefs.getBoolean("WAKE_SCREEN", true)) {
            PowerManager.WakeLock wl = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "remeownder:wlnotifications");
            wl.acquire(3000);
        }
        else {
            PowerManager.WakeLock w2 = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "remeownder:wlnotifications");
            w2.acquire(3000);
        }

        keyValueStore = App.instance.preferencesManager;

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Using noteId as the request code keeps a separate PendingIntent per note; a tap opens
        // MainActivity with notification=true and the note id.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, noteId,
                new Intent(context, MainActivity.class).putExtra("notification", true).putExtra("id", noteId), PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSmallIcon(R.drawable.notes_active);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.app_icon));
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(notifyPendingIntent);

        // Both views get the same text: the day and date built from the stored date and time, a
        // space, then the time formatted according to IS_24_HOUR_FORMAT (default 0).
        String dayAndDate = NotificationUtils.formatDayAndDate(
                context,
                context.getSharedPreferences("Locale", Context.MODE_PRIVATE),
                NotificationUtils.parseDateTimeMillis(date, time));
        int parsedInterval = IntervalParserKt.parseInterval(context, interval);

        // Variant 1 feeds the collapsed view and variant 2 the expanded one; the parsed interval
        // and note id are passed through to the view builder.
        builder.setCustomContentView(NotificationUtils.buildNoteView(
                context, title, note, new StringBuilder(dayAndDate).append(" ").append(
                        NotificationUtils.formatTimeString(context, time, App.instance.preferencesManager.get("IS_24_HOUR_FORMAT", 0))).toString(),
                1, parsedInterval, noteId));
        builder.setCustomBigContentView(NotificationUtils.buildNoteView(
                context, title, note, new StringBuilder(dayAndDate).append(" ").append(
                        NotificationUtils.formatTimeString(context, time, App.instance.preferencesManager.get("IS_24_HOUR_FORMAT", 0))).toString(),
                2, parsedInterval, noteId));

        builder.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        builder.setAutoCancel(true);
        builder.setChannelId("CHANNEL_NOTIFICATIONS");
        builder.setGroup("com.gd.aiwnext.deal.Notes");

        // Any Sound value other than Default is parsed as a URI; otherwise the system default
        // notification sound is used.
        if (!settingsPrefs.getString("Sound", "Default").equals("Default")) {
            builder.setSound(Uri.parse(settingsPrefs.getString("Sound", "Default")));
        }
        else {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        Notification notification = builder.build();

        // A non-zero parsed interval marks a repeating note.
        if (parsedInterval != 0) {

            // Repeating note: schedule the next occurrence and store its new date and time
            NoteReminderKt.schedule(
                    context,
                    new NoteContent(noteId, note, title, date, time, interval, intervalPicker),
                    false,
                    (pendingId, newDate, newTime) -> this.rescheduleNote(
                            context,
                            pendingId,
                            newDate,
                            newTime),
                    false);

            if (!startAfterSleep) {
                notificationManager.notify("com.gd.aiwnext.deal.Notes", noteId, notification);
                if (settingsPrefs.getBoolean("Vibrate", false)) {
                    vibrateWithPattern();
                }
            }
        }
        else {

            // Posting with the group tag and noteId means a later alarm for the same note replaces
            // this notification instead of adding another.
            notificationManager.notify("com.gd.aiwnext.deal.Notes", noteId, notification);

            if (settingsPrefs.getBoolean("Vibrate", false)) vibrateWithPattern();

            String index = String.valueOf(noteId);

            database = context.openOrCreateDatabase("NotesDB", Context.MODE_PRIVATE, null);

            ContentValues contentValues = new ContentValues();

            // run is stored as the text false on the row whose pi matches the note id, so the
            // one-shot note is no longer marked as active.
            contentValues.put("run", String.valueOf(false));

            database.update("Notes", contentValues, "pi = ?", new String[]{index});
            database.close();

            App.instance.dataSyncManager.queueNotesSync();

            // Keeps the in-memory list in NotesFragment consistent with the database row just
            // updated.
            NotesFragment.setNoteRunning(Integer.parseInt(index), false);
        }
    }

    /**
     * Callback from schedule with the next occurrence. It stores the new date and time on the row
     * whose pi equals index, then either queues a sync or only flags a local change, and finally
     * pushes the new values to NotesFragment. It is declared to return Unit to fit the Kotlin
     * callback.
     */
    public Unit rescheduleNote(
            final Context context, Integer index, String date, String time
    ) {

        String stringIndex = String.valueOf(index);

        database = context.openOrCreateDatabase("NotesDB", Context.MODE_PRIVATE, null);

        ContentValues contentValues = new ContentValues();

        contentValues.put("date", date);
        contentValues.put("time", time);

        database.update(
                "Notes", contentValues, "pi = ?", new String[]{stringIndex});
        database.close();

        // A missing key defaults to 0, which gives a huge gap and so an immediate sync. Example: a
        // sync 10 minutes ago gives 600000 ms, below the 1800000 ms half hour, so only
        // NOTIFICATION_LOCAL is set. Math.abs makes a stored time in the future count by its
        // distance as well.
        long sinceLastSync = System.currentTimeMillis() - keyValueStore.get(
                "LAST_SYNCED_ON_NOTIFICATION", 0L);

        // Sync at most once every 30 minutes; otherwise only flag the change as local
        if (Math.abs(sinceLastSync) >= AlarmManager.INTERVAL_HALF_HOUR) {
            App.instance.dataSyncManager.queueNotesSync();
            keyValueStore.put("LAST_SYNCED_ON_NOTIFICATION", System.currentTimeMillis());
        }
        else {
            keyValueStore.put("NOTIFICATION_LOCAL", true);
        }

        NotesFragment.updateNoteDateTime(Integer.parseInt(stringIndex), time, date);

        return null;
    }

    /**
     * Plays the saved pattern once (repeat -1); any exception while building or playing it falls
     * back to a single 250 ms buzz. Relies on vibrator and settingsPrefs having been set by
     * onReceive.
     */
    public final void vibrateWithPattern() {
        try {
            vibrator.vibrate(VibrationPatterns.getVibrationPattern(
                    settingsPrefs.getString("VIBRATION_PATTERNS", ""),
                    settingsPrefs.getInt("CURRENT_VIBRATION_PATTERN", 0)
            ), -1);
        } catch (Exception e) {
            vibrator.vibrate(250);
        }
    }
}
