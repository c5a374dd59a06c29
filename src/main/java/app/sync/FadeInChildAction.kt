/*
 * Fades the container's first child to full opacity over 150 ms, easing in and out, as a callable
 * action.
 */
package app.sync

import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator

class FadeInChildAction(val container: ViewGroup) : () -> Unit
{
    override fun invoke()
    {
        // The container needs at least one child, because getChildAt(0) returns null when it is
        // empty.
        container.getChildAt(0).animate().alpha(1f).setDuration(150)
            .setInterpolator(AccelerateDecelerateInterpolator()).setListener(null)
            .start()
    }
}
