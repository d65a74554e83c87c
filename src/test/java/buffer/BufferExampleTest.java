/*
 * Swaps System.out for an in-memory stream around BufferExample.main and restores it in finally
 * even when main throws. Then it checks three lines of the report.
 */
package buffer;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs the README's example of the buffer package and checks what it reports. */
public class BufferExampleTest {

    @Test
    public void segmentsViewedAsOneByteStringAndARecycledSegmentIsTakenAgain() {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            BufferExample.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String report = printed.toString();
        // 8192 + 1808 = 10000, so the first segment is full and the rest spills into a second one.
        assertTrue(report, report.contains("segments: 8192 + 1808 bytes"));
        assertTrue(report, report.contains("same hex: true, equal: true, same hashCode: true"));
        assertTrue(report, report.contains("taken again: true, pooled bytes: 0"));
    }
}
