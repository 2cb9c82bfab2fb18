/*
 * Decodes standard Base64 text into bytes, first dropping whitespace and then turning each group
 * of four alphabet characters into three bytes. Malformed input is logged through Logger2 and
 * yields null instead of an exception.
 */
package unnamed;

public abstract class Base642 {
    private static final String ENCODE_TABLE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    // Maps ASCII codes to their 6-bit values, -1 for characters outside the alphabet
    public static final int[] DECODE_TABLE = new int[128];

    static {
        // Every ASCII slot starts at -1, so '=' and any other character outside the alphabet fail
        // the lookup in decode.
        for (int i = 0; i < 128; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i = 0; i < 64; i++) {
            // Each alphabet character's code indexes its 6-bit value, so 'A' maps to 0 and '/' to
            // 63.
            DECODE_TABLE[ENCODE_TABLE.charAt(i)] = i;
        }
    }

    public static byte[] decode(String input) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (!RadixChecker.isWhitespace(c)) {
                sb.append(c);
            }
        }
        String clean = sb.toString();

        // After whitespace is removed the length must be a multiple of four, so 10 characters give
        // null. Empty input passes this check and gets an empty array.
        if (clean.length() % 4 != 0) {
            Logger2.log(ArrayHashUtils.format(clean.length(), "Base64 长度必须是 4 的倍数: "));
            return null;
        }
        if (clean.length() == 0) return new byte[0];

        int padding = 0;
        if (ByteUtils.endsWith(clean, "==", false)) {
            padding = 2;
        } else if (ByteUtils.endsWith(clean, "=", false)) {
            padding = 1;
        }

        // Each group yields three bytes, less the padding: 8 characters ending in "==" give
        // 8/4*3-2 = 4 bytes.
        int outLen = clean.length() / 4 * 3 - padding;
        byte[] result = new byte[outLen];

        int outIdx = 0;
        int groups = clean.length() / 4;
        for (int g = 0; g < groups; g++) {
            int value = 0;
            for (int i = 0; i < 4; i++) {
                int pos = g * 4 + i;
                char c = clean.charAt(pos);
                int n;
                // '=' counts as zero only in the padding positions of the final group. Anywhere
                // else it reaches the table, gets -1 and fails.
                if (c == '=' && g == clean.length() / 4 - 1 && i >= 4 - padding) {
                    n = 0; // padding in last group
                } else if (c < 128) {
                    n = DECODE_TABLE[c];
                } else {
                    n = -1;
                }
                if (n < 0) {
                    Logger2.log(ArrayHashUtils.format(pos, "不是 Base64 字符: 位置 "));
                    return null;
                }
                // Four 6-bit values shifted in fill the group's 24 bits, with the first character
                // highest.
                value = (value << 6) | n;
            }
            // We have 24 bits of data in value, split into 3 bytes
            if (outIdx < outLen) result[outIdx++] = (byte) (value >>> 16);
            // The outLen guards keep the final group from writing the bytes that stand for
            // padding.
            if (outIdx < outLen) result[outIdx++] = (byte) (value >>> 8);
            if (outIdx < outLen) result[outIdx++] = (byte) (value);
        }
        return result;
    }
}
