/*
 * Run when the empty-state show animation ends, invoking it only stops the first child's animation
 * of the held group and returns null.
 */
package app.alarms;

import android.view.ViewGroup;

import kotlin.jvm.functions.Function0;

public final class ShowEmptyStateAction implements Function0 {

    public final ViewGroup viewGroup;

    public ShowEmptyStateAction(ViewGroup viewGroup) {

        this.viewGroup = viewGroup;

    }


    @Override
    public final Object invoke() {

        TodoFragment.clearEmptyAnimation(this.viewGroup);

        return null;

    }

}
