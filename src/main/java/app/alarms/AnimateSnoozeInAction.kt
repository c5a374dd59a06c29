package app.alarms

import android.animation.ValueAnimator
import android.view.View

import app.alarm.NotificationUtils

import com.gd.aiwnext.deal.SnoozeActivity

class AnimateSnoozeInAction(private val activity: SnoozeActivity, private val durationMs: Long) : () -> Unit {
    override fun invoke() {
        activity.sheetContent.visibility = View.GONE

        // Runs a value from 156dp, converted to px, down to 0, passed to SnoozeAnimationUpdater on
        // each frame.
        activity.animator = ValueAnimator.ofInt(NotificationUtils.dpToPx(activity, 156).toInt(), 0)
        activity.animator?.addUpdateListener(SnoozeAnimationUpdater(this))

        // The sheet is hidden only after the animation ends, so it stays shown while collapsing.
        activity.animator?.addListener(NotificationUtils.createAnimatorEndListener {
            activity.snoozeSheet.visibility = View.GONE
        })
        activity.animator?.duration = durationMs
        activity.animator?.start()
    }
}
