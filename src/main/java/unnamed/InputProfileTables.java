/*
 * Static tables for a 16-byte gamepad input report and its HID report descriptor. The static block
 * joins fixed descriptor bytes with two stick blocks from buildPrologue and two trigger blocks
 * from buildEpilogue. It narrows each int to a byte, so values over 127 become negative bytes.
 * buildReport packs sticks, triggers, a hat byte and a button word using stickAxisIndices,
 * buttonBitMap and hatDirectionMap, and reportsMatch compares two such reports.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public abstract class InputProfileTables {
    public static final byte[] sentinelBytes = new byte[]{2, 94, 4, 19, 11, 9, 5};
    public static final byte[] descriptorBytes;
    public static final int[] stickAxisIndices;
    public static final int[] buttonBitMap;
    public static final int[] hatDirectionMap;
    public static final byte[] defaultReport;

    static {
        // HID report descriptor: fixed header, two stick blocks, two trigger blocks and the fixed tail
        int[] descriptor = ArrayOps.plus(ArrayOps.plus(ArrayOps.plus(ArrayOps.plus(ArrayOps.plus(new int[]{5, 1, 9, 5, 161, 1, 133, 1}, InputProfileTables.buildPrologue(48, 49)), InputProfileTables.buildPrologue(50, 53)), InputProfileTables.buildEpilogue(197)),
                InputProfileTables.buildEpilogue(196)),
                new int[]{5, 1, 9, 57, 21, 1, 37, 8, 53, 0, 70, 59, 1, 101, 20, 117, 4, 149, 1, 129, 66, 53, 0, 69, 0, 101, 0, 129, 3, 5, 9, 25, 1, 41, 15, 21, 0, 37, 1, 117, 1, 149, 15, 129, 2, 149, 1, 129, 3, 5, 12, 9, 178, 129, 2, 117, 7, 129, 3, 5, 15, 9, 33, 161, 2, 133, 3, 9, 151, 117, 4, 149, 1, 145, 2, 145, 3, 9, 112, 37, 100, 117, 8, 149, 4, 145, 2, 9, 80, 9, 167, 9, 124, 38, 255, 0, 149, 3, 145, 2, 192, 192});
        ArrayList<Byte> descriptorList = new ArrayList<>(descriptor.length);
        for (int value : descriptor) {
            descriptorList.add(Byte.valueOf((byte) value));
        }
        descriptorBytes = CollectionUtils2.toByteArray(descriptorList);
        // Indices into the motion array that are read as stick axes, in report order; entries 2
        // and 5 are read as triggers and 6 and 7 as the hat.
        stickAxisIndices = new int[]{0, 1, 3, 4};
        // Entry i is the packed bit for input bit i; the two -1 entries (bits 6 and 7) are not
        // packed but force the triggers to full in buildReport.
        buttonBitMap = new int[]{0, 1, 3, 4, 6, 7, -1, -1, 10, 11, 12, 13, 14};
        // Indexed by (hatY + 1) * 3 + hatX + 1, so the centre (0, 0) gives index 4 and value 0.
        hatDirectionMap = new int[]{8, 1, 2, 7, 0, 3, 6, 5, 4};
        // All-zero input gives sticks at 32768, triggers 0, hat 0 and buttons 0.
        defaultReport = InputProfileTables.buildReport(0, new int[8]);
    }

    /**
     * Compares two reports: all bytes after the stick axes must be equal, while each stick axis
     * only has to agree on whether it sits at the centre value.
     */
    public static boolean reportsMatch(byte[] first, byte[] second) {
        // The first 8 bytes hold the four stick words, and bytes 8 to 15 must match exactly; both
        // arrays need at least defaultReport.length bytes.
        int axisBytes = stickAxisIndices.length * 2;
        int length = defaultReport.length;
        for (int index = axisBytes; index < length; index++) {
            if (first[index] != second[index]) {
                return false;
            }
        }
        SteppedRange range = MathUtils.step(MathUtils.until(0, axisBytes), 2);
        int offset = range.first;
        int last = range.last;
        int step = range.step;
        if (step > 0 && offset <= last || step < 0 && last <= offset) {
            while (true) {
                int next = offset + 1;
                // Each stick word is read little-endian, and 32768 is the centre value that
                // buildReport writes for a zero axis.
                boolean firstCentered = ((first[offset] & 0xff) | (first[next] & 0xff) << 8) == 32768;
                boolean secondCentered = ((second[next] & 0xff) << 8 | (second[offset] & 0xff)) == 32768;
                if (firstCentered != secondCentered) {
                    return false;
                }
                if (offset == last) {
                    return true;
                }
                offset += step;
            }
        }
        return true;
    }

    /**
     * motionRanges needs at least 8 entries. The 16 little-endian bytes hold four stick words, two
     * trigger words, the hat byte, the button word and a zero byte.
     */
    public static byte[] buildReport(int buttonMask, int[] motionRanges) {
        int i2;
        int packedButtons = 0;
        // Example: input bit 2 maps to packed bit 3; input bits 13 and up are ignored.
        for (int bitIndex = 0; bitIndex < buttonBitMap.length; ++bitIndex) {
            i2 = buttonBitMap[bitIndex];
            if (i2 < 0 || (1 << bitIndex & buttonMask) == 0) continue;
            packedButtons |= 1 << i2;
        }
        int hatX = MathUtils.clamp(motionRanges[6], -1, 1);
        int hatY = MathUtils.clamp(motionRanges[7], -1, 1);
        ByteBuffer report = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        for (int axis : stickAxisIndices) {
            // Each axis is clamped to the short range and then offset by 32768, so 0 becomes 32768
            // and -32768 becomes 0.
            report.putShort((short)(32768 + MathUtils.clamp(motionRanges[axis], Short.MIN_VALUE, Short.MAX_VALUE)));
        }
        boolean bl2 = (buttonMask & 0x40) != 0;
        // The trigger is scaled from 0..32767 to 0..1023; for example, 16384 gives 16384 * 1023 /
        // 32767 = 511.
        short triggerLeftWord = bl2 ? (short)1023 : (short)(MathUtils.clamp(motionRanges[2], 0, 32767) * 1023 / 32767);
        report.putShort(triggerLeftWord);
        bl2 = (buttonMask & 0x80) != 0;
        short triggerRightWord = bl2 ? (short)1023 : (short)(MathUtils.clamp(motionRanges[5], 0, 32767) * 1023 / 32767);
        report.putShort(triggerRightWord);
        // Example: hatX 1 and hatY -1 give index 2, which maps to value 2.
        report.put((byte)hatDirectionMap[(hatY + 1) * 3 + hatX + 1]);
        report.putShort((short)packedButtons);
        report.put((byte)0);
        byte[] reportBytes = report.array();
        return reportBytes;
    }

    /**
     * Trigger descriptor fragment with the given usage as its fourth value.
     */
    public static int[] buildEpilogue(int usage) {
        return new int[]{5, 2, 9, usage, 21, 0, 38, 255, 3, 117, 10, 149, 1, 129, 2, 117, 6, 129, 3};
    }

    /**
     * Stick descriptor fragment with the two axis usages at positions 5 and 7.
     */
    public static int[] buildPrologue(int xUsage, int yUsage) {
        return new int[]{9, 1, 161, 0, 9, xUsage, 9, yUsage, 21, 0, 39, 255, 255, 0, 0, 117, 16, 149, 2, 129, 2, 192};
    }
}
