/*
 * Runs NotesFragment.clearEmptyAnimation on a captured ViewGroup whenever this Function0 is
 * invoked, and always returns null as its result.
 */
package app.alarms;

import android.view.ViewGroup;

import kotlin.jvm.functions.Function0;

public final class NotesClearEmptyAnimationAction implements Function0 {
    public final ViewGroup group;

    public NotesClearEmptyAnimationAction(ViewGroup viewGroup) {
        this.group = viewGroup;
    }

    @Override
    public final Object invoke() {
        NotesFragment.clearEmptyAnimation(this.group);
        return null;
    }
}
