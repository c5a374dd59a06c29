/*
 * Shows the battery-optimization layout as a bottom sheet on a transparent background and forces
 * it fully expanded once it is laid out. Each time the sheet resumes, it asks
 * App.instance.batteryOptimizationHelper whether the app is already exempt and dismisses itself if
 * so, which covers the user coming back to the app with the exemption granted. Two callback fields
 * hold caller actions and both start as no-ops.
 */
package com.gd.aiwnext.deal.Dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import butterknife.ButterKnife
import com.gd.aiwnext.deal.App
import com.gd.aiwnext.deal.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BatteryOptimizationSheet : BottomSheetDialogFragment() {

    /**
     * Callers may replace these, and invoking one that was never replaced does nothing.
     */
    var positiveAction: () -> Unit = {}
    var negativeAction: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val view = inflater.inflate(R.layout.sheet_battery_optimization, container, false)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        ButterKnife.bind(this, view)

        return view
    }

    override fun onResume() {
        super.onResume()

        // This runs on every resume, not only the first, so granting the exemption and returning
        // closes the sheet.
        if (App.instance.batteryOptimizationHelper.isIgnoringBatteryOptimizations()) {
            dismiss()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The listener is never removed, so every layout pass sets the state to expanded again and
        // keeps the sheet off its collapsed peek height.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val d = dialog as BottomSheetDialog
                val bottomSheet = d.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
                val behaviour = BottomSheetBehavior.from(bottomSheet)
                behaviour.state = BottomSheetBehavior.STATE_EXPANDED
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
