/*
 * Runs the sign-up screen and finishes Google sign-in. onCreate builds a Google sign-in client
 * that asks for the email and an ID token, and onActivityResult passes the chosen account to
 * authManager. On success the guest flag is cleared, a data sync starts and MainActivity opens as
 * a fresh task. On failure the returned error text appears in a long snackbar.
 */
package com.gd.aiwnext.deal.Boarding

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import app.alarms.BaseAppActivity
import com.gd.aiwnext.deal.App
import com.gd.aiwnext.deal.MainActivity
import com.gd.aiwnext.deal.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

class SignUpActivity : BaseAppActivity() {

    @BindView(R.id.alreadyHaveAccount)
    lateinit var alreadyHaveAccount: TextView

    lateinit var googleSignInClient : GoogleSignInClient

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results for request code 1111 are handled here; any other code goes only to the
        // superclass.
        if (requestCode == 1111) {
            val result = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // Throws ApiException when sign-in did not succeed; the empty catch then ends the
                // handler without running either callback.
                val account = result.getResult(ApiException::class.java)
                App.instance.authManager.signInWithGoogle(
                        account!!, {
                    dealStore.put("LOGGED_AS_GUEST", false)
                    dataSyncManager.runSync()
                    // The three flags clear the back stack, so pressing back from MainActivity
                    // does not return to this screen.
                    startActivity(Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                },
                        { snackbarManager.showLong(it!!, window.decorView.findViewById<View>(android.R.id.content)!!) })
            } catch (ignore: ApiException) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.Theme1_NoActionColoredStatus)
        window.statusBarColor = resources.getColor(R.color.theme1Primary)

        if (isSmallScreen()) {
            setContentView(R.layout.activity_signup_small)
        } else {
            setContentView(R.layout.activity_signup)
        }
        ButterKnife.bind(this)

        // OR-ing keeps any flags already set and only adds the underline.
        alreadyHaveAccount.paintFlags = alreadyHaveAccount.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .build()
        googleSignInClient = GoogleSignIn.getClient(this, gso)
        // Signing out at creation clears a Google account left from an earlier session, so the
        // next sign-in starts without one.
        googleSignInClient.signOut()
    }
}
