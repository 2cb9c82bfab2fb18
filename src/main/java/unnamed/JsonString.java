package unnamed;

/** A JSON primitive value; quoted tells a string from a number or literal. */
public final class JsonString extends JsonValue {
    public static final JsonString NULL = new JsonString("null", false);

    public final String content;
    public final boolean quoted;

    public JsonString(String content, boolean quoted) {
        this.content = content;
        this.quoted = quoted;
    }

    @Override
    public String text() {
        return content;
    }

    @Override
    public boolean isString() {
        return quoted;
    }

    @Override
    public String toString() {
        return quoted ? JsonCodec.quote(content) : content;
    }
}
