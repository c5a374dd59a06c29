/*
 * Key names that a video size JSON object holds: width and height.
 */
package app.core.analytics.video.model;

public final class VideoSize {

    public static final String[] JSON_KEYS = {"width", "height"};
}
