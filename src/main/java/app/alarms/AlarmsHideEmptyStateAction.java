/*
 * Captures a ViewGroup so AlarmsFragment.hideEmptyState can be run on it later through
 * Function0.invoke, which always returns null.
 */
package app.alarms;

import android.view.ViewGroup;

import kotlin.jvm.functions.Function0;

public final class AlarmsHideEmptyStateAction implements Function0 {
    public final ViewGroup group;

    public AlarmsHideEmptyStateAction(ViewGroup viewGroup) {
        this.group = viewGroup;
    }

    @Override
    public final Object invoke() {
        AlarmsFragment.hideEmptyState(this.group);
        return null;
    }
}
