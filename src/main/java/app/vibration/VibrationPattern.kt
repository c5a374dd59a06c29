package app.vibration

import com.google.gson.annotations.SerializedName

/**
 * Gson maps the short JSON keys. Every pattern is written with its ptRn list.
 */
data class VibrationPattern(@JvmField @SerializedName("ptId") val id: Int,
                            @JvmField @SerializedName("ptNm") val name: String,
                            @JvmField @SerializedName("ptRn") val pattern: ArrayList<Boolean>)
