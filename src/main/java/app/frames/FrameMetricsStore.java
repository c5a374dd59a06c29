/*
 * Frame statistics held in static fields that every caller reads and updates directly. Both maps
 * hold their Window keys weakly, so an entry goes away once its window is otherwise unreachable.
 */
package app.frames;

import android.view.Window;

import java.util.WeakHashMap;

/**
 * Frame counters summed over every tracked window, durations in milliseconds.
 */
public final class FrameMetricsStore {

    /**
     * LifecycleManager checks this map so that each window gets the shared listener only once.
     */
    public static WeakHashMap<Window, Window.OnFrameMetricsAvailableListener> listeners = new WeakHashMap<>();
    /**
     * Holds the wall-clock time at which a window was set up for frame metrics.
     */
    public static WeakHashMap<Window, Long> lastFrameTimes = new WeakHashMap<>();
    public static int framesRendered;
    public static int jankyFrames;
    public static float renderDuration;
    public static float layoutMeasureDuration;
    public static float drawDuration;
    public static float gpuCommandsDuration;
    public static float animationDuration;
}
