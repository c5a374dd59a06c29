/*
 * Obtains the Application reflectively on first access to the object and logs the outcome;
 * findActivity unwraps a context chain to its Activity. getAppContext needs that lookup, or an
 * outside assignment to application, to have set a non-null value.
 */
package app.core2

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import java.lang.ref.WeakReference

@SuppressLint("PrivateApi")
object AppContext {

    private val tag = "AppContext"

    var application: Application? = null

    init {
        // Hidden API: ActivityThread.currentApplication()
        try {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val currentApplication = activityThreadClass.getDeclaredMethod("currentApplication")
            // The static method is invoked with a null receiver; a null result makes the cast
            // throw, so application stays null.
            application = currentApplication.invoke(null) as Application
        } catch (e: Exception) {
        }
        if (application == null) {
            Logger.error(-1, tag, "Cannot obtain application context!")
        } else {
            Logger.info(-1, tag, "Application context obtained")
        }
    }

    fun findActivity(context: Context): Activity? {
        var ctx: Context? = context
        while (ctx != null) {
            if (ctx is Activity) {
                return ctx
            }
            try {
                // DecorContext keeps its activity in a weak reference
                if (ctx.javaClass == Class.forName("com.android.internal.policy.DecorContext")) {
                    val weakReference = ReflectUtil.getField("mActivityContext", ctx)

                    // The referent may already be cleared; the walk then falls through to the
                    // unwrapping checks below.
                    val activity = (weakReference as WeakReference<*>).get()
                    if (activity is Activity) {
                        return activity
                    }
                }
            } catch (e: Exception) {
            }
            // A non-wrapper has no base context to follow, and reaching the Application ends the
            // search with null.
            if (ctx !is ContextWrapper || ctx is Application) {
                return null
            }
            ctx = ctx.baseContext
        }
        return null
    }

    fun getAppContext(): Context {
        // Throws a NullPointerException if application is still null.
        return application!!.applicationContext
    }
}
