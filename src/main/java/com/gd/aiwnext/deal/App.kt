/*
 * Application subclass that builds and wires the process-wide services when the app process
 * starts, and exposes them through public fields and the companion's instance. onCreate first
 * stops the process if required splits are missing. It then registers notification channels,
 * creates preferences, database and snackbar helpers, and applies the stored theme. After starting
 * analytics and the font interceptor, it constructs the managers and links them by assigning
 * properties. Order matters: prefs must be loaded before applyTheme, and FirebaseApp must be
 * initialised before the auth, storage and remote-config instances are fetched.
 */
package com.gd.aiwnext.deal

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Process
import android.util.Log
import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryPerformance
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.firebase.storage.FirebaseStorage
import com.smartlook.sdk.smartlook.Smartlook
import app.sync.AuthManager
import app.sync.BatteryOptimizationHelper
import app.sync.BillingManager
import app.sync.DataSyncManager
import app.sync.DealSettings
import app.sync.NoOpAction
import app.sync.NotificationChannelChecker
import app.sync.PreferencesManager
import app.sync.ReminderDatabase
import app.sync.SnackbarManager
import app.sync.SyncCompleteListener
import app.sync.AlarmRinger
import io.github.inflationx.calligraphy3.CalligraphyConfig
import io.github.inflationx.calligraphy3.CalligraphyInterceptor
import io.github.inflationx.viewpump.ViewPump

/**
 * Other code reaches the shared services through App.instance or by casting the application
 * context, and reads the lateinit fields below.
 */
class App : MultiDexApplication() {

    /**
     * Like every lateinit field here, this is assigned only in onCreate, so reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var database: ReminderDatabase

    lateinit var preferencesManager: PreferencesManager

    lateinit var remoteConfigManager: DealSettings

    lateinit var billingManager: BillingManager
    /**
     * Each manager receives its collaborators through property assignment in onCreate rather than
     * through its constructor.
     */
    lateinit var dataSyncManager: DataSyncManager
    lateinit var batteryOptimizationHelper: BatteryOptimizationHelper
    lateinit var authManager: AuthManager
    lateinit var notificationHelper: NotificationChannelChecker
    lateinit var snackbarManager: SnackbarManager
    lateinit var alarmRinger: AlarmRinger

    /**
     * Stays null until onCreate loads the "Settings" file, and applyTheme dereferences it with !!,
     * so calling applyTheme before that throws.
     */
    var prefs: SharedPreferences? = null
    var selectedTheme = 0
    @JvmField var themeStyle = 0
    @JvmField var dialogThemeStyle = 0
    @JvmField var noActionBarThemeStyle = 0
    @JvmField var coloredStatusThemeStyle = 0

    /**
     * Reads the stored "Theme" number, defaulting to 1, and maps it to a family of four style
     * resources. For example, a stored 3 selects Theme3, Theme3Dialog, Theme3_NoActionBar and
     * Theme3_NoActionColoredStatus, then applies Theme3. Any number outside 1 to 14 leaves the
     * four fields unchanged, at 0 on the first call.
     */
    fun applyTheme() {
        selectedTheme = prefs!!.getInt("Theme", 1)
        when (selectedTheme) {
            1 -> {
                themeStyle = R.style.Theme1
                dialogThemeStyle = R.style.Theme1Dialog
                noActionBarThemeStyle = R.style.Theme1_NoActionBar
                coloredStatusThemeStyle = R.style.Theme1_NoActionColoredStatus
            }
            2 -> {
                themeStyle = R.style.Theme2
                dialogThemeStyle = R.style.Theme2Dialog
                noActionBarThemeStyle = R.style.Theme2_NoActionBar
                coloredStatusThemeStyle = R.style.Theme2_NoActionColoredStatus
            }
            3 -> {
                themeStyle = R.style.Theme3
                dialogThemeStyle = R.style.Theme3Dialog
                noActionBarThemeStyle = R.style.Theme3_NoActionBar
                coloredStatusThemeStyle = R.style.Theme3_NoActionColoredStatus
            }
            4 -> {
                themeStyle = R.style.Theme4
                dialogThemeStyle = R.style.Theme4Dialog
                noActionBarThemeStyle = R.style.Theme4_NoActionBar
                coloredStatusThemeStyle = R.style.Theme4_NoActionColoredStatus
            }
            5 -> {
                themeStyle = R.style.Theme5
                dialogThemeStyle = R.style.Theme5Dialog
                noActionBarThemeStyle = R.style.Theme5_NoActionBar
                coloredStatusThemeStyle = R.style.Theme5_NoActionColoredStatus
            }
            6 -> {
                themeStyle = R.style.Theme6
                dialogThemeStyle = R.style.Theme6Dialog
                noActionBarThemeStyle = R.style.Theme6_NoActionBar
                coloredStatusThemeStyle = R.style.Theme6_NoActionColoredStatus
            }
            7 -> {
                themeStyle = R.style.Theme7
                dialogThemeStyle = R.style.Theme7Dialog
                noActionBarThemeStyle = R.style.Theme7_NoActionBar
                coloredStatusThemeStyle = R.style.Theme7_NoActionColoredStatus
            }
            8 -> {
                themeStyle = R.style.Theme8
                dialogThemeStyle = R.style.Theme8Dialog
                noActionBarThemeStyle = R.style.Theme8_NoActionBar
                coloredStatusThemeStyle = R.style.Theme8_NoActionColoredStatus
            }
            9 -> {
                themeStyle = R.style.Theme9
                dialogThemeStyle = R.style.Theme9Dialog
                noActionBarThemeStyle = R.style.Theme9_NoActionBar
                coloredStatusThemeStyle = R.style.Theme9_NoActionColoredStatus
            }
            10 -> {
                themeStyle = R.style.Theme10
                dialogThemeStyle = R.style.Theme10Dialog
                noActionBarThemeStyle = R.style.Theme10_NoActionBar
                coloredStatusThemeStyle = R.style.Theme10_NoActionColoredStatus
            }
            11 -> {
                themeStyle = R.style.Theme11
                dialogThemeStyle = R.style.Theme11Dialog
                noActionBarThemeStyle = R.style.Theme11_NoActionBar
                coloredStatusThemeStyle = R.style.Theme11_NoActionColoredStatus
            }
            12 -> {
                themeStyle = R.style.Theme12
                dialogThemeStyle = R.style.Theme12Dialog
                noActionBarThemeStyle = R.style.Theme12_NoActionBar
                coloredStatusThemeStyle = R.style.Theme12_NoActionColoredStatus
            }
            13 -> {
                themeStyle = R.style.Theme13
                dialogThemeStyle = R.style.Theme13Dialog
                noActionBarThemeStyle = R.style.Theme13_NoActionBar
                coloredStatusThemeStyle = R.style.Theme13_NoActionColoredStatus
            }
            14 -> {
                themeStyle = R.style.Theme14
                dialogThemeStyle = R.style.Theme14Dialog
                noActionBarThemeStyle = R.style.Theme14_NoActionBar
                coloredStatusThemeStyle = R.style.Theme14_NoActionColoredStatus
            }
        }
        // This guard keeps setTheme from being called with an unmatched, zero style ID when the
        // stored number has no branch.
        when (selectedTheme) {
            in 1..14 -> setTheme(themeStyle)
        }
    }

    override fun onCreate() {
        // Stop here when the installation lacks required splits
        if (MissingSplitsManagerFactory.create(this).disableAppIfMissingRequiredSplits()) {
            // The early return skips super.onCreate and all initialisation below, so no field of
            // this class is set on this path.
            Process.killProcess(Process.myPid())
            return
        }

        // Enables vector drawables from resources before super.onCreate, ahead of any view
        // inflation.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate()
        // Published right after super.onCreate, so other code can reach the services through the
        // companion once onCreate has run.
        instance = this

        notificationHelper = NotificationChannelChecker(this)
        // NotificationChannel exists only from API 26, so older devices skip channel setup
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = notificationHelper.context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            val notesChannel = NotificationChannel("CHANNEL_NOTIFICATIONS", "Notes", NotificationManager.IMPORTANCE_HIGH)
            notesChannel.setShowBadge(true)
            notificationManager.createNotificationChannel(notesChannel)

            val tdlChannel = NotificationChannel("CHANNEL_TDL", "To-dos", NotificationManager.IMPORTANCE_HIGH)
            tdlChannel.setShowBadge(true)
            notificationManager.createNotificationChannel(tdlChannel)

            // The alarms channel has no sound and may bypass Do Not Disturb; the older
            // "CHANNEL_ALARMS" channel is deleted on each start.
            val alarmsChannel = NotificationChannel("NEW_CHANNEL_ALARMS", "Alarms", NotificationManager.IMPORTANCE_HIGH)
            alarmsChannel.setSound(null, null)
            alarmsChannel.setBypassDnd(true)
            notificationManager.createNotificationChannel(alarmsChannel)
            notificationManager.deleteNotificationChannel("CHANNEL_ALARMS")
        }

        // The sync flag is written false here and again in the data-sync section, so it starts
        // cleared before dataSyncManager.initialize runs.
        preferencesManager = PreferencesManager(this)
        // The flag is cleared on every process start and again before dataSyncManager is wired.
        preferencesManager.put("SYNC_BROADCAST_SET", false)

        database = ReminderDatabase(this)

        snackbarManager = SnackbarManager()

        // Must come before applyTheme, which reads this preferences file without a null check.
        prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE)
        applyTheme()

        //FLURRY
        FlurryAgent.Builder()
                .withCaptureUncaughtExceptions(true) // Ensure this line is added.
                .withIncludeBackgroundSessionsInMetrics(true)
                .withLogLevel(Log.VERBOSE)
                .withPerformanceMetrics(FlurryPerformance.ALL)
                .build(this, "YOUR_FLURRY_API_KEY")

        // Default font for all inflated views
        ViewPump.init(
                ViewPump.builder()
                        .addInterceptor(
                                CalligraphyInterceptor(
                                        CalligraphyConfig.Builder().setDefaultFontPath("fonts/OpenSans-Regular.ttf")
                                                .setFontAttrId(R.attr.fontPath).build()
                                )
                        )
                        .build()
        )

        // Built before Firebase is initialised; none of these constructors is given a Firebase
        // instance.
        billingManager = BillingManager(this@App)

        dataSyncManager = DataSyncManager(this)
        batteryOptimizationHelper = BatteryOptimizationHelper(this@App, preferencesManager)
        authManager = AuthManager(preferencesManager)
        remoteConfigManager = DealSettings(this@App)

        //AUTHMANAGER
        FirebaseApp.initializeApp(this@App)
        // FirebaseAuth.getInstance needs the default FirebaseApp, which is why initializeApp is
        // called just above.
        authManager.auth = FirebaseAuth.getInstance()
        // NoOpAction is installed as the auth manager's action at startup.
        authManager.setAction(NoOpAction)
        authManager.context = this@App

        //DATASYNCMANAGER
        preferencesManager.put("SYNC_BROADCAST_SET", false)
        // Root reference of the default Storage bucket for this FirebaseApp.
        dataSyncManager.reference = FirebaseStorage.getInstance().reference
        dataSyncManager.auth = authManager
        dataSyncManager.prefs = preferencesManager
        dataSyncManager.database = database
        // Called only after reference, auth, prefs and database are all assigned.
        dataSyncManager.initialize()

        //REMOTECONFIGMANAGER
        remoteConfigManager.authManager = authManager
        remoteConfigManager.preferencesManager = preferencesManager
        remoteConfigManager.remoteConfig = FirebaseRemoteConfig.getInstance()
        // With a 3600-second minimum interval, a fetch within an hour of the previous one is
        // served from the cached values instead of the network.
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build()
        // These calls are asynchronous and are not awaited; the defaults from R.xml.defaults apply
        // until activated values replace them.
        remoteConfigManager.remoteConfig!!.setConfigSettingsAsync(configSettings)
        remoteConfigManager.remoteConfig!!.setDefaultsAsync(R.xml.defaults)
        // addOnCompleteListener runs on both success and failure, so SyncCompleteListener receives
        // remoteConfigManager either way.
        remoteConfigManager.remoteConfig!!.fetchAndActivate()
                .addOnCompleteListener(SyncCompleteListener(remoteConfigManager))

        // Session recording is set up last, after all the services above are wired.
        Smartlook.setup("YOUR_SMARTLOOK_API_KEY")
    }

    /**
     * Only delegates to the superclass; the platform does not call onTerminate on production
     * devices, so no cleanup is placed here.
     */
    override fun onTerminate() {
        super.onTerminate()
    }

    /**
     * Set once in onCreate after super.onCreate, and reading it before then throws.
     */
    companion object {
        lateinit var instance: App
    }
}
