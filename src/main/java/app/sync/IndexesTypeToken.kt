/*
 * Captures IndexesDto as a Gson TypeToken, so the full type is kept at runtime.
 */
package app.sync

import app.sync.dto.IndexesDto
import com.google.gson.reflect.TypeToken

class IndexesTypeToken : TypeToken<IndexesDto>()
