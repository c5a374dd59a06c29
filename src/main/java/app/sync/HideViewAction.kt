/*
 * When invoked, hides the container of the holder's manager by setting its visibility to GONE.
 */
package app.sync

import android.view.View

class HideViewAction(val holder: UndoHolder) : () -> Unit {
    override fun invoke() {
        val manager = holder.manager

        manager.container.visibility = View.GONE
    }
}
