package unnamed;

/** JSON true/false. */
public final class JsonBooleans {
    private JsonBooleans() {
    }

    /** true or false for those literals, null for anything else. */
    public static Boolean asBoolean(JsonValue value) {
        if (value.isString()) {
            return null;
        }
        String text = value.text();
        return text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
    }
}
