/*
 * Gson type token for deserializing AlarmsDto.
 */
package app.sync

import app.sync.dto.AlarmsDto
import com.google.gson.reflect.TypeToken

class AlarmsTypeToken : TypeToken<AlarmsDto>()
