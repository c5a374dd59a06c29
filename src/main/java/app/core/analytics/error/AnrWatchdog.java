/*
 * Checks main-thread responsiveness from a daemon thread. running starts false, so it must be set
 * true before start or run returns at once. Clearing running, or interrupting the thread, ends the
 * loop.
 */
package app.core.analytics.error;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts a tick to the main thread every timeout; a tick still pending after the timeout is
 * reported once as an ANR. Bit 2 of defaults selects the default timeout of 5 s.
 */
public final class AnrWatchdog extends Thread {

    public volatile boolean running;
    public final AnrListener listener;
    public final long timeout;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile long tick;

    public AnrWatchdog(AnrListener listener, long timeout, int defaults) {
        super("AnrWatchdog");
        setDaemon(true);
        this.listener = listener;
        // A defaults value with the 2 bit set, such as 3, ignores the passed timeout and uses 5000
        // ms.
        this.timeout = (defaults & 2) != 0 ? 5000L : timeout;
    }

    @Override
    public void run() {
        boolean reported = false;
        while (running) {
            long sent = ++tick;
            // A fresh array for each tick means a late answer to an earlier tick never counts for
            // this one.
            final long[] answered = {0};
            mainHandler.post(() -> answered[0] = sent);
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                return;
            }
            if (answered[0] != sent) {
                // Each stall is reported once. A main thread blocked for three timeouts is
                // reported at the first check only, and the next answered tick resets reported.
                if (!reported) {
                    reported = true;
                    listener.onAppNotResponding(Looper.getMainLooper().getThread().getStackTrace());
                }
            } else {
                reported = false;
            }
        }
    }
}
