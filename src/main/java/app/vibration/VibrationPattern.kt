package app.vibration

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the short JSON keys; a missing ptRn leaves pattern null.
 */
data class VibrationPattern(@SerializedName("ptId") val id: Int,
                            @SerializedName("ptNm") val name: String,
                            @SerializedName("ptRn") val pattern: ArrayList<Boolean>?)
