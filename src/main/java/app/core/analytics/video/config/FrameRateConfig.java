/*
 * Process-wide frame rate settings, starting at 2. isValid accepts 1 to 10 inclusive and rejects
 * null.
 */
package app.core.analytics.video.config;

public final class FrameRateConfig {

    public static boolean allowFrameRateChange = true;
    public static int frameRate = 2;

    public static boolean isValid(Integer frameRate) {
        return frameRate != null && frameRate >= 1 && frameRate <= 10;
    }
}
