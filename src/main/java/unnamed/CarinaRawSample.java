package unnamed;

/**
 * One decoded Carina IMU block before calibration: the device's 32-bit counter (100 us units),
 * accelerometer and gyroscope in vendor counts, and the temperature in degrees Celsius.
 */
public final class CarinaRawSample {
    public final long counter;
    public final float[] accelerations;
    public final float[] gyroscopes;
    public final float temperatureCelsius;

    public CarinaRawSample(long counter, float[] accelerations, float[] gyroscopes, float temperatureCelsius) {
        this.counter = counter;
        this.accelerations = accelerations;
        this.gyroscopes = gyroscopes;
        this.temperatureCelsius = temperatureCelsius;
    }
}
