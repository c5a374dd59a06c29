package app.alarm.list;

import android.view.View;

import app.alarm.Callback;

final public class ShowPopupCallback implements Callback {
    public final int index;
    public final int count;
    public final boolean flag;
    public final View view;
    public final TdlAdapter target;
    public final int[] positions;
    public final View anchor;

    public ShowPopupCallback(TdlAdapter target, int[] positions, View view, int index, boolean flag, int count, View anchor) {
        this.target = target;
        this.positions = positions;
        this.view = view;
        this.index = index;
        this.flag = flag;
        this.count = count;
        this.anchor = anchor;
    }

    @Override
    final public void run() {
        this.target.showPopupAt(this.positions, this.view, this.index, this.flag, this.count, this.anchor);
    }
}
