package unnamed;

/** Starts a StringBuilder with the given parts, for log lines built in steps. */
public final class StringBuilderUtils {
    private StringBuilderUtils() {
    }

    public static StringBuilder builderOf(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
