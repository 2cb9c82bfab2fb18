/*
 * Immutable pairing of an integer protocol value with a GlassesDisplayProfile, with equality and
 * hashing over both fields.
 */
package unnamed;

public final class XrealMcuDisplayProfileEntry {
    public final int protocolValue;
    public final GlassesDisplayProfile profile;

    public XrealMcuDisplayProfileEntry(final int protocolValue, final GlassesDisplayProfile profile) {
        this.protocolValue = protocolValue;
        this.profile = profile;
    }

    @Override
    public final String toString() {
        return "XrealMcuDisplayProfileEntry(protocolValue=" + this.protocolValue + ", profile=" + this.profile + ")";
    }

    @Override
    public final int hashCode() {
        // For example, protocolValue 2 gives 62 plus the profile's hash; profile must be non-null
        // here and in equals.
        return Integer.hashCode(this.protocolValue) * 31 + this.profile.hashCode();
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // Instances of any other class are never equal, even with matching values.
        if (!(o instanceof XrealMcuDisplayProfileEntry)) {
            return false;
        }
        final XrealMcuDisplayProfileEntry xrealMcuDisplayProfileEntry = (XrealMcuDisplayProfileEntry)o;
        return this.protocolValue == xrealMcuDisplayProfileEntry.protocolValue && this.profile.equals(xrealMcuDisplayProfileEntry.profile);
    }
}
