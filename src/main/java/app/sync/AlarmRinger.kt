/*
 * Plays one alarm and ends it through dismiss or snooze. startAlarm stores the intent, sets the
 * Active flag, saves the music volume and reschedules the next run. It then picks a sound with a
 * fallback to the default alarm sound, sets the volume at once or ramps it up in a coroutine,
 * optionally vibrates, starts AlarmService and registers actionReceiver. dismiss and snooze share
 * one teardown that stops the sound, vibration and ramp, restores the volume, clears Active, stops
 * the service and unregisters the receiver. Alarm rows in AlarmsDB are matched on the pi column
 * with the alarm index.
 */
package app.sync

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Vibrator
import androidx.core.content.ContextCompat

import com.gd.aiwnext.deal.App
import com.gd.aiwnext.deal.Receivers.AlarmsReceiver
import com.gd.aiwnext.deal.Receivers.AutoCancelReceiver
import com.gd.aiwnext.deal.Services.AlarmService

import app.alarms.AlarmsFragment
import app.alarm.AlarmScheduler
import app.alarm.FlurryLogger

import java.util.Calendar

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Holds the state of one ringing alarm. startAlarm must run first with notifications enabled,
 * because dismiss and snooze read mainIntent with !!.
 */
class AlarmRinger(@JvmField val context: Context) {
    /**
     * Read from the index extra in startAlarm, with 1 as the default; it serves as the
     * PendingIntent request code and as the pi value of the database row.
     */
    private var alarmIndex: Int = 0
    /**
     * The music stream volume before startAlarm changed it; stays 0 until startAlarm runs.
     */
    private var originalVolume: Int = 0
    private var alarmUri: Uri? = null
    /**
     * Kept so snooze can copy all its extras into the next alarm intent.
     */
    private var mainIntent: Intent? = null
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Each database helper reopens this and closes it again; no handle stays open between calls.
     */
    private var db: SQLiteDatabase? = null
    /**
     * Set only when the started intent carries SNOOZED, and stays 0 otherwise.
     */
    @JvmField var snoozedAt: Long = 0
    /**
     * Holds the Repeat and Autocancel settings, both in minutes.
     */
    private val settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE)
    init {
        // Loads the locale preferences file
        context.getSharedPreferences("Locale", Context.MODE_PRIVATE)
    }
    /**
     * Looked up once per ringer; dismiss and snooze cancel this same vibrator.
     */
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    val actionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                if (it.hasExtra("ACTION_TYPE")) {
                    // An ACTION_TYPE of 2 dismisses, and any other value snoozes for the default
                    // time. Intents without ACTION_TYPE are ignored.
                    when (it.getIntExtra("ACTION_TYPE", 2)) {
                        2 -> dismiss()
                        else -> snoozeDefault()
                    }
                    // After either action, ACTION_NOTIFICATION_PERFORMED is broadcast through the
                    // ringer's own context, not the context passed to onReceive.
                    this@AlarmRinger.context.sendBroadcast(Intent("ACTION_NOTIFICATION_PERFORMED"))
                }
            }
        }
    }
    /**
     * The gentle-wakeup ramp; stays null when no ramp was started.
     */
    private var fadeJob: Job? = null
    /**
     * A percentage of 0 gives silence, and any other percentage gives at least level 1. With a max
     * of 15, 5% gives 75/100 = 0, which is raised to 1, and 50% gives 7.
     */
    fun percentToVolume(percent: Int): Int{
        var volume: Int
        if (percent == 0){
            volume = 0
        } else {
            // Multiplying before dividing keeps small percentages: with a max of 15 and 30%, 15*30
            // = 450 and 450/100 = 4.
            volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * percent / 100
            if (volume == 0) volume=1
        }
        return volume
    }
    /**
     * Stops sound and vibration, cancels the one-shot alarm for type 1 without REPEAT_EVERYDAY,
     * then restores the volume saved in startAlarm.
     */
    fun dismiss() {
        // Cancelled first so the auto-cancel alarm can't fire after this alarm was already
        // stopped.
        cancelAutoCancelAlarm()
        // The ramp is cancelled before the volume is restored, so it can't raise the volume again
        // afterwards.
        fadeJob?.cancel()
        mediaPlayer?.let {
            // stop is called only while playing, and release follows in both cases.
            if (it.isPlaying) {
                it.stop()
            }
            it.release()
        }
        // Cleared so a later call doesn't touch the released player.
        mediaPlayer = null
        vibrator.cancel()
        // A missing type extra counts as 1, so such an alarm is treated as one-shot unless
        // REPEAT_EVERYDAY is set.
        if (mainIntent!!.getIntExtra("type", 1) == 1){
            if (!mainIntent!!.getBooleanExtra("REPEAT_EVERYDAY", false)){
                val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val intent = Intent(context, AlarmsReceiver::class.java)
                // The request code alarmIndex and the receiver class must match the scheduled
                // PendingIntent for cancel to find it, since extras are not compared.
                val pIntent =  PendingIntent.getBroadcast(context, alarmIndex, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                alarmManager.cancel(pIntent)
                // Also marks the row, the alarm list and the sync queue so the one-shot alarm
                // shows as off.
                markAlarmStopped(alarmIndex)
            }
        }
        // Brings back the level saved in startAlarm before the alarm changed it.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0)
        clearActiveFlag()
        // Stopping a service that is not running has no effect.
        context.stopService(Intent(context, AlarmService::class.java))
        // unregisterReceiver throws when the receiver is not registered. The catch lets dismiss
        // and snooze both run without failing.
        try {
            context.unregisterReceiver(actionReceiver)
        } catch (e: Exception){
        }
        // Releasing a wake lock that is not held throws, so it is checked first.
        if (AlarmsReceiver.wakeLock.isHeld) AlarmsReceiver.wakeLock.release()
    }

    fun cancelAutoCancelAlarm(){
        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, AutoCancelReceiver::class.java)
        // Request code 0 matches the auto-cancel alarm set in startAlarm.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        // Cancelling when no auto-cancel alarm was set has no effect.
        alarmManager.cancel(pendingIntent)
    }

    fun snoozeDefault(){
        // Repeat defaults to 10 minutes when the setting was never stored.
        snooze(settings.getInt("Repeat", 10))
    }

    /**
     * repeat is in minutes, so 10 gives 600000 ms. Reusing alarmIndex with FLAG_UPDATE_CURRENT
     * replaces any alarm already pending for this index.
     */
    fun snooze(repeat: Int){
        // The teardown up to vibrator.cancel is the same as in dismiss.
        cancelAutoCancelAlarm()
        fadeJob?.cancel()
        mediaPlayer?.let {
            if (it.isPlaying) {
                it.stop()
            }
            it.release()
        }
        mediaPlayer = null
        vibrator.cancel()
        val nextAlarmIntent = Intent(context, AlarmsReceiver::class.java)
        // Every extra of the ringing intent is copied, so the next ring keeps its sound, volume,
        // days and type, and SNOOZED is added on top.
        nextAlarmIntent.putExtras(mainIntent!!)
        nextAlarmIntent.putExtra("SNOOZED", true)
        // The row is marked snoozed now, and the next startAlarm clears the mark again.
        setSnoozed(context, alarmIndex, true)
        // Wall-clock time, which matches the RTC_WAKEUP clock used below.
        val alarmTime = System.currentTimeMillis() + repeat*60*1000
        val alarmPendingIntent = PendingIntent.getBroadcast(context, alarmIndex, nextAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // From API 23, setExactAndAllowWhileIdle still fires during Doze.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent)
        else
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent)
        // The rest of the teardown after scheduling matches dismiss: volume, Active flag, service,
        // receiver and wake lock.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0)
        clearActiveFlag()
        context.stopService(Intent(context, AlarmService::class.java))
        try {
            context.unregisterReceiver(actionReceiver)
        } catch (e: Exception){
        }
        if (AlarmsReceiver.wakeLock.isHeld) AlarmsReceiver.wakeLock.release()
    }

    fun clearActiveFlag() {
        // apply writes in the background, so the call doesn't wait for the disk.
        context.getSharedPreferences("Active", Context.MODE_PRIVATE).edit().putBoolean("Active", false).apply()
    }

    fun startAlarm(intent: Intent) {
        // With the notification channel disabled, startAlarm does nothing at all: no sound, no
        // state, and mainIntent stays null.
        if (App.instance.notificationHelper.isChannelEnabled()) {
            // Stored first, because dismiss and snooze read type, REPEAT_EVERYDAY and the extras
            // from it.
            this.mainIntent = intent
            // Autocancel is in minutes, and 0 turns it off.
            if (settings.getInt("Autocancel", 0) != 0) {
                val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                val autoCancelIntent = Intent(context, AutoCancelReceiver::class.java)
                // Request code 0 is shared by every alarm, so a new start replaces any pending
                // auto-cancel.
                val alarmPendingIntent = PendingIntent.getBroadcast(context, 0, autoCancelIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                // With Autocancel 5, the alarm stops itself about 300000 ms after it starts.
                val alarmTime = System.currentTimeMillis() + settings.getInt("Autocancel", 0)*60*1000
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent)
                else
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, alarmPendingIntent)
            }
            // Marks an alarm as ringing; clearActiveFlag resets it in dismiss and snooze.
            context.getSharedPreferences("Active", Context.MODE_PRIVATE).edit().putBoolean("Active", true).apply()
            // Saved before any volume change so dismiss and snooze can restore it.
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            alarmIndex = intent.getIntExtra("index", 1)
            // A new ring always clears the snoozed mark on the row, even when the ring came from a
            // snooze.
            setSnoozed(context, alarmIndex, false)
            // Schedules the next occurrence. Type 1 reschedules only when it repeats every day,
            // and other types always do. A missing "days" extra throws.
            if (intent.hasExtra("type")){
                when (intent.getIntExtra("type", 1)) {
                    1 -> if (intent.getBooleanExtra("REPEAT_EVERYDAY", false)) AlarmScheduler.scheduleAlarm(context, AlarmScheduler.AlarmContent(intent.getIntExtra("index", 1), intent.getIntExtra("type", 1),
                        intent.getStringExtra("time"), intent.getStringExtra("Uri"), intent.getStringExtra("comment"), intent.getIntExtra("volume", 1),
                        intent.getStringExtra("fwi"), intent.getStringExtra("swi"), intent.getStringExtra("twi"), intent.getStringExtra("fthwi"), intent.getBooleanExtra("vibrate", false), intent.getBooleanExtra("REPEAT_EVERYDAY", false), intent.getBooleanExtra("GENTLE_WAKEUP", false)),
                        intent.getStringExtra("days")!!)
                    else -> AlarmScheduler.scheduleAlarm(context, AlarmScheduler.AlarmContent(intent.getIntExtra("index", 1), intent.getIntExtra("type", 1),
                        intent.getStringExtra("time"), intent.getStringExtra("Uri"), intent.getStringExtra("comment"), intent.getIntExtra("volume", 1),
                        intent.getStringExtra("fwi"), intent.getStringExtra("swi"), intent.getStringExtra("twi"), intent.getStringExtra("fthwi"), intent.getBooleanExtra("vibrate", false), intent.getBooleanExtra("REPEAT_EVERYDAY", false), intent.getBooleanExtra("GENTLE_WAKEUP", false)),
                        intent.getStringExtra("days")!!)
                }
            }
            val soundUri = intent.getStringExtra("Uri")
            // A Uri string that can't be played is handled later by the fallback in the player
            // setup.
            alarmUri = if (soundUri != null) Uri.parse(soundUri) else null
            // Without a sound Uri, the default alarm ringtone plays and is written to this alarm's
            // row, matched on pi.
            if (alarmUri == null) {
                val alarmIndex = intent.getIntExtra("index", 1)
                val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
                alarmUri = alarmSound
                val values = ContentValues().apply {
                    put("uri", alarmSound.toString())
                }
                // Opened only for this one update and closed right after it.
                db = context.openOrCreateDatabase("AlarmsDB", Context.MODE_PRIVATE, null)
                db?.update("Alarms", values, "pi = ?", arrayOf(alarmIndex.toString()))
                db?.close()
            }
            if (intent.getBooleanExtra("GENTLE_WAKEUP", false)){
                // Gentle wakeup starts at 0 and rises one level per pause up to the target. With a
                // max of 15 and volume 100, that is 15 steps of 5 s, about 75 s.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,0)
                // The volume extra is a percentage, with 1 as the default.
                val userVolume = intent.getIntExtra("volume", 1)
                // Kept so dismiss and snooze can stop the ramp.
                fadeJob = GlobalScope.launch {
                    // The ramp starts from the current level, which is 0 just after the reset
                    // above.
                    var currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                    // The target is recomputed on each step through percentToVolume; with a
                    // percentage of 0 the target is 0 and the loop never runs.
                    while (currentVolume < percentToVolume(userVolume)) {
                        currentVolume++
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0)
                        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                        // fewer volume levels get longer pauses between steps
                        val step = when {
                            max <= 7 -> 10000L
                            max <= 15 -> 5000L
                            max <= 25 -> 3000L
                            max <= 60 -> 2000L
                            else -> 1000L
                        }
                        // delay suspends without blocking a thread, and cancelling fadeJob ends
                        // the loop here.
                        delay(step)
                    }
                }
            }
            else audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, percentToVolume(intent.getIntExtra("volume", 1)),0)
            mediaPlayer = MediaPlayer()
            try {
                alarmUri?.let {
                    mediaPlayer!!.setDataSource(context, it)
                    mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    // Loops until dismiss, snooze or auto-cancel stops it.
                    mediaPlayer!!.isLooping = true
                    // prepare runs synchronously on the calling thread, so a slow source holds up
                    // the rest of startAlarm.
                    mediaPlayer!!.prepare()
                    mediaPlayer!!.start()
                }
            }
            catch (_: Exception) {
                // A sound that cannot be opened or prepared falls back to the default alarm sound.
                try {
                    // reset puts the player back in its idle state so a new data source can be set
                    // after the failed one.
                    mediaPlayer!!.reset()
                    mediaPlayer!!.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                    mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    mediaPlayer!!.isLooping = true
                    mediaPlayer!!.prepare()
                    mediaPlayer!!.start()
                } catch (_: Exception) {
                }
            }
            if (intent.getBooleanExtra("vibrate", false)) {
                // No delay, 1 s on, 1 s off. A repeat index of 0 repeats the whole
                // pattern.
                val pattern = longArrayOf(0, 1000, 1000)
                // Keeps vibrating until vibrator.cancel runs in dismiss or snooze.
                vibrator.vibrate(pattern, 0)
            }
            if (intent.getBooleanExtra("SNOOZED", false)) snoozedAt = System.currentTimeMillis()
            val alarmService = Intent(context, AlarmService::class.java)
            // The service receives the same extras as the alarm intent.
            alarmService.putExtras(intent)
            // From Android O, a service started in the background must use startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    // A failed start is ignored, and the sound and vibration go on without the
                    // service.
                    context.startForegroundService(alarmService)
                } catch (_: Exception){
                }
            } else {
                context.startService(alarmService)
            }
            // Registered on every start and removed in dismiss and snooze.
            ContextCompat.registerReceiver(context, actionReceiver, IntentFilter("ACTION_NOTIFICATION_ALARM"), ContextCompat.RECEIVER_NOT_EXPORTED)
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            // The day is taken in the device's time zone and used only as the analytics value.
            val day = when(calendar.get(Calendar.DAY_OF_WEEK)){
                Calendar.MONDAY -> "MONDAY"
                Calendar.TUESDAY -> "TUESDAY"
                Calendar.WEDNESDAY -> "WEDNESDAY"
                Calendar.THURSDAY -> "THURSDAY"
                Calendar.FRIDAY -> "FRIDAY"
                // Saturday is the last explicit case, so Sunday, the only value left, reaches the
                // else branch.
                Calendar.SATURDAY -> "SATURDAY"
                else -> "SUNDAY"
            }
            // Sent once for every ring that starts while the channel is enabled.
            FlurryLogger.logEvent("ALARM_FIRED", "DAY", day)
        }
    }

    fun markAlarmStopped(index: Int) {
        // Shares the db field with the other helpers, and each one opens and closes its own
        // handle.
        db = context.openOrCreateDatabase("AlarmsDB", Context.MODE_PRIVATE, null)
        // The run flag is stored as the string "false", not as an integer.
        val values = ContentValues().apply { put("run", "false") }
        // When no row has that pi, nothing is updated and no error is raised.
        db?.update("Alarms", values, "pi = ?", arrayOf(index.toString()))
        db?.close()
        // Also turns the alarm off in the alarm list and queues a sync of the alarms.
        AlarmsFragment.setAlarmEnabled(index, false)
        App.instance.dataSyncManager.queueAlarmsSync()
    }

    /**
     * Takes its own context parameter, though the callers here pass the ringer's context.
     */
    fun setSnoozed(context: Context, index: Int, snoozed: Boolean) {
        db = context.openOrCreateDatabase("AlarmsDB", Context.MODE_PRIVATE, null)
        // Stored as the string "true" or "false".
        val values = ContentValues().apply { put("snoozed", snoozed.toString()) }
        db?.update("Alarms", values, "pi = ?", arrayOf(index.toString()))
        db?.close()
    }
}
