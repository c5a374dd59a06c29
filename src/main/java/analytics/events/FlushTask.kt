/*
 * Forwards each run to the manager's flushPendingEvents and keeps no state of its own.
 */
package analytics.events

/**
 * Periodic task writing the manager's pending events out.
 */
internal class FlushTask(private val manager: AnalyticsManager) : Runnable {
    override fun run() {
        manager.flushPendingEvents()
    }
}
