package app.progress.anim

import android.view.View
import android.view.ViewGroup
import com.gd.aiwnext.deal.Support.Views.MeowProgress
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Every 10 ms turns each child of the progress' inner group a little further,
 * the later children faster than the earlier ones.
 */
suspend fun rotateProgress(progress: MeowProgress) {
    delay(10)
    while (true) {
        // View rotation may only change on the main thread. The loop itself runs on the caller's
        // dispatcher and ends only when the coroutine is cancelled.
        withContext(Dispatchers.Main) {
            val group: ViewGroup = progress.getChildAt(0) as ViewGroup
            for (i in 0 until group.childCount) {
                val child: View = group.getChildAt(i)
                var rotation: Float = child.rotation
                when (i) {
                    // After 100 ticks (about one second) the first child has turned 500 degrees,
                    // and the fourth and later ones 800.
                    0 -> rotation += 5.0f
                    1 -> rotation += 6.0f
                    2 -> rotation += 7.0f
                    else -> rotation += 8.0f
                }
                child.rotation = rotation
            }
        }
        delay(10)
    }
}
