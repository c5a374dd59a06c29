/*
 * An interface for a source of session events, with a nested Callback type that declares no
 * methods.
 */
package app.events;

/**
 * Something that reports session events to a Callback.
 */
public interface EventSource {

    interface Callback {
    }
}
