/*
 * Adds an event to whatever collection it is given; any thread safety comes from that collection.
 */
package app.core2.task;

import java.util.Collection;

public final class Dispatcher {

    /**
     * Queues the event on the session's event list.
     */
    public static <T> void dispatch(Collection<T> queue, T event) {
        queue.add(event);
    }
}
