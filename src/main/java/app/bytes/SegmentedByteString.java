/*
 * Presents the first byteCount bytes of a buffer's linked segments as one immutable byte string
 * without copying them. The constructor walks the buffer twice: first to count the segments that
 * cover byteCount bytes, then to record each segment's array, cumulative end offset and start
 * position, flagging each segment as shared. Reads find a byte's segment by binary search over the
 * cumulative ends, then turn the logical position into an index within that segment's array.
 * Operations that need contiguous bytes, such as hex, base64, utf8, substring and serialization,
 * first copy everything into a plain ByteString.
 */
package app.bytes;

import java.util.Arrays;

public final class SegmentedByteString extends ByteString {
  /**
   * One array per covered segment, held by reference, so the same array is also reachable from the
   * buffer's segment.
   */
  public final transient byte[][] segments;

  /**
   * The first {@code segments.length} entries hold the cumulative byte count
   * through the end of each segment. The remaining entries hold the start
   * position of each segment within its data array.
   */
  public final transient int[] directory;

  public SegmentedByteString(Buffer buffer, int byteCount) {
    super(null);

    Util.checkOffsetAndCount(buffer.size, 0, byteCount);

    // Walk through the buffer to count the segments needed.
    int offset = 0;
    int segmentCount = 0;
    // The loop stops as soon as offset reaches byteCount, so the last counted segment may be only
    // partly used. An empty segment would record a zero-length range and is rejected instead.
    for (Segment s = buffer.head; offset < byteCount; s = s.next) {
      if (s.limit == s.pos) {
        throw new AssertionError("s.limit == s.pos");
      }
      int segmentSize = s.limit - s.pos;
      segmentCount++;
      offset += segmentSize;
    }

    this.segments = new byte[segmentCount][];
    this.directory = new int[segmentCount * 2];

    // Walk through the buffer again to assign segments and build the directory.
    int byteCountSoFar = 0;
    int offsetSoFar = 0;
    for (Segment s = buffer.head; byteCountSoFar < byteCount; s = s.next) {
      segments[offsetSoFar] = s.data;
      byteCountSoFar += s.limit - s.pos;
      // Clamps the last segment to the requested length. For example, with two 8192-byte segments
      // and byteCount 10000, the entries become 8192 and then 10000 rather than 16384, so size()
      // reports 10000.
      if (byteCountSoFar > byteCount) {
        byteCountSoFar = byteCount;
      }
      directory[offsetSoFar] = byteCountSoFar;
      // Reads must start at s.pos, not 0, because bytes before pos in the shared array are not
      // part of the segment's data.
      directory[segments.length + offsetSoFar] = s.pos;
      // Flags the buffer's segment because its array is now also referenced from this string.
      s.shared = true;
      offsetSoFar++;
    }
  }

  /**
   * Java serialization calls this to substitute a contiguous ByteString, so the transient segment
   * fields never need serializing.
   */
  private Object writeReplace() {
    ByteString byteString = toByteString();
    return byteString;
  }

  @Override
  public void write(Buffer buffer) {
    int s = 0;
    int pos = 0;
    while (s < segments.length) {
      int segmentPos = directory[segments.length + s];
      int nextSegmentOffset = directory[s];
      int segmentSize = nextSegmentOffset - pos;

      // Each segment's size is the gap between consecutive cumulative ends. The new segment reuses
      // the stored array over that range instead of copying the bytes.
      Segment segment = new Segment(
          segments[s], segmentPos, segmentPos + segmentSize, true, false);
      if (buffer.head == null) {
        // An empty buffer gets a one-element circular list whose prev and next point to itself;
        // otherwise the segment is pushed after head.prev.
        buffer.head = segment.prev = segment.next = segment;
      } else {
        buffer.head.prev.push(segment);
      }

      pos = nextSegmentOffset;
      s++;
    }
    // After the loop, pos equals the final cumulative end, which is the total byte count.
    buffer.size += pos;
  }

  public final int segment(int pos) {
    // Searching for pos + 1 finds the first segment whose cumulative end exceeds pos. With ends
    // [5, 12], pos 4 finds 5 at index 0, while pos 5 searches for 6, misses, and ~s turns
    // insertion point 1 into segment 1.
    int s = Arrays.binarySearch(directory, 0, segments.length, pos + 1);
    return s >= 0 ? s : ~s;
  }

  public final ByteString toByteString() {
    return new ByteString(toByteArray());
  }

  @Override
  public String base64() {
    return toByteString().base64();
  }

  @Override
  public boolean equals(Object o) {
    return o == this || o instanceof ByteString
        && ((ByteString) o).size() == size()
        && rangeEquals(0, (ByteString) o, 0, size());
  }

  @Override
  public int hashCode() {
    // Zero marks an uncached hash; the 31-based polynomial is computed once over the bytes in
    // order, walking the segments without flattening them.
    int result = hash;
    if (result != 0) return result;

    result = 1;
    int s = 0;
    int pos = 0;
    while (s < segments.length) {
      byte[] segment = segments[s];
      int segmentPos = directory[segments.length + s];
      int nextSegmentOffset = directory[s];
      int segmentSize = nextSegmentOffset - pos;

      for (int i = segmentPos, limit = segmentPos + segmentSize; i < limit; i++) {
        result = 31 * result + segment[i];
      }

      pos = nextSegmentOffset;
      s++;
    }
    hash = result;
    return result;
  }

  @Override public byte getByte(int pos) {
    // The upper bound is the last cumulative end, which is the total size.
    Util.checkOffsetAndCount(directory[segments.length - 1], pos, 1);

    int s = segment(pos);
    int segmentOffset = s == 0 ? 0 : directory[s - 1];
    int segmentPos = directory[segments.length + s];

    // With ends [5, 12] and starts [100, 0], pos 7 maps to segment 1 with offset 5, which gives
    // array index 7 - 5 + 0 = 2.
    return segments[s][pos - segmentOffset + segmentPos];
  }

  @Override
  public String hex() {
    return toByteString().hex();
  }

  @Override
  public boolean rangeEquals(
      int offset, ByteString other, int otherOffset, int byteCount) {
    // An out-of-range request returns false instead of throwing.
    if (offset < 0 || offset > size() - byteCount) return false;

    for (
        int s = segment(offset), pos = offset, limit = offset + byteCount;
        pos < limit;
        s++
    ) {
      int s_offset = s == 0 ? 0 : directory[s - 1];
      int s_pos = directory[segments.length + s];

      // directory[s] - s_offset + s_offset is just directory[s], so each pass compares from pos up
      // to the earlier of limit and the segment's end, never crossing into the next segment.
      int segmentSize = Math.min(limit, directory[s] - s_offset + s_offset) - pos;
      if (!other.rangeEquals(otherOffset, segments[s], pos - s_offset + s_pos, segmentSize)) {
        return false;
      }

      otherOffset += segmentSize;
      pos += segmentSize;
    }
    return true;
  }

  @Override
  public String toString() {
    return toByteString().toString();
  }

  @Override
  public boolean rangeEquals(
      int offset, byte[] other, int otherOffset, int byteCount) {
    // Also checks that the requested range fits within the other array.
    if (offset < 0 || offset > size() - byteCount
        || otherOffset < 0 || otherOffset > other.length - byteCount) {
      return false;
    }

    for (
        int s = segment(offset), pos = offset, limit = offset + byteCount;
        pos < limit;
        s++
    ) {
      int s_offset = s == 0 ? 0 : directory[s - 1];
      int s_pos = directory[segments.length + s];

      int segmentSize = Math.min(limit, directory[s] - s_offset + s_offset) - pos;
      if (!Util.arrayRangeEquals(
          segments[s], pos - s_offset + s_pos, other, otherOffset, segmentSize)) {
        return false;
      }

      otherOffset += segmentSize;
      pos += segmentSize;
    }
    return true;
  }

  @Override
  public int size() {
    // The last cumulative end equals the byte count.
    return directory[segments.length - 1];
  }

  @Override
  public ByteString substring(int beginIndex, int endIndex) {
    return toByteString().substring(beginIndex, endIndex);
  }

  @Override
  public ByteString toAsciiLowerCase() {
    return toByteString().toAsciiLowerCase();
  }

  @Override public byte[] toByteArray() {
    byte[] result = new byte[directory[segments.length - 1]];

    int s = 0;
    int pos = 0;
    while (s < segments.length) {
      int s_pos = directory[segments.length + s];
      int nextSegmentOffset = directory[s];
      int segmentSize = nextSegmentOffset - pos;
      // Each segment's bytes are copied to the position where the previous segment ended.
      System.arraycopy(segments[s], s_pos, result, pos, segmentSize);
      pos += segmentSize;
      s++;
    }

    return result;
  }

  @Override
  public String utf8() {
    return toByteString().utf8();
  }
}
