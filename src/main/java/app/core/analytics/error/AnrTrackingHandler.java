/*
 * Turns each main-thread stack into a text report, logs it as a warning and writes it under
 * rootPath/anr. anrCount counts the calls.
 */
package app.core.analytics.error;

import java.io.File;

import app.core2.FileStorage;
import app.core2.Logger;

/**
 * Keeps a report (the main thread's stack) of each time the main thread stopped responding.
 */
public final class AnrTrackingHandler {

    public int anrCount;

    public void onAnr(StackTraceElement[] mainStack) {
        anrCount++;
        StringBuilder report = new StringBuilder("Main thread not responding\n");
        for (StackTraceElement element : mainStack) {
            report.append("  at ").append(element).append('\n');
        }
        Logger.warn(-1, "Anr", report.toString());
        // A millisecond timestamp names each file, so reports from different times do not
        // overwrite each other.
        FileStorage.writeText(new File(new File(FileStorage.rootPath, "anr"), "anr_" + System.currentTimeMillis() + ".txt"), report.toString());
    }
}
