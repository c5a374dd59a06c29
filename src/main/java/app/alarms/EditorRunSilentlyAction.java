package app.alarms;

import com.gd.aiwnext.deal.TDLEditor;

import o.o.b.a_2;

/**
 * Defers TDLEditor.runSilently on the payload until invoke; always returns null.
 */
public final class EditorRunSilentlyAction implements a_2 {
    public final a_2 payload;

    public EditorRunSilentlyAction(a_2 payload) {
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        TDLEditor.runSilently(this.payload);
        return null;
    }
}
