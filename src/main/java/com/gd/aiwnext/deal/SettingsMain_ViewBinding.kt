/*
 * Binds the SettingsMain screen's views to its fields and gives the clickable ones their handlers,
 * then undoes all of it in unbind. The constructor looks up each required view in source and
 * stores it on target. For views with a handler, it also keeps the view in one of its own fields
 * and attaches a debounced listener. The handlers write preferences and queue a sync, open other
 * screens or outside apps, or run a full log-out. Log-out cancels scheduled broadcasts, empties
 * the tables and preference files, and restarts onboarding. unbind may run once: it nulls target's
 * fields, removes every listener, and throws on a second call.
 */
package com.gd.aiwnext.deal

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.annotation.CallSuper
import androidx.annotation.UiThread

import butterknife.Unbinder
import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Utils

import com.gd.aiwnext.deal.Boarding.BoardingActivity
import com.gd.aiwnext.deal.Boarding.RestorePassActivity
import com.gd.aiwnext.deal.Pro.ActivityPremium
import com.gd.aiwnext.deal.Receivers.AlarmsReceiver
import com.gd.aiwnext.deal.Receivers.NotificationsReceiver
import com.gd.aiwnext.deal.Receivers.TDLReceiver
import com.gd.aiwnext.deal.Support.Views.CompatSwitch

import app.alarm.FlurryLogger

/**
 * All binding happens in the constructor on the UI thread and must be undone by a single unbind
 * call. Between the two, target stays non-null.
 */
class SettingsMain_ViewBinding @UiThread constructor(target: SettingsMain, source: View) : Unbinder {
    /**
     * Set to null by unbind, and that null is how a second unbind call is detected.
     */
    var target: SettingsMain? = target
    /**
     * This field and the View fields after it hold each clickable view only so that unbind can
     * detach its listener. The handlers reach all other state through target.
     */
    var screenOnSwitchView: View? = null

    var hourFormatSwitchView: View? = null

    var changePasswordView: View? = null

    var logOutView: View? = null

    var createAccountView: View? = null

    var notificationSettingsView: View? = null

    var optimizationWarningView: View? = null


    var vpSettingsView: View? = null

    var becomeProView: View? = null

    var proPurchasedView: View? = null

    var instagramView: View? = null

    var twitterView: View? = null

    var settingsBackView: View? = null

    init {


        // Each lookup throws IllegalStateException, with the quoted description in its message,
        // when the id is missing from source or the view has another type. So the layout must
        // contain every id bound here.
        target.Vibrate = Utils.findRequiredViewAsType(source, R.id.VibrateSwitch, "field 'Vibrate'", CompatSwitch::class.java)
        target.SoundLayout = Utils.findRequiredViewAsType(source, R.id.SoundLayout, "field 'SoundLayout'", FrameLayout::class.java)
        target.Autocancel = Utils.findRequiredViewAsType(source, R.id.AutocancelLayout, "field 'Autocancel'", FrameLayout::class.java)
        target.RepeatInterval = Utils.findRequiredViewAsType(source, R.id.RepeatIntervalLayout, "field 'RepeatInterval'", RelativeLayout::class.java)
        target.WeekChangeLayout = Utils.findRequiredViewAsType(source, R.id.WeekChangeLayout, "field 'WeekChangeLayout'", FrameLayout::class.java)
        target.PrivacyPolicy = Utils.findRequiredViewAsType(source, R.id.privacyPolicy, "field 'PrivacyPolicy'", FrameLayout::class.java)
        target.SoundText = Utils.findRequiredViewAsType(source, R.id.sound, "field 'SoundText'", TextView::class.java)
        target.AutocancelText = Utils.findRequiredViewAsType(source, R.id.autocancel, "field 'AutocancelText'", TextView::class.java)
        target.WeekChangeText = Utils.findRequiredViewAsType(source, R.id.week_change_text, "field 'WeekChangeText'", TextView::class.java)
        target.SendFeedback = Utils.findRequiredViewAsType(source, R.id.sendFeedback, "field 'SendFeedback'", RelativeLayout::class.java)
        // For views with a handler, the plain view is found first and then cast for the target
        // field. The same view object receives the listener and is stored for unbind.
        var view = Utils.findRequiredView(source, R.id.ScreenOnSwitch, "field 'screenOnSwitch' and method 'screenSwitchClicked'")
        target.screenOnSwitch = Utils.castView(view, R.id.ScreenOnSwitch, "field 'screenOnSwitch'", CompatSwitch::class.java)
        screenOnSwitchView = view
        // The debounced listener ignores further taps on any debounced view until a reset posted
        // to the main thread has run. A quick double tap therefore runs the handler once.
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(clickedView: View) {
                // A switch toggles itself before its click listener runs, so isChecked already
                // holds the new state. The !! relies on unbind not having cleared the field yet.
                target.settingsPrefs.edit().putBoolean("WAKE_SCREEN", target.screenOnSwitch!!.isChecked).apply()
                // apply updates the in-memory value at once and writes to disk later, so the
                // queued sync runs after the new value is visible.
                target.dataSyncManager.queueSettingsSync()
            }
        })
        view = Utils.findRequiredView(source, R.id.HourFormatSwitch, "field 'hourFormatSwitch' and method 'hourFormatClicked'")
        target.hourFormatSwitch = Utils.castView(view, R.id.HourFormatSwitch, "field 'hourFormatSwitch'", CompatSwitch::class.java)
        hourFormatSwitchView = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(clickedView: View) {
                // 2 stands for the 24-hour format, 1 for the 12-hour one
                target.dealStore.put("IS_24_HOUR_FORMAT", if (target.hourFormatSwitch!!.isChecked) 2 else 1)
                // Example: a checked switch stores 2 under IS_24_HOUR_FORMAT and an unchecked one
                // stores 1. Then a sync is queued, as for the wake-screen switch.
                target.dataSyncManager.queueSettingsSync()
            }
        })
        view = Utils.findRequiredView(source, R.id.changePassword, "field 'changePassword' and method 'changePassword'")
        target.changePassword = Utils.castView(view, R.id.changePassword, "field 'changePassword'", RelativeLayout::class.java)
        changePasswordView = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(clickedView: View) {
                // Changing the password opens RestorePassActivity and leaves this screen on the
                // back stack.
                target.startActivity(Intent(target, RestorePassActivity::class.java))
            }
        })
        view = Utils.findRequiredView(source, R.id.logOut, "field 'logOut' and method 'logOut'")
        target.logOut = Utils.castView(view, R.id.logOut, "field 'logOut'", RelativeLayout::class.java)
        logOutView = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(clickedView: View) {
                // When auth is null the sign-out is skipped, but the local wipe below still runs.
                target.authManager.auth?.signOut()

                // Cancel every scheduled note, alarm and task reminder
                val database = target.database
                // Cancelling has to happen before the tables are emptied, because the request
                // codes are read from those rows. After the DELETE statements they would be gone
                // and the alarms would stay scheduled.
                val alarmManager = database.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // AlarmManager.cancel matches a pending broadcast by request code and by the
                // Intent's target, not by its extras. So a fresh Intent for the same receiver
                // finds it. Example: a note whose priority is 7 cancels the NotificationsReceiver
                // broadcast with request code 7.
                database.loadNotes(false).map { it.priority }.forEach {
                    alarmManager.cancel(PendingIntent.getBroadcast(database.context, it,
                            Intent(database.context, NotificationsReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                }
                // Alarms use their pendingId as the request code and AlarmsReceiver as the target.
                database.loadAlarms(false).map { it.pendingId }.forEach {
                    alarmManager.cancel(PendingIntent.getBroadcast(database.context, it,
                            Intent(database.context, AlarmsReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                }
                // Inner cards use pendingId with TDLReceiver. The three loops differ only in the
                // list loaded, the id field and the receiver class.
                database.loadInnerCards().map { it.pendingId }.forEach {
                    alarmManager.cancel(PendingIntent.getBroadcast(database.context, it,
                            Intent(database.context, TDLReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                }

                // Only the rows are removed, and the tables stay in place empty, so later loads
                // return empty lists.
                target.database.notesDb.execSQL("DELETE FROM Notes")
                target.database.alarmsDb.execSQL("DELETE FROM Alarms")
                target.database.tdloDb.execSQL("DELETE FROM TDLO")
                target.database.tdliDb.execSQL("DELETE FROM TDLI")

                // Clear the settings but keep the tutorial flags
                val preferencesManager = target.dealStore
                // Both flags are read before anything is cleared and fall back to false when
                // unset. The !! only guards against get returning null.
                val subtaskTutorialViewed = preferencesManager.get("SUBTASK_TUTORIAL_VIEWED", false)!!
                val taskToSubtaskTutorialViewed = preferencesManager.get("TASK_TO_SUBTASK_TUTORIAL_VIEWED", false)!!
                // The two puts below write the saved tutorial flags back after this file is
                // emptied.
                target.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE).edit().clear().apply()
                preferencesManager.put("SUBTASK_TUTORIAL_VIEWED", subtaskTutorialViewed)
                preferencesManager.put("TASK_TO_SUBTASK_TUTORIAL_VIEWED", taskToSubtaskTutorialViewed)
                // Each listed preference file is emptied in turn. A preference file not named here
                // keeps its data across log-out.
                for (name in listOf("Settings", "IdCount", "AlarmCount", "TDLIndex", "InnerCount", "Deal", "Locale",
                        "NotesDataBaseCreated", "DataBaseNotes", "FirstLaunchAlarms", "AlarmCountSet", "FirstLaunchTDL")) {
                    target.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply()
                }

                // NEW_TASK with CLEAR_TASK replaces the whole task with the onboarding screen, so
                // back can't return to this signed-out settings screen. finish then ends this
                // activity as well.
                target.startActivity(Intent(target, BoardingActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                target.finish()
            }
        })

        // accountInfo is bound without a handler, like the separators, photo and email views
        // below.
        target.accountInfo = Utils.findRequiredViewAsType(source, R.id.accountInfo, "field 'accountInfo'", LinearLayout::class.java)
        view = Utils.findRequiredView(source, R.id.createAccount, "field 'createAccount' and method 'createAccount'")
        target.createAccount = Utils.castView(view, R.id.createAccount, "field 'createAccount'", RelativeLayout::class.java)
        createAccountView = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(clickedView: View) {
                // This opens the same onboarding activity as log-out, but without task flags, so
                // this settings screen stays underneath it.
                target.startActivity(Intent(target, BoardingActivity::class.java))
            }
        })

        target.createAccountSeparator = Utils.findRequiredView(source, R.id.createAccountSeparator, "field 'createAccountSeparator'")
        target.changePasswordSeparator = Utils.findRequiredView(source, R.id.changePasswordSeparator, "field 'changePasswordSeparator'")
        target.logOutSeparator = Utils.findRequiredView(source, R.id.logOutSeparator, "field 'logOutSeparator'")
        target.accountPhoto = Utils.findRequiredViewAsType(source, R.id.accountPhoto, "field 'accountPhoto'", ImageView::class.java)
        target.accountEmail = Utils.findRequiredViewAsType(source, R.id.accountEmail, "field 'accountEmail'", TextView::class.java)
        // The result isn't stored; the call only requires that the id exists in the layout.
        Utils.findRequiredViewAsType(source, R.id.lastSynced, "field 'lastSynced'", TextView::class.java)

        view = Utils.findRequiredView(source, R.id.notificationSettings, "field 'notificationSettings' and method 'notificationSettings'")
        target.notificationSettings = Utils.castView(view, R.id.notificationSettings, "field 'notificationSettings'", RelativeLayout::class.java)
        notificationSettingsView = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(clickedView: View) {
                // The app's page in the system notification settings is chosen by package name.
                // NEW_TASK lets that page run in its own task.
                target.startActivity(Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, target.packageName))
            }
        })

        view = Utils.findRequiredView(source, R.id.optimizationWarning, "field 'optimizationWarning' and method 'warningClicked'")
        target.optimizationWarning = Utils.castView(view, R.id.optimizationWarning, "field 'optimizationWarning'", LinearLayout::class.java)
        optimizationWarningView = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(clickedView: View) {
                // The dialog is shown through the app-wide helper, using this activity's fragment
                // manager.
                App.instance.batteryOptimizationHelper.showOptimizationDialog(target.supportFragmentManager)
            }
        })
        target.warning = Utils.findRequiredViewAsType(source, R.id.warning, "field 'warning'", FrameLayout::class.java)

        view = Utils.findRequiredView(source, R.id.vibrationPatternSettings, "field 'vpSettings' and method 'onVpClicked'")
        target.vpSettings = Utils.castView(view, R.id.vibrationPatternSettings, "field 'vpSettings'", FrameLayout::class.java)
        vpSettingsView = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(clickedView: View) {
                // Vibration patterns are available with the purchase only
                if (target.dealPrefs.getBoolean("Deal", false)) {
                    target.startActivity(Intent(target, VPatternsActivity::class.java))
                } else {
                    // The SOURCE extra marks the entry point: VIBRATION_PATTERN here, MENU from
                    // the becomePro and proPurchased handlers.
                    target.startActivity(Intent(target, ActivityPremium::class.java).putExtra("SOURCE", "VIBRATION_PATTERN"))
                }
            }
        })

        target.vpName = Utils.findRequiredViewAsType(source, R.id.vpName, "field 'vpName'", TextView::class.java)
        target.vpDivider = Utils.findRequiredView(source, R.id.vpDivider, "field 'vpDivider'")

        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", ScrollView::class.java)

        view = Utils.findRequiredView(source, R.id.becomePro, "field 'becomePro' and method 'upgradeToPro'")
        target.becomePro = Utils.castView(view, R.id.becomePro, "field 'becomePro'", TextView::class.java)
        becomeProView = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(clickedView: View) {
                // Opens the same premium screen with the same SOURCE value as the proPurchased
                // handler below.
                target.startActivity(Intent(target, ActivityPremium::class.java).putExtra("SOURCE", "MENU"))
            }
        })

        target.sayHi = Utils.findRequiredViewAsType(source, R.id.sayHi, "field 'sayHi'", TextView::class.java)
        target.proPurchasedLayout = Utils.findRequiredViewAsType(source, R.id.proPurchasedLayout, "field 'proPurchasedLayout'", LinearLayout::class.java)

        // proPurchased has no target field. Only its click is bound, and the view is kept so
        // unbind can clear it.
        view = Utils.findRequiredView(source, R.id.proPurchased, "method 'openProPage'")
        proPurchasedView = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(clickedView: View) {
                target.startActivity(Intent(target, ActivityPremium::class.java).putExtra("SOURCE", "MENU"))
            }
        })
        view = Utils.findRequiredView(source, R.id.instagram, "method 'instagram'")
        instagramView = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(clickedView: View) {
                val uri = Uri.parse("https://www.instagram.com/exampleapp/")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // setPackage restricts resolution to the Instagram app. If that app isn't
                // installed, startActivity throws and the catch below retries without a package.
                intent.setPackage("com.instagram.android")
                try {
                    target.startActivity(intent)
                } catch (e: Exception) {
                    // The Instagram app is missing, fall back to any app that opens the link
                    try {
                        target.startActivity(Intent(Intent.ACTION_VIEW, uri))
                    } catch (e: Exception) {
                        // No app can open the link
                    }
                }
                // The event is logged whether or not any app opened the link.
                FlurryLogger.logEvent("SOCIAL", "INSTAGRAM", "LINK_CLICKED")
            }
        })
        view = Utils.findRequiredView(source, R.id.twitter, "method 'twitter'")
        twitterView = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(clickedView: View) {
                // Open the profile in the Twitter app when it is installed, else in the browser
                val intent = try {
                    // getPackageInfo throws NameNotFoundException when the app is absent. That
                    // exception selects the web address instead of the app scheme.
                    target.packageManager.getPackageInfo("com.twitter.android", 0)
                    Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=exampleapp"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                } catch (e: Exception) {
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/exampleapp"))
                }
                target.startActivity(intent)
                // Logged after the start request, as in the Instagram handler.
                FlurryLogger.logEvent("SOCIAL", "TWITTER", "LINK_CLICKED")
            }
        })
        view = Utils.findRequiredView(source, R.id.settingsBack, "method 'back'")
        settingsBackView = view
        view.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(clickedView: View) {
                // The back view acts the same as the system back button for this activity.
                target.onBackPressed()
            }
        })
    }

    @CallSuper
    override fun unbind() {
        // Clearing target before anything else makes a second unbind throw instead of running the
        // cleanup twice.
        val target = target ?: throw IllegalStateException("Bindings already cleared.")
        this.target = null

        // Nulling target's fields releases the views it holds. Once they are null, the handlers'
        // !! reads would throw, so their listeners are removed below as well.
        target.Vibrate = null
        target.SoundLayout = null
        target.Autocancel = null
        target.RepeatInterval = null
        target.WeekChangeLayout = null
        target.PrivacyPolicy = null
        target.SoundText = null
        target.AutocancelText = null
        target.WeekChangeText = null
        target.SendFeedback = null
        target.screenOnSwitch = null
        target.hourFormatSwitch = null
        target.changePassword = null
        target.logOut = null
        target.accountInfo = null
        target.createAccount = null
        target.createAccountSeparator = null
        target.changePasswordSeparator = null
        target.logOutSeparator = null
        target.accountPhoto = null
        target.accountEmail = null
        target.notificationSettings = null
        target.optimizationWarning = null
        target.warning = null
        target.vpSettings = null
        target.vpName = null
        target.vpDivider = null
        target.scrollView = null
        target.becomePro = null
        target.sayHi = null
        target.proPurchasedLayout = null

        // Each stored view is checked, detached from its listener and dropped. The listeners
        // capture target, so removing them keeps the views from holding on to the activity.
        if (screenOnSwitchView != null) {
            screenOnSwitchView!!.setOnClickListener(null)
            screenOnSwitchView = null
        }
        if (hourFormatSwitchView != null) {
            hourFormatSwitchView!!.setOnClickListener(null)
            hourFormatSwitchView = null
        }
        if (changePasswordView != null) {
            changePasswordView!!.setOnClickListener(null)
            changePasswordView = null
        }
        if (logOutView != null) {
            logOutView!!.setOnClickListener(null)
            logOutView = null
        }
        if (createAccountView != null) {
            createAccountView!!.setOnClickListener(null)
            createAccountView = null
        }
        if (notificationSettingsView != null) {
            notificationSettingsView!!.setOnClickListener(null)
            notificationSettingsView = null
        }
        if (optimizationWarningView != null) {
            optimizationWarningView!!.setOnClickListener(null)
            optimizationWarningView = null
        }
        if (vpSettingsView != null) {
            vpSettingsView!!.setOnClickListener(null)
            vpSettingsView = null
        }
        if (becomeProView != null) {
            becomeProView!!.setOnClickListener(null)
            becomeProView = null
        }
        if (proPurchasedView != null) {
            proPurchasedView!!.setOnClickListener(null)
            proPurchasedView = null
        }
        if (instagramView != null) {
            instagramView!!.setOnClickListener(null)
            instagramView = null
        }
        if (twitterView != null) {
            twitterView!!.setOnClickListener(null)
            twitterView = null
        }
        if (settingsBackView != null) {
            settingsBackView!!.setOnClickListener(null)
            settingsBackView = null
        }
    }
}
