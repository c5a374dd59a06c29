/*
 * Finds an activity's window root views and names views by their resource entry. getWindowViews
 * reads WindowManagerGlobal's mViews list by reflection. It keeps attached roots that are the
 * activity's decor view or share its application window token, so dialogs and popups over it
 * count. The decor view is then added if it exists and is not yet listed.
 */
package app.view;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.core2.ReflectUtil;

public final class ViewHierarchy {

    /**
     * Root views of the windows shown for this activity (its own, its dialogs and popups).
     */
    public static List<View> getWindowViews(Activity activity) {
        List<View> views = new ArrayList<>();
        try {
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Object global = globalClass.getMethod("getInstance").invoke(null);
            Object rootViews = ReflectUtil.getField("mViews", global);
            if (rootViews instanceof List) {
                // Iterates a copy, so windows added or removed meanwhile do not disturb the loop.
                for (Object view : new ArrayList<>((List<?>) rootViews)) {
                    if (view instanceof View && ((View) view).getWindowToken() != null
                            && activity.getWindow().peekDecorView() != null
                            && (view == activity.getWindow().peekDecorView()
                            || ((View) view).getApplicationWindowToken() == activity.getWindow().peekDecorView().getApplicationWindowToken())) {
                        views.add((View) view);
                    }
                }
            }
        } catch (Exception e) {
            // fall back to the activity's own window below
        }
        View decorView = activity.getWindow().peekDecorView();
        if (decorView != null && !views.contains(decorView)) {
            views.add(decorView);
        }
        return views;
    }

    public static View getActivityDecorView(Activity activity) {
        return activity.getWindow().peekDecorView();
    }

    public static String getResourceName(View view) {
        // Views without an id, or whose id has no resource entry, give null.
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
