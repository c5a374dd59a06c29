/*
 * Writes an exception's full stack trace through Logger at ERROR priority.
 */
package app.core2;

import android.util.Log;

public final class ErrorLogger {

    public static void logException(int area, String tag, Exception e) {
        Logger.log(area, Log.ERROR, tag, Log.getStackTraceString(e));
    }
}
