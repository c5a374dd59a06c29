/*
 * Shows a short or long Snackbar with the given text on the main thread. Each call is launched in
 * GlobalScope, so the returned Job is not tied to any lifecycle and only needs keeping for
 * cancellation.
 */
package app.sync

import android.view.View
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SnackbarManager {
    fun show(text: String, view: View): Job {
        return GlobalScope.launch(Dispatchers.Main) {
            Snackbar.make(view, text, Snackbar.LENGTH_SHORT).show()
        }
    }

    fun showLong(text: String, view: View): Job {
        return GlobalScope.launch(Dispatchers.Main) {
            Snackbar.make(view, text, Snackbar.LENGTH_LONG).show()
        }
    }
}
