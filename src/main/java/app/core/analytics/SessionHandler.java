/*
 * Keeps one current Session plus a map of every session started, keyed by name. startRecording
 * creates a session only when none is open, closeSession flushes events before marking the session
 * stopped, and trackView acts only on an open session. Changes to the map and the current session
 * are synchronized. Readers copy the volatile currentSession into a local, so every check sees the
 * same instance.
 */
package app.core.analytics;

import android.view.View;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import analytics.events.AnalyticsManager;
import app.core.di.ServiceLocator;
import app.core2.FileStorage;
import app.core2.Logger;
import app.core2.task.Dispatcher;
import app.session.Session;

/**
 * Owns the recorded session: starts it when recording starts, ends it when the app settles in the
 * background, and holds the views blocked from or allowed into recording.
 */
public final class SessionHandler {

    public static final class State {
        /**
         * Volatile so that threads calling isRecording see the write from startRecording without
         * locking.
         */
        volatile boolean recording;

        public boolean isRecording() {
            return recording;
        }
    }

    public final State state = new State();
    public volatile Session currentSession;
    /**
     * Weak references, so listing a view does not stop it from being garbage collected. The
     * copy-on-write lists can be iterated while other threads add to them.
     */
    public final List<WeakReference<View>> blockedViews = new CopyOnWriteArrayList<>();
    public final List<WeakReference<View>> unblockedViews = new CopyOnWriteArrayList<>();
    /**
     * Read at construction, so creating this handler also creates the tracker through
     * ServiceLocator.
     */
    public final AnalyticsManager analyticsManager = ServiceLocator.instance.getTracker();
    private final Map<String, Session> sessions = new HashMap<>();

    /**
     * Starts recording, with a new session when none is running.
     */
    public synchronized void startRecording() {
        state.recording = true;
        // stopOnce marks a closed session, so starting after closeSession begins a fresh session
        // with a new UUID name.
        if (currentSession == null || currentSession.stopOnce.get()) {
            Session session = new Session(UUID.randomUUID().toString());
            File recordFolder = FileStorage.getSessionFolder(true, true, session.sessionName, String.valueOf(session.recordNumber));
            session.cache = FileStorage.getSessionFolder(true, true, session.sessionName);
            session.cachedFiles.put(String.valueOf(session.recordNumber), recordFolder);
            sessions.put(session.sessionName, session);
            currentSession = session;
            analyticsManager.setFinished(false);
            Logger.info(-1, "Session", "Session started: " + session.sessionName);
        }
    }

    /**
     * Ends the current session: its events are flushed and uploaded, then it stops.
     */
    public synchronized void closeSession() {
        Session session = currentSession;
        if (session != null && !session.stopOnce.get()) {
            // The flush comes before stopOnce is set. A second call finds stopOnce true and does
            // nothing.
            analyticsManager.flush(true, false, session.sessionName);
            session.stopOnce.set(true);
            Logger.info(-1, "Session", "Session closed: " + session.sessionName);
        }
    }

    public String getSessionName() {
        Session session = currentSession;
        return session != null ? session.sessionName : "";
    }

    /**
     * The session stored under key (its name); the current one for any other key.
     */
    public synchronized Session getMemoryCachedSession(String key) {
        // Any key not in the map, including null, falls back to the current session, which may
        // itself be null.
        Session session = sessions.get(key);
        return session != null ? session : currentSession;
    }

    public boolean isSessionActive() {
        Session session = currentSession;
        return state.isRecording() && session != null && !session.stopOnce.get();
    }

    public boolean isCaching() {
        return false;
    }

    public void trackView(String name, String viewType, String viewState) {
        Session session = currentSession;
        if (session != null && !session.stopOnce.get()) {
            Map<String, Object> event = new HashMap<>();
            event.put("type", "view");
            event.put("name", name);
            event.put("viewType", viewType);
            event.put("viewState", viewState);
            event.put("time", System.currentTimeMillis());
            // View events are queued as plain maps on the session's events. They are dropped when
            // no session is open.
            Dispatcher.dispatch(session.events, (Object) event);
        }
    }

    public void trackEvent(String eventName) {
        // Events tracked here carry no properties.
        analyticsManager.trackEvent(eventName, null);
    }
}
