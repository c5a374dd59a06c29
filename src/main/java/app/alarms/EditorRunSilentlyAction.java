/*
 * Defers a Function0 payload so that invoking this action runs it through TDLEditor.runSilently,
 * and null is always the action's result.
 */
package app.alarms;

import com.gd.aiwnext.deal.TDLEditor;

import kotlin.jvm.functions.Function0;

public final class EditorRunSilentlyAction implements Function0 {
    public final Function0 payload;

    public EditorRunSilentlyAction(Function0 payload) {
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        TDLEditor.runSilently(this.payload);
        return null;
    }
}
