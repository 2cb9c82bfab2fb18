/*
 * Describes an IMU as an axis count and a pair of spaces, with value equality so configurations
 * compare by content.
 */
package unnamed;

/** IMU axes count (6 without, 9 with a magnetometer) and the spaces they are reported in. */
public final class SensorConfig {
    public final int axes;
    public final SpacePair spaces;

    public SensorConfig(int axes, SpacePair spaces) {
        this.axes = axes;
        this.spaces = spaces;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when the axes match and the spaces are equal; two null spaces count as equal.
        return other instanceof SensorConfig && axes == ((SensorConfig) other).axes
                && java.util.Objects.equals(spaces, ((SensorConfig) other).spaces);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal configurations hash alike.
        return 31 * axes + java.util.Objects.hashCode(spaces);
    }

    @Override
    public String toString() {
        return "SensorConfig(axes=" + axes + ", spaces=" + spaces + ")";
    }
}
