/*
 * Turns a network SessionEvent plus timing and a name into SessionEventData and appends it to the
 * current session's event list. The session handler is fetched from the ServiceLocator lazily, so
 * the first addEvent call resolves it and later calls reuse it. Events are dropped when no session
 * is open, interaction tracking is off, or the session has already been stopped.
 */
package analytics.session;

import com.recorder.sdk.core.analytics.event.SessionEvent;
import com.recorder.sdk.core.analytics.header.SessionEventData;
import app.core.di.ServiceLocator;
import app.session.Session;
import app.core.analytics.SessionHandler;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SessionEventRecorder {

    /**
     * Resolved at most once by kotlin's lazy, on the first getValue in addEvent.
     */
    public final Lazy<SessionHandler> sessionHandlerDelegate = kotlin.LazyKt.lazy(SessionHandlerFactory.INSTANCE);

    public static final String TAG = SessionEventRecorder.class.getSimpleName();

    public SessionEventRecorder() {
        // The tracking handler delegate is created here but not kept.
        kotlin.LazyKt.lazy(TrackingHandlerFactory.INSTANCE);
    }

    public final void addEvent(long startTime, long duration, String name, SessionEvent sessionEvent) {
        // The data object is built before any checks, so it is created even when the event is then
        // dropped.
        SessionEventData sessionEventData = new SessionEventData(sessionEvent.getUrl(), sessionEvent.getMethod(), sessionEvent.getHeaders(0), sessionEvent.getHeaders(1), sessionEvent.getProtocol(), sessionEvent.getStatusCode(), startTime, duration, name, sessionEvent.isCached(), sessionEvent.getSource());
        SessionHandler sessionHandler = sessionHandlerDelegate.getValue();
        if (sessionHandler.currentSession != null && sessionHandler.analyticsManager.hasInteractionTracking()) {
            Session session = sessionHandler.currentSession;
            // Once stopOnce is set, further events for this session are discarded instead of
            // added.
            if (!session.stopOnce.get()) {
                session.events.add(sessionEventData);
            }
        }
    }

    public static final class SessionHandlerFactory extends Lambda<SessionHandler> implements Function0<SessionHandler> {

        public static final SessionHandlerFactory INSTANCE = new SessionHandlerFactory();

        public SessionHandlerFactory() {
            super(0);
        }

        @Override
        public SessionHandler invoke() {
            return ServiceLocator.instance.getSessionHandler();
        }
    }

    public static final class TrackingHandlerFactory extends Lambda<analytics.events.AnalyticsManager> implements Function0<analytics.events.AnalyticsManager> {

        public static final TrackingHandlerFactory INSTANCE = new TrackingHandlerFactory();

        public TrackingHandlerFactory() {
            super(0);
        }

        @Override
        public analytics.events.AnalyticsManager invoke() {
            return ServiceLocator.instance.getTracker();
        }
    }
}
