/*
 * Hands out one shared object per handler through kotlin Lazy, so each is built on its first get
 * and then reused. Some lazies are static and some belong to the single instance. LazyKt.lazy's
 * default synchronized mode means concurrent first calls still build only one object.
 */
package app.core.di;

import java.io.File;

import analytics.events.AnalyticsManager;
import app.core.analytics.IdentifyHandler;
import app.core.analytics.SessionHandler;
import app.core.analytics.connection.ConnectionTrackingHandler;
import app.core.analytics.error.AnrTrackingHandler;
import app.core.analytics.error.CrashTrackingHandler;
import app.core.analytics.video.handlers.ScreenLifecycleHandler;
import app.core.analytics.video.handlers.VideoCaptureHandler;
import app.core2.AppContext;
import kotlin.Lazy;
import kotlin.LazyKt;
import sdk.api.handlers.UploadApiHandler;

/**
 * One instance of each session-analytics handler, each made on first use.
 */
public final class ServiceLocator {

    /**
     * The only instance; SessionHandler and IdentifyHandler reach other handlers through it.
     */
    public static final ServiceLocator instance = new ServiceLocator();

    /**
     * These three are public static fields, read directly with getValue rather than through
     * getters.
     */
    public static final Lazy<AnrTrackingHandler> anrTrackingHandler = LazyKt.lazy(AnrTrackingHandler::new);
    public static final Lazy<CrashTrackingHandler> crashTrackingHandler = LazyKt.lazy(CrashTrackingHandler::new);
    public static final Lazy<ConnectionTrackingHandler> connectionTrackingHandler = LazyKt.lazy(ConnectionTrackingHandler::new);

    private static final Lazy<IdentifyHandler> identifyHandler = LazyKt.lazy(IdentifyHandler::new);
    private final Lazy<ScreenLifecycleHandler> screenLifecycleHandler = LazyKt.lazy(ScreenLifecycleHandler::new);
    private final Lazy<SessionHandler> sessionHandler = LazyKt.lazy(SessionHandler::new);
    /**
     * SessionHandler reads this while it is being built, so the tracker is created no later than
     * the session handler.
     */
    private final Lazy<AnalyticsManager> tracker = LazyKt.lazy(AnalyticsManager::new);
    private final Lazy<VideoCaptureHandler> videoCaptureHandler = LazyKt.lazy(VideoCaptureHandler::new);
    /**
     * Needs the application context on first use. Its folder is analytics_upload under the app's
     * files directory.
     */
    private final Lazy<UploadApiHandler> uploadApiHandler = LazyKt.lazy(() ->
            new UploadApiHandler(new File(AppContext.INSTANCE.getAppContext().getFilesDir(), "analytics_upload")));

    public static IdentifyHandler getIdentifyHandler() {
        return identifyHandler.getValue();
    }

    public ScreenLifecycleHandler getScreenLifecycleHandler() {
        return screenLifecycleHandler.getValue();
    }

    public SessionHandler getSessionHandler() {
        return sessionHandler.getValue();
    }

    public AnalyticsManager getTracker() {
        return tracker.getValue();
    }

    public VideoCaptureHandler getVideoCaptureHandler() {
        return videoCaptureHandler.getValue();
    }

    public UploadApiHandler getUploadApiHandler() {
        return uploadApiHandler.getValue();
    }
}
