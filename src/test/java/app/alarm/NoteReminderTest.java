/*
 * Scheduling a note's reminder is tested against a fixed clock. scheduled() reads the alarm's
 * PendingIntent back through Robolectric's shadows and returns the intent it will deliver. The
 * tests check how the date and time extras are worked out. The last test swaps in Resources whose
 * getString returns the entry name, so it can check which word form formatMinutes picks.
 */
package app.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;

// app.alarm is instrumented so that the reminder code reads Robolectric's clock, set here.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.alarm")
public class NoteReminderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Schedules the note and returns the intent its alarm will deliver. */
    private Intent scheduled(NoteContent note) {
        // The reminder is set through the real AlarmManager, which Robolectric shadows.
        NoteReminderKt.schedule(context, note, false, null, false);
        AlarmManager alarmManager = context.getSystemService(AlarmManager.class);
        // Takes the next alarm due and unwraps the Intent saved in its PendingIntent.
        return shadowOf(shadowOf(alarmManager).peekNextScheduledAlarm().operation).getSavedIntent();
    }

    /**
     * Month is Calendar's zero-based constant. The time is set to 12:00:00, and the milliseconds
     * are left from the real clock.
     */
    private static void setNow(int year, int month, int day) {
        Calendar now = Calendar.getInstance();
        now.set(year, month, day, 12, 0, 0);
        SystemClock.setCurrentTimeMillis(now.getTimeInMillis());
    }

    @Test
    public void keepsTheMonthOfAFutureDate() {
        setNow(2031, Calendar.JANUARY, 10);
        // No repeat ("0", "0") and a date after now: date and time come back unchanged, with March
        // still 03, not shifted by the zero-based month.
        Intent intent = scheduled(new NoteContent(7, "Pay", "", "15.03.2032", "9:05", "0", "0"));
        assertEquals("15.03.2032", intent.getStringExtra("date"));
        assertEquals("9:05", intent.getStringExtra("time"));
    }

    @Test
    public void monthlyReminderOnThe31stSkipsShortMonths() {
        setNow(2031, Calendar.FEBRUARY, 10);
        // Monthly repeat from 31.01.2030 with now at 10.02.2031: February has no 31st, so the next
        // date is 31.03.2031.
        Intent intent = scheduled(new NoteContent(8, "Rent", "", "31.01.2030", "9:00", "1", "4"));
        assertEquals("31.03.2031", intent.getStringExtra("date"));
        // The millisecond extra must land on 31 March too, not roll over into another day or
        // month.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(intent.getLongExtra("timeinmillis", 0));
        assertEquals(31, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, at.get(Calendar.MONTH));
    }

    @Test
    public void pastRepeatKeepsThisPeriodsDate() {
        setNow(2031, Calendar.MARCH, 10);
        // With now at 10.03.2031, 20.11.2030 under repeat "1","4" moves to 20.03.2031, and
        // 15.06.2029 under "1","5" moves to 15.06.2031.
        assertEquals("20.03.2031", scheduled(new NoteContent(9, "Gym", "", "20.11.2030", "9:00", "1", "4")).getStringExtra("date"));
        assertEquals("15.06.2031", scheduled(new NoteContent(9, "Gift", "", "15.06.2029", "9:00", "1", "5")).getStringExtra("date"));
    }

    @Test
    public void minuteWordFollowsTheLastTwoDigits() {
        // English uses one word for several forms; the names show which form was picked.
        Resources base = context.getResources();
        // getResourceEntryName resolves the id against the same assets, so each returned word is
        // the name of the resource that was chosen.
        Context names = new ContextWrapper(context) {
            final Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return getResourceEntryName(id);
                }
            };

            @Override
            public Resources getResources() {
                return resources;
            }
        };
        // 11 and 13 get the same entry, while 1 and 21 get two different entries.
        assertEquals("11 minutes", IntervalFormatterKt.formatMinutes(11, names));
        assertEquals("21 minutes_adv_adv_adv", IntervalFormatterKt.formatMinutes(21, names));
        assertEquals("1 minutes_adv", IntervalFormatterKt.formatMinutes(1, names));
        assertEquals("13 minutes", IntervalFormatterKt.formatMinutes(13, names));
    }
}
