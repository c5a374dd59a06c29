/*
 * Runs each alarm feature end to end on the AlarmTestBase helpers. Alarms are made and edited
 * through the editor screens, then checked in their Alarms table row, in the entries AlarmManager
 * holds per receiver class, and in the list's views. Ringing, snoozing, auto-cancel, missed
 * alarms, week changes and boot are reached by firing scheduled PendingIntents or by calling
 * receivers and services directly. The main looper is idled so posted work runs before each check,
 * and AlarmsFragment's static list and adapter are the state the screen and the tests share.
 */
package com.gd.aiwnext.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.gd.aiwnext.deal.Receivers.AlarmsReceiver;
import com.gd.aiwnext.deal.Receivers.AutoCancelReceiver;
import com.gd.aiwnext.deal.Receivers.NotificationBootReceiver;
import com.gd.aiwnext.deal.Receivers.WeekChangeReceiver;
import com.gd.aiwnext.deal.Receivers.WeekOnShutdown;
import com.gd.aiwnext.deal.Services.AlarmService;
import com.gd.aiwnext.deal.Services.Resetter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.alarms.AlarmsFragment;

/** Each alarm job from its start, as a user and Android would run it. */
public class AlarmJobsTest extends AlarmTestBase {

    @Test
    public void createAlarm_savesRowAndSchedulesIt() {
        // The returned id keys the table row and is the request code of the alarm's PendingIntent,
        // as the check below shows.
        int pi = createAlarm(7, 30, "Wake");
        assertEquals("7:30", row(pi, "time"));
        assertEquals("Wake", row(pi, "commentary"));
        assertEquals("true", row(pi, "run"));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarmsFor(AlarmsReceiver.class);
        assertEquals(1, scheduled.size());
        assertEquals(pi, shadowOf(scheduled.get(0).operation).getRequestCode());
        // The trigger must lie ahead of now whatever time of day the test runs.
        assertTrue(scheduled.get(0).triggerAtTime > System.currentTimeMillis());
        View item = itemAt(0);
        assertEquals("Wake", ((TextView) item.findViewById(R.id.CommentText)).getText().toString());
    }

    @Test
    public void editAlarm_fromRowUpdatesRowAndSchedule() {
        int pi = createAlarm(7, 30, "Wake");
        itemAt(0).findViewById(R.id.alarmView).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("Edit", false));
        // A null commentary argument leaves the commentary at Wake, as checked below.
        saveFromEditor(intent, 9, 15, null);
        assertEquals("9:15", row(pi, "time"));
        assertEquals("Wake", row(pi, "commentary"));
        // Still one list entry and one scheduled alarm, so the edit replaced the alarm instead of
        // adding one.
        assertEquals(1, AlarmsFragment.alarms.size());
        assertEquals(1, alarmsFor(AlarmsReceiver.class).size());
    }

    @Test
    public void list_switchCancelsAndSchedules_deleteUndoAndCommit() throws Exception {
        int pi = createAlarm(7, 30, "Wake");
        View sw = itemAt(0).findViewById(R.id.switchalarmscard);
        // The first tap switches the alarm off and must cancel its AlarmManager entry; the second
        // must schedule it again.
        sw.performClick();
        assertEquals("false", row(pi, "run"));
        assertTrue(alarmsFor(AlarmsReceiver.class).isEmpty());
        sw.performClick();
        assertEquals("true", row(pi, "run"));
        assertEquals(1, alarmsFor(AlarmsReceiver.class).size());

        // delete, then undo: back in the list and scheduled again
        AlarmsFragment.adapter.removeAlarm(0);
        // Removal empties the list and unschedules at once, while the row stays in the table until
        // the undo bar times out.
        assertTrue(AlarmsFragment.alarms.isEmpty());
        assertTrue(alarmsFor(AlarmsReceiver.class).isEmpty());
        // The undo callback is invoked directly, then the pending undo is cleared by hand.
        main.get().undoManager.getPendingUndo().getOnUndo().invoke();
        main.get().undoManager.setPendingUndo(null);
        idle();
        assertEquals(1, AlarmsFragment.alarms.size());
        assertEquals(1, alarmsFor(AlarmsReceiver.class).size());

        // delete again and let the undo bar time out: the row is gone
        AlarmsFragment.adapter.removeAlarm(0);
        // the bar counts down on a background timer that hands each tick to the main looper
        for (int i = 0; i < 6000 && main.get().undoManager.getPendingUndo() != null; i++) {
            Thread.sleep(5);
            idle();
        }
        assertNull(main.get().undoManager.getPendingUndo());
        // A null time means the row was deleted once the bar ran out.
        assertNull(row(pi, "time"));
        assertTrue(alarmsFor(AlarmsReceiver.class).isEmpty());
    }

    @Test
    public void ring_dismissSwitchesOneTimeAlarmOff() throws Exception {
        int pi = createAlarm(7, 30, "Wake");
        // ring returns the AlarmOnGoing screen shown for the ringing alarm.
        AlarmOnGoing onGoing = ring(pi);
        assertEquals("Wake", ((TextView) onGoing.findViewById(R.id.commentaryView)).getText().toString());
        onGoing.findViewById(R.id.AlarmCancel).performClick();
        idle();
        assertTrue(onGoing.isFinishing());
        assertFalse(app.getSharedPreferences("Active", 0).getBoolean("Active", false));
        // Dismissing a one-time alarm turns it off in the table, in AlarmManager and in the
        // in-memory list.
        assertEquals("false", row(pi, "run"));
        assertTrue(alarmsFor(AlarmsReceiver.class).isEmpty());
        assertFalse(AlarmsFragment.alarms.get(0).running);
    }

    @Test
    public void ring_snoozeDefaultReschedulesTenMinutesLater() throws Exception {
        int pi = createAlarm(7, 30, "Wake");
        AlarmOnGoing onGoing = ring(pi);
        // Without custom snooze the picker stays hidden, so the button snoozes for the default
        // length.
        assertEquals(View.GONE, onGoing.snoozePicker.getVisibility());
        long before = System.currentTimeMillis();
        onGoing.findViewById(R.id.AlarmDeterminate).performClick();
        idle();
        List<ShadowAlarmManager.ScheduledAlarm> next = alarmsFor(AlarmsReceiver.class);
        assertEquals(1, next.size());
        assertTrue(shadowOf(next.get(0).operation).getSavedIntent().getBooleanExtra("SNOOZED", false));
        // before is read just ahead of the tap, so the 10-minute lower bound, 600000 ms, holds
        // however long the tap takes.
        assertTrue(next.get(0).triggerAtTime >= before + 10 * 60 * 1000);
        assertEquals("true", row(pi, "snoozed"));
        assertFalse(app.getSharedPreferences("Active", 0).getBoolean("Active", false));
    }

    @Test
    public void ring_customSnoozeTimesOnlyAfterPurchase() throws Exception {
        app.getSharedPreferences("Settings", 0).edit().putBoolean("CUSTOM_SNOOZE", true).commit();
        int pi = createAlarm(7, 30, "Wake");
        // A purchase JSON with purchaseState 0 and acknowledged true is delivered as an OK update
        // to the billing listener before ringing; the picker must then be visible.
        Purchase purchase = new Purchase("{\"productId\":\"com.gd.aiwnext.deal.monthly\",\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
        App.instance.billingManager.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));
        AlarmOnGoing onGoing = ring(pi);
        assertEquals(View.VISIBLE, onGoing.snoozePicker.getVisibility());
        long before = System.currentTimeMillis();
        // The first offered length; if it is 5, the trigger must fall from before plus 300000 ms
        // up to, but not including, before plus 360000 ms.
        int minutes = onGoing.snoozeTimes.get(0);
        onGoing.variants[0].performClick();
        // idleFor moves the looper clock 5 seconds so work posted with a delay after the tap runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        idle();
        ShadowAlarmManager.ScheduledAlarm next = alarmsFor(AlarmsReceiver.class).get(0);
        assertTrue(next.triggerAtTime >= before + minutes * 60 * 1000L);
        assertTrue(next.triggerAtTime < before + (minutes + 1) * 60 * 1000L);
        assertTrue(onGoing.isFinishing());
    }

    @Test
    public void autoCancel_stopsTheRingingAlarm() throws Exception {
        // With Autocancel at 1, ringing must leave exactly one AutoCancelReceiver entry, which is
        // then fired by hand.
        app.getSharedPreferences("Settings", 0).edit().putInt("Autocancel", 1).commit();
        int pi = createAlarm(7, 30, "Wake");
        AlarmOnGoing onGoing = ring(pi);
        List<ShadowAlarmManager.ScheduledAlarm> cancel = alarmsFor(AutoCancelReceiver.class);
        assertEquals(1, cancel.size());
        fire(cancel.get(0));
        assertFalse(app.getSharedPreferences("Active", 0).getBoolean("Active", false));
        assertTrue(onGoing.isFinishing());
        // The auto-cancelled one-time alarm is also switched off in its row.
        assertEquals("false", row(pi, "run"));
    }

    @Test
    public void missedAlarm_notificationOpensAlarmsTabAtIt() throws Exception {
        int first = createAlarm(7, 30, "Wake");
        int second = createAlarm(8, 0, "Bus");
        ShadowAlarmManager.ScheduledAlarm secondAlarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarmsFor(AlarmsReceiver.class)) {
            if (shadowOf(a.operation).getRequestCode() == second) secondAlarm = a;
        }
        // The second alarm fires while the first still rings; its missed notification is looked up
        // by tag and by the id times 1000, e.g. id 2 gives 2000.
        ring(first);
        fire(secondAlarm);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification missed = shadowOf(nm).getNotification("com.gd.aiwnext.deal.Alarms", second * 1000);
        assertNotNull(missed);
        // Sending its content intent starts MainActivity; built from that intent, it must open
        // page 1 with AlarmsFragment.pendingId set to the missed alarm.
        missed.contentIntent.send();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        MainActivity shown = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        assertEquals(1, shown.viewPager.getCurrentItem());
        assertEquals(second, AlarmsFragment.pendingId);
        assertEquals("false", row(second, "run"));
    }

    @Test
    public void weekChange_advancesWeeklyAlarmsAndRearms() throws Exception {
        AlarmsEditor e = openEditor(addButtonIntent());
        e.advancedModeText.performClick();
        // Picking Monday of week 2 in advanced mode makes a two-week cycle, so maxweeks is 2.
        e.mondayWeek2Radio.performClick();
        saveEditor();
        int pi = AlarmsFragment.alarms.get(0).pendingId;
        int week = Integer.parseInt(row(pi, "currentweek"));
        int max = Integer.parseInt(row(pi, "maxweeks"));
        assertEquals(2, max);
        List<ShadowAlarmManager.ScheduledAlarm> reset = alarmsFor(WeekChangeReceiver.class);
        assertEquals(1, reset.size());
        fire(reset.get(0));
        // week % max + 1 cycles through 1..max: with max 2, week 1 becomes 2 and week 2 becomes 1.
        assertEquals(week % max + 1, Integer.parseInt(row(pi, "currentweek")));
        // The fired week-change entry must be followed by exactly one new entry ahead of now.
        reset = alarmsFor(WeekChangeReceiver.class);
        assertEquals(1, reset.size());
        assertTrue(reset.get(0).triggerAtTime > System.currentTimeMillis());
    }

    @Test
    public void bootAndShutdown_resetterReRegistersAlarms() throws Exception {
        int pi = createAlarm(7, 30, "Wake");
        // The shutdown receiver runs, then both entries are cancelled so AlarmManager holds none,
        // as after a reboot.
        new WeekOnShutdown().onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        alarmManager.cancel(alarmsFor(AlarmsReceiver.class).get(0).operation);
        alarmManager.cancel(alarmsFor(WeekChangeReceiver.class).get(0).operation);
        assertTrue(alarmsFor(AlarmsReceiver.class).isEmpty());
        new NotificationBootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The Resetter is created as a service and its work is run by hand; it must re-register
        // the alarm under its old id, plus one week-change entry.
        Resetter resetter = Robolectric.buildService(Resetter.class).create().get();
        resetter.onHandleWork(new Intent());
        List<ShadowAlarmManager.ScheduledAlarm> again = alarmsFor(AlarmsReceiver.class);
        assertEquals(1, again.size());
        assertEquals(pi, shadowOf(again.get(0).operation).getRequestCode());
        assertEquals(1, alarmsFor(WeekChangeReceiver.class).size());
    }
}
