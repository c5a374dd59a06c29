/*
 * Shows the reset-password screen and fills the email field before the user acts; the reset
 * button's click handling lives in RestorePassActivity_ViewBinding, which fills emailText and
 * resetText during ButterKnife.bind.
 */
package com.gd.aiwnext.deal.Boarding

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import app.alarms.BaseAppActivity
import com.gd.aiwnext.deal.R

class RestorePassActivity : BaseAppActivity() {

    @BindView(R.id.emailText)
    var emailText: EditText? = null

    @BindView(R.id.resetText)
    var resetText: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme1_NoActionColoredStatus)
        window.statusBarColor = resources.getColor(R.color.theme1Accent)

        if (isSmallScreen()) {
            setContentView(R.layout.activity_reset_password_small)
        } else {
            setContentView(R.layout.activity_reset_password)
        }
        // Must run after setContentView so the bound views exist; the non-null assertions on the
        // fields below depend on it.
        ButterKnife.bind(this)

        // A stored reset email takes priority over the account email, and in that branch resetText
        // keeps the text from the layout.
        if (dealStore.get("PWD_RESET_EMAIL", "")!!.isNotEmpty()) {
            emailText!!.setText(dealStore.get("PWD_RESET_EMAIL", ""))
        }
        else {
            val email = authManager.email
            if (email != null) {
                // A known account email turns the prompt into a password change
                emailText!!.setText(email)
                resetText!!.text = resources.getString(R.string.ChangePwd)
            }
        }
    }
}
