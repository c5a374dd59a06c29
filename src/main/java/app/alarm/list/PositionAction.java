package app.alarm.list;

import o.o.b.a_2;

final public class PositionAction implements a_2 {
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
