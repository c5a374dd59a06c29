/*
 * Gson wrapper for the note records stored under JSON key notes.
 */
package app.sync.dto

import app.model.NoteRecord
import com.google.gson.annotations.SerializedName

data class NotesDto(
    @SerializedName("notes")
    val notes: List<NoteRecord>?
)
