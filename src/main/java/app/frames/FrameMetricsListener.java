/*
 * Folds per-frame rendering timings from the windows it is attached to into the static counters
 * and sums of FrameMetricsStore. One shared instance serves every window; each callback converts
 * the nanosecond metrics to milliseconds, bumps the frame and janky counts, adds to the duration
 * sums and stamps the window's last-frame time.
 */
package app.frames;

import android.view.FrameMetrics;
import android.view.Window;

import java.util.WeakHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class FrameMetricsListener implements Window.OnFrameMetricsAvailableListener {
    public static final FrameMetricsListener instance = new FrameMetricsListener();

    @Override
    public final void onFrameMetricsAvailable(Window window, FrameMetrics frameMetrics, int dropCountSinceLastInvocation) {
        FrameMetrics metrics = new FrameMetrics(frameMetrics);
        FrameMetricsStore.framesRendered++;
        // Metrics arrive in nanoseconds, so 1.0E-6 turns them into milliseconds; for example
        // 20,000,000 ns becomes 20.0 ms, which passes the 17 ms threshold below.
        float totalDurationMillis = (float) (metrics.getMetric(FrameMetrics.TOTAL_DURATION) * 1.0E-6);
        // frames taking longer than one 60 fps frame count as janky
        if (totalDurationMillis > 17.0f) {
            FrameMetricsStore.jankyFrames++;
        }
        FrameMetricsStore.renderDuration += totalDurationMillis;
        FrameMetricsStore.layoutMeasureDuration += ((float) (metrics.getMetric(FrameMetrics.LAYOUT_MEASURE_DURATION) * 1.0E-6));
        FrameMetricsStore.drawDuration += ((float) (metrics.getMetric(FrameMetrics.DRAW_DURATION) * 1.0E-6));
        FrameMetricsStore.gpuCommandsDuration += ((float) (metrics.getMetric(FrameMetrics.COMMAND_ISSUE_DURATION) * 1.0E-6));
        FrameMetricsStore.animationDuration += ((float) (metrics.getMetric(FrameMetrics.ANIMATION_DURATION) * 1.0E-6));
        Intrinsics.checkNotNullExpressionValue(window, "window");
        // The last-frame timestamp is written only when the store's map exists; a null map is
        // skipped without error.
        WeakHashMap<Window, Long> weakHashMap = FrameMetricsStore.lastFrameTimes;
        if (weakHashMap != null) {
            weakHashMap.put(window, System.currentTimeMillis());
        }
    }
}
