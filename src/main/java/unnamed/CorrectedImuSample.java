/*
 * Holds one corrected IMU reading as acceleration and gyroscope arrays, a temperature and a
 * counter. equals and hashCode compare the arrays by content rather than by reference.
 */
package unnamed;

import java.util.Arrays;

public final class CorrectedImuSample {
    public final long counter100Microseconds;
    public final float[] accelerations;
    public final float[] gyroscopes;
    public final float temperatureCelsius;

    public CorrectedImuSample(float[] accelerations, float[] gyroscopes, float temperatureCelsius, long counter100Microseconds) {
        // The arrays are stored as passed in, so a caller that later changes them also changes
        // this sample's equality and hash.
        this.accelerations = accelerations;
        this.gyroscopes = gyroscopes;
        this.temperatureCelsius = temperatureCelsius;
        this.counter100Microseconds = counter100Microseconds;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof CorrectedImuSample)) return false;

        CorrectedImuSample that = (CorrectedImuSample) other;
        // Float.compare treats NaN as equal to NaN and treats 0.0 and -0.0 as different, unlike
        // ==.
        return Arrays.equals(accelerations, that.accelerations)
                && Arrays.equals(gyroscopes, that.gyroscopes)
                && Float.compare(temperatureCelsius, that.temperatureCelsius) == 0
                && counter100Microseconds == that.counter100Microseconds;
    }

    @Override
    public final int hashCode() {
        int hash = Arrays.hashCode(accelerations);
        hash = ArrayHashUtils.addHash(gyroscopes, hash * 31, 31);
        hash = (Float.floatToIntBits(temperatureCelsius) + hash) * 31;
        long counter = counter100Microseconds;
        // Folds the 64-bit counter into 32 bits in the same way as Long.hashCode.
        return hash + (int) (counter ^ (counter >>> 32));
    }

    @Override
    public final String toString() {
        return "CorrectedVendorImu(accelerationConfiguredUnits=" + Arrays.toString(accelerations)
                + ", gyroscopeConfiguredUnits=" + Arrays.toString(gyroscopes)
                + ", temperatureCelsius=" + temperatureCelsius
                + ", counter100Microseconds=" + counter100Microseconds
                + ")";
    }
}
