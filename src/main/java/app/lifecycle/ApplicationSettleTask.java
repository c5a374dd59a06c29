package app.lifecycle;

import app.core.util.Preferences;

/**
 * Ends the application session in this order: save the settle timestamp, track "application
 * closed" while the session still takes events, close the session, then reset the session counter.
 */
public final class ApplicationSettleTask implements Runnable {

    public final LifecycleManager owner;

    public ApplicationSettleTask(LifecycleManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.getSession() == null) {
            // Without a session, this throws before anything is written.
            throw null;
        }
        Preferences.putLong(System.currentTimeMillis(), "LAST_APPLICATION_SETTLE_TIMESTAMP");
        owner.getTracker().trackEvent("application closed");
        owner.closeSession();
        owner.getCounters().sessionCounter.set(0L);
    }
}
