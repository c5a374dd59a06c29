package app.alarms;

import com.gd.aiwnext.deal.TDLEditor.TodoDragSwipeCallback;

import o.o.b.a_2;

public final class CallbackRunSilentlyAction implements a_2 {
    public final a_2 payload;

    public CallbackRunSilentlyAction(a_2 payload) {
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        TodoDragSwipeCallback.runSilently(this.payload);
        return null;
    }
}
