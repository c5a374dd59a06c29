/*
 * Robolectric test that starting the app through an activity leaves a Flurry session active. It
 * also checks that logEvent then reports both a parameterised event and a plain event as recorded.
 */
package app.alarm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.gd.aiwnext.deal.Pro.ActivityPremium;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FlurryEventsTest {

    /** App.onCreate has started Flurry, so the events the screens log are recorded. */
    @Test
    public void theAppsStartLetsItsEventsBeRecorded() {
        // setup runs create, start and resume on ActivityPremium, opened with SOURCE set to MENU,
        // after Robolectric has created the Application.
        Robolectric.buildActivity(ActivityPremium.class, new Intent().putExtra("SOURCE", "MENU")).setup();
        // Runs the work posted to the main looper before the session is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(FlurryAgent.isSessionActive());
        // logEvent's returned status is checked directly; any value other than
        // kFlurryEventRecorded fails the test.
        assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded,
                FlurryAgent.logEvent("PRO", Collections.singletonMap("VIEWED", "MENU")));
        assertEquals(FlurryEventRecordStatus.kFlurryEventRecorded, FlurryAgent.logEvent("RATE_US_PROMPTED"));
    }
}
