/*
 * Writes network events into its handler's connected flag: onAvailable sets it true and onLost
 * sets it false. Each change is also logged at debug level.
 */
package app.core.analytics.connection;

import android.net.ConnectivityManager;
import android.net.Network;

import app.core2.Logger;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

    public final ConnectionTrackingHandler handler;

    public NetworkStateCallback(ConnectionTrackingHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onAvailable(Network network) {
        handler.connected = true;
        Logger.debug(-1, "Connection", "network available");
    }

    @Override
    public void onLost(Network network) {
        handler.connected = false;
        Logger.debug(-1, "Connection", "network lost");
    }
}
