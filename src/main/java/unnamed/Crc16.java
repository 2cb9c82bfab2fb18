/*
 * Computes a 16-bit CRC over a byte range with one table lookup per byte. The 256-entry table is
 * built once when the class loads.
 */
package unnamed;

import java.util.Objects;

/**
 * Table-driven checksum using the reflected polynomial 0xA001.
 */
public abstract class Crc16 {

    public static final int[] crcTable;

    static {
        int polynom = 0xA001;
        crcTable = new int[256];
        for (int i = 0; i < 256; i++) {
            int b = i;
            for (int j = 0; j < 8; j++) {
                // Each of the 8 steps drops the low bit and XORs in the polynomial when that bit
                // was set, which leaves the remainder for byte value i.
                int m = b & 1;
                b >>>= 1;
                if (m != 0) b ^= polynom;
            }
            crcTable[i] = b;
        }
    }

    public static int checksum(final int offset, final int pos, final byte[] pData) {
        Objects.requireNonNull(pData);
        // 1. 边界检查：支持 offset = pData.length (长度为0的空包)
        // 如果 pos 为 0，且 offset 刚好等于末尾，这是合法的（校验值为0），不报错。
        if (offset < 0 || pos < 0 || offset > pData.length - pos) {
            Logger2.error("范围非法");
            return 0;
        }

        int crc32 = 0;
        for (int i = offset, end = offset + pos; i < end; i++) {
            // The & 0xff removes the sign extension of the byte and keeps the table index in
            // 0..255.
            int key = (crc32 ^ pData[i]) & 0xff;
            crc32 = (crc32 >>> 8) ^ crcTable[key];
        }
        return crc32;
    } // end checksum
}
