/*
 * Runs CrashTrackingHandler.onCrash before passing the same thread and throwable to
 * handler.defaultHandler, so the report is written before the previous handler runs. With no
 * previous handler, the crash goes no further.
 */
package app.core.analytics.error;

/**
 * Records the crash, then hands it on to the previous default handler.
 */
public final class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    public final CrashTrackingHandler handler;

    public CrashExceptionHandler(CrashTrackingHandler handler) {
        this.handler = handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            handler.onCrash(thread, throwable);
        } catch (Throwable ignored) {
            // the report must never hide the crash itself
        }
        if (handler.defaultHandler != null) {
            handler.defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
