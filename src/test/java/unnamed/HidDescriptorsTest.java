/*
 * Walks the composite HID report descriptor's short items and sums the bits each Input and Feature
 * main item declares per report id, then checks those totals. Report Size, Report Count and Report
 * ID are global items, so their values carry over until changed. Collection depth must end at
 * zero.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/** The composite descriptor must declare exactly the report sizes the senders write. */
public final class HidDescriptorsTest {
    /** Bits per "Input n" / "Feature n", read from the descriptor's short items. */
    private static Map<String, Integer> reportBits(byte[] d) {
        Map<String, Integer> bits = new TreeMap<>();
        int size = 0, count = 0, id = 0, depth = 0;
        for (int i = 0; i < d.length; ) {
            int prefix = d[i] & 0xFF;
            // The low two prefix bits give the data size, and 3 means 4 bytes, so prefix 0x75
            // reads one byte and 0x77 reads four.
            int length = (prefix & 3) == 3 ? 4 : prefix & 3;
            int value = 0;
            for (int k = 0; k < length; k++) {
                // Data bytes are little-endian, so prefix 0x96 followed by 0x00 0x01 gives a count
                // of 256.
                value |= (d[i + 1 + k] & 0xFF) << (8 * k);
            }
            // Masking off the size bits leaves type and tag, so 0x75 and 0x77 both match Report
            // Size.
            switch (prefix & 0xFC) {
                case 0x74: size = value; break;
                case 0x94: count = value; break;
                case 0x84: id = value; break;
                case 0xA0: depth++; break;
                case 0xC0: depth--; break;
                // Each main item adds size times count under the current id; items before any
                // Report ID count under id 0.
                case 0x80: bits.merge("Input " + id, size * count, Integer::sum); break;
                case 0xB0: bits.merge("Feature " + id, size * count, Integer::sum); break;
                default: break;
            }
            i += 1 + length;
        }
        assertEquals("collections closed", 0, depth);
        return bits;
    }

    @Test
    public void compositeReportsHaveTheSendersSizes() {
        Map<String, Integer> bits = reportBits(HidProfiles.COMPOSITE);
        assertEquals(Integer.valueOf(7 * 8), bits.get("Input 1"));
        assertEquals(Integer.valueOf(3 * 8), bits.get("Input 5"));
        assertEquals(Integer.valueOf(4 * 8), bits.get("Input 6"));
        assertEquals(Integer.valueOf(8 * 8), bits.get("Input 7"));
        assertEquals(Integer.valueOf(8), bits.get("Feature 2"));
        // Five keys means no other id declares Input or Feature data.
        assertEquals(5, bits.size());
    }
}
