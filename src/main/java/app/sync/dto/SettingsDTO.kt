/*
 * Carries the app settings as one Gson-mapped object, with each field under a two- or three-letter
 * JSON key.
 */
package app.sync.dto

import app.vibration.VibrationPattern
import com.google.gson.annotations.SerializedName

/**
 * When a key is absent from the JSON, Gson leaves the field at its JVM default: 0, false, or null
 * for the pattern and snooze lists.
 */
data class SettingsDto(
    @SerializedName("th")
    val theme: Int,
    @SerializedName("vi")
    val vibrate: Boolean,
    @SerializedName("re")
    val repeat: Int,
    @SerializedName("aC")
    val autoCancel: Int,
    @SerializedName("wC")
    val weekChange: Int,
    @SerializedName("wS")
    val wakeScreen: Boolean,
    @SerializedName("lA")
    val limitApplied: Boolean,
    @SerializedName("lU")
    val limitUser: Boolean,
    @SerializedName("pp")
    val profilePicture: Int,
    @SerializedName("uR")
    val rated: Boolean,
    @SerializedName("hF")
    val hourFormat: Int,
    @SerializedName("pT")
    val vPatterns: ArrayList<VibrationPattern>?,
    @SerializedName("cPt")
    val currentPattern: Int,
    @SerializedName("cSt")
    val snoozeTimes: ArrayList<Int>?,
    @SerializedName("csE")
    val customSnooze: Boolean
)
