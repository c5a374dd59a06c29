/*
 * Shows the dialog_premium_purchased layout in a dialog with a transparent window background and
 * holds one callback.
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

class ThanksDialog : DialogFragment() {

    /**
     * Because this is lateinit, it must be assigned before anything reads it, or the read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var action: () -> Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_premium_purchased, container, false)
        // By this point DialogFragment has already created its Dialog, so window access here has a
        // dialog to act on.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        ButterKnife.bind(this, view)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
