/*
 * NONE is one shared instance whose timeoutNanos starts at 0.
 */
package app.bytes;

/**
 * How long a Sink or Source may block; NONE never times out.
 */
public class Timeout {

    public static final Timeout NONE = new Timeout();

    public long timeoutNanos;
}
