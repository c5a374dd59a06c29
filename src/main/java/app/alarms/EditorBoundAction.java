package app.alarms;

import com.gd.aiwnext.deal.TodoDragSwipeCallback;

import kotlin.jvm.functions.Function0;

public final class EditorBoundAction implements Function0 {
    public final TodoDragSwipeCallback host;
    public final int position;

    public EditorBoundAction(TodoDragSwipeCallback todoDragSwipeCallback, int i) {
        this.host = todoDragSwipeCallback;
        this.position = i;
    }

    @Override
    public final Object invoke() {
        // Unlike its siblings, this returns reinsert's result for the captured position,
        // not null.
        return this.host.reinsert(this.position);
    }
}
