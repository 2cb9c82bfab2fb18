/*
 * PointerInput is built with a sink that records each (report id, bytes) pair in sent and returns
 * accept, so tests can check both the bytes sent and how a refused send is reported.
 * InputProfileTables is checked directly for its neutral report, its packing and its report
 * comparison.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The BLE HID report bytes an Apple host receives for mouse and gamepad input. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class PointerInputTest {
    private final List<Object[]> sent = new ArrayList<>();
    private boolean accept = true;
    /**
     * The sink's return value becomes the result of the send; flipping accept to false simulates a
     * refused send.
     */
    private final PointerInput input = new PointerInput(InputType.POINTER, (id, data) -> {
        sent.add(new Object[]{id, data});
        return accept;
    });

    private byte[] bytes(int index) {
        return (byte[]) sent.get(index)[1];
    }

    @Test
    public void mouseMovesAreSplitIntoSignedByteSteps() {
        // dx 200 exceeds the signed-byte limit of 127, so it goes out as two reports with id 6:
        // 127, then 73 (200 - 127); dy -5 fits in the first step, leaving 0 for the second.
        assertTrue(input.report(200, -5, 1, 0));
        assertEquals(2, sent.size());
        assertEquals(6, sent.get(0)[0]);
        assertArrayEquals(new byte[]{1, 127, -5, 0}, bytes(0));
        assertArrayEquals(new byte[]{1, 73, 0, 0}, bytes(1));
        accept = false;
        // With the sink refusing, report returns false.
        assertFalse(input.report(0, 0, 0, 1));
    }

    @Test
    public void gamepadReportPacksButtonsTriggersAndHat() {
        byte[] neutral = InputProfileTables.defaultReport;
        assertArrayEquals(new byte[]{0, -128, 0, -128, 0, -128, 0, -128, 0, 0, 0, 0, 0, 0, 0, 0}, neutral);
        int[] axes = new int[8];
        axes[7] = -1;
        // A (mask bit 0) and digital L2 (mask bit 6) with the hat pushed up.
        byte[] report = InputProfileTables.buildReport(1 | 64, axes);
        // Bytes 8 and 9 read as a little-endian value.
        assertEquals(1023, (report[8] & 0xff) | (report[9] & 0xff) << 8);
        assertEquals(1, report[12]);
        assertEquals(1, report[13]);
        int[] moved = new int[8];
        moved[0] = 1000;
        int[] movedMore = new int[8];
        movedMore[0] = 2000;
        // Axis 0 at 1000 and at 2000 count as matching, while neutral and 1000 do not.
        assertTrue(InputProfileTables.reportsMatch(InputProfileTables.buildReport(0, moved), InputProfileTables.buildReport(0, movedMore)));
        assertFalse(InputProfileTables.reportsMatch(neutral, InputProfileTables.buildReport(0, moved)));
    }
}
