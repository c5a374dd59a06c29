/*
 * Shows a small popup with a delete entry just under an anchor view, shifted left from the
 * anchor's centre. Tapping delete closes the popup and then runs the caller's onDelete callback.
 */
package app.ui.helpers.animation

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import app.alarm.dpToPx
import com.gd.aiwnext.deal.R

object DropdownMenu {
    @JvmStatic
    fun showDropdownMenu(anchor: View, activity: Activity, onDelete: () -> Unit) {
        val loc = intArrayOf(0, 0)

        anchor.getLocationOnScreen(loc)

        val metrics = DisplayMetrics()

        val windowManager = activity.windowManager

        windowManager.defaultDisplay.getRealMetrics(metrics)

        val vw = activity.layoutInflater.inflate(R.layout.dropdown_top_menu, null)
        val width = dpToPx(vw.context, 138f).toInt()
        val height = dpToPx(vw.context, 56f).toInt()
        // The popup has a fixed size of 138 by 56 dp, and the true flag makes it focusable.
        val p = PopupWindow(vw, width, height, true)
        p.animationStyle = android.R.style.Animation_Dialog
        p.setBackgroundDrawable(BitmapDrawable())

        // x is the anchor's screen centre minus 118.6 dp, and y sits 11 dp above its bottom edge:
        // an anchor at x 100 px and 40 px wide, at density 1, gives x 1.
        val finalLoc = (loc[0] + anchor.width / 2f) - dpToPx(vw.context, 118.6f)
        p.showAtLocation(
            anchor,
            Gravity.NO_GRAVITY,
            finalLoc.toInt(),
            (loc[1] + anchor.height.toFloat() - dpToPx(vw.context, 11f)).toInt(),
        )

        val deleteButton = vw.findViewById<View>(R.id.menuDelete)!!

        deleteButton.setOnClickListener { _ ->
            p.dismiss()
            onDelete()
        }
    }
}
