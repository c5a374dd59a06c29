/*
 * Captures NotesDto as a Gson TypeToken, so the full type is kept at runtime.
 */
package app.sync

import app.sync.dto.NotesDto
import com.google.gson.reflect.TypeToken

class NotesTypeToken : TypeToken<NotesDto>()
