package unnamed;

/** A protocol version major.minor.patch; sign compares this side's version with it. */
public final class EcPoint implements Comparable<EcPoint> {
    /** The auth protocol version this car speaks. */
    public static final EcPoint LOCAL = new EcPoint(2, 0, 0);

    public final int major;
    public final int minor;
    public final int patch;

    public EcPoint(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    /** Parses "a.b.c"; null when it is not three numbers. */
    public static EcPoint parse(String text) {
        String[] parts = text.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        try {
            return new EcPoint(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Positive when LOCAL is newer than this version, 0 when equal, negative when older. */
    public int sign() {
        return LOCAL.compareTo(this);
    }

    @Override
    public int compareTo(EcPoint other) {
        if (major != other.major) {
            return Integer.compare(major, other.major);
        }
        if (minor != other.minor) {
            return Integer.compare(minor, other.minor);
        }
        return Integer.compare(patch, other.patch);
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch;
    }
}
