/*
 * A single shared instance is handed to kotlin lazy, which calls invoke once, on first access.
 * This class holds no reference of its own, so the caching of the returned screen lifecycle
 * handler lives in SdkBase's Lazy field.
 */
package app.core;

import app.core.analytics.video.handlers.ScreenLifecycleHandler;
import app.core.di.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Function0 supplying SdkBase's screen lifecycle Lazy; it delegates to
 * ServiceLocator.instance.getScreenLifecycleHandler().
 */
public final class ScreenLifecycleHandlerProvider extends Lambda<ScreenLifecycleHandler> implements Function0<ScreenLifecycleHandler> {

    public static final ScreenLifecycleHandlerProvider instance = new ScreenLifecycleHandlerProvider();

    public ScreenLifecycleHandlerProvider() {
        super(0);
    }

    @Override
    public ScreenLifecycleHandler invoke() {
        return ServiceLocator.instance.getScreenLifecycleHandler();
    }
}
