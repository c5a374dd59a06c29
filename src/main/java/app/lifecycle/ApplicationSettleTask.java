package app.lifecycle;

import app.core2.Settings;

/**
 * Ends the application session in this order: save the settle timestamp, close the session, track
 * "application closed", then reset the session counter.
 */
public final class ApplicationSettleTask implements Runnable {

    public final LifecycleManager owner;

    public ApplicationSettleTask(LifecycleManager instance) {
        this.owner = instance;
    }

    @Override
    public final void run() {
        if (owner.getSession() == null) {
            // Without a session, this throws before anything is written.
            throw null;
        }
        Settings.putLong(System.currentTimeMillis(), "LAST_APPLICATION_SETTLE_TIMESTAMP");
        owner.closeSession();
        owner.getTracker().trackEvent("application closed");
        owner.getCounters().sessionCounter.set(0L);
    }
}
