package unnamed;

/** Message building helper: a + x + b + y + c. */
public final class Logger3 {
    private Logger3() {}

    public static String format(String a, String b, String c, Object x, Object y) {
        return a + x + b + y + c;
    }
}
