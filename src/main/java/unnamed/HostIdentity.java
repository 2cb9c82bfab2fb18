/*
 * Has no instance state, so every instance equals every other and the hash is a fixed constant;
 * toString returns a fixed identity string.
 */
package unnamed;

public final class HostIdentity {
    public static final RegexMatcher sixHexPattern = new RegexMatcher("[0-9A-F]{6}");
    public static final RegexMatcher twoHexPattern = new RegexMatcher("[0-9A-F]{2}");

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof HostIdentity);
    }

    @Override
    public final int hashCode() {
        return 484597958;
    }

    @Override
    public final String toString() {
        return "HostIdentity(modelId=000517, subModelId=00, brand=car, deviceName=OpenHC)";
    }
}
