/*
 * Run when the empty-state fade-out ends, invoking it stops the first child's animation, makes the
 * held group invisible and returns null.
 */
package app.alarms;

import android.view.ViewGroup;

import kotlin.jvm.functions.Function0;

public final class TodoHideEmptyStateAction implements Function0 {

    public final ViewGroup viewGroup;

    public TodoHideEmptyStateAction(ViewGroup viewGroup) {

        this.viewGroup = viewGroup;

    }


    @Override
    public final Object invoke() {

        TodoFragment.hideEmptyState(this.viewGroup);

        return null;

    }

}
