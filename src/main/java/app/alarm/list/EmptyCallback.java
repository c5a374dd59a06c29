/*
 * Singleton Callback whose run does nothing, usable wherever a Callback is required but no action
 * is wanted.
 */
package app.alarm.list;

import app.alarm.Callback;

final public class EmptyCallback implements Callback {
    static final public EmptyCallback instance = new EmptyCallback();

    private EmptyCallback() {
    }

    @Override
    final public void run() {
    }
}
