package unnamed;

/** Shared static helpers. */
public final class DigitsKt {
    private DigitsKt() {}

    /**
     * A Bluetooth address as typed (colons, dashes or no separators, any case) in the form
     * 12:34:56:78:9A:BC, or null when it is not twelve hex digits.
     */
    public static String normalizeAddress(String text) {
        String digits = text.trim().replace(":", "").replace("-", "").toUpperCase(java.util.Locale.ROOT);
        if (!digits.matches("[0-9A-F]{12}")) return null;
        StringBuilder address = new StringBuilder(17);
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) address.append(':');
            address.append(digits, i, i + 2);
        }
        return address.toString();
    }

    /** A non-empty run of ASCII digits. */
    public static boolean isDigits(String text) {
        if (text == null || text.isEmpty()) return false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') return false;
        }
        return true;
    }

    /** Dotted IPv4 text: four decimal parts 0 to 255 without leading zeros. */
    public static boolean isIpv4Address(String text) {
        String[] parts = text.split("\\.", -1);
        if (parts.length != 4) return false;
        for (String part : parts) {
            if (!isDigits(part) || part.length() > 3 || part.length() > 1 && part.charAt(0) == '0'
                    || Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /** Big-endian int at offset. */
    public static int readInt(int offset, byte[] data) {
        return (data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8
                | data[offset + 3] & 0xff;
    }

    /** Big-endian int at offset. */
    public static void writeInt(int offset, int value, byte[] data) {
        MathUtils.putInt(value, offset, data);
    }
}
