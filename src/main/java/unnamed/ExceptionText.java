package unnamed;

/** Message building helpers; in the five-part ones the two values follow the first two texts. */
public final class ExceptionText {
    private ExceptionText() {}

    /** builder + a + b + c + d, for messages built in steps. */
    public static StringBuilder appendAll(StringBuilder builder, String a, String b, String c, String d) {
        return builder.append(a).append(b).append(c).append(d);
    }

    public static StringBuilder appendFields(StringBuilder builder, String a, String b, String c, String d) {
        return builder.append(a).append(b).append(c).append(d);
    }

    /** a + x + b + y + c, left open for more. */
    public static StringBuilder buildMessage(String a, String b, String c, Object x, Object y) {
        return new StringBuilder(a).append(x).append(b).append(y).append(c);
    }

    public static String concat(String a, String b) {
        return a + b;
    }

    public static String concat(String a, String b, String c, Object x, Object y) {
        return buildMessage(a, b, c, x, y).toString();
    }

    public static String concatMessage(String prefix, String message) {
        return prefix + message;
    }

    public static String describe(String prefix, String text) {
        return prefix + text;
    }

    public static StringBuilder join(String a, String b, String c, Object x, Object y) {
        return buildMessage(a, b, c, x, y);
    }

    public static String joinMessage(String prefix, String text) {
        return prefix + text;
    }

    /** A status line of the speaker session, shown with its other events. */
    public static void log(String message, SpeakerEventSink session) {
        session.dispatchEvent(new LogEvent2(message));
    }

    public static String message(String a, String b, String c, Object x, Object y) {
        return buildMessage(a, b, c, x, y).toString();
    }

    public static StringBuilder startBuilder(String a, String b, String c, Object x, Object y) {
        return buildMessage(a, b, c, x, y);
    }

    public static StringBuilder tagBuilder(String a, String b, String c, Object x, Object y) {
        return buildMessage(a, b, c, x, y);
    }

    public static String tagMessage(String a, String b, String c, Object x, Object y) {
        return buildMessage(a, b, c, x, y).toString();
    }

    public static StringBuilder twoFieldBuilder(String a, String b, String c, Object x, Object y) {
        return buildMessage(a, b, c, x, y);
    }
}
