/*
 * Finds the Window or PopupWindow behind a root view by reading hidden fields through ReflectUtil.
 * Each getter returns null when the field is missing, holds another type, or reflection fails, so
 * callers must handle null.
 */
package app.core2;

import android.view.View;
import android.view.Window;
import android.widget.PopupWindow;

/**
 * The Window or PopupWindow that owns a root view, read from the platform's decor views.
 */
public final class ViewWindows {

    public static Window getWindow(View rootView) {
        try {
            // The instanceof check keeps a field of that name that holds something other than a
            // Window from being returned.
            Object window = ReflectUtil.getField("mWindow", rootView);
            return window instanceof Window ? (Window) window : null;
        } catch (Exception e) {
            return null;
        }
    }

    public static PopupWindow getPopupWindow(View rootView) {
        try {
            // this$0 is the field Java gives an inner class for its enclosing instance, so a
            // PopupWindow is found only when rootView belongs to an inner class of one.
            Object popup = ReflectUtil.getField("this$0", rootView);
            return popup instanceof PopupWindow ? (PopupWindow) popup : null;
        } catch (Exception e) {
            return null;
        }
    }
}
