package app.sync

import app.sync.dto.AlarmsDTO
import com.google.gson.reflect.TypeToken

/**
 * Subclassing keeps the generic type AlarmsDTO at runtime, so Gson can read it.
 */
class AuthResponseType : TypeToken<AlarmsDTO>()
