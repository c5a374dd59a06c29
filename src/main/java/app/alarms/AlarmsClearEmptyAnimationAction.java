package app.alarms;

import android.view.ViewGroup;

import kotlin.jvm.functions.Function0;

public final class AlarmsClearEmptyAnimationAction implements Function0 {
    public final ViewGroup group;

    public AlarmsClearEmptyAnimationAction(ViewGroup viewGroup) {
        this.group = viewGroup;
    }

    @Override
    public final Object invoke() {
        // Defers AlarmsFragment.clearEmptyAnimation on the captured view group until invoke;
        // returns null.
        AlarmsFragment.clearEmptyAnimation(this.group);
        return null;
    }
}
