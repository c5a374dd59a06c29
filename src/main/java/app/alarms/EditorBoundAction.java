package app.alarms;

import com.gd.aiwnext.deal.TDLEditor.TodoDragSwipeCallback;

import o.o.b.a_2;

public final class EditorBoundAction implements a_2 {
    public final TodoDragSwipeCallback host;
    public final int position;

    public EditorBoundAction(TodoDragSwipeCallback todoDragSwipeCallback, int i) {
        this.host = todoDragSwipeCallback;
        this.position = i;
    }

    @Override
    public final Object invoke() {
        // Unlike its siblings, this returns reinsertDetached's result for the captured position,
        // not null.
        return this.host.reinsertDetached(this.position);
    }
}
