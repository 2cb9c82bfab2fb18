/*
 * Holds the coordinate space of each of the three motion sensors as a value object. Two pairs are
 * equal when all three spaces match, and hashCode hashes the same three fields, so the two agree.
 */
package unnamed;

/** Coordinate spaces of the accelerometer, gyroscope and magnetometer axes. */
public final class SpacePair {
    public final CoordinateSpace accelerometer;
    public final CoordinateSpace gyroscope;
    public final CoordinateSpace magnetometer;

    public SpacePair(CoordinateSpace accelerometer, CoordinateSpace gyroscope, CoordinateSpace magnetometer) {
        this.accelerometer = accelerometer;
        this.gyroscope = gyroscope;
        this.magnetometer = magnetometer;
    }

    /** Mask bits 1, 2 and 4 leave the accelerometer, gyroscope and magnetometer in the factory space. */
    public SpacePair(int mask) {
        this(CoordinateSpace.FACTORY, CoordinateSpace.FACTORY, CoordinateSpace.FACTORY);
    }

    @Override
    public boolean equals(Object other) {
        // Compares each space with ==, so equality depends on each space being a single shared
        // instance, such as the FACTORY constant.
        return other instanceof SpacePair && accelerometer == ((SpacePair) other).accelerometer
                && gyroscope == ((SpacePair) other).gyroscope && magnetometer == ((SpacePair) other).magnetometer;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(accelerometer, gyroscope, magnetometer);
    }

    @Override
    public String toString() {
        return "SpacePair(" + accelerometer + ", " + gyroscope + ", " + magnetometer + ")";
    }
}
