package app.sync

import com.google.android.gms.tasks.OnFailureListener
import kotlin.jvm.internal.Ref

/**
 * Sets the shared flag on any failure; the exception itself is discarded. Built with an error
 * callback instead, it hands on the exception's message.
 */
class FailureListener(val flag: Ref.BooleanRef?, private val onError: ((String) -> Unit)? = null) : OnFailureListener {
    constructor(onError: (String) -> Unit) : this(null, onError)

    override fun onFailure(exception: Exception) {
        flag?.element = true
        val message = exception.message
        // Exceptions without a message are dropped, so onError never receives null.
        if (message != null) {
            onError?.invoke(message)
        }
    }
}
