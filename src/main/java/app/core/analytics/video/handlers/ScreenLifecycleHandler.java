/*
 * Registers one LifecycleManager for the application's activity callbacks, at most once, and can
 * replay start and resume for an activity that is already showing.
 */
package app.core.analytics.video.handlers;

import android.app.Activity;
import android.app.Application;

import app.core2.AppContext;
import app.lifecycle.LifecycleManager;

/**
 * Hands the app's activity lifecycle to the LifecycleManager.
 */
public final class ScreenLifecycleHandler {

    public final LifecycleManager lifecycleManager = new LifecycleManager();
    private boolean registered;

    public synchronized void registerCallbacks() {
        if (!registered) {
            Application application = AppContext.INSTANCE.getApplication();
            // With no application yet, registered stays false, so a later call can try again.
            if (application != null) {
                application.registerActivityLifecycleCallbacks(lifecycleManager);
                registered = true;
            }
        }
    }

    public void attachActivity(Activity activity) {
        // Registered callbacks only see later transitions, so this feeds an already running
        // activity to the manager in the usual order.
        lifecycleManager.onActivityStarted(activity);
        lifecycleManager.onActivityResumed(activity);
    }
}
