package unnamed;

/** A JSON primitive: a quoted string, a number, true, false or null, kept as its text. */
public abstract class JsonValue extends ObjectHolder {
    /** The text of the value: a string's content, or the literal as written. */
    public abstract String text();

    /** Whether the value was a quoted string. */
    public abstract boolean isString();

    public String getValue() {
        return text();
    }
}
