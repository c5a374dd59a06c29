/*
 * Holds a ViewGroup and, when invoked as a Function0, passes it to TDLEditor.clearChildAnimation,
 * returning null so callers get no result.
 */
package app.alarms;

import android.view.ViewGroup;

import com.gd.aiwnext.deal.TDLEditor;

import kotlin.jvm.functions.Function0;

public final class EditorClearChildAnimationAction implements Function0 {
    public final ViewGroup group;

    public EditorClearChildAnimationAction(ViewGroup viewGroup) {
        this.group = viewGroup;
    }

    @Override
    public final Object invoke() {
        TDLEditor.clearChildAnimation(this.group);
        return null;
    }
}
