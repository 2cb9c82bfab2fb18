/*
 * Holds one immutable boolean value as a PrimitiveValue subtype.
 */
package unnamed;

public final class BooleanValue extends PrimitiveValue {
    public final boolean value;

    public BooleanValue(boolean value) {
        this.value = value;
    }
}
