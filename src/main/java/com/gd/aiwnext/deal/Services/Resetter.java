package com.gd.aiwnext.deal.Services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.gd.aiwnext.deal.Receivers.WeekChangeReceiver;

import app.alarms.AlarmsFragment;
import app.sync.PreferencesManager;
import app.alarm.AlarmScheduler;
import app.alarm.NoteContent;
import app.alarm.NoteReminderKt;
import app.alarm.TodoContent;
import app.alarm.TodoReminderKt;

public class Resetter extends JobIntentService {
    /**
     * Created afresh at the start of each onHandleWork, and read for the RESETTER_APP_OPEN flag
     * while alarms are rescheduled.
     */
    public PreferencesManager settings;
    /**
     * Database handles are opened inside onHandleWork, each only when its first-launch flag is
     * false, and stay null otherwise.
     */
    public SQLiteDatabase alarmsDatabase;
    public SQLiteDatabase tdliDatabase;
    public SQLiteDatabase tdloDatabase;
    public SQLiteDatabase notesDatabase;
    /**
     * A double so the chain of divisions keeps the fraction; only the whole-week part, taken with
     * an (int) cast, is acted on.
     */
    public double weeksElapsed;

    /**
     * Queues the work under job id 1 with an empty intent; onHandleWork reads nothing from that
     * intent.
     */
    public static void enqueue(Context context) {
        enqueueWork(context, Resetter.class, 1, new Intent());
    }

    @Override public void onHandleWork(@NonNull Intent intent) {
        settings = new PreferencesManager(this);

        SharedPreferences weekshutdown = getSharedPreferences("WeekShutdownTime", MODE_PRIVATE);
        // 0 means no shutdown time is stored, either never saved or already consumed by an earlier
        // run.
        long shutdownTime = weekshutdown.getLong("WeekShutdownTime", 0);
        if (shutdownTime != 0) {
            // Time since shutdown, converted from milliseconds to weeks
            weeksElapsed = System.currentTimeMillis() - shutdownTime;
            // Worked example: 10 days after shutdown the difference is 864,000,000 ms, giving
            // 864,000 s, 14,400 min, 240 h, 10 days and finally about 1.43 weeks, which the (int)
            // cast below turns into 1.
            weeksElapsed /= 1000;
            weeksElapsed /=60;
            weeksElapsed /= 60;
            weeksElapsed /= 24;
            weeksElapsed /= 7;

            // Under one full week the cast gives 0 and the else branch runs; a clock set earlier
            // than the saved time makes the value negative and also lands there.
            if ((int)weeksElapsed >= 1) {
                Intent i = new Intent(this, WeekChangeReceiver.class);
                // The receiver gets the whole-week count, e.g. 3 after 23 days, so it can apply
                // that many week changes at once.
                i.putExtra("Times", (int)weeksElapsed);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // Request code 0 with FLAG_UPDATE_CURRENT means a later call reuses the same
                // PendingIntent and replaces its Times extra rather than adding a second
                // broadcast.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                        0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                if (Build.VERSION.SDK_INT >= 23) {
                    // RTC_WAKEUP, the same type as the pre-23 branch. The
                    // trigger time is now, so the broadcast fires as soon as possible, even in
                    // Doze.
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                            System.currentTimeMillis(),
                            pendingIntent);
                } else {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
                }
            } else {
                // Under a week: WeekChangeReceiver does not run now, so the weekly reset lost at
                // shutdown is armed here.
                AlarmsFragment.scheduleWeekReset(this);
            }
            // The timestamp is cleared after use, so a later run with no new shutdown takes the
            // outer else branch and only re-arms the weekly reset.
            weekshutdown.edit().putLong("WeekShutdownTime", 0).apply();
        } else {
            // No stored shutdown time, so the weekly reset alarm is simply armed again.
            AlarmsFragment.scheduleWeekReset(this);
        }

        // The flag defaults to true, so where it was never written the notes database is not
        // opened at all.
        boolean firstLaunchNotes = getSharedPreferences("NotesDataBaseCreated", MODE_PRIVATE).getBoolean("CreatedDataBase", true);
        if (!firstLaunchNotes) {
            notesDatabase = openOrCreateDatabase("NotesDB", MODE_PRIVATE, null);
            Cursor cursor = notesDatabase.query("Notes", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                int iNote = cursor.getColumnIndex("note");
                int iDate = cursor.getColumnIndex("date");
                int iTime = cursor.getColumnIndex("time");
                int iIntval = cursor.getColumnIndex("interval");
                int iInt = cursor.getColumnIndex("intpicker");
                int iPi = cursor.getColumnIndex("pi");
                int iRun = cursor.getColumnIndex("run");
                int iTitle = cursor.getColumnIndex("title");
                // Row counter used only to skip the first row of the table.
                int i = 0;
                do {
                    // The first row is skipped
                    if (i > 0) {
                        // A note counts as a reminder only when both its time and date strings are
                        // non-empty; & evaluates both reads.
                        boolean enabled = (cursor.getString(iTime).length() > 0) & (cursor.getString(iDate).length() > 0);
                        // Same as enabled && run: the note is scheduled only when it has a date
                        // and time and its run column parses as "true" (any case); any other text
                        // counts as off.
                        if (!(!enabled || !Boolean.parseBoolean(cursor.getString(iRun)))) {
                            NoteReminderKt.schedule(this, new NoteContent(Integer.parseInt(cursor.getString(iPi)), cursor.getString(iNote),
                                    cursor.getString(iTitle), cursor.getString(iDate), cursor.getString(iTime),
                                    cursor.getString(iIntval), cursor.getString(iInt)), false, null, true);
                        }
                    }
                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // Same first-launch gate for alarms: AlarmsDB is read only once the FirstLaunchAlarms flag
        // has been set to false.
        boolean firstLaunchAlarms = getSharedPreferences("FirstLaunchAlarms", MODE_PRIVATE).getBoolean("FirstLaunchAlarms", true);
        if (!firstLaunchAlarms) {
            alarmsDatabase = openOrCreateDatabase("AlarmsDB", MODE_PRIVATE, null);
            Cursor cursor = alarmsDatabase.query("Alarms", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                int iPi = cursor.getColumnIndex("pi");
                int iCom = cursor.getColumnIndex("commentary");
                int iTime = cursor.getColumnIndex("time");
                int iUri = cursor.getColumnIndex("uri");
                int iInfo = cursor.getColumnIndex("info");
                int iType = cursor.getColumnIndex("type");
                int iVolume = cursor.getColumnIndex("volume");
                int iFirst = cursor.getColumnIndex("firstweek");
                int iSecond = cursor.getColumnIndex("secondweek");
                int iThird = cursor.getColumnIndex("thirdweek");
                int iFourth = cursor.getColumnIndex("fourthweek");
                int iVibr = cursor.getColumnIndex("vibrate");
                int iRun = cursor.getColumnIndex("run");
                int iSnoozed = cursor.getColumnIndex("snoozed");
                int iRepeat = cursor.getColumnIndex("repeat_everyday");
                int iGently = cursor.getColumnIndex("gentle_wakeup");
                do {
                    // The placeholder row (pi "0") is skipped; an alarm in the first row is not
                    if (!"0".equals(cursor.getString(iPi))) {
                        // Starts true; only the snoozed check below can turn it off.
                        boolean canReschedule = true;

                        // When RESETTER_APP_OPEN is stored as true, alarms marked snoozed are left
                        // alone; with the setting false or absent, snoozed alarms are rescheduled
                        // like the rest.
                        if (settings.get("RESETTER_APP_OPEN", Boolean.FALSE)) {
                            if (Boolean.parseBoolean(cursor.getString(iSnoozed))) {
                                canReschedule = false;
                            }
                        }
                        boolean active = Boolean.parseBoolean(cursor.getString(iRun));
                        // Both must hold, so an alarm whose run column is not "true" is never
                        // scheduled here.
                        if (canReschedule & active) {

                            AlarmScheduler.AlarmContent content = new AlarmScheduler.AlarmContent(Integer.parseInt(cursor.getString(iPi)),
                                    Integer.parseInt(cursor.getString(iType)), cursor.getString(iTime),
                                    cursor.getString(iUri), cursor.getString(iCom), Integer.parseInt(cursor.getString(iVolume)),
                                    AlarmsFragment.convertDays(this, AlarmsFragment.toDayNumbers(this, cursor.getString(iFirst)), 1),
                                    AlarmsFragment.convertDays(this, AlarmsFragment.toDayNumbers(this, cursor.getString(iSecond)), 1),
                                    AlarmsFragment.convertDays(this, AlarmsFragment.toDayNumbers(this, cursor.getString(iThird)), 1),
                                    AlarmsFragment.convertDays(this, AlarmsFragment.toDayNumbers(this, cursor.getString(iFourth)), 1),
                                    Boolean.parseBoolean(cursor.getString(iVibr)),
                                    Boolean.parseBoolean(cursor.getString(iRepeat)), Boolean.parseBoolean(cursor.getString(iGently)));
                            // The four week columns and the info column all go through the same
                            // conversion, toDayNumbers then convertDays with 1. The converted info
                            // days are passed as the days to schedule on, separately from the
                            // per-week day sets stored in the content.
                            AlarmScheduler.scheduleAlarm(this, content, AlarmsFragment.convertDays(this, AlarmsFragment.toDayNumbers(this, cursor.getString(iInfo)), 1));
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // To-do reminders need two databases: TDLI holds the items and TDLO the lists they belong
        // to.
        boolean firstLaunchTodo = getSharedPreferences("FirstLaunchTDL", MODE_PRIVATE).getBoolean("FirstLaunchTDL", true);
        if (!firstLaunchTodo) {
            tdliDatabase = openOrCreateDatabase("TDLIDB", MODE_PRIVATE, null);
            tdloDatabase = openOrCreateDatabase("TDLODB", MODE_PRIVATE, null);
            Cursor cursor = tdliDatabase.query("TDLI", null, null, null, null, null, null);
            if (cursor.moveToFirst()) {
                int iVal = cursor.getColumnIndex("note");
                int iTime = cursor.getColumnIndex("time");
                int iDate = cursor.getColumnIndex("date");
                int iPi = cursor.getColumnIndex("pending_id");
                int iAlarm = cursor.getColumnIndex("has_alarm");
                int iExternalId = cursor.getColumnIndex("external_index");
                int i = 0;
                do {
                    // The first row is skipped
                    if (i > 0) {
                        boolean hasTime = cursor.getString(iTime).length() != 0;
                        boolean hasDate = cursor.getString(iDate).length() != 0;
                        boolean hasAlarm = Boolean.parseBoolean(cursor.getString(iAlarm));
                        // All three must hold, so an item with a date but no time, or with
                        // has_alarm not "true", gets no reminder.
                        if (hasTime & hasDate & hasAlarm) {
                            // Finds the list whose index_ext equals the item's external_index, to
                            // get its name for the reminder.
                            Cursor listCursor = tdloDatabase.query("TDLO", null, "index_ext = ?", new String[]{cursor.getString(iExternalId)}, null, null, null);
                            // Stays empty when no list row matches, so the reminder is still
                            // scheduled, just without a category name.
                            String category = "";
                            if (listCursor.moveToFirst()) {
                                category = listCursor.getString(listCursor.getColumnIndex("name"));
                            }
                            // Closed before scheduling, because a new cursor is opened for every
                            // item that qualifies.
                            listCursor.close();
                            TodoReminderKt.schedule(this, new TodoContent(Integer.parseInt(cursor.getString(iPi)),
                                    Integer.parseInt(cursor.getString(iExternalId)),
                                    cursor.getString(iTime), cursor.getString(iDate), cursor.getString(iVal), category));
                        }
                    }
                    i++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }
}
