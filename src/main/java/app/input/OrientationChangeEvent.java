/*
 * An immutable record of an orientation value and the time it was seen.
 */
package app.input;

public final class OrientationChangeEvent {

    public final long time;
    public final int orientation;

    public OrientationChangeEvent(long time, int orientation) {
        this.time = time;
        this.orientation = orientation;
    }
}
