package app.sync.dto

import com.google.gson.annotations.SerializedName

/**
 * JSON keys are abbreviated; changing one breaks reading existing payloads.
 */
data class IndexesDto(
    @SerializedName("nI")
    val notesIndex: Int,
    @SerializedName("aI")
    val alarmsIndex: Int,
    @SerializedName("tI")
    val todosIndex: Int,
    @SerializedName("iTI")
    val innerTodosIndex: Int
)
