package unnamed;

/**
 * One IMU sample: device timestamp (ns), accelerometer (m/s^2), gyroscope (rad/s), magnetometer
 * (null when the glasses have none), temperature, the packet kind, the host receive time (ns),
 * transport metadata and the raw packet. Mask bit 64 stamps the host time now; bits 128 and
 * 1024 leave tag and format null.
 */
public final class SensorSample {
    public final long timestamp;
    public final float[] accel;
    public final float[] gyro;
    public final float[] magnetic;
    public final float temperature;
    public final int kind;
    public final long hostTimestamp;
    public final Object tag;
    public final ImuTransportMetadata metadata;
    public final byte[] raw;
    public final Object format;

    public SensorSample(long timestamp, float[] accel, float[] gyro, float[] magnetic, float temperature, int kind,
            long hostTimestamp, Object tag, ImuTransportMetadata metadata, byte[] raw, Object format, int mask) {
        this.timestamp = timestamp;
        this.accel = accel;
        this.gyro = gyro;
        this.magnetic = magnetic;
        this.temperature = temperature;
        this.kind = kind;
        this.hostTimestamp = (mask & 64) != 0 ? System.nanoTime() : hostTimestamp;
        this.tag = (mask & 128) != 0 ? null : tag;
        this.metadata = metadata;
        this.raw = raw;
        this.format = (mask & 1024) != 0 ? null : format;
    }

    /** The same sample with another tag. */
    public static SensorSample withTag(SensorSample s, Object tag) {
        return new SensorSample(s.timestamp, s.accel, s.gyro, s.magnetic, s.temperature, s.kind, s.hostTimestamp,
                tag, s.metadata, s.raw, s.format, 0);
    }

    @Override
    public String toString() {
        return "SensorSample(timestamp=" + timestamp + ", accel=" + java.util.Arrays.toString(accel) + ", gyro="
                + java.util.Arrays.toString(gyro) + ", kind=" + kind + ")";
    }
}
