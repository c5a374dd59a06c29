/*
 * Captures SyncDto as a Gson TypeToken, so the full type is kept at runtime.
 */
package app.sync

import app.sync.dto.SyncDto
import com.google.gson.reflect.TypeToken

class SyncTypeToken : TypeToken<SyncDto>()
