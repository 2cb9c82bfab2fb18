package unnamed;

/**
 * Base of the speaker session events, which tell their kind apart by type, and home of shared
 * static helpers.
 */
public abstract class ECFieldPoint {
    public final int type;

    public ECFieldPoint(int type) {
        this.type = type;
    }

    /** Monotonic milliseconds, the clock every session deadline is measured on. */
    public static long currentMillis() {
        return System.nanoTime() / 1000000L;
    }

    /** "SimpleName：message", or the simple name alone when there is no message. */
    public static String describe(Throwable t) {
        String message = t.getMessage();
        return t.getClass().getSimpleName() + (message != null ? "：" + message : "");
    }

    /** The output settings the launcher and the player share (display, rotation, stereo flag). */
    public static android.content.SharedPreferences outputPreferences(android.content.Context context) {
        return context.getSharedPreferences("arctrl_moonlight_output", 0);
    }

    /** Lower-case hex SHA-256 of a file; flags (may be null) is checked between 1 MiB chunks. */
    public static String sha256(java.io.File file, ClosedFlagSet flags) throws java.io.IOException, java.security.NoSuchAlgorithmException {
        java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            byte[] buffer = new byte[1048576];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (flags != null) {
                    flags.checkNotClosed();
                }
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return hex.toString();
    }

    /** A download label as shown in the progress text. */
    public static String shortLabel(String label) {
        return label.trim();
    }

    /** A render-thread result that is a Failure rethrows its cause here. */
    public static void validateFrame(Object result) {
        if (result instanceof Failure) {
            ECFieldPoint.<RuntimeException>sneakyThrow(((Failure) result).cause);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /** Shared empty arrays for maps that hold nothing yet. */
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Replaces the file's text all at once: written to a sibling temp file first, then renamed,
     * so a crash leaves the old or the new text, never half of one.
     */
    public static void writeFile(java.io.File file, String text) throws java.io.IOException {
        java.io.File tmp = new java.io.File(file.getPath() + ".tmp");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(tmp)) {
            out.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            out.getFD().sync();
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new java.io.IOException("cannot replace " + file);
        }
    }

    public static boolean isIpv4Address(String text) {
        return DigitsKt.isIpv4Address(text);
    }
}
