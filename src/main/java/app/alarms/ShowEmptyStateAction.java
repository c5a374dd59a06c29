package app.alarms;

import android.view.ViewGroup;

import o.o.b.a_2;

public final class ShowEmptyStateAction implements a_2 {

    public final ViewGroup viewGroup;

    public ShowEmptyStateAction(ViewGroup viewGroup) {

        this.viewGroup = viewGroup;

    }


    @Override
    public final Object invoke() {

        TodoFragment.showEmptyState(this.viewGroup);

        return null;

    }

}
