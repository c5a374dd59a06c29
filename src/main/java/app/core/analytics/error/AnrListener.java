/*
 * Passes the main thread's stack from the watchdog on to AnrTrackingHandler.onAnr unchanged.
 */
package app.core.analytics.error;

public final class AnrListener {

    public final AnrTrackingHandler handler;

    public AnrListener(AnrTrackingHandler handler) {
        this.handler = handler;
    }

    public void onAppNotResponding(StackTraceElement[] mainStack) {
        handler.onAnr(mainStack);
    }
}
