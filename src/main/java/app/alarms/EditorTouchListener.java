/*
 * Forwards every touch on any view it is set on to TDLEditor.consumeTouch through one shared
 * instance, and returns true so Android treats each event as consumed.
 */
package app.alarms;

import android.view.MotionEvent;
import android.view.View;

import com.gd.aiwnext.deal.TDLEditor;

public final class EditorTouchListener implements View.OnTouchListener {
    public static final EditorTouchListener INSTANCE = new EditorTouchListener();

    private EditorTouchListener() {
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        TDLEditor.consumeTouch(view, motionEvent);
        return true;
    }
}
