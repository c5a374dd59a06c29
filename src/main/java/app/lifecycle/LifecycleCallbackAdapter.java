/*
 * Keeps a LifecycleManager reference for an EventSource callback and declares no methods of its
 * own.
 */
package app.lifecycle;

import app.events.EventSource;

public final class LifecycleCallbackAdapter implements EventSource.Callback {

    public final LifecycleManager owner;

    public LifecycleCallbackAdapter(LifecycleManager lifecycleManager) {
        this.owner = lifecycleManager;
    }
}
