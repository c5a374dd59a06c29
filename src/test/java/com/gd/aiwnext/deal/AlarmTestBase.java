/*
 * Shared Robolectric fixture for the alarm tests, driving the alarm screens in the order a user
 * and Android would. setUp resets the static list, adapter and pendingId that AlarmsFragment
 * keeps, and registers the default alarm ringtone with the media shadow. openAlarmsTab builds
 * MainActivity, addButtonIntent captures the editor launch, openEditor stops main and builds the
 * editor, and saveEditor presses back and resumes main. Scheduled alarms are then found by
 * receiver class, fired through their PendingIntent and checked against the AlarmsDB rows. ring
 * follows one alarm through AlarmService's foreground notification to the AlarmOnGoing screen.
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
import android.media.RingtoneManager;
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
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.alarms.AlarmsFragment;

/** Runs the alarm screens and receivers as a user and Android would; shared by the alarm tests. */
@RunWith(RobolectricTestRunner.class)
public abstract class AlarmTestBase {

    Application app;
    AlarmManager alarmManager;
    /**
     * Stays null until openAlarmsTab runs; tearDown and addButtonIntent test for null to know
     * whether a main screen exists.
     */
    ActivityController<MainActivity> main;
    ActivityController<AlarmsEditor> editor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // These are statics on AlarmsFragment and outlive each test's activities, so without
        // clearing them one test's alarms and ids would appear in the next.
        AlarmsFragment.alarms.clear();
        AlarmsFragment.adapter = null;
        AlarmsFragment.pendingId = 0;
        // Reset so addButtonIntent opens a fresh main screen and tearDown skips the undo timer
        // when no screen was built.
        main = null;
        // the device's default alarm sound, playable as on a phone
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        // an undo bar left counting on its background timer would reach the next test's looper
        if (main != null && main.get().undoManager.getTimerJob() != null) {
            main.get().undoManager.getTimerJob().cancel(null);
        }
        AlarmsFragment.alarms.clear();
        AlarmsFragment.adapter = null;
    }

    static void idle() {
        // Runs every task queued on the main looper, so work posted by clicks, receivers and
        // lifecycle calls finishes before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The task the device reports while an editor sits on top of MainActivity. */
    void editorOverMain() {
        // Reports one task holding two activities with the editor on top; saveEditor installs it
        // before back, so code that inspects running tasks while the editor closes sees the editor
        // over MainActivity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 2;
        task.topActivity = new ComponentName(app, AlarmsEditor.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    MainActivity openAlarmsTab() {
        // Page 1 of EXTRA_INITIAL_PAGE selects the alarms tab; setup() carries the activity
        // through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("EXTRA_INITIAL_PAGE", 1)).setup();
        idle();
        return main.get();
    }

    /** Opens the editor as the given click started it, over the paused main screen. */
    AlarmsEditor openEditor(Intent editorIntent) {
        // Main must be paused and stopped here, as under a real editor, because saveEditor later
        // calls restart() on it.
        main.pause().stop();
        editor = Robolectric.buildActivity(AlarmsEditor.class, editorIntent).setup();
        idle();
        return editor.get();
    }

    /** Back saves; the editor finishes and the main screen resumes and takes the alarm in. */
    void saveEditor() {
        // Must precede the click, since the back handler runs synchronously inside performClick.
        editorOverMain();
        editor.get().findViewById(R.id.alarmsBack).performClick();
        idle();
        assertTrue(editor.get().isFinishing());
        // The editor is torn down before main restarts, matching Android's order when a finishing
        // activity uncovers the one beneath.
        editor.pause().stop().destroy();
        main.restart().start().resume();
        idle();
    }

    void saveFromEditor(Intent editorIntent, int hour, int minute, String comment) {
        AlarmsEditor e = openEditor(editorIntent);
        // Feeds the chosen time straight into the editor's listener with a null picker, as if the
        // time dialog had returned it.
        e.timeSetListener.onTimeSet(null, hour, minute);
        // A null comment leaves the editor's text as opened, which is how a test keeps an existing
        // comment while editing.
        if (comment != null) e.commentaryText.setText(comment);
        saveEditor();
    }

    Intent addButtonIntent() {
        MainActivity activity = main == null ? openAlarmsTab() : main.get();
        // addButton is static on MainActivity, so the activity variable above serves only to read
        // the started intent.
        MainActivity.addButton.performClick();
        // Consumes the recorded launch, so a later call to getNextStartedActivity does not see the
        // same intent again.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlarmsEditor.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    View itemAt(int position) {
        RecyclerView list = AlarmsFragment.recyclerView;
        // The list has no size until measured and laid out by hand; without this,
        // findViewHolderForAdapterPosition returns null and the next line throws. Only rows that
        // fit in 1000 by 2000 pixels get holders.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    int createAlarm(int hour, int minute, String comment) {
        saveFromEditor(addButtonIntent(), hour, minute, comment);
        // Relies on a newly saved alarm being appended at the end of the list, so the last entry's
        // pendingId is the one just created.
        return AlarmsFragment.alarms.get(AlarmsFragment.alarms.size() - 1).pendingId;
    }

    List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Class<?> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarmManager).getScheduledAlarms()) {
            Intent i = shadowOf(a.operation).getSavedIntent();
            // Intents without an explicit component are skipped, so only alarms aimed at the given
            // receiver class are kept.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(receiver.getName())) found.add(a);
        }
        return found;
    }

    void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // Sending the operation delivers the broadcast as AlarmManager would at the trigger time;
        // idle then lets the receiver's posted work run.
        alarm.operation.send();
        idle();
    }

    String row(int pi, String column) {
        // Opens the AlarmsDB file the app writes to, so the test sees what was persisted rather
        // than what is on screen.
        SQLiteDatabase db = app.openOrCreateDatabase("AlarmsDB", Context.MODE_PRIVATE, null);
        try (Cursor c = db.query("Alarms", new String[]{column}, "pi = ?", new String[]{String.valueOf(pi)}, null, null, null)) {
            // Only the first matching row is read, and null comes back when no row has that pi;
            // for example row(5, column) gives null once alarm 5's row has been removed.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    AlarmOnGoing ring(int pi) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm a : alarmsFor(AlarmsReceiver.class)) {
            // Alarms are matched by PendingIntent request code equal to pi; when none matches
            // nothing fires and the Active assertion below fails.
            if (shadowOf(a.operation).getRequestCode() == pi) { fire(a); break; }
        }
        assertTrue(app.getSharedPreferences("Active", 0).getBoolean("Active", false));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        // Robolectric only records startService, so the service is built and given one start
        // command here to run its real onStartCommand.
        AlarmService alarmService = Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1).get();
        Notification n = shadowOf(alarmService).getLastForegroundNotification();
        assertNotNull(n);
        // The foreground notification id must equal the alarm's pi, which ties each ringing
        // notification to its alarm.
        assertEquals(pi, shadowOf(alarmService).getLastForegroundNotificationId());
        // The full-screen intent is what the device would show over the lock screen, so the
        // ringing screen is opened from it rather than built directly.
        Intent screen = shadowOf(n.fullScreenIntent).getSavedIntent();
        assertEquals(AlarmOnGoing.class.getName(), screen.getComponent().getClassName());
        AlarmOnGoing onGoing = Robolectric.buildActivity(AlarmOnGoing.class, screen).setup().get();
        idle();
        return onGoing;
    }

}
