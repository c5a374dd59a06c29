/*
 * After a Boolean task completes, runs TestUserChecker on the settings, ignoring the task's result
 * and any exception.
 */
package app.sync

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class SyncCompleteListener(private val manager: DealSettings) : OnCompleteListener<Boolean> {
    override fun onComplete(task: Task<Boolean>) {
        try {
            TestUserChecker(manager)()
        } catch (ignored: Exception) {
        }
    }
}
