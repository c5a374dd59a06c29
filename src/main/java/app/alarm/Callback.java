/*
 * Parameterless action that the billing and list code hold and run to signal an event.
 */
package app.alarm;

public interface Callback {
        void run();
}
