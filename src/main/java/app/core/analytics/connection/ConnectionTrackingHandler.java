/*
 * Holds the connected flag that NetworkStateCallback updates, and a ConnectivityManager fetched
 * from the app context on first use.
 */
package app.core.analytics.connection;

import android.content.Context;
import android.net.ConnectivityManager;

import app.core2.AppContext;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * Follows the default network; connected tells whether one is available.
 */
public final class ConnectionTrackingHandler {

    public NetworkStateCallback networkCallback;
    /**
     * Volatile so that a write from the network callback is seen by readers on other threads.
     */
    public volatile boolean connected;
    public final Lazy<ConnectivityManager> connectivityManager = LazyKt.lazy(() ->
            (ConnectivityManager) AppContext.INSTANCE.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE));
}
