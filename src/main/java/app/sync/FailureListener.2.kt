package app.sync

import com.google.android.gms.tasks.OnFailureListener

class FailureListener(private val onError: (String) -> Unit) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        val message = exception.message
        // Exceptions without a message are dropped, so onError never receives null.
        if (message != null) {
            onError.invoke(message)
        }
    }
}
