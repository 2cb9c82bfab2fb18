/*
 * Stateless value for one fixed set of components x, y, z, w, present only as constants in its
 * methods. Any two instances are equal and share one hash code.
 */
package unnamed;

public final class ImuMountingRotation {

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ImuMountingRotation)) {
            return false;
        }
        // Each constant is compared with itself, so this is true for every instance of the class.
        return Float.compare(0.10125102f, 0.10125102f) == 0
                && Float.compare(-0.00146859f, -0.00146859f) == 0
                && Float.compare(0.01442838f, 0.01442838f) == 0
                && Float.compare(0.9947552f, 0.9947552f) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.floatToIntBits(0.9947552f) + (
                (Float.floatToIntBits(0.01442838f) + (
                        (Float.floatToIntBits(-0.00146859f) + (
                                Float.floatToIntBits(0.10125102f) * 31)
                        ) * 31)
                ) * 31);
    }

    @Override
    public final String toString() {
        return "ImuMountingRotation(x=0.10125102, y=-0.00146859, z=0.01442838, w=0.9947552)";
    }
}
