/*
 * Hosts the email sign-up screen: onCreate themes the window, inflates a small or regular layout,
 * binds the annotated fields and underlines troublesSignUp. It then attaches one
 * PasswordRuleWatcher to passwordText. The watcher rechecks the password on every edit and swaps
 * the pwdRule1 icon, so the rule indicator follows the current text.
 */
package com.gd.aiwnext.deal.Boarding

import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.alarms.BaseAppActivity
import app.alarm.isValidPassword
import butterknife.BindView
import butterknife.ButterKnife
import com.gd.aiwnext.deal.R
import com.gd.aiwnext.deal.Support.Views.MeowProgress

class EmailSignUpActivity : BaseAppActivity() {
    
    @BindView(R.id.troublesSignUp)
    lateinit var troublesSignUp : TextView
    
    @BindView(R.id.passwordText)
    lateinit var passwordText : EditText

    @BindView(R.id.emailText)
    lateinit var emailText : EditText
    
    @BindView(R.id.viewPassword)
    lateinit var viewPassword : ImageView
    
    @BindView(R.id.progressBar)
    lateinit var progressBar : MeowProgress
    
    @BindView(R.id.pwdRule1)
    lateinit var pwdRule1 : ImageView
    
    @BindView(R.id.signUp)
    lateinit var signUp : LinearLayout
    var passwordVisible : Boolean = false 

    /**
     * An inner class, so it can reach passwordText, pwdRule1 and resources of the enclosing
     * activity. Only onTextChanged does any work.
     */
    inner class PasswordRuleWatcher : TextWatcher {
        override public fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {  } 
            override public fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Reads the field rather than s and trims it, so leading or trailing spaces do not
            // count toward isValidPassword.
            val password = passwordText.text.toString().trim()
            // Shows the checked icon when the trimmed text passes isValidPassword, and the
            // unchecked icon otherwise, including for empty text.
            pwdRule1.setImageDrawable(resources.getDrawable(if (isValidPassword(password)) R.drawable.password_req_checked else R.drawable.password_req_unchecked))
            
        }
        override public fun afterTextChanged(s: Editable) {  }
    }
    val passwordWatcher : PasswordRuleWatcher = PasswordRuleWatcher()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme1_NoActionColoredStatus)
        
        this.getWindow().setStatusBarColor(getResources().getColor(R.color.theme1Primary))
        if (isSmallScreen()) {
            setContentView(R.layout.activity_email_signup_small)
        } else {
            setContentView(R.layout.activity_email_signup)
        }

        ButterKnife.bind(this)

        troublesSignUp.paintFlags = troublesSignUp.paintFlags.or(Paint.UNDERLINE_TEXT_FLAG)
        
        progressBar.setTheme(getTheme())
        
        // Added after ButterKnife.bind so onTextChanged never runs against unset lateinit fields.
        passwordText.addTextChangedListener(passwordWatcher)
    }
    
}
