/*
 * Writes the throwable's stack trace to a timestamped file under rootPath/crashes, then closes the
 * current session through ServiceLocator.
 */
package app.core.analytics.error;

import android.util.Log;

import java.io.File;

import app.core.di.ServiceLocator;
import app.core2.FileStorage;
import app.core2.Logger;

/**
 * Keeps a report of each uncaught exception and ends the session so its events are written.
 * defaultHandler is the handler installed before ours, which still gets the crash.
 */
public final class CrashTrackingHandler {

    /**
     * When null, CrashExceptionHandler stops after reporting.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    public void onCrash(Thread thread, Throwable throwable) {
        Logger.error(-1, "Crash", "Uncaught exception in " + thread.getName());
        FileStorage.writeText(new File(new File(FileStorage.rootPath, "crashes"), "crash_" + System.currentTimeMillis() + ".txt"),
                Log.getStackTraceString(throwable));
        // Runs on the crashing thread. Any failure here is caught and discarded by
        // CrashExceptionHandler.
        ServiceLocator.instance.getSessionHandler().closeSession();
    }
}
