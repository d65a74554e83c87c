package buffer;

/**
 * Array copy in System.arraycopy's argument order.
 */
public final class ByteArrays {

    private ByteArrays() {
    }

    public static void copy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }
}
