/*
 * Supplies the connection tracking handler to SdkBase's lazy field through a shared, arity-zero
 * function object. Each invoke reads the value held by ServiceLocator.connectionTrackingHandler
 * and casts it, so resolution waits until the handler is first needed.
 */
package app.core;

import app.core.analytics.connection.ConnectionTrackingHandler;
import app.core.di.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ConnectionTrackingHandlerProvider extends Lambda<ConnectionTrackingHandler> implements Function0<ConnectionTrackingHandler> {

    public static final ConnectionTrackingHandlerProvider instance = new ConnectionTrackingHandlerProvider();

    public ConnectionTrackingHandlerProvider() {
        super(0);
    }

    @Override
    public ConnectionTrackingHandler invoke() {
        return ((ConnectionTrackingHandler) ServiceLocator.connectionTrackingHandler.getValue());
    }
}
