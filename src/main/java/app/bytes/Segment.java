/*
 * One node of a Buffer's circular doubly linked list; push splices a node in after this one and
 * changes only the links of this node, its old next and the new node.
 */
package app.bytes;

/**
 * A piece of a Buffer: bytes data[pos..limit), linked in a circular list. A shared segment's
 * array is also referenced elsewhere and must not be written; owner tells whether it may be
 * appended to.
 */
public final class Segment {

    public final byte[] data;
    public int pos;
    public int limit;
    public boolean shared;
    public boolean owner;
    public Segment next;
    public Segment prev;

    public Segment(byte[] data, int pos, int limit, boolean shared, boolean owner) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
        this.shared = shared;
        this.owner = owner;
    }

    /**
     * Inserts segment after this one and returns it.
     */
    public Segment push(Segment segment) {
        // next must be non-null, which holds in a circular list. Pushing B after a lone A leaves A
        // and B pointing at each other in both directions.
        segment.prev = this;
        segment.next = next;
        next.prev = segment;
        next = segment;
        return segment;
    }
}
