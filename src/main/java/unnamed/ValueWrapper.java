/*
 * Base block whose equality rests only on its ValueContent.
 */
package unnamed;

public abstract class ValueWrapper extends BaseBlock {
    public final ValueContent value;

    public ValueWrapper(boolean omitTag, ValueContent content) {
        super(omitTag);
        this.value = content;
    }

    @Override
    public boolean equals(Object other) {
        // Two wrappers are equal when their values match, whatever their omitTag or concrete
        // subclass, and two null values are also equal. hashCode returns 0 for null to stay
        // consistent with this.
        if (!(other instanceof ValueWrapper)) return false;
        ValueContent otherValue = ((ValueWrapper) other).value;
        return value == null ? otherValue == null : value.equals(otherValue);
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }
}
