/*
 * Connects RestorePassActivity's views and reset button to code: the constructor fills the
 * activity's two fields and installs a click handler, and unbind undoes both. A click reads the
 * trimmed email and either asks authManager to send a reset, with RestorePassSentAction as the
 * callback, or shows an incorrect-email snackbar. Each binding can be released only once.
 */
package com.gd.aiwnext.deal.Boarding

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.UiThread
import app.alarm.isValidEmail
import app.boarding.actions.RestorePassSentAction
import butterknife.Unbinder
import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Utils
import com.gd.aiwnext.deal.R

class RestorePassActivity_ViewBinding : Unbinder {
    private var target: RestorePassActivity? = null

    private var resetPassButton: View? = null

    @UiThread
    constructor(target: RestorePassActivity, source: View) {
        this.target = target

        target.emailText = Utils.findRequiredViewAsType(source, R.id.emailText, "field 'emailText'", EditText::class.java)
        target.resetText = Utils.findRequiredViewAsType(source, R.id.resetText, "field 'resetText'", TextView::class.java)

        val view = Utils.findRequiredView(source, R.id.resetPass, "method 'resetPass'")
        resetPassButton = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                target.apply {
                    val email = emailText!!.text.toString().trim()
                    if (isValidEmail(email)) {
                        authManager.resetPassword(email, RestorePassSentAction(target, email))
                    } else {
                        snackbarManager.show(resources.getString(R.string.IncorrectEmail), window.decorView.findViewById<View>(android.R.id.content)!!)
                    }
                }
            }
        })
    }

    override fun unbind() {
        // A second unbind finds target already null and throws.
        val target = this.target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        target.emailText = null
        target.resetText = null

        // Dropping the listener releases the anonymous handler, which holds a reference to target.
        resetPassButton!!.setOnClickListener(null)
        resetPassButton = null
    }
}
