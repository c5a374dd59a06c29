package app.sync

class DismissAction(
    private val dataSyncManager: DataSyncManager
) : () -> Unit {
    /**
     * Hides the refresh indicator once a sync step has finished.
     */
    override fun invoke() {
        dataSyncManager.syncCallbacks.second.invoke()
    }
}
