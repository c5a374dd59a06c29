/*
 * On each animation frame, sets the holder group's height to the animator's current Int value. It
 * then requests layout so that the new height takes effect.
 */
package app.sync

import android.animation.ValueAnimator

class UndoAnimatorUpdateListener(val holder: UndoHolder) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        val group = holder.group

        val value = animator.animatedValue as Int
        val layoutParams = group.layoutParams
        layoutParams.height = value
        group.requestLayout()
    }
}
