/*
 * Wraps a byte array and renders it as UTF-8, Base64 without line breaks, or lowercase hex.
 * substring and toAsciiLowerCase return new instances, and equals compares contents through
 * rangeEquals.
 */
package app.bytes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An immutable sequence of bytes. hash caches hashCode (0: not computed yet).
 */
public class ByteString {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Held as given and not copied, so callers must not change the array after construction.
     */
    final byte[] data;
    transient int hash;

    public ByteString(byte[] data) {
        this.data = data;
    }

    public int size() {
        return data.length;
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    public String utf8() {
        return new String(data, StandardCharsets.UTF_8);
    }

    public String base64() {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public String hex() {
        char[] result = new char[data.length * 2];
        int c = 0;
        for (byte b : data) {
            // Masking after the shift drops sign extension. Byte -1 gives (-1 >> 4) & 0xf = 15 and
            // -1 & 0xf = 15, which prints as "ff".
            result[c++] = HEX_DIGITS[(b >> 4) & 0xf];
            result[c++] = HEX_DIGITS[b & 0xf];
        }
        return new String(result);
    }

    public ByteString substring(int beginIndex, int endIndex) {
        // beginIndex equal to endIndex passes this check and yields an empty ByteString.
        if (beginIndex < 0 || endIndex > data.length || endIndex < beginIndex) {
            throw new IllegalArgumentException("beginIndex=" + beginIndex + " endIndex=" + endIndex);
        }
        if (beginIndex == 0 && endIndex == data.length) {
            return this;
        }
        return new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    public ByteString toAsciiLowerCase() {
        byte[] lower = data.clone();
        for (int i = 0; i < lower.length; i++) {
            if (lower[i] >= 'A' && lower[i] <= 'Z') {
                // 'A' - 'a' is -32, so subtracting it adds 32: 'A' (65) becomes 'a' (97). Bytes
                // outside A to Z, including negative non-ASCII bytes, stay as they are.
                lower[i] = (byte) (lower[i] - ('A' - 'a'));
            }
        }
        return new ByteString(lower);
    }

    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Swaps the roles so that the array overload does the bounds checks on both sides.
        return other.rangeEquals(otherOffset, this.data, offset, byteCount);
    }

    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Out-of-range offsets return false instead of throwing. With 5 bytes, offset 3 and
        // byteCount 3 fail because 3 <= 2 is false.
        return offset >= 0 && offset <= data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
    }

    public void write(Buffer buffer) {
        buffer.write(data, 0, data.length);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ByteString
                && ((ByteString) o).size() == data.length
                && ((ByteString) o).rangeEquals(0, data, 0, data.length);
    }

    @Override
    public int hashCode() {
        int result = hash;
        // An array whose hash happens to be 0 is rehashed on every call.
        return result != 0 ? result : (hash = Arrays.hashCode(data));
    }

    @Override
    public String toString() {
        return "[size=" + data.length + " hex=" + hex() + "]";
    }
}
