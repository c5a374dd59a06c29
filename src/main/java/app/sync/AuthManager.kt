/*
 * Wraps a nullable FirebaseAuth: sign-in checks, confirmation and reset mails, Google sign-in and
 * sign-out all read auth, and they give false or null, or make no call, while it is unassigned.
 * Each change of account runs the stored action before the caller's own callback. Failures become
 * localized strings through errorMessage, which reads context.
 */
package app.sync

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.alarm.PhotoLoader
import com.gd.aiwnext.deal.R
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.FirebaseAuthInvalidUserException
import com.google.firebase.auth.FirebaseAuthUserCollisionException
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * The app's sign-in state over FirebaseAuth: who is signed in, e-mail confirmation, password reset,
 * Google sign-in and sign-out. App assigns auth, listener and the action in onCreate.
 */
class AuthManager(val preferences: PreferencesManager) {

    @JvmField
    var auth: FirebaseAuth? = null

    val firebaseAuth: FirebaseAuth?
        get() = auth

    /**
     * The application, for resources.
     */
    var context: Context? = null

    /**
     * Runs whenever the signed-in account changes.
     */
    private var action: () -> Unit = {}

    /**
     * Replaces the callback, so only the last one set runs.
     */
    fun setAction(action: () -> Unit) {
        this.action = action
    }

    /**
     * A user counts as logged in once signed in with a confirmed e-mail (a Google account always
     * is). The user is reloaded first, so a confirmation made in the mail link, or a password
     * changed elsewhere, shows on the next check.
     */
    fun isLoggedIn(): Boolean {
        // Without a current user the reload is skipped and the answer is false.
        val user = auth?.currentUser ?: return false
        user.reload()
        // currentUser is read again instead of reusing user; a missing user or an unconfirmed
        // e-mail gives false.
        return auth?.currentUser?.isEmailVerified == true
    }

    fun isSignedIn() = isLoggedIn()

    fun getAccountId(): String? = auth?.currentUser?.uid

    val email: String?
        get() = auth?.currentUser?.email

    fun sendConfirmationEmail() {
        auth?.currentUser?.sendEmailVerification()
    }

    /**
     * done runs once the reset mail is sent.
     */
    fun resetPassword(email: String, done: () -> Unit) {
        // done runs only on success; on failure, or with no auth, nothing calls back.
        auth?.sendPasswordResetEmail(email)?.addOnSuccessListener { done() }
    }

    fun signOut(done: () -> Unit) {
        // Sign-out comes first, so action and done run with no current user; without auth they
        // still run.
        auth?.signOut()
        action()
        done()
    }

    /**
     * Signs in to Firebase with the Google account's ID token; the account photo is then stored
     * as PHOTO_GOOGLE.
     */
    fun signInWithGoogle(account: GoogleSignInAccount, onDone: () -> Unit, onError: (String?) -> Unit) {
        // With no auth neither onDone nor onError is called.
        val auth = auth ?: return
        val task = auth.signInWithCredential(GoogleAuthProvider.getCredential(account.idToken, null))
        task.addOnSuccessListener {
            val photoUrl = account.photoUrl
            if (photoUrl != null) {
                // The photo loads on the IO dispatcher and does not hold back onDone.
                GlobalScope.launch(Dispatchers.IO) {
                    PhotoLoader(this, photoUrl.toString(), PhotoEncodeCallback(this@AuthManager)).load()
                }
            }
            action()
            onDone()
        }
        // onError gets the localized text, or the exception's own message when context is null.
        task.addOnFailureListener { onError(errorMessage(this, it)) }
    }

    fun runOnMainThread(block: () -> Unit) {
        // A new Handler on the main Looper; the block runs on a later loop turn even when called
        // from the main thread.
        Handler(Looper.getMainLooper()).post(block)
    }

    /**
     * The local user store is read on first use, so the block can run on the next main-thread
     * turn.
     */
    fun runWhenReady(block: () -> Unit) {
        runOnMainThread(block)
    }

    companion object {
        @JvmStatic
        fun markSignedIn(manager: AuthManager) {
            manager.action()
        }

        /**
         * The message shown for a failed sign-in, sign-up or reset.
         */
        @JvmStatic
        fun errorMessage(manager: AuthManager, e: Exception): String? {
            // Example: FirebaseAuthInvalidCredentialsException picks WrongPassword; any exception
            // type not listed picks UnknownError.
            val id = when (e) {
                is FirebaseAuthInvalidUserException -> R.string.NoSuchUser
                is FirebaseAuthInvalidCredentialsException -> R.string.WrongPassword
                is FirebaseAuthUserCollisionException -> R.string.EmailTaken
                else -> R.string.UnknownError
            }
            return manager.context?.resources?.getString(id) ?: e.message
        }
    }
}
