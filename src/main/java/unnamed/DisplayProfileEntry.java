/*
 * Pairs a display command with a glasses display profile as an immutable value that compares and
 * hashes on both fields.
 */
package unnamed;

public final class DisplayProfileEntry {
    public final DisplayCommand command;
    public final GlassesDisplayProfile profile;

    public DisplayProfileEntry(DisplayCommand command, GlassesDisplayProfile profile) {
        this.command = command;
        this.profile = profile;
    }

    public boolean equals(Object obj) {
        // Identity is checked first. Otherwise the other object must have an equal command and an
        // equal profile, and a null field in this entry throws NullPointerException.
        if (this != obj) {

            if (!(obj instanceof DisplayProfileEntry)) {
                return false;
            } else {

                DisplayProfileEntry other = (DisplayProfileEntry) obj;
                if (!this.command.equals(other.command)) {
                    return false;
                } else if (!this.profile.equals(other.profile)) {
                    return false;
                } else {
                    return true;
                }
            }
        } else {
            return true;
        }
    }

    public int hashCode() {
        // Combines the two hashes as 31 * command + profile. This stays consistent with equals
        // because both fields take part in it.
        int commandHash = this.command.hashCode() * 31;
        int profileHash = this.profile.hashCode();
        return commandHash + profileHash;
    }

    public String toString() {
        String commandText = this.command.toString();
        String profileText = this.profile.toString();
        return "XrealOneDisplayProfileEntry(command=" + commandText + ", profile=" + profileText + ")";
    }
}
