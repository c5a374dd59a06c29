/*
 * Lets a stored Function0 be handed on later as a no-argument callback, and behaves like
 * EditorRunSilentlyAction and CallbackRunSilentlyAction, which forward to the same method.
 */
package app.alarms;

import com.gd.aiwnext.deal.TDLEditor;

import kotlin.jvm.functions.Function0;

public final class EditorRunSilently2Action implements Function0 {
    public final Function0 payload;

    public EditorRunSilently2Action(Function0 payload) {
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        // Calls TDLEditor.runSilently with the payload; returns null.
        TDLEditor.runSilently(this.payload);
        return null;
    }
}
