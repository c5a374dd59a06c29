/*
 * Encodes a non-null bitmap as lossless PNG, then as Base64 without line breaks, and saves it
 * under PHOTO_GOOGLE; a null bitmap leaves preferences unchanged.
 */
package app.sync

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

class PhotoEncodeCallback(private val manager: AuthManager) : Function1<Bitmap?, Unit> {
  override operator fun invoke(bitmap: Bitmap?): Unit = bitmap?.let { bitmap ->
    val stream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
    val bytes = stream.toByteArray()
    manager.preferences.put("PHOTO_GOOGLE", Base64.encodeToString(bytes, Base64.NO_WRAP))
  } ?: Unit
}
