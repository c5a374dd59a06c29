/*
 * Another singleton Callback with an empty run, usable where a non-null Callback must be passed
 * but nothing should happen.
 */
package app.alarm.list;

import app.alarm.Callback;

final public class NoOpCallback implements Callback {
    public static final NoOpCallback instance = new NoOpCallback();

    private NoOpCallback() {
    }

    @Override
    final public void run() {
    }
}
