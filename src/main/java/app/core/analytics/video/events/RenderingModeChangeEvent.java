/*
 * Immutable pairing of a rendering mode name with a time.
 */
package app.core.analytics.video.events;

public final class RenderingModeChangeEvent {

    public final String renderingMode;
    public final long time;

    public RenderingModeChangeEvent(String renderingMode, long time) {
        this.renderingMode = renderingMode;
        this.time = time;
    }
}
