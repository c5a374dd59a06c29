/*
 * Captures a start and end position and, when invoked, passes both to TDLEditor.notifyRangeChanged
 * in the stored order, returning null as the Function0 result.
 */
package app.alarms;

import com.gd.aiwnext.deal.TDLEditor;

import kotlin.jvm.functions.Function0;

public final class EditorNotifyRangeChangedAction implements Function0 {
    public final int fromPosition;
    public final int toPosition;

    public EditorNotifyRangeChangedAction(int i, int i2) {
        this.fromPosition = i;
        this.toPosition = i2;
    }

    @Override
    public final Object invoke() {
        TDLEditor.notifyRangeChanged(this.fromPosition, this.toPosition);
        return null;
    }
}
