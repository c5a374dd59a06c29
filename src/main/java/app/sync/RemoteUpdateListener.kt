package app.sync

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RemoteUpdateListener(
    private val dataSyncManager: DataSyncManager
) : Function1<String, Unit> {
    override fun invoke(message: String) {
        dataSyncManager.mergeDone = true
        // The refresh indicator is shown on the main thread; its exceptions are swallowed, and the
        // uploads do not wait for it.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                dataSyncManager.syncCallbacks.first.invoke()
            } catch (e: Exception) {
            }
        }
        dataSyncManager.uploadLocalChanges()
    }
}
