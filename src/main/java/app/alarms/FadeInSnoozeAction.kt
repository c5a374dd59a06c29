/*
 * Shows the snooze sheet's content and fades it in over the given duration, run as a no-argument
 * function object.
 */
package app.alarms

import android.view.View

import com.gd.aiwnext.deal.SnoozeActivity

class FadeInSnoozeAction(private val activity: SnoozeActivity,
                         private val duration: Long) : () -> Unit {
    override fun invoke() {
        activity.sheetContent.visibility = View.VISIBLE

        // Alpha is reset to 0 so the fade starts from transparent even if the view was already
        // showing.
        activity.sheetContent.alpha = 0.0f
        activity.sheetContent.animate().alpha(1.0f).setDuration(duration).start()
    }
}
