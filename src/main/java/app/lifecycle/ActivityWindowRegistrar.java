/*
 * Runs once per activity to hook into every window that shows its views. It collects the
 * activity's root views, attaches the shared frame metrics listener to platform windows that have
 * none yet (API 24 and up), then wraps each window or popup in a delegate and registers touch
 * callbacks on it, logging the outcome per view. The view list and the window list are kept
 * index-aligned throughout, so entry i of one always belongs to entry i of the other, and the
 * activity's own decor view and window are placed first.
 */
package app.lifecycle;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

import app.core2.Logger;
import app.core2.ViewWindows;
import app.frames.FrameMetricsListener;
import app.frames.FrameMetricsStore;
import app.ui.PopupDelegate;
import app.ui.popup.PopupTouchInterceptor;
import app.ui.window.WindowDelegate;
import app.util.AppUtils;
import app.view.ViewHierarchy;
import kotlin.jvm.internal.Intrinsics;

public final class ActivityWindowRegistrar implements Runnable {

    public final LifecycleManager manager;
    public final Activity activity;

    public ActivityWindowRegistrar(LifecycleManager manager, Activity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // This list is changed in place below, with one removal and one insertion at the front, so
        // it must be mutable.
        List<View> viewHierarchy = ViewHierarchy.getWindowViews(activity);
        View decorView = activity.getWindow().peekDecorView();
        // peekDecorView returns null before the decor has been created, and this check then fails
        // before any window is touched.
        Intrinsics.checkNotNullExpressionValue(decorView, "activity.window.peekDecorView()");
        // A null manager ends the run with a NullPointerException before anything is registered.
        if (manager == null) {
            throw null;
        } else {
            // the activity's own decor view is removed here and added back at the front below
            Iterator<View> it = viewHierarchy.iterator();
            View nextView;
            // Linear search for the first entry equal to the decor view; when none matches,
            // nextView stays null and the removal is skipped.
            do {
                if (!it.hasNext()) {
                    nextView = null;
                    break;
                } else {
                    nextView = it.next();
                }
            } while (!Intrinsics.areEqual(decorView, nextView));
            if (nextView != null) {
                viewHierarchy.remove(nextView);
            }
            // Holds exactly one entry per remaining view, in the same order: its Window, else its
            // PopupWindow, else null, which keeps indices aligned with viewHierarchy.
            ArrayList windows = new ArrayList();
            Iterator it2 = viewHierarchy.iterator();
            while (it2.hasNext()) {
                View viewToInspectWindow = (View) it2.next();
                Window viewWindow = ViewWindows.getWindow(viewToInspectWindow);
                // ArrayList.add returns true, so a null here only means no Window was found, and
                // the popup lookup runs next.
                Boolean boolValueOf = viewWindow != null ? windows.add(viewWindow) : null;
                if (boolValueOf == null) {
                    PopupWindow nextPopupWindow = ViewWindows.getPopupWindow(viewToInspectWindow);
                    boolValueOf = nextPopupWindow != null ? windows.add(nextPopupWindow) : null;
                    if (boolValueOf == null) {
                        boolValueOf = windows.add(null);
                    }
                }
            }
            // Window.addOnFrameMetricsAvailableListener exists only from API 24, so older devices
            // skip frame metrics entirely but still get touch registration.
            if (Build.VERSION.SDK_INT >= 24) {
                ArrayList platformWindows = new ArrayList();
                for (Object windowObj : windows) {
                    Window nextWindow = windowObj instanceof Window ? (Window) windowObj : null;
                    if (nextWindow != null) {
                        platformWindows.add(nextWindow);
                    }
                }
                // A window counts as untracked when the store has no listener for it; if the
                // store's listener map is null, every window counts as untracked.
                ArrayList untrackedWindows = new ArrayList();
                for (Object windowObj2 : platformWindows) {
                    Window nextWindow2 = (Window) windowObj2;
                    WeakHashMap<Window, Window.OnFrameMetricsAvailableListener> weakHashMap = FrameMetricsStore.listeners;
                    if ((weakHashMap != null ? weakHashMap.get(nextWindow2) : null) == null) {
                        untrackedWindows.add(windowObj2);
                    }
                }
                Iterator it3 = untrackedWindows.iterator();
                while (it3.hasNext()) {
                    Window window = (Window) it3.next();
                    FrameMetricsListener frameMetricsListener = FrameMetricsListener.instance;
                    // The last-frame time is seeded at registration, so a window has a timestamp
                    // even before its first frame callback.
                    long timeInMillis = System.currentTimeMillis();
                    WeakHashMap<Window, Long> weakHashMap2 = FrameMetricsStore.lastFrameTimes;
                    if (weakHashMap2 != null) {
                        weakHashMap2.put(window, Long.valueOf(timeInMillis));
                    }
                    try {
                        // Callbacks are delivered on the main looper; the window is recorded in
                        // the store only after this call succeeds, so a window that threw stays
                        // untracked and is tried again on a later run.
                        window.addOnFrameMetricsAvailableListener(frameMetricsListener, new Handler(Looper.getMainLooper()));
                        WeakHashMap<Window, Window.OnFrameMetricsAvailableListener> weakHashMap3 = FrameMetricsStore.listeners;
                        if (weakHashMap3 != null) {
                            weakHashMap3.put(window, frameMetricsListener);
                        }
                    } catch (Exception e) {
                        // frame metrics are optional; a window that refuses the listener is skipped
                    }
                }
            }
            // A null result ends the run with a NullPointerException, after frame metrics have
            // already been attached.
            View activityDecorView = ViewHierarchy.getActivityDecorView(activity);
            if (activityDecorView != null) {
                // Inserting at index 0 in both lists keeps them aligned; with two popup views, the
                // decor and activity window sit at 0 and the popups at 1 and 2.
                viewHierarchy.add(0, activityDecorView);
                windows.add(0, activity.getWindow());
                if (manager == null) {
                    throw null;
                }
                // Built from the aligned window list: a WindowDelegate for a Window, a
                // PopupTouchInterceptor for a PopupWindow, and null otherwise; the cast inside the
                // loop needs both delegate types to be PopupDelegate.
                ArrayList delegates = new ArrayList();
                Iterator it4 = windows.iterator();
                while (true) {
                    if (it4.hasNext()) {
                        Object nextWindowObj = it4.next();
                        if (nextWindowObj instanceof Window) {
                            delegates.add(new WindowDelegate((Window) nextWindowObj));
                        } else if (nextWindowObj instanceof PopupWindow) {
                            delegates.add(new PopupTouchInterceptor((PopupWindow) nextWindowObj));
                        } else {
                            delegates.add(null);
                        }
                    } else {
                        // Index i pairs each delegate with the root view at the same position,
                        // which is also the view handed to its multitouch listener.
                        int size = delegates.size();
                        String noResourceName = "null";
                        for (int i = 0; i < size; i++) {
                            PopupDelegate delegate = (PopupDelegate) delegates.get(i);
                            int status;
                            if (delegate != null) {
                                // Each registration gets its own listener for that view and a
                                // fresh WindowCallbackStub; a view with no delegate is given
                                // status 3.
                                status = delegate.register(new MultitouchDetectionListener(manager, viewHierarchy.get(i)), new WindowCallbackStub());
                            } else {
                                status = 3;
                            }
                            // Only status 1 is logged as a warning; all other statuses, including
                            // failures, go to the info log with the same message.
                            if (status == 1) {
                                View rootView = viewHierarchy.get(i);
                                if (rootView == null) {
                                    Intrinsics.checkNotNullParameter(rootView, "rootView");
                                    throw null;
                                }
                                Object[] messageArgs = new Object[2];
                                Object[] viewNameArgs = new Object[2];
                                viewNameArgs[0] = rootView.getClass().getSimpleName();
                                String resourceName = ViewHierarchy.getResourceName(rootView);
                                // A view without a resource name is shown with the text "null",
                                // giving a name such as "FrameLayout:null" through the "%s:%s"
                                // pattern.
                                viewNameArgs[1] = resourceName != null ? resourceName : noResourceName;
                                messageArgs[0] = AppUtils.format(viewNameArgs, 2, "%s:%s", "java.lang.String.format(format, *args)");
                                // Status 0 maps to "REGISTERED SUCCESSFULLY", 1 to "ALREADY
                                // REGISTERED", 2 to "REGISTER FAILED", 3 to "UNSUPPORTED VIEW" and
                                // any other value to "UNUSPORTED_VIEW"; in this branch the status
                                // is always 1.
                                messageArgs[1] = status != 0 ? status != 1 ? status != 2 ? status != 3 ? "UNUSPORTED_VIEW" : "UNSUPPORTED VIEW" : "REGISTER FAILED" : "ALREADY REGISTERED" : "REGISTERED SUCCESSFULLY";
                                String message = String.format("Registering window event callbacks to %s state: %s", Arrays.copyOf(messageArgs, 2));
                                Intrinsics.checkNotNullExpressionValue(message, "java.lang.String.format(format, *args)");
                                Logger.warn(-1, "Lifecycle", message);
                            } else {
                                View rootView = viewHierarchy.get(i);
                                if (rootView == null) {
                                    Intrinsics.checkNotNullParameter(rootView, "rootView");
                                    throw null;
                                }
                                Object[] messageArgs = new Object[2];
                                Object[] viewNameArgs = new Object[2];
                                viewNameArgs[0] = rootView.getClass().getSimpleName();
                                String resourceName = ViewHierarchy.getResourceName(rootView);
                                viewNameArgs[1] = resourceName != null ? resourceName : noResourceName;
                                messageArgs[0] = AppUtils.format(viewNameArgs, 2, "%s:%s", "java.lang.String.format(format, *args)");
                                // Same mapping as the warning branch, so a view without a delegate
                                // is logged here as "UNSUPPORTED VIEW".
                                messageArgs[1] = status != 0 ? status != 1 ? status != 2 ? status != 3 ? "UNUSPORTED_VIEW" : "UNSUPPORTED VIEW" : "REGISTER FAILED" : "ALREADY REGISTERED" : "REGISTERED SUCCESSFULLY";
                                String message = String.format("Registering window event callbacks to %s state: %s", Arrays.copyOf(messageArgs, 2));
                                Intrinsics.checkNotNullExpressionValue(message, "java.lang.String.format(format, *args)");
                                Logger.info(-1, "Lifecycle", message);
                            }
                        }
                        // The only exit from the otherwise endless loop, reached once every
                        // delegate has been registered and logged.
                        return;
                    }
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        }
    }
}
