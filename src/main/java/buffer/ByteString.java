package buffer;

import android.util.Base64;

import java.util.Arrays;

/**
 * An immutable sequence of bytes held in one array. SegmentedByteString overrides the reads to
 * look at a Buffer's segments instead.
 */
public class ByteString {

    public static final ByteString EMPTY = new ByteString(new byte[0]);

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    // Taken as is, not copied; callers hand over an array nobody else changes.
    private final byte[] data;
    // 0 until hashCode() has run.
    private transient int hashCode;

    public ByteString(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public int size() {
        return data.length;
    }

    /** Same as size(), so a subclass that overrides size() has the matching length. */
    public final int length() {
        return size();
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    public String hex() {
        char[] result = new char[data.length * 2];
        int i = 0;
        for (byte b : data) {
            result[i++] = HEX_DIGITS[(b >> 4) & 0xf];
            result[i++] = HEX_DIGITS[b & 0xf];
        }
        return new String(result);
    }

    public String base64() {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        return offset >= 0 && offset <= data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && BufferChecks.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
    }

    protected int cachedHashCode() {
        return hashCode;
    }

    protected void setCachedHashCode(int hashCode) {
        this.hashCode = hashCode;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ByteString)) {
            return false;
        }
        ByteString that = (ByteString) other;
        return that.size() == data.length && that.rangeEquals(0, data, 0, data.length);
    }

    @Override
    public int hashCode() {
        int cached = hashCode;
        if (cached == 0) {
            cached = Arrays.hashCode(data);
            hashCode = cached;
        }
        return cached;
    }

    @Override
    public String toString() {
        return "[hex=" + hex() + "]";
    }
}
