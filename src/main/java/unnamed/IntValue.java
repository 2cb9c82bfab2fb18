/*
 * Holds one mutable int whose text form is its decimal value.
 */
package unnamed;

import java.io.Serializable;

public final class IntValue implements Serializable {
    public int value;

    @Override
    public final String toString() {
        return this.value + "";
    }
}
