/*
 * Gson wrapper for the alarm records stored under JSON key alarms.
 */
package app.sync.dto

import app.model.AlarmRecord
import com.google.gson.annotations.SerializedName

data class AlarmsDto(
    @SerializedName("alarms")
    val alarms: List<AlarmRecord>?
)
