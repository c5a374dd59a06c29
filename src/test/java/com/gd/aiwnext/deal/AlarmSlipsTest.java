/*
 * Checks finer alarm rules on the same AlarmTestBase helpers as the job tests: week choices and
 * edits that must outlast an editor recreation, the repeat icon, missed weekly alarms,
 * AlarmScheduler's next-occurrence and day-list rules, the fallback sound, and a weekly alarm
 * stored first in the table. Alarms are made through the editor or AlarmScheduler, then checked in
 * their Alarms rows, AlarmManager entries and list views.
 */
package com.gd.aiwnext.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;

import com.gd.aiwnext.deal.Receivers.AlarmsReceiver;
import com.gd.aiwnext.deal.Support.Views.RadioLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.alarm.AlarmScheduler;
import app.alarms.AlarmsFragment;

/** The rules the alarm jobs rest on, and the slips mended in them. */
public class AlarmSlipsTest extends AlarmTestBase {

    private Intent editIntent(int pi) {
        // indexOfAlarm maps the id to its list position; the tap starts the editor, and the
        // started intent is handed back for openEditor.
        itemAt(AlarmsFragment.indexOfAlarm(pi)).findViewById(R.id.alarmView).performClick();
        return shadowOf(main.get()).getNextStartedActivity();
    }

    @Test
    public void editor_advancedWeeksAreSavedAndSurviveRecreation() {
        AlarmsEditor e = openEditor(addButtonIntent());
        // Called with a null view, delivering 6:45 as the time.
        e.timeSetListener.onTimeSet(null, 6, 45);
        e.advancedModeText.performClick();
        // any of the 28 week radios takes a tap (only one had a theme before)
        e.mondayWeek3Radio.performClick();
        assertTrue(e.mondayWeek3Radio.checked);
        // The editor is destroyed and rebuilt; the week-3 choice must still be saved.
        editor.recreate();
        idle();
        saveEditor();
        int pi = AlarmsFragment.alarms.get(0).pendingId;
        // Advanced mode stores type 3, maxweeks follows the highest week picked, and thirdweek
        // holds the Mo day string.
        assertEquals("3", row(pi, "type"));
        assertEquals("3", row(pi, "maxweeks"));
        assertEquals(app.getString(R.string.Mo), row(pi, "thirdweek"));
        assertEquals(1, alarmsFor(AlarmsReceiver.class).size());
    }

    @Test
    public void editor_recreatedEditKeepsAlarmOn_deleteFromEditorUnschedules() {
        int pi = createAlarm(7, 30, "Wake");
        AlarmsEditor e = openEditor(editIntent(pi));
        assertEquals("Wake", e.commentaryText.getText().toString());
        editor.recreate();
        idle();
        // editor.get() reaches the rebuilt editor; e still points at the destroyed one.
        editor.get().commentaryText.setText("Wake up");
        saveEditor();
        assertEquals("Wake up", row(pi, "commentary"));
        // The edit saved from the recreated editor leaves the alarm on and scheduled once.
        assertEquals("true", row(pi, "run"));
        assertEquals(1, alarmsFor(AlarmsReceiver.class).size());

        openEditor(editIntent(pi));
        editorOverMain();
        editor.get().saveAndExit();
        idle();
        editor.pause().stop().destroy();
        // The main screen resumes after the editor closes; the alarm must then be gone from the
        // list and from AlarmManager.
        main.restart().start().resume();
        idle();
        assertEquals(-1, AlarmsFragment.indexOfAlarm(pi));
        assertTrue(alarmsFor(AlarmsReceiver.class).isEmpty());
    }

    @Test
    public void list_repeatIconFollowsEveryDayNotVibrate() {
        AlarmsEditor e = openEditor(addButtonIntent());
        e.vibrateCheck.setChecked(true);
        saveEditor();
        int vibrating = AlarmsFragment.alarms.get(0).pendingId;
        // Vibrate alone leaves the repeat icon hidden; only the every-day alarm shows it.
        assertEquals(View.GONE, itemAt(0).findViewById(R.id.alarmRepeat).getVisibility());
        e = openEditor(addButtonIntent());
        e.EveryDayCheck.setChecked(true);
        saveEditor();
        // Ids are taken as sequential here: the second alarm's id is the first's plus one.
        int everyDay = AlarmsFragment.indexOfAlarm(vibrating + 1);
        assertEquals("true", row(vibrating, "vibrate"));
        assertEquals(View.VISIBLE, itemAt(everyDay).findViewById(R.id.alarmRepeat).getVisibility());
    }

    @Test
    public void missedWeeklyAlarmIsRescheduled_switchOffClearsMissedNotification() throws Exception {
        int first = createAlarm(7, 30, "Wake");
        AlarmsEditor e = openEditor(addButtonIntent());
        e.timeSetListener.onTimeSet(null, 8, 0);
        e.repeatModeText.performClick();
        e.findViewById(R.id.simMo).performClick();
        saveEditor();
        int weekly = AlarmsFragment.alarms.get(AlarmsFragment.alarms.size() - 1).pendingId;
        // Repeat mode with only Monday stores type 2.
        assertEquals("2", row(weekly, "type"));
        ShadowAlarmManager.ScheduledAlarm weeklyAlarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarmsFor(AlarmsReceiver.class)) {
            if (shadowOf(a.operation).getRequestCode() == weekly) weeklyAlarm = a;
        }
        ring(first);
        // Fired while the first alarm rings, the weekly alarm gets a missed notification yet stays
        // on and is set again for a later time.
        fire(weeklyAlarm);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification("com.gd.aiwnext.deal.Alarms", weekly * 1000));
        assertEquals("true", row(weekly, "run"));
        boolean rearmed = false;
        for (ShadowAlarmManager.ScheduledAlarm a : alarmsFor(AlarmsReceiver.class)) {
            if (shadowOf(a.operation).getRequestCode() == weekly) rearmed = a.triggerAtTime > System.currentTimeMillis();
        }
        assertTrue(rearmed);

        itemAt(AlarmsFragment.indexOfAlarm(weekly)).findViewById(R.id.switchalarmscard).performClick();
        // Switching it off from the list also removes the missed notification.
        assertNull(shadowOf(nm).getNotification("com.gd.aiwnext.deal.Alarms", weekly * 1000));
    }

    @Test
    public void scheduler_nextOccurrenceRules() {
        openAlarmsTab();
        Calendar now = Calendar.getInstance();
        // Hour and minute without zero padding, e.g. 9:05 gives 9:5.
        String time = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
        // the current minute counts as passed: the one-time alarm is tomorrow
        AlarmScheduler.scheduleAlarm(app, new AlarmScheduler.AlarmContent(41, 1, time,
                null, "", 50, "", "", "", "", false, false, false), "");
        long trigger = alarmsFor(AlarmsReceiver.class).get(0).triggerAtTime;
        // Scheduled at the current minute, it lands between 23 and 24 hours ahead.
        assertTrue(trigger > System.currentTimeMillis() + 23 * 3600 * 1000L);
        assertTrue(trigger <= System.currentTimeMillis() + 24 * 3600 * 1000L);
        // a weekly alarm on today's weekday only, at the current minute: one week later
        AlarmScheduler.scheduleAlarm(app, new AlarmScheduler.AlarmContent(42, 2, time,
                null, "", 50, "", "", "", "", false, false, false), String.valueOf(now.get(Calendar.DAY_OF_WEEK)));
        for (ShadowAlarmManager.ScheduledAlarm a : alarmsFor(AlarmsReceiver.class)) {
            if (shadowOf(a.operation).getRequestCode() == 42) trigger = a.triggerAtTime;
        }
        assertTrue(trigger > System.currentTimeMillis() + 6 * 24 * 3600 * 1000L);
        // Six to seven days ahead, with one extra hour allowed past the seven.
        assertTrue(trigger <= System.currentTimeMillis() + 7 * 24 * 3600 * 1000L + 3600 * 1000L);
        // day lists are kept in Monday-to-Sunday order whatever the picking order
        String su = app.getString(R.string.Su), mo = app.getString(R.string.Mo);
        assertEquals(mo + ", " + su, AlarmsFragment.formatDayList(
                AlarmsFragment.convertDays(app, AlarmsFragment.toDayNumbers(app, su + mo), 2)));
        assertFalse(AlarmsFragment.toDayNumbers(app, su + mo).isEmpty());
    }

    @Test
    public void ring_missingOrUnreadableSoundPlaysTheDefaultAndVibrates() throws Exception {
        openAlarmsTab();
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded so the newest one can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Once with no sound and once with a media URI that has no entry here; both rounds must
        // still play and vibrate.
        for (String uri : new String[]{null, "content://media/external/audio/media/404"}) {
            AlarmScheduler.scheduleAlarm(app, new AlarmScheduler.AlarmContent(41, 1, "7:30",
                    uri, "", 50, "", "", "", "", true, false, false), "");
            fire(alarmsFor(AlarmsReceiver.class).get(0));
            assertTrue(players.get(players.size() - 1).isPlaying());
            assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
            // Dismissing between rounds makes the second firing start from silence.
            App.instance.alarmRinger.dismiss();
        }
    }

    @Test
    public void weeklyAlarmInTheTablesFirstRowRingsOnItsDay() throws Exception {
        AlarmsEditor e = openEditor(addButtonIntent());
        e.advancedModeText.performClick();
        RadioLayout[] week1 = {e.sundayWeek1Radio, e.mondayWeek1Radio, e.tuesdayWeek1Radio, e.wednesdayWeek1Radio,
                e.thursdayWeek1Radio, e.fridayWeek1Radio, e.saturdayWeek1Radio};
        // week1 follows Calendar's Sunday-first order, so DAY_OF_WEEK minus 1 picks today's radio,
        // e.g. Tuesday, 3, gives index 2.
        week1[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1].performClick();
        saveEditor();
        // a table without the placeholder row, so the alarm comes first
        app.openOrCreateDatabase("AlarmsDB", Context.MODE_PRIVATE, null).delete("Alarms", "pi = ?", new String[]{"0"});
        int pi = AlarmsFragment.alarms.get(0).pendingId;
        // The static list is emptied so loadAlarms(true) fills it from the table alone.
        AlarmsFragment.alarms.clear();
        ((AlarmsFragment) main.get().fragments.get(1)).loadAlarms(true);
        assertEquals(pi, AlarmsFragment.alarms.get(0).pendingId);
        ring(pi);
    }
}
