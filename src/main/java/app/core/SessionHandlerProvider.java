/*
 * A single shared instance is handed to kotlin lazy, which calls invoke once, on first access.
 * This class keeps no reference of its own, so caching of the session handler lives in SdkBase's
 * Lazy field.
 */
package app.core;

import app.core.analytics.SessionHandler;
import app.core.di.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Function0 supplying SdkBase's session handler Lazy, delegating to
 * ServiceLocator.instance.getSessionHandler().
 */
public final class SessionHandlerProvider extends Lambda<SessionHandler> implements Function0<SessionHandler> {

    public static final SessionHandlerProvider instance = new SessionHandlerProvider();

    public SessionHandlerProvider() {
        super(0);
    }

    @Override
    public SessionHandler invoke() {
        return ServiceLocator.instance.getSessionHandler();
    }
}
