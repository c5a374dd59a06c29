/*
 * Drives the snooze sheet's height from a ValueAnimator. Each update writes the animated Int into
 * the sheet's layout params and asks for a new layout.
 */
package app.main.shared.ui

import android.animation.ValueAnimator

import com.gd.aiwnext.deal.SnoozeActivity

/**
 * Sets the custom snooze sheet's height to the animated value on each frame, for both the
 * expanding and the collapsing animation.
 */
class SnoozeHeightListener(private val activity: SnoozeActivity) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast throws ClassCastException when the animator produces anything other than Int
        // values, such as floats.
        activity.snoozeSheet.layoutParams.height = animation.animatedValue as Int
        activity.snoozeSheet.requestLayout()
    }
}
