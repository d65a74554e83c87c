package buffer;

import java.util.Arrays;

/**
 * The buffer package in one run: 10000 bytes written to a Buffer fill two segments; viewed as a
 * SegmentedByteString they have the same hex as the same bytes in one ByteString. Then a segment
 * is recycled into SegmentPool and taken out again.
 */
public class BufferExample {

    public static void main(String[] args) {
        byte[] bytes = new byte[10000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Buffer buffer = new Buffer();
        buffer.write(bytes);
        System.out.println("segments: " + buffer.head.limit + " + " + buffer.head.next.limit + " bytes");

        SegmentedByteString segmented = new SegmentedByteString(buffer, (int) buffer.size());
        ByteString whole = new ByteString(Arrays.copyOf(bytes, bytes.length));
        System.out.println("same hex: " + segmented.hex().equals(whole.hex())
                + ", equal: " + segmented.equals(whole) + ", same hashCode: " + (segmented.hashCode() == whole.hashCode()));

        Segment segment = SegmentPool.take();
        SegmentPool.recycle(segment);
        System.out.println("pooled bytes: " + SegmentPool.byteCount);
        System.out.println("taken again: " + (SegmentPool.take() == segment) + ", pooled bytes: " + SegmentPool.byteCount);
    }
}
