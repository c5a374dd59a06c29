/*
 * Robolectric tests of session analytics inside the real app. They check that app start sets up
 * and records a session with screen frames, touches and custom events, and writes these into
 * upload files once the app goes to the background. They also check that wireframe text blocks sit
 * where the text lines are drawn, and that identifying a user stores the id in shared preferences.
 * joinThisApp reconnects the static SDK state to each test's new Application before every test.
 */
package app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gd.aiwnext.deal.Boarding.StartActivity;
import com.smartlook.sdk.smartlook.Smartlook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.analytics.SessionHandler;
import app.core.analytics.error.CrashExceptionHandler;
import app.core.di.ServiceLocator;
import app.core2.AppContext;
import app.core2.FileStorage;
import app.input.PointerEvent;
import app.lifecycle.LifecycleManager;
import sdk.capture.android.core.view.model.HighlightItem;
import view.highlight.ViewHighlighter;

@RunWith(RobolectricTestRunner.class)
public class SessionAnalyticsTest {

    /**
     * The SDK's state is static and set up once per process, by the first App of this JVM; a
     * later test's App must get the same lifecycle owner, as the one App of a process would, and
     * the activities that earlier tests left started are gone.
     */
    @Before
    public void joinThisApp() {
        // Counts left by earlier tests' activities would otherwise carry over into this test.
        ServiceLocator.instance.getScreenLifecycleHandler().lifecycleManager.getCounters().startedActivities.set(0);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric gives each test a new Application; the lifecycle callbacks are registered
        // only when it changes, so they are registered once per Application.
        if (AppContext.INSTANCE.getApplication() != app) {
            AppContext.INSTANCE.setApplication(app);
            app.registerActivityLifecycleCallbacks(ServiceLocator.instance.getScreenLifecycleHandler().lifecycleManager);
        }
    }

    /**
     * Joins the text of every file in filesDir/analytics_upload; a missing folder makes listFiles
     * return null and gives an empty string.
     */
    private static String outbox() {
        StringBuilder all = new StringBuilder();
        File[] files = new File(AppContext.INSTANCE.getAppContext().getFilesDir(), "analytics_upload").listFiles();
        if (files != null) for (File f : files) all.append(FileStorage.readText(f));
        return all.toString();
    }

    @Test
    public void appStartRecordsTouchesScreensAndEventsIntoTheUpload() throws Exception {
        assertTrue(Smartlook.instance.isSetUp);

        // Switches capture to wireframe mode before the screen starts.
        Smartlook.instance.setRenderingMode("wireframe", null);
        // Baseline, so the later check needs at least one new frame.
        int frames = ServiceLocator.instance.getVideoCaptureHandler().framesCaptured;
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        SessionHandler sessions = ServiceLocator.instance.getSessionHandler();
        assertTrue(sessions.isSessionActive());
        LifecycleManager lifecycle = ServiceLocator.instance.getScreenLifecycleHandler().lifecycleManager;
        // currentActivity must hold the activity that was just started.
        assertSame(start.get(), lifecycle.currentActivity.get());
        // The first resume's capture runs before the first layout; returning to the screen draws it.
        start.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ServiceLocator.instance.getVideoCaptureHandler().framesCaptured > frames);

        Window.Callback window = start.get().getWindow().getCallback();
        // A press and release at (10, 10), 50 ms apart, sent through the window callback as a real
        // touch would be.
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        int pointers = 0;
        for (Object e : sessions.currentSession.events) if (e instanceof PointerEvent) pointers++;
        // At least the two dispatched events; others may also have been recorded.
        assertTrue(pointers >= 2);

        Smartlook.trackCustomEvent("reminder set", null);
        // Snapshot before closing, so only what the close wrote is checked below.
        String before = outbox();
        start.pause().stop();
        // Advancing the clock by the settle delay lets the work scheduled after the last stop run,
        // which ends the session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LifecycleManager.SETTLE_DELAY_MILLIS));
        assertFalse(sessions.isSessionActive());
        // Relies on the earlier outbox text being a prefix of the later one.
        String sent = outbox().substring(before.length());
        assertTrue(sent, sent.contains("reminder set"));
        assertTrue(sent, sent.contains("application closed"));
    }

    /** A centred two-line text is covered where it sits; text scrolled mostly out of sight still draws. */
    @Test
    public void textBlocksCoverTheLinesWhereTheyAreDrawn() {
        List<RectF> blocks = new ArrayList<>();
        // Records each round rect drawn, instead of drawing it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)) {
            @Override public void drawRoundRect(RectF r, float rx, float ry, Paint paint) { blocks.add(new RectF(r)); }
        };
        TextView text = new TextView(AppContext.INSTANCE.getAppContext());
        text.setGravity(Gravity.CENTER);
        text.setText("abc\nabc");
        Rect rect = new Rect(0, 0, 400, 200);
        // The root is a plain View over the whole 400x200 rect; the text item uses the same rect
        // for both of its rects.
        HighlightItem root = new HighlightItem(new View(text.getContext()), rect, rect);
        ViewHighlighter highlighter = new ViewHighlighter();
        highlighter.drawOverlays(null, canvas, 0, Arrays.asList(root, new HighlightItem(text, rect, rect)));
        // One block for each of the two lines of "abc\nabc".
        assertEquals(2, blocks.size());
        // Centred text in a 400 px wide view gives a block centred at x = 200, within 1 px.
        assertEquals(200f, blocks.get(0).centerX(), 1f);

        // Left padding of 100 with a second rect of (350, 0, 400, 200); no assertion follows, so
        // this call only has to complete without throwing.
        text.setPadding(100, 0, 0, 0);
        highlighter.drawOverlays(null, canvas, 0, Arrays.asList(root, new HighlightItem(text, rect, new Rect(350, 0, 400, 200))));
    }

    @Test
    public void identifyStoresTheUserAndNoTextForMissingProperties() throws Exception {
        // The preferences file the SDK writes its session values to.
        android.content.SharedPreferences sdk = AppContext.INSTANCE.getAppContext()
                .getSharedPreferences("SMART_LOOK_SDK", 0);
        Smartlook.setUserIdentifier("user1", new org.json.JSONObject().put("plan", "free"));
        assertEquals("user1", sdk.getString("SESSION_CUSTOM_USER_ID", null));
        // After a call with null properties, no properties entry is left, even though the call
        // before passed some.
        Smartlook.setUserIdentifier("user1", null);
        assertFalse(sdk.contains("SESSION_CUSTOM_USER_PROPS"));
    }
}
