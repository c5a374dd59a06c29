/*
 * Sets up the login screen, choosing a layout by screen size, underlining the create-account link
 * and building a Google sign-in client. It also receives the Google sign-in result. A returned
 * account goes to the auth manager. On success, the activity marks the user as not a guest, runs a
 * data sync and opens MainActivity as a fresh task. On error, it shows the message in a snackbar.
 */
package com.gd.aiwnext.deal.Boarding

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.TextView
import app.alarms.BaseAppActivity
import butterknife.BindView
import butterknife.ButterKnife
import com.gd.aiwnext.deal.App
import com.gd.aiwnext.deal.MainActivity
import com.gd.aiwnext.deal.R
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

class LogInActivity : BaseAppActivity() {
  @BindView(R.id.createAccount)
  lateinit var createAccount: TextView

  override fun onActivityResult(
      requestCode: Int,
      resultCode: Int,
      data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      // Only this request code is handled; other results stop after the super call.
      1111 -> {
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        try {
          // getResult throws ApiException when sign-in did not succeed, and the catch below then
          // leaves the screen as it is.
          val account = task.getResult(ApiException::class.java)
          App.instance.authManager.signInWithGoogle(account!!, {
            dealStore.put("LOGGED_AS_GUEST", false)
            dataSyncManager.runSync()
            // These flags clear the back stack, so Back from MainActivity does not return to
            // login.
            startActivity(
                Intent(this, MainActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK))
          }, { s ->
            snackbarManager.show(s!!, window.decorView.findViewById<View>(android.R.id.content)!!)
          })
        } catch (e: ApiException) {}
      }
    }
  }

  lateinit var googleSignInClient: GoogleSignInClient

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTheme(R.style.Theme1_NoActionColoredStatus)
    window.statusBarColor = resources.getColor(R.color.theme1Accent)
    if (isSmallScreen()) {
      setContentView(R.layout.activity_login_small)
    } else {
      setContentView(R.layout.activity_login)
    }
    // bind must follow setContentView so createAccount resolves to a view in the chosen layout.
    ButterKnife.bind(this)
    createAccount.paintFlags = (createAccount.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
    val webClientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com"
    val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
        .requestIdToken(webClientId)
        .requestEmail()
        .build()
    googleSignInClient = GoogleSignIn.getClient(this, gso)
    // Signing out on each create drops any cached Google account, so a later sign-in does not
    // silently reuse it.
    googleSignInClient.signOut()
  }
}
