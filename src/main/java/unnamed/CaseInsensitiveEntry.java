/*
 * Wraps one string as an immutable Map.Entry whose key is its lower-cased form and whose value is
 * the string as given; equality needs both to match.
 */
package unnamed;

import java.io.Serializable;
import java.util.Map;

public final class CaseInsensitiveEntry implements Map.Entry, Serializable, Cloneable {
    public final String key;
    public final String value;

    public CaseInsensitiveEntry(String value) {
        // Null becomes empty, so key and value are never null.
        if (value == null) value = "";
        this.value = value;
        // toLowerCase without an argument follows the default locale.
        this.key = value.toLowerCase();
    }

    @Override
    public final Object getValue() {
        return this.value;
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof Map.Entry) {
            Object otherKey = ((Map.Entry) other).getKey();
            if (this.key.equals(otherKey) && this.value.equals(((Map.Entry) other).getValue())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // XOR of key and value hashes, as the Map.Entry contract requires.
        return (this.key == null ? 0 : this.key.hashCode()) ^ this.value.hashCode();
    }

    @Override
    public final Object setValue(Object newValue) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String toString() {
        return this.key + "=" + this.value;
    }

    @Override
    public final Object clone() {
        // Returns itself because no field can change.
        return this;
    }
}
