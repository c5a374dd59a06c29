/*
 * Applies each frame of an integer animation as the height of the given ViewGroup, so the group
 * resizes with the animation.
 */
package app.sync

import android.animation.ValueAnimator
import android.view.ViewGroup

import com.gd.aiwnext.deal.Support.Managers.UndoSnackbarManager

class SnackbarHeightUpdater(private val manager: UndoSnackbarManager, private val group: ViewGroup) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The animator must produce Int values, as from ValueAnimator.ofInt; float values would
        // make this cast throw.
        val value = animation.animatedValue as Int
        group.layoutParams.height = value
        // Changing layoutParams alone does not remeasure the view, so a layout pass is requested
        // on every frame.
        group.requestLayout()
    }
}
