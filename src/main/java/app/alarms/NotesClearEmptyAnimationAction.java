package app.alarms;

import android.view.ViewGroup;

import o.o.b.a_2;

public final class NotesClearEmptyAnimationAction implements a_2 {
    public final ViewGroup group;

    public NotesClearEmptyAnimationAction(ViewGroup viewGroup) {
        this.group = viewGroup;
    }

    @Override
    public final Object invoke() {
        // Defers NotesFragment.clearEmptyAnimation on the captured view group until invoke;
        // returns null.
        NotesFragment.clearEmptyAnimation(this.group);
        return null;
    }
}
