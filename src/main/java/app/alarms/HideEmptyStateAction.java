package app.alarms;

import android.view.ViewGroup;

import o.o.b.a_2;

public final class HideEmptyStateAction implements a_2 {

    public final ViewGroup viewGroup;

    public HideEmptyStateAction(ViewGroup viewGroup) {

        this.viewGroup = viewGroup;

    }


    @Override
    public final Object invoke() {

        TodoFragment.hideEmptyState(this.viewGroup);

        return null;

    }

}
