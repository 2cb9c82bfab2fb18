/*
 * An immutable name and float value pair, compared and hashed by both fields.
 */
package unnamed;

public final class NoiseField {

    public final String name;
    public final float value;

    public NoiseField(float value, String name) {
        this.name = name;
        this.value = value;
    }

    /**
     * Float.compare treats NaN as equal to itself and tells 0.0 from -0.0, matching the
     * floatToIntBits used in hashCode, so equal objects hash alike.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof NoiseField)) return false;
        NoiseField other = (NoiseField) obj;
        if (!name.equals(other.name)) return false;
        if (Float.compare(value, other.value) != 0) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        int m = name.hashCode() * 31;
        return (Float.floatToIntBits(value) + m) * 31;
    }

    @Override
    public final String toString() {
        String str = name;
        float f = value;
        return "ImuNoiseField(name=" + str + ", value=" + f + ", unit=null)";
    }
}
