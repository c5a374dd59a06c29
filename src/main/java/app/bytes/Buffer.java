/*
 * Appends bytes to a circular doubly linked list of Segments and keeps size as the running total.
 * Each write copies its bytes into its own new segment at the tail, so the caller may reuse its
 * array afterwards.
 */
package app.bytes;

/**
 * Bytes held in a circular list of segments, head first.
 */
public final class Buffer {

    public Segment head;
    public long size;

    /**
     * Appends a copy of bytes[offset..offset+byteCount).
     */
    public Buffer write(byte[] bytes, int offset, int byteCount) {
        Util.checkOffsetAndCount(bytes.length, offset, byteCount);
        byte[] copy = new byte[byteCount];
        System.arraycopy(bytes, offset, copy, 0, byteCount);
        Segment segment = new Segment(copy, 0, byteCount, false, true);
        if (head == null) {
            // The first segment links to itself both ways, so head.prev is the tail from then on.
            head = segment.prev = segment.next = segment;
        } else {
            // Pushing after the tail places the new segment last, just before head.
            head.prev.push(segment);
        }
        size += byteCount;
        return this;
    }
}
