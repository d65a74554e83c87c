package buffer;

/**
 * A piece of a Buffer: bytes data[pos..limit) of an 8192-byte array, linked to its neighbours.
 */
public final class Segment {

    public static final int SIZE = 8192;

    public final byte[] data;
    public int pos;
    public int limit;
    // True once another object (a SegmentedByteString) reads data; such a segment is never written or pooled.
    public boolean shared;
    public Segment next;
    public Segment prev;

    public Segment() {
        this.data = new byte[SIZE];
    }
}
