/*
 * Captures one position at construction, and each invoke forwards that same position to
 * TDLEditor.notifyItemChangedAt, returning null.
 */
package app.alarms;

import com.gd.aiwnext.deal.TDLEditor;

import kotlin.jvm.functions.Function0;

public final class EditorNotifyItemChangedAction implements Function0 {
    public final int position;

    public EditorNotifyItemChangedAction(int i) {
        this.position = i;
    }

    @Override
    public final Object invoke() {
        TDLEditor.notifyItemChangedAt(this.position);
        return null;
    }
}
