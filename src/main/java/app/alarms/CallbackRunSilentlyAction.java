/*
 * Wraps a Function0 payload so that invoking this action passes it to TDLEditor.runSilently, then
 * returns null rather than the payload's result.
 */
package app.alarms;

import com.gd.aiwnext.deal.TDLEditor;

import kotlin.jvm.functions.Function0;

public final class CallbackRunSilentlyAction implements Function0 {
    public final Function0 payload;

    public CallbackRunSilentlyAction(Function0 payload) {
        this.payload = payload;
    }

    @Override
    public final Object invoke() {
        TDLEditor.runSilently(this.payload);
        return null;
    }
}
