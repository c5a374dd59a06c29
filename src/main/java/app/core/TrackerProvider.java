/*
 * A single shared, arity-zero instance is handed to kotlin lazy, which calls invoke once, on first
 * access. This class stores nothing, so the tracker is cached by SdkBase's Lazy field.
 */
package app.core;

import analytics.events.AnalyticsManager;
import app.core.di.ServiceLocator;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Function0 supplying SdkBase's tracker Lazy, delegating to ServiceLocator.instance.getTracker().
 */
public final class TrackerProvider extends Lambda<AnalyticsManager> implements Function0<AnalyticsManager> {

    public static final TrackerProvider instance = new TrackerProvider();

    public TrackerProvider() {
        super(0);
    }

    @Override
    public AnalyticsManager invoke() {
        return ServiceLocator.instance.getTracker();
    }
}
