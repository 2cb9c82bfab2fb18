/*
 * An ha0 holding a string and a quoted flag. The text is captured once with toString at
 * construction, and toString only re-renders it through v41.a when quoted is true.
 */
package unnamed;

public final class QuotedValue extends ha0 {
    public final String value;
    public final boolean quoted;

    public QuotedValue(Object value, boolean quoted) {
        this.quoted = quoted;
        // Calling toString on a null value throws NullPointerException.
        this.value = value.toString();
    }

    @Override
    public final boolean b() {
        return this.quoted;
    }

    @Override
    public final String a() {
        return this.value;
    }

    @Override
    public final String toString() {
        String result = this.value;
        if (this.quoted) {
            StringBuilder builder = new StringBuilder();
            v41.a(builder, this.value);
            result = builder.toString();
        }

        return result;
    }

    @Override
    public final int hashCode() {
        // 1231 and 1237 are Boolean.hashCode's constants for true and false. For example, quoted
        // "a" gives 1231 * 31 + 97 = 38258.
        int result = (this.quoted ? 1231 : 1237) * 31;
        return this.value.hashCode() + result;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            // Exact class comparison: only QuotedValue instances can be equal.
            if (other != null && QuotedValue.class == other.getClass()) {
                QuotedValue that = (QuotedValue) other;
                return this.quoted == that.quoted && StringUtils.areEqual(this.value, that.value);
            } else {
                return false;
            }
        } else {
            return true;
        }
    }
}
