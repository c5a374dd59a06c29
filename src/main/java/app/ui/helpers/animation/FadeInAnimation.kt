/*
 * A callable that fades the container's first child in from transparent over the given duration,
 * then calls onEnd and makes snoozePicker clickable again.
 */
package app.ui.helpers.animation

import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import app.alarm.createAnimatorEndListener

class FadeInAnimation(
    private val variantsContainer: ViewGroup,
    private val duration: Long,
    private val onEnd: () -> Unit,
    private val snoozePicker: View,
) : () -> Unit {
    override fun invoke() {
        // Alpha is zeroed before the child is shown, so it cannot appear at full opacity for a
        // frame.
        variantsContainer.getChildAt(0).alpha = 0f
        variantsContainer.getChildAt(0).visibility = View.VISIBLE
        variantsContainer.getChildAt(0).animate().alpha(1f).setDuration(duration)
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setListener(createAnimatorEndListener {
                onEnd()
                snoozePicker.isClickable = true
            }).start()
    }
}
