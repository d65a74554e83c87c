/*
 * Presents the readable bytes of a buffer's segment chain as a `ByteString` without copying them.
 * The constructor keeps each covered segment's data array and fills a directory of cumulative end
 * offsets and start positions. It also marks those segments shared, so `SegmentPool.recycle` will
 * not reuse them. Reads find a logical position's segment by binary search in `segmentIndex`, then
 * turn it into an index in that segment's array using the previous end offset and the stored
 * start. `hashCode`, the two range comparisons and `toByteArray` walk the segments in order with
 * the same arithmetic, while `base64`, `hex` and `toString` first copy into a flat `ByteString`.
 */
package buffer;

import java.util.Arrays;

public final class SegmentedByteString extends ByteString {
    // First half: cumulative end offset of each segment; second half: start position inside each segment's data.
    private final transient int[] directory;
    /**
     * One data array per covered segment; entry i pairs with `directory[i]` and
     * `directory[segments.length + i]`.
     */
    private final transient byte[][] segments;

    /**
     * Takes the first `byteCount` bytes starting at the buffer head; `byteCount` may not exceed
     * `buffer.size()`.
     */
    public SegmentedByteString(Buffer buffer, int byteCount) {
        super(ByteString.EMPTY.getData());
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(buffer, "buffer");
        BufferChecks.checkOffsetAndCount(buffer.size(), 0L, (long) byteCount);
        // The first pass only counts the segments needed to cover byteCount. A list that ends too
        // early reaches the Intrinsics.throwNpe() call.
        int segmentCount = 0;
        Segment s = buffer.head;

        int offset;
        for (offset = 0; offset < byteCount; ++segmentCount) {
            if (s == null) {
                kotlin.jvm.internal.Intrinsics.throwNpe();
            }

            // An empty segment would give two equal end offsets, and the binary search in
            // `segmentIndex` relies on them rising strictly.
            if (s.limit == s.pos) {
                throw new AssertionError("s.limit == s.pos");
            }

            offset += s.limit - s.pos;
            s = s.next;
        }

        this.segments = new byte[segmentCount][];
        this.directory = new int[segmentCount * 2];
        Segment next = buffer.head;
        offset = 0;
        int i = 0;

        for (int pos = 0; pos < byteCount; ++i) {
            Segment current = next;
            if (next == null) {
                kotlin.jvm.internal.Intrinsics.throwNpe();
                current = next;
            }

            this.segments[i] = current.data;
            offset += current.limit - current.pos;
            int limit = offset;
            // The last segment may hold more bytes than needed, so its end offset is clamped;
            // segments of 5 and 8 bytes with `byteCount` 10 give end offsets [5, 10].
            if (offset > byteCount) {
                limit = byteCount;
            }

            this.directory[i] = limit;
            this.directory[this.segments.length + i] = current.pos;
            // Shared segments are skipped by `SegmentPool.recycle`, so these arrays are not reset
            // or handed out while this string refers to them.
            current.shared = true;
            pos += current.limit - current.pos;
            next = current.next;
        }
    }

    private final int segmentIndex(int pos) {
        // Searching for pos + 1 yields the first segment whose end offset is above pos. With ends
        // [5, 10], pos 4 finds 5 at index 0. Pos 5 misses 6, and the insertion point decodes to 1.
        int index = Arrays.binarySearch(this.directory, 0, this.segments.length, pos + 1);
        if (index < 0) {
            index = ~index;
        }

        return index;
    }

    private final ByteString asByteString() {
        return new ByteString(this.toByteArray());
    }

    @Override
    public int size() {
        // The last cumulative end offset equals the total length.
        return this.directory[this.segments.length - 1];
    }

    @Override
    public boolean equals(Object other) {
        if (other != this) {
            // Lengths are compared first, then contents through `segmentRangeEquals`, so any
            // `ByteString` with the same bytes is equal to this one.
            if (other instanceof ByteString && ((ByteString) other).length() == this.length() && this.segmentRangeEquals(0, (ByteString) other, 0, this.length())) {
                return true;
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public String base64() {
        return this.asByteString().base64();
    }

    @Override
    public byte getByte(int pos) {
        BufferChecks.checkOffsetAndCount((long) this.directory[this.segments.length - 1], (long) pos, 1L);
        int s = this.segmentIndex(pos);
        int segmentOffset;
        if (s == 0) {
            segmentOffset = 0;
        } else {
            segmentOffset = this.directory[s - 1];
        }

        // With ends [5, 10] and starts [3, 0], pos 7 gives segment 1, previous end 5 and start 0,
        // so it reads index 2 of that array.
        int segmentPos = this.directory[this.segments.length + s];
        return this.segments[s][pos - segmentOffset + segmentPos];
    }

    @Override
    public int hashCode() {
        // Zero means "not yet computed", so a hash that really is 0 is recomputed on every call.
        int cached = cachedHashCode();
        if (cached != 0) {
            return cached;
        } else {
            int segmentCount = this.segments.length;
            int s = 0;
            int offset = 0;
            int hash = 1;
            while (s < segmentCount) {
                byte[] data = this.segments[s];
                int segmentPos = this.directory[segmentCount + s];
                int nextSegmentOffset = this.directory[s];
                // Array index one past this segment's last byte: the segment's byte count plus its
                // start position.
                int limit = nextSegmentOffset - offset + segmentPos;

                for (int i = segmentPos; i < limit; ++i) {
                    // Same 31-multiplier fold from 1 as `java.util.Arrays.hashCode` over the flat
                    // bytes, carried across segment boundaries.
                    hash = hash * 31 + data[i];
                }

                ++s;
                offset = nextSegmentOffset;
            }

            this.setCachedHashCode(hash);
            return hash;
        }
    }

    @Override
    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(other, "other");
        // Out-of-range arguments give false rather than an exception.
        if (offset >= 0 && offset <= this.length() - byteCount && otherOffset >= 0 && otherOffset <= other.length - byteCount) {
            int s = this.segmentIndex(offset);

            while (byteCount > 0) {
                int segmentOffset;
                if (s == 0) {
                    segmentOffset = 0;
                } else {
                    segmentOffset = this.directory[s - 1];
                }

                // Takes the bytes left in segment s from offset, capped at `byteCount`. With ends
                // [5, 10], offset 3 and `byteCount` 6, the first step is 2 and the next is 4.
                int stepSize = Math.min(byteCount, segmentOffset + (this.directory[s] - segmentOffset) - offset);
                int segmentPos = this.directory[this.segments.length + s] + (offset - segmentOffset);
                if (!BufferChecks.arrayRangeEquals(this.segments[s], segmentPos, other, otherOffset, stepSize)) {
                    return false;
                }

                offset += stepSize;
                otherOffset += stepSize;
                byteCount -= stepSize;
                ++s;
            }

            return true;
        }

        return false;
    }

    @Override
    public String hex() {
        return this.asByteString().hex();
    }

    public boolean segmentRangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(other, "other");
        if (offset >= 0 && offset <= this.length() - byteCount) {
            int s = this.segmentIndex(offset);

            while (byteCount > 0) {
                int segmentOffset;
                if (s == 0) {
                    segmentOffset = 0;
                } else {
                    segmentOffset = this.directory[s - 1];
                }

                int stepSize = Math.min(byteCount, segmentOffset + (this.directory[s] - segmentOffset) - offset);
                int segmentPos = this.directory[this.segments.length + s] + (offset - segmentOffset);
                // The roles are swapped: this segment's array becomes the byte-array argument of
                // `other.rangeEquals`, so `other` may itself be segmented.
                if (!other.rangeEquals(otherOffset, this.segments[s], segmentPos, stepSize)) {
                    return false;
                }

                offset += stepSize;
                otherOffset += stepSize;
                byteCount -= stepSize;
                ++s;
            }

            return true;
        }

        return false;
    }

    public byte[] toByteArray() {
        byte[] result = new byte[this.directory[this.segments.length - 1]];
        int resultPos = 0;
        int segmentCount = this.segments.length;

        for (int s = 0; s < segmentCount; ++s) {
            int segmentPos = this.directory[segmentCount + s];
            int nextSegmentOffset = this.directory[s];
            byte[] data = this.segments[s];
            // Each segment supplies bytes up to its cumulative end, so `resultPos` always equals
            // the previous end offset.
            ByteArrays.copy(data, segmentPos, result, resultPos, nextSegmentOffset - resultPos);
            resultPos = nextSegmentOffset;
        }

        return result;
    }

    @Override
    public String toString() {
        return this.asByteString().toString();
    }
}
