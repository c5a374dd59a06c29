/*
 * Callable action that unregisters the host's action receiver from the host's context.
 */
package app.sync

class ReceiverUnregisterAction(val host: AlarmRinger) : () -> Unit
{
    override fun invoke()
    {
        host.context.unregisterReceiver(host.actionReceiver)
    }
}
