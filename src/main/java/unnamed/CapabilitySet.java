/*
 * Pairs a set of supported values with an optional advertised payload as an immutable value
 * object, with equals and hashCode both covering the two fields.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Set;

public final class CapabilitySet {

    /**
     * Shared instance with no supported values and no advertised payload.
     */
    public static final CapabilitySet EMPTY = new CapabilitySet(
            CollectionUtils2.toSet(new ArrayList()), null);
    public final Set supported;
    public final StringUtils advertisedJson;

    public CapabilitySet(Set supportedValues, StringUtils advertisedJson) {
        this.supported = supportedValues;
        this.advertisedJson = advertisedJson;
    }

    @Override
    public final int hashCode() {
        // A null advertisedJson adds 0 to the hash, and equals treats two nulls as equal through
        // equalsNullable, so equal objects always hash alike.
        int result = (supported.hashCode() + 1517) * 41;
        StringUtils other = advertisedJson;
        int hashOfOther;
        if (other != null) {
            hashOfOther = other.hashCode();
        } else {
            hashOfOther = 0;
        }
        return result + hashOfOther;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof CapabilitySet) {
            CapabilitySet other = (CapabilitySet) o;
            boolean supportedEquals = other.supported.equals(supported);
            boolean advertisedEquals = StringUtils.equalsNullable(other.advertisedJson, advertisedJson);
            return supportedEquals && advertisedEquals;
        } else {
            return false;
        }
    }

}
