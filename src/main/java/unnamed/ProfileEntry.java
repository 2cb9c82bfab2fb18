/*
 * Value pair of a protocol number and a display profile, with equality and hashing over both.
 */
package unnamed;

public final class ProfileEntry {
    public final int protocolValue;
    public final GlassesDisplayProfile profile;

    public ProfileEntry(final int protocolValue, final GlassesDisplayProfile profile) {
        this.protocolValue = protocolValue;
        this.profile = profile;
    }

    @Override
    public boolean equals(final Object o) {
        // profile must be non-null, because equals and hashCode dereference it.
        return this == o || o instanceof ProfileEntry && protocolValue == ((ProfileEntry) o).protocolValue && profile.equals(((ProfileEntry) o).profile);
    }

    @Override
    public int hashCode() {
        // Example: protocolValue 2 gives 62 plus the profile's hash.
        return protocolValue * 31 + profile.hashCode();
    }

    @Override
    public String toString() {
        return "ProfileEntry(protocolValue=" + protocolValue + ", profile=" + profile + ")";
    }
}
