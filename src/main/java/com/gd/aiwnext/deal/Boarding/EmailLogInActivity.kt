/*
 * Hosts the email log-in screen. onCreate sets the theme and status bar color, inflates a small or
 * regular layout, then binds the annotated view fields. EmailLogInActivity_ViewBinding fills those
 * fields and attaches all click handling, so this class only styles the views and holds the
 * password visibility state.
 */
package com.gd.aiwnext.deal.Boarding

import android.graphics.Paint
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.alarms.BaseAppActivity
import butterknife.BindView
import butterknife.ButterKnife
import com.gd.aiwnext.deal.R
import com.gd.aiwnext.deal.Support.Views.MeowProgress

class EmailLogInActivity : BaseAppActivity() {

    @BindView(R.id.troublesLogIn)
    lateinit var troublesLogIn : TextView
    
    @BindView(R.id.forgotPassword)
    lateinit var forgotPassword : TextView
    
    @BindView(R.id.passwordText)
    lateinit var passwordText : EditText

    @BindView(R.id.emailText)
    lateinit var emailText : EditText
    
    @BindView(R.id.viewPassword)
    lateinit var viewPassword : ImageView

    @BindView(R.id.progressBar)
    lateinit var progressBar : MeowProgress

    @BindView(R.id.logIn)
    lateinit var logIn : LinearLayout
    
    /**
     * The viewPassword click handler reads and flips this on each tap to choose the icon and
     * whether the text is masked.
     */
    var passwordVisible : Boolean = false
    
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme1_NoActionColoredStatus)

        this.getWindow().setStatusBarColor(getResources().getColor(R.color.theme1Accent))
        if (isSmallScreen()) {
            setContentView(R.layout.activity_email_login_small)
        } else {
            setContentView(R.layout.activity_email_login)
        }

        // Binding must come before the lines below, because the lateinit fields stay unset until
        // then.
        ButterKnife.bind(this)

        troublesLogIn.paintFlags = troublesLogIn.paintFlags.or(Paint.UNDERLINE_TEXT_FLAG)
        forgotPassword.paintFlags = forgotPassword.paintFlags.or(Paint.UNDERLINE_TEXT_FLAG)
        
        // Called after setTheme above, so the progress view receives the theme chosen for this
        // screen.
        progressBar.setTheme(getTheme())
    }
}
