/*
 * Builds a dialog from the auth_available_dialog layout, clears its window background and
 * underlines the bound "later" text while keeping that view's other paint flags.
 */
package com.gd.aiwnext.deal.Dialogs

import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import butterknife.BindView
import butterknife.ButterKnife
import com.gd.aiwnext.deal.R

class AuthAvailableDialog : DialogFragment() {

    /**
     * ButterKnife.bind sets this in onCreateView, and because it is lateinit, reading it before
     * then throws.
     */
    @BindView(R.id.later) lateinit var later: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, bundle: Bundle?): View? {
        val view = inflater.inflate(R.layout.auth_available_dialog, container, false)
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        ButterKnife.bind(this, view)

        // The OR adds the underline bit without clearing flags the view already has.
        later.paintFlags = later.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
