/*
 * Hides the snooze sheet at once, with no animation, and unchecks the custom snooze control.
 */
package app.alarms

import android.view.View

import com.gd.aiwnext.deal.SnoozeActivity

class HideCustomSnoozeAction(private val activity: SnoozeActivity) : () -> Unit {
    override fun invoke() {
        activity.snoozeSheet.visibility = View.GONE

        activity.customSnooze.isChecked = false
    }
}
