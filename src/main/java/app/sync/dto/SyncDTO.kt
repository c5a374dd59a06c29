package app.sync.dto

import com.google.gson.annotations.SerializedName

/**
 * Holds one sync id per synced section; the JSON keys must stay stable.
 */
data class SyncDto(
    @SerializedName("aSI")
    var alarmsSyncId: String,
    @SerializedName("nSI")
    var notesSyncId: String,
    @SerializedName("tSI")
    var todoSyncId: String,
    @SerializedName("iTSI")
    var innerTodoSyncId: String,
    @SerializedName("sSI")
    var settingsSyncId: String,
    @SerializedName("idSI")
    var indexesSyncId: String
)
