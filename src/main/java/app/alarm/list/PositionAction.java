package app.alarm.list;

import kotlin.jvm.functions.Function0;

final public class PositionAction implements Function0 {
    public final int position;
    public final TdlAdapter target;

    public PositionAction(TdlAdapter target, int position) {
        this.target = target;
        this.position = position;
    }

    @Override
    final public Object invoke() {
        this.target.scrollBack(this.position);
        return null;
    }
}
