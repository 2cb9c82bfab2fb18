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
}
