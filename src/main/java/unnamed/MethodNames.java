package unnamed;

/** Reading the pieces of HiSight control messages. */
public final class MethodNames {
    private MethodNames() {
    }

    /** A request's method: its start line up to the first space. */
    public static String parseMethod(String startLine) {
        int space = startLine.indexOf(' ');
        return space < 0 ? startLine : startLine.substring(0, space);
    }

    /** The value of 1 to maxDigits decimal digits, or -1 for anything else. */
    public static long parseDigits(int maxDigits, String text) {
        if (text.isEmpty() || text.length() > maxDigits) {
            return -1L;
        }
        long value = 0L;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                return -1L;
            }
            value = value * 10 + (c - '0');
        }
        return value;
    }
}
