/*
 * When invoked, it passes the stored container to NotesFragment.hideEmptyState and returns null,
 * because a Java Function0 must return an Object.
 */
package app.alarms;

import android.view.ViewGroup;

import kotlin.jvm.functions.Function0;

/**
 * Holds the container so hiding its empty state can run later as a callback.
 */
public final class NotesHideEmptyStateAction implements Function0 {
    public final ViewGroup viewGroup;

    public NotesHideEmptyStateAction(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    @Override
    public final Object invoke() {
        NotesFragment.hideEmptyState(this.viewGroup);
        return null;
    }
}
