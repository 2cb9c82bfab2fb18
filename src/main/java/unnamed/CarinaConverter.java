/*
 * Converts raw Carina IMU samples into corrected accelerometer and gyroscope readings, using two
 * scale rates and three per-axis coefficient arrays. The constructor copies the arrays and rejects
 * bad calibration up front, so convert applies the values with no further checks.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class CarinaConverter {
    public final float rateA;
    public final float rateB;
    public final float[] offsets;
    public final float[] gains;
    public final float[] biases;

    public CarinaConverter(float rateA, float rateB, float[] offsets, float[] gains, float[] biases) {
        this.rateA = rateA;
        this.rateB = rateB;
        this.offsets = Arrays.copyOf(offsets, offsets.length);
        this.gains = Arrays.copyOf(gains, gains.length);
        this.biases = Arrays.copyOf(biases, biases.length);
        // abs(x) <= MAX_VALUE is false for NaN and infinities, so each rate must be finite and
        // strictly positive. A rate of 0 or NaN fails.
        if (!(Math.abs(rateA) <= Float.MAX_VALUE) || !(rateA > 0.0f) || !(Math.abs(rateB) <= Float.MAX_VALUE) || !(rateB > 0.0f)) {
            Logger2.fail("Invalid Carina conversion rates");
            throw null;
        }
        List asList = ListUtils.asList(new float[][]{this.offsets, this.gains, this.biases});
        if (asList.isEmpty()) {
            return;
        }
        Iterator it = asList.iterator();
        while (true) {
            // i starts at 0 again for each array, so each of offsets, gains and biases must hold
            // exactly three finite values.
            int i = 0;
            if (!it.hasNext()) {
                return;
            }
            float[] coefficients = (float[]) it.next();
            if (coefficients.length != 3) {
                Logger2.fail("Incomplete Carina intrinsic coefficients");
                throw null;
            }
            int length = coefficients.length;
            while (i < length) {
                if (!(Math.abs(coefficients[i]) <= Float.MAX_VALUE)) {
                    Logger2.fail("Incomplete Carina intrinsic coefficients");
                    throw null;
                }
                i++;
            }
        }
    }

    public final CorrectedImuSample convert(CarinaRawSample sample) {
        float[] accel = new float[3];
        for (int i = 0; i < 3; i++) {
            // For each axis the raw value is scaled, the offset subtracted and the gain applied:
            // rateA 2, raw 10, offset 4 and gain 0.5 give (20 - 4) * 0.5 = 8.
            accel[i] = (this.rateA * sample.accelerations[i] - this.offsets[i]) * this.gains[i];
        }
        float[] gyro = new float[3];
        for (int i = 0; i < 3; i++) {
            // Gyroscope axes are scaled and bias-corrected with no gain. Temperature and counter
            // pass through unchanged.
            gyro[i] = (this.rateB * sample.gyroscopes[i]) - this.biases[i];
        }
        return new CorrectedImuSample(accel, gyro, sample.temperatureCelsius, sample.counter);
    }
}
