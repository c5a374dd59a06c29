/*
 * A thin static layer over android.util.Log.println. Every helper passes through the four-argument
 * log, which takes the priority and hands the tag and message on unchanged.
 */
package app.core2;

import android.util.Log;

/**
 * Log output of the session-analytics code. The first argument is the log area (-1 for all), the
 * priority follows android.util.Log (2 VERBOSE ... 6 ERROR).
 */
public final class Logger {

    /**
     * All methods are static, so this shared instance carries no state.
     */
    public static final Logger instance = new Logger();

    public static void log(int area, int priority, String tag, String message) {
        // A null message is written as an empty string instead.
        Log.println(priority, tag, message == null ? "" : message);
    }

    public static void log(int area, String tag, String message) {
        // The three-argument form logs at DEBUG, the same as debug.
        log(area, Log.DEBUG, tag, message);
    }

    public static void error(int area, String tag, String message) {
        log(area, Log.ERROR, tag, message);
    }

    public static void warn(int area, String tag, String message) {
        log(area, Log.WARN, tag, message);
    }

    public static void info(int area, String tag, String message) {
        log(area, Log.INFO, tag, message);
    }

    public static void debug(int area, String tag, String message) {
        log(area, Log.DEBUG, tag, message);
    }
}
