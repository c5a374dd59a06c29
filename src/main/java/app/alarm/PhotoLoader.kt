package app.alarm

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import kotlinx.coroutines.CoroutineScope
import app.util.tryOrDefault
import java.net.URL

class PhotoLoader(
    private val scope: CoroutineScope,
    private val url: String,
    private val onLoaded: (Bitmap?) -> Unit,
) {
    fun load() {

        // Falls back to null when the photo can't be downloaded or decoded
        val photo = tryOrDefault({
            val ins = URL(url).openStream()
            ins.use { BitmapFactory.decodeStream(it) }
        }, {
            null
        })

        onLoaded(photo)
    }
}
