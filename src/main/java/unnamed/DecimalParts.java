/*
 * Splits a long into its value divided by ten and its last decimal digit.
 */
package unnamed;

public final class DecimalParts {
    public static final DecimalParts INFINITE = new DecimalParts(4611686018427387903L, true);
    public final long quotient;
    public final long remainder;

    public DecimalParts(long value, boolean reversed) {
        // Java division truncates toward zero. So 123 gives quotient 12 and remainder 3, while −7
        // gives 0 and −7.
        this.quotient = value / 10;
        this.remainder = value % 10;
    }
}
