/*
 * Plays a two-stage collapse while the snooze picker rotates back to 0 in parallel. First the
 * container's first child fades out over 200 ms, then the container shrinks to zero scale over 200
 * ms and is hidden.
 */
package app.ui.helpers.animation

import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import app.alarm.createAnimatorEndListener

object SnoozeAnimator {
    @JvmStatic
    fun animateSnooze(snoozePicker: View, variantsContainer: ViewGroup, onEnd: () -> Unit) {
        // Clicks stay disabled until the shrink finishes, and the end listener restores them after
        // calling onEnd.
        snoozePicker.isClickable = false
        val snoozeAction = {
            variantsContainer.getChildAt(0).visibility = View.GONE
            variantsContainer.animate().scaleX(0f).scaleY(0f).setDuration(200)
                .setListener(createAnimatorEndListener {
                    variantsContainer.visibility = View.GONE
                    onEnd()
                    snoozePicker.isClickable = true
                }).start()
        }

        variantsContainer.getChildAt(0).animate().alpha(0f).setDuration(200)
            .setListener(createAnimatorEndListener(snoozeAction)).start()

        snoozePicker.animate().rotation(0f)
            .setInterpolator(AccelerateDecelerateInterpolator()).setDuration(200).start()
    }
}
