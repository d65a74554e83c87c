package buffer;

/**
 * Bytes held in a list of segments taken from SegmentPool, starting at head.
 */
public final class Buffer {

    public Segment head;
    private long size;

    public long size() {
        return size;
    }

    /** Appends source, filling the last segment before taking another. */
    public void write(byte[] source) {
        Segment tail = head;
        while (tail != null && tail.next != null) {
            tail = tail.next;
        }
        int offset = 0;
        while (offset < source.length) {
            if (tail == null || tail.limit == Segment.SIZE || tail.shared) {
                Segment segment = SegmentPool.take();
                if (tail == null) {
                    head = segment;
                } else {
                    tail.next = segment;
                    segment.prev = tail;
                }
                tail = segment;
            }
            int count = Math.min(source.length - offset, Segment.SIZE - tail.limit);
            ByteArrays.copy(source, offset, tail.data, tail.limit, count);
            tail.limit += count;
            offset += count;
            size += count;
        }
    }
}
