/*
 * Holds a magnetometer bias and a 3x3 correction matrix, applies them to one raw reading, and
 * compares by array contents.
 */
package unnamed;

import java.util.Arrays;

/**
 * A magnetometer correction: corrected = matrix (3x3, row-major) * (raw - bias).
 */
public final class ImuCalibration {
    public final float[] bias;
    public final float[] matrix;

    public ImuCalibration(float[] bias, float[] matrix) {
        this.bias = bias;
        this.matrix = matrix;
    }

    /**
     * Reads only the first three entries of raw and needs bias of length 3 and matrix of length 9.
     * Example: raw (10, 4, 0), bias (2, 4, 0) and the identity matrix give (8, 0, 0).
     */
    public float[] apply(float[] raw) {
        float x = raw[0] - bias[0];
        float y = raw[1] - bias[1];
        float z = raw[2] - bias[2];
        return new float[]{
                matrix[0] * x + matrix[1] * y + matrix[2] * z,
                matrix[3] * x + matrix[4] * y + matrix[5] * z,
                matrix[6] * x + matrix[7] * y + matrix[8] * z};
    }

    @Override
    public boolean equals(Object other) {
        // Two calibrations built from separate arrays with equal values are equal and share a hash
        // code.
        return other instanceof ImuCalibration && Arrays.equals(bias, ((ImuCalibration) other).bias)
                && Arrays.equals(matrix, ((ImuCalibration) other).matrix);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bias) * 31 + Arrays.hashCode(matrix);
    }

    @Override
    public String toString() {
        return "ImuCalibration(bias=" + Arrays.toString(bias) + ", matrix=" + Arrays.toString(matrix) + ")";
    }
}
