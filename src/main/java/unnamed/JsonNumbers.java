package unnamed;

/** JSON numbers read as longs. */
public final class JsonNumbers {
    private JsonNumbers() {
    }

    /** The number as a long; throws NumberFormatException for anything else. */
    public static long toLong(JsonValue value) {
        return Long.parseLong(value.text());
    }
}
