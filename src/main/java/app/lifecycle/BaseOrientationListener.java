/*
 * Turns raw sensor rotation in degrees into an orientation code, keeps it only when the system
 * configuration agrees, and on a change sends an OrientationChangeEvent into the current session.
 * The last code is kept in a static field, so every instance shares it. Reporting casts this to
 * ActivityOrientationListener to reach the manager, so only that subclass can report.
 */
package app.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.OrientationEventListener;

import java.lang.ref.WeakReference;

import app.core2.task.Dispatcher;
import app.input.OrientationChangeEvent;
import app.session.Session;
import kotlin.jvm.internal.Intrinsics;

public abstract class BaseOrientationListener extends OrientationEventListener {

    /**
     * Starts at 0, so a first portrait reading (code 0) is treated as no change and is not
     * reported.
     */
    public static int lastOrientation;

    public BaseOrientationListener(Context context) {
        super(context);
        // A null context fails here, after the superclass constructor has already received it.
        if (context == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            throw null;
        }
    }

    @Override
    public void onOrientationChanged(int rotation) {
        // Negative values, such as OrientationEventListener.ORIENTATION_UNKNOWN when the device
        // lies flat, are ignored.
        if (rotation < 0) {
            return;
        }

        Integer newOrientation = null;
        // Ranges 0 to 45, 136 to 225 and 316 to 359 give 0, 46 to 135 gives 3, and 226 to 315
        // gives 1; for example 90 gives 3 and 270 gives 1.
        if (rotation >= 0 && 45 >= rotation) {
            newOrientation = 0;
        } else if (46 <= rotation && 135 >= rotation) {
            newOrientation = 3;
        } else if (136 <= rotation && 225 >= rotation) {
            newOrientation = 0;
        } else if (226 <= rotation && 315 >= rotation) {
            newOrientation = 1;
        } else {
            newOrientation = 0;
        }

        // The two literals are equal, so this check against the system configuration always runs.
        if (Intrinsics.areEqual("nativeapp", "nativeapp")) {
            Resources systemResources = Resources.getSystem();
            Intrinsics.checkNotNullExpressionValue(systemResources, "Resources.getSystem()");
            // Portrait maps to 0, landscape to 1, and any other configuration to null, which
            // rejects every sensor reading.
            int configOrientation = systemResources.getConfiguration().orientation;
            Integer systemOrientation = null;
            if (configOrientation != Configuration.ORIENTATION_PORTRAIT) {
                if (configOrientation != Configuration.ORIENTATION_LANDSCAPE) {
                    systemOrientation = null;
                } else {
                    systemOrientation = 1;
                }
            } else {
                systemOrientation = 0;
            }
            // keep the sensor orientation only when it agrees with the system configuration
            if ((newOrientation == null || newOrientation.intValue() != 0 || systemOrientation == null || systemOrientation.intValue() != 0)
                    && ((newOrientation == null || newOrientation.intValue() != 3) && (newOrientation == null || newOrientation.intValue() != 1)
                    || systemOrientation == null || systemOrientation.intValue() != 1)) {
                // For example a rotation of 90 gives 3, which is kept when the system is landscape
                // and dropped here when it is portrait.
                newOrientation = null;
            }
        }
        // Reports only on a change from the shared last value, so repeated readings in one range
        // produce a single event.
        if (newOrientation != null && !Intrinsics.areEqual(Integer.valueOf(newOrientation.intValue()), Integer.valueOf(lastOrientation))) {
            int value = newOrientation;
            // This cast throws for any subclass other than ActivityOrientationListener.
            ActivityOrientationListener orientationListener = (ActivityOrientationListener) this;

            // A missing activity reference, a collected activity or no current session skips the
            // event, but the new value is still stored below.
            WeakReference<Activity> weakReference = orientationListener.owner.currentActivity;
            if (weakReference != null) {
                Activity activity = weakReference.get();
                if (activity != null) {
                    Session session = orientationListener.owner.getTracker().currentSession;
                    if (session != null) {
                        long currentTimeMillis = System.currentTimeMillis();
                        // only report when the activity follows the sensor orientation
                        if ((activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR
                                || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) && !session.stopOnce.get()) {
                            // Nothing is sent once session.stopOnce is set.
                            Dispatcher.dispatch(session.events, new OrientationChangeEvent(currentTimeMillis, value));
                        }
                    }
                }
            }
            // Updated even when no event was sent, for example with a locked requested
            // orientation, so that rotation is not reported later.
            lastOrientation = newOrientation;
        }
    }
}
