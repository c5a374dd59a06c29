/*
 * Follows the app's activities through Application.ActivityLifecycleCallbacks. Start and stop
 * calls keep a count of started activities. When the count drops to zero during a running session,
 * a settle task is posted on the main looper after SETTLE_DELAY_MILLIS, and any start before then
 * removes it. On resume the manager records the current activity, restarts recording when the
 * handler is recording, and enables the orientation listener. On the next main-loop turn it
 * attaches frame metrics, registers the windows and captures a frame. Touches reach the session
 * through the static handleTouch.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicLong;

import app.core.analytics.SessionHandler;
import app.core.di.ServiceLocator;
import app.core2.ErrorLogger;
import app.core2.task.Dispatcher;
import app.frames.FrameMetricsListener;
import app.frames.FrameMetricsStore;
import app.input.PointerEvent;
import app.session.Session;
import app.view.ViewHierarchy;

/**
 * Owner of the screen lifecycle for the session: on each resumed activity it hooks the windows'
 * touches and frame metrics, follows the orientation and captures a frame; when the app settles in
 * the background it ends the session.
 */
public final class LifecycleManager implements Application.ActivityLifecycleCallbacks {

    /** Time in the background after which the application counts as closed. */
    public static final long SETTLE_DELAY_MILLIS = 10_000L;

    public static final class Counters {
        /**
         * Only ever increases, counting every activity start.
         */
        public final AtomicLong sessionCounter = new AtomicLong();
        /**
         * Goes up on start and down on stop; zero means no activity is visible.
         */
        public final AtomicLong startedActivities = new AtomicLong();
    }

    /**
     * Weak, so a finished activity can still be garbage-collected; cleared when that activity is
     * destroyed.
     */
    public WeakReference<Activity> currentActivity;
    private final Counters counters = new Counters();
    /**
     * Main-looper handler, so the settle task and the deferred window work both run on the UI
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One task instance, so removeCallbacks in onActivityStarted cancels exactly the pending post.
     */
    private final ApplicationSettleTask settleTask = new ApplicationSettleTask(this);
    /**
     * Created on the first resume and then reused for every later activity.
     */
    private ActivityOrientationListener orientationListener;

    public SessionHandler getTracker() {
        // Looked up on every call, so whatever handler the ServiceLocator holds at that moment is
        // used.
        return ServiceLocator.instance.getSessionHandler();
    }

    public Session getSession() {
        return getTracker().currentSession;
    }

    public void closeSession() {
        getTracker().closeSession();
    }

    public Counters getCounters() {
        return counters;
    }

    /**
     * A touch on a hooked window goes into the running session; a click names its root view.
     */
    public static void handleTouch(LifecycleManager manager, PointerEvent event, View view, boolean isClick) {
        Session session = manager.getSession();
        // Touches that arrive before a session exists, or after it stopped, are dropped.
        if (session == null || session.stopOnce.get()) {
            return;
        }
        if (isClick) {
            // The name is the view's simple class name, a colon, and then whatever
            // ViewHierarchy.getResourceName returns for the view.
            event.viewName = view.getClass().getSimpleName() + ":" + ViewHierarchy.getResourceName(view);
        }
        // The cast makes T Object, matching the session's List<Object>.
        Dispatcher.dispatch(session.events, (Object) event);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counted before the settle task is removed, so returning to the app within the delay
        // keeps the session open.
        counters.startedActivities.incrementAndGet();
        counters.sessionCounter.incrementAndGet();
        // Cancels a settle task posted by an earlier stop; with nothing pending this does nothing.
        handler.removeCallbacks(settleTask);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Replaced on every resume, so it points to the most recently resumed activity.
        currentActivity = new WeakReference<>(activity);
        SessionHandler sessionHandler = getTracker();
        // A session closed in the background is followed by a new one once recording was started.
        if (sessionHandler.state.isRecording()) {
            sessionHandler.startRecording();
        }
        if (orientationListener == null) {
            // The application context keeps this long-lived listener from holding on to the first
            // activity.
            orientationListener = new ActivityOrientationListener(this, activity.getApplicationContext());
        }
        // Enabled only when the device can report orientation; onActivityPaused disables it again.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        // Posted, so the window work runs after this callback returns instead of during it.
        handler.post(() -> {
            // A finishing activity, or one without a decor view yet, is skipped, and nothing
            // retries it until the next resume.
            if (activity.isFinishing() || activity.getWindow().peekDecorView() == null) {
                return;
            }
            try {
                attachFrameMetrics(activity.getWindow());
                new ActivityWindowRegistrar(this, activity).run();
                ServiceLocator.instance.getVideoCaptureHandler().captureFrame(activity);
            } catch (Exception e) {
                // Any failure is logged and ends the block, so a failing registrar also skips the
                // frame capture.
                ErrorLogger.logException(-1, "Lifecycle", e);
            }
        });
    }

    /**
     * The registrar leaves the activity's own window out of its frame-metrics pass, so it gets
     * the shared listener here, once.
     */
    private static void attachFrameMetrics(Window window) {
        // Frame metrics listeners need API 24, and a window already in the map keeps its single
        // listener.
        if (Build.VERSION.SDK_INT < 24 || FrameMetricsStore.listeners.get(window) != null) {
            return;
        }
        // The time is stored before the listener is added, so it stays even when adding fails.
        FrameMetricsStore.lastFrameTimes.put(window, System.currentTimeMillis());
        try {
            window.addOnFrameMetricsAvailableListener(FrameMetricsListener.instance, new Handler(Looper.getMainLooper()));
            // Put only after a successful add, so a window that failed is tried again on its next
            // resume.
            FrameMetricsStore.listeners.put(window, FrameMetricsListener.instance);
        } catch (Exception e) {
            // frame metrics are optional
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (counters.startedActivities.decrementAndGet() <= 0) {
            // Reset to zero so that a stop without a matching start can't leave the count negative
            // and delay the next zero.
            counters.startedActivities.set(0);
            if (getSession() != null && !getSession().stopOnce.get()) {
                // The settle task runs after ten seconds unless a start removes it first; nothing
                // is posted when there is no session or it has already stopped.
                handler.postDelayed(settleTask, SETTLE_DELAY_MILLIS);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only destroying the tracked activity clears the reference; destroying any other activity
        // leaves it.
        if (currentActivity != null && currentActivity.get() == activity) {
            currentActivity = null;
        }
    }
}
