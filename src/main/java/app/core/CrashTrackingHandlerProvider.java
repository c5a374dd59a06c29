/*
 * Supplies the crash tracking handler to SdkBase's lazy field through a shared, arity-zero
 * function object. invoke reads the value held by ServiceLocator.crashTrackingHandler and casts
 * it, so resolution waits until first use.
 */
package app.core;

import app.core.analytics.error.CrashTrackingHandler;
import app.core.di.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CrashTrackingHandlerProvider extends Lambda<CrashTrackingHandler> implements Function0<CrashTrackingHandler> {

    public static final CrashTrackingHandlerProvider instance = new CrashTrackingHandlerProvider();

    public CrashTrackingHandlerProvider() {
        super(0);
    }

    @Override
    public CrashTrackingHandler invoke() {
        return ((CrashTrackingHandler) ServiceLocator.crashTrackingHandler.getValue());
    }
}
