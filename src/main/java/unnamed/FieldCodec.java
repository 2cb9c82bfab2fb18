package unnamed;

/**
 * The device session's numbers and JSON fields. A number is an EA number (big-endian 7-bit groups,
 * the high bit set on every byte but the last, at most 4 bytes), as NetworkHelper.serializeWithPrefix
 * writes it.
 */
public final class FieldCodec {
    private FieldCodec() {
    }

    /** Reads an EA number at offset; a truncated or over-long one fails with label in the message. */
    public static DecodedField readField(String label, int offset, byte[] data) {
        DecodedField field = readVarint(offset, data.length, data);
        if (field == null) {
            throw new IllegalArgumentException(label + " EA 不完整");
        }
        return field;
    }

    /** Reads an EA number from data[offset, limit); null while its last byte has not arrived yet. */
    public static DecodedField readVarint(int offset, int limit, byte[] data) {
        int value = 0;
        for (int i = offset; i < limit; i++) {
            if (i - offset == 4) {
                throw new IllegalArgumentException("EA 超过 4 字节");
            }
            int b = data[i] & 0xFF;
            value = value << 7 | b & 0x7F;
            if ((b & 0x80) == 0) {
                return new DecodedField(i + 1, value);
            }
        }
        return null;
    }

    /** Writes an EA number. */
    public static void writeVarint(java.io.ByteArrayOutputStream out, int value) {
        int shift = 21;
        while (shift > 0 && (value >>> shift) == 0) {
            shift -= 7;
        }
        for (; shift > 0; shift -= 7) {
            out.write(value >>> shift & 0x7F | 0x80);
        }
        out.write(value & 0x7F);
    }

    /** Puts a JSON string (null as JSON null) into a mode-16 object builder. */
    public static void putString(MultiWrapper object, String key, String value) {
        object.putEntry(key, value == null ? JsonString.NULL : new JsonString(value, true));
    }

    public static void putInt(MultiWrapper object, String key, int value) {
        object.putEntry(key, new JsonString(String.valueOf(value), false));
    }
}
