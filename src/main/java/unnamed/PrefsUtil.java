package unnamed;

/** Address checks and queued-task log lines. */
public final class PrefsUtil {
    private PrefsUtil() {
    }

    /** Dotted IPv4 text: four decimal parts 0..255, no leading zeros. */
    public static boolean isIpv4(String text) {
        if (text == null) {
            return false;
        }
        String[] parts = text.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String part : parts) {
            if (part.isEmpty() || part.length() > 3 || (part.length() > 1 && part.charAt(0) == '0')) {
                return false;
            }
            for (int i = 0; i < part.length(); i++) {
                if (part.charAt(i) < '0' || part.charAt(i) > '9') {
                    return false;
                }
            }
            if (Integer.parseInt(part) > 255) {
                return false;
            }
        }
        return true;
    }

    /** Logs one step of a queued task at FINE: queue name, message, task name. */
    public static void log(QueueEntry task, TaskOwner owner, String message) {
        AdapterProvider.LOGGER.fine(owner.name + " " + String.format("%-22s", message) + ": " + task.name);
    }

    /** A nanosecond span as whole µs, ms or s. */
    public static String formatDuration(long nanos) {
        if (nanos < 1_000_000L) {
            return nanos / 1_000L + " µs";
        }
        return nanos < 1_000_000_000L ? nanos / 1_000_000L + " ms" : nanos / 1_000_000_000L + " s";
    }
}
