/*
 * Hides the snooze sheet's content at once, then shrinks a height value from 156dp to zero and
 * hides the whole sheet when that animation ends. It runs as a no-argument function object, and
 * the animator it builds is kept on the activity.
 */
package app.alarms

import android.animation.ValueAnimator
import android.view.View

import app.alarm.createAnimatorEndListener
import app.alarm.dpToPx
import app.main.shared.ui.SnoozeHeightListener

import com.gd.aiwnext.deal.SnoozeActivity

class AnimateSnoozeInAction(private val activity: SnoozeActivity, private val durationMs: Long) : () -> Unit {
    override fun invoke() {
        activity.sheetContent.visibility = View.GONE

        // Runs a value from 156dp, converted to px, down to 0, passed to SnoozeHeightListener on
        // each frame.
        activity.animator = ValueAnimator.ofInt(dpToPx(activity, 156f).toInt(), 0)
        activity.animator?.addUpdateListener(SnoozeHeightListener(activity))

        // The sheet itself is hidden only after the animation ends, so it stays on screen while it
        // collapses.
        activity.animator?.addListener(createAnimatorEndListener {
            activity.snoozeSheet.visibility = View.GONE
        })
        // The duration must be set before start(), or the animator runs with its default length.
        activity.animator?.duration = durationMs
        activity.animator?.start()
    }
}
