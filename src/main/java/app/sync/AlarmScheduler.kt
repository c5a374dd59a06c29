/*
 * Looks up the system alarm service once, when built from a context.
 */
package app.sync

import android.app.AlarmManager
import android.content.Context

class AlarmScheduler(val context: Context) {
    val alarmManager: AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
}
