/*
 * Function object that, when invoked, saves through VPatternsActivity.saveFromActivity using the
 * given activity.
 */
package app.alarms

import com.gd.aiwnext.deal.VPatternsActivity

class PatternsCallbackAction(private val activity: VPatternsActivity) : () -> Unit {
    override fun invoke() {
        VPatternsActivity.saveFromActivity(activity)
    }
}
