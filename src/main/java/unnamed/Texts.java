package unnamed;

/** Status text helpers. */
public final class Texts {
    private Texts() {}

    /** label + n, as " 重放 3". */
    public static String labeled(long n, String label) {
        return label + n;
    }
}
