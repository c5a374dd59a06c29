/*
 * Supplies the ANR tracking handler to SdkBase's lazy field through a shared, arity-zero function
 * object. invoke reads the value held by ServiceLocator.anrTrackingHandler and casts it, so
 * nothing is resolved before first use.
 */
package app.core;

import app.core.analytics.error.AnrTrackingHandler;
import app.core.di.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AnrTrackingHandlerProvider extends Lambda<AnrTrackingHandler> implements Function0<AnrTrackingHandler> {

    public static final AnrTrackingHandlerProvider instance = new AnrTrackingHandlerProvider();

    public AnrTrackingHandlerProvider() {
        super(0);
    }

    @Override
    public AnrTrackingHandler invoke() {
        return ((AnrTrackingHandler) ServiceLocator.anrTrackingHandler.getValue());
    }
}
