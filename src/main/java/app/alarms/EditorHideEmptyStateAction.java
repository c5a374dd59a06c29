/*
 * Holds a ViewGroup and, when invoked as a Function0, passes it to TDLEditor.hideEmptyState,
 * returning null so callers get no result.
 */
package app.alarms;

import android.view.ViewGroup;

import com.gd.aiwnext.deal.TDLEditor;

import kotlin.jvm.functions.Function0;

public final class EditorHideEmptyStateAction implements Function0 {
    public final ViewGroup host;

    public EditorHideEmptyStateAction(ViewGroup viewGroup) {
        this.host = viewGroup;
    }

    @Override
    public final Object invoke() {
        TDLEditor.hideEmptyState(this.host);
        return null;
    }
}
