package unnamed;

/** Header rules for log text. */
public final class HeaderUtils {
    private HeaderUtils() {
    }

    /** Headers that carry credentials or cookies, whose values a log must not show. */
    public static boolean isSensitiveHeader(String name) {
        return name.equalsIgnoreCase("Authorization") || name.equalsIgnoreCase("Cookie")
                || name.equalsIgnoreCase("Proxy-Authorization") || name.equalsIgnoreCase("Set-Cookie");
    }
}
