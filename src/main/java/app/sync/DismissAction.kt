package app.sync

class DismissAction(
    private val dataSyncManager: DataSyncManager
) : () -> Unit {
    /**
     * Dismissal counts as a finished step and fires the onComplete handler.
     */
    override fun invoke() {
        dataSyncManager.syncCallbacks.second.invoke()
    }
}
