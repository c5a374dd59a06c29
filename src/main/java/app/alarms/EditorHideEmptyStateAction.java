package app.alarms;

import android.view.ViewGroup;

import com.gd.aiwnext.deal.TDLEditor;

import o.o.b.a_2;

/**
 * Defers TDLEditor.hideEmptyState for the captured host until invoke; always returns null.
 */
public final class EditorHideEmptyStateAction implements a_2 {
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
