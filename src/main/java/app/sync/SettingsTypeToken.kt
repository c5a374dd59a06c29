/*
 * Captures SettingsDto as a Gson TypeToken, so the full type is kept at runtime.
 */
package app.sync

import app.sync.dto.SettingsDto
import com.google.gson.reflect.TypeToken

class SettingsTypeToken : TypeToken<SettingsDto>()
