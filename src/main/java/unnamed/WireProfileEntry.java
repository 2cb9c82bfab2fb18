/*
 * Pairs one wire character with a GlassesDisplayProfile, with value equality over both fields.
 */
package unnamed;

public final class WireProfileEntry {
    public final char wireValue;
    public final GlassesDisplayProfile profile;

    public WireProfileEntry(char wireValue, GlassesDisplayProfile profile) {
        this.wireValue = wireValue;
        this.profile = profile;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WireProfileEntry)) {
            return false;
        }
        WireProfileEntry other = (WireProfileEntry) obj;
        return this.wireValue == other.wireValue && this.profile.equals(other.profile);
    }

    @Override
    public final int hashCode() {
        // The char widens to its code, so 'A' (65) contributes 2015 before the profile hash is
        // added; equal entries hash alike because equals compares the same two fields.
        int result = (this.wireValue * 31) + this.profile.hashCode();
        return result;
    }

    @Override
    public final String toString() {
        return "Entry(wireValue=" + this.wireValue + ", profile=" + this.profile + ")";
    }
}
