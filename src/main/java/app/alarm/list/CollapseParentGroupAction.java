/*
 * Wraps a call to the adapter's collapseParentGroup with a position fixed at construction, so it
 * can be passed as a no-argument Kotlin function that returns null.
 */
package app.alarm.list;

import kotlin.jvm.functions.Function0;

final public class CollapseParentGroupAction implements Function0 {
    public final int position;
    public final TdlAdapter target;

    public CollapseParentGroupAction(TdlAdapter target, int position) {
        this.target = target;
        this.position = position;
    }

    @Override
    final public Object invoke() {
        this.target.collapseParentGroup(this.position);
        return null;
    }
}
