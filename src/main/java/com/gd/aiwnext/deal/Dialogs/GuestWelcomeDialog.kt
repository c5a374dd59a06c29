/*
 * Shows the guest_dialog layout in a dialog with a transparent window background, and the class
 * keeps no state and handles no events of its own.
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

class GuestWelcomeDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val view = inflater.inflate(R.layout.guest_dialog, container, false)
        // dialog!! throws unless the fragment is shown as a dialog, because a DialogFragment that
        // is not shown as a dialog has no Dialog.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        ButterKnife.bind(this, view)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
