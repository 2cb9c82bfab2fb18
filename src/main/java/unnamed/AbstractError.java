package unnamed;

/** Why a wireless session ended; toString is the text shown to the user. */
public abstract class AbstractError {
    /** value * scale rounded down to a multiple of align (at least align), so a limit holds. */
    public static int scaleAligned(double scale, int align, int value) {
        return Math.max(align, (int) (value * scale) / align * align);
    }
}
