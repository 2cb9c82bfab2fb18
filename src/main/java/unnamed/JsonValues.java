package unnamed;

/** JSON numbers read as ints. */
public final class JsonValues {
    private JsonValues() {
    }

    /** The value as an int, whether written as a number or a numeric string; null otherwise. */
    public static Integer toIntOrNull(JsonValue value) {
        try {
            return Integer.valueOf(value.text().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
