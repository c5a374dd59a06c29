/*
 * Captures every argument of TdlAdapter.showPopupAt so the popup can be shown later, when a
 * Callback's run is called.
 */
package app.alarm.list;

import android.view.View;

import app.alarm.Callback;

final public class ShowPopupCallback implements Callback {
    public final int width;
    public final int height;
    public final boolean below;
    public final View view;
    public final TdlAdapter target;
    /**
     * Kept by reference, so any change made to this array before run is what showPopupAt receives.
     */
    public final int[] positions;
    public final View anchor;

    public ShowPopupCallback(TdlAdapter target, int[] positions, View view, int width, boolean below, int height, View anchor) {
        this.target = target;
        this.positions = positions;
        this.view = view;
        this.width = width;
        this.below = below;
        this.height = height;
        this.anchor = anchor;
    }

    @Override
    final public void run() {
        this.target.showPopupAt(this.positions, this.view, this.width, this.below, this.height, this.anchor);
    }
}
