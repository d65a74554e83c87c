/*
 * Keeps a singly linked free list of segments, with `head` at the top and `byteCount` as the
 * running total of pooled bytes, guarded by `LOCK` and capped at 65536 bytes. `take` pops the
 * head, or allocates a new segment when the list is empty. `recycle` resets `pos` and `limit` and
 * pushes a segment back, but only if it is unlinked and not shared.
 */
package buffer;

/**
 * A collection of unused segments.
 * This pool is a thread-safe static singleton.
 */
public final class SegmentPool {

    public static final SegmentPool LOCK = new SegmentPool();
    public static Segment head;
    public static long byteCount;

    private SegmentPool() {
    }

    public static final Segment take() {
        synchronized (LOCK) {
            Segment result = head;
            if (result != null) {
                head = result.next;
                result.next = null;
                byteCount -= Segment.SIZE;
                return result;
            }
        }
        return new Segment(); // Pool is empty; allocate outside the lock.
    }

    public static final void recycle(Segment segment) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(segment, "segment");
        boolean detached = segment.next == null && segment.prev == null;

        if (detached) {
            if (!segment.shared) {
                synchronized (LOCK) {
                    long currentCount = byteCount;
                    long segmentSize = Segment.SIZE;
                    // A push that would take the total past 65536 returns without pooling the
                    // segment, so `byteCount` never exceeds the cap.
                    if (currentCount + segmentSize > 65536) {
                        return;
                    }

                    byteCount = currentCount + segmentSize;
                    segment.next = head;
                    segment.limit = 0;
                    segment.pos = 0;
                    head = segment;
                }
            }
        } else {
            // A segment still linked to a neighbour is rejected.
            throw new IllegalArgumentException("Failed requirement.");
        }
    }
}
