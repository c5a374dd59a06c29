package app.sync

import com.google.android.gms.tasks.OnFailureListener
import kotlin.jvm.internal.Ref

/**
 * Sets the shared flag on any failure; the exception itself is discarded.
 */
class FailureListener(val flag: Ref.BooleanRef) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        flag.element = true
    }
}
