/*
 * Shows the rate_dialog layout in a dialog with a transparent background and carries two
 * callbacks. newInstance stores both lambdas in plain fields rather than the arguments bundle, so
 * an instance the system recreates starts with the no-op defaults.
 */
package com.gd.aiwnext.deal.Dialogs

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import butterknife.ButterKnife
import com.gd.aiwnext.deal.R

class RateDialog : DialogFragment() {

    var positiveAction: () -> Unit = {}
    var negativeAction: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        // This inflates with the fragment's own layoutInflater property, not the inflater passed
        // in.
        val view = layoutInflater.inflate(R.layout.rate_dialog, container, false)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        ButterKnife.bind(this, view)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        @JvmStatic
        fun newInstance(positiveAction: () -> Unit, negativeAction: () -> Unit): RateDialog {
            val d = RateDialog()
            d.positiveAction = positiveAction
            d.negativeAction = negativeAction

            return d
        }
    }
}
