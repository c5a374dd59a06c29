/*
 * Binds the base orientation listener to a LifecycleManager, which the base class reads when
 * reporting rotations.
 */
package app.lifecycle;

import android.content.Context;

public final class ActivityOrientationListener extends BaseOrientationListener {
    public final LifecycleManager owner;

    public ActivityOrientationListener(LifecycleManager owner, Context context) {
        super(context);
        this.owner = owner;
    }
}
