package app.alarms;

import com.gd.aiwnext.deal.TDLEditor;

import o.o.b.a_2;

public final class EditorRunSilently2Action implements a_2 {
    public final a_2 payload;

    public EditorRunSilently2Action(a_2 payload) {
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        // Calls TDLEditor.runSilently2, not runSilently, with the payload; returns null.
        TDLEditor.runSilently2(this.payload);
        return null;
    }
}
