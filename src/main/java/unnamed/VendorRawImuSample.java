/*
 * Holds one raw vendor IMU reading: format and message ID, the raw payload, counters and
 * timestamps, per-axis sensor arrays and a temperature. equals, hashCode and toString cover every
 * field. Arrays are compared, hashed and printed by content, and the three boxed fields may be
 * null. The constructor stores the arrays as given, so later changes through the caller's
 * references show up in the sample and in its equality and hash.
 */
package unnamed;

import java.util.Arrays;

/**
 * One raw vendor IMU sample. Gyroscope, acceleration and magnetic values stay in the vendor's units.
 */
public final class VendorRawImuSample {
    public final String format;
    public final int messageId;
    public final byte[] payload;
    public final long counterMicroseconds;
    public final Long baseMilliseconds;
    /**
     * Boxed, so null is a third value besides true and false; equals and hashCode handle it.
     */
    public final Boolean crcMatches;
    public final long hostTimestampNanos;
    public final long deviceTimestampNanos;
    public final Long vsyncTimestampNanos;
    public final float[] gyroscopeVendorUnits;
    public final float[] accelerationVendorUnits;
    public final float[] magneticVendorUnits;
    public final float temperatureCelsius;

    public VendorRawImuSample(String format, int messageId, byte[] payload, long counterMicroseconds, Long baseMilliseconds, Boolean crcMatches, long hostTimestampNanos, long deviceTimestampNanos, Long vsyncTimestampNanos, float[] gyroscopeVendorUnits, float[] accelerationVendorUnits, float[] magneticVendorUnits, float temperatureCelsius) {
        this.format = format;
        this.messageId = messageId;
        this.payload = payload;
        this.counterMicroseconds = counterMicroseconds;
        this.baseMilliseconds = baseMilliseconds;
        this.crcMatches = crcMatches;
        this.hostTimestampNanos = hostTimestampNanos;
        this.deviceTimestampNanos = deviceTimestampNanos;
        this.vsyncTimestampNanos = vsyncTimestampNanos;
        this.gyroscopeVendorUnits = gyroscopeVendorUnits;
        this.accelerationVendorUnits = accelerationVendorUnits;
        this.magneticVendorUnits = magneticVendorUnits;
        this.temperatureCelsius = temperatureCelsius;
    }

    @Override
    public final boolean equals(Object o) {
        // Identity returns true at once; otherwise fields are compared in declaration order, and
        // the first mismatch ends the check.
        if (this != o) {
            if (o instanceof VendorRawImuSample) {
                VendorRawImuSample other = (VendorRawImuSample) o;
                // Arrays.equals compares content, so samples built from separate but equal arrays
                // are equal. Float.compare treats NaN as equal to NaN and 0.0 as different from
                // -0.0, matching floatToIntBits in hashCode.
                if (Equality.areEqual(format, other.format) && messageId == other.messageId && Arrays.equals(payload, other.payload)
                        && counterMicroseconds == other.counterMicroseconds
                        && Equality.areEqual(baseMilliseconds, other.baseMilliseconds)
                        && Equality.areEqual(crcMatches, other.crcMatches)
                        && hostTimestampNanos == other.hostTimestampNanos
                        && deviceTimestampNanos == other.deviceTimestampNanos
                        && Equality.areEqual(vsyncTimestampNanos, other.vsyncTimestampNanos)
                        && Arrays.equals(gyroscopeVendorUnits, other.gyroscopeVendorUnits)
                        && Arrays.equals(accelerationVendorUnits, other.accelerationVendorUnits)
                        && Arrays.equals(magneticVendorUnits, other.magneticVendorUnits)
                        && Float.compare(temperatureCelsius, other.temperatureCelsius) == 0) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // A 31-multiplier chain over the fields in the same order as equals; each step multiplies
        // the running value by 31 before adding the next field's hash.
        int result = ((this.format.hashCode() * 31 + messageId) * 31 + Arrays.hashCode(payload)) * 31;
        long counter = this.counterMicroseconds;
        Long base = this.baseMilliseconds;
        // counter ^ counter >>> 32 folds a long into an int as Long.hashCode does; 0x100000001
        // folds to 0. A null base adds 0.
        int withBase = ((result + (int) (counter ^ counter >>> 32)) * 31 + (base == null ? 0 : base.hashCode())) * 31;
        Boolean crc = this.crcMatches;
        int withCrc = (withBase + (crc == null ? 0 : crc.hashCode())) * 31;
        long host = this.hostTimestampNanos;
        long device = this.deviceTimestampNanos;
        Long vsync = this.vsyncTimestampNanos;
        // The same fold for both timestamps; XOR does not depend on operand order, so the device
        // term gives the same value as the host pattern.
        int withVsync = (((withCrc + (int) (host ^ host >>> 32)) * 31 + (int) (device >>> 32 ^ device)) * 31
                + (vsync == null ? 0 : vsync.hashCode())) * 31;
        int withGyroscope = (withVsync + Arrays.hashCode(this.gyroscopeVendorUnits)) * 31;
        int withAcceleration = (withGyroscope + Arrays.hashCode(accelerationVendorUnits)) * 31;
        float[] magnetic = this.magneticVendorUnits;
        // Arrays.hashCode also returns 0 for null, so the explicit check on magnetic gives the
        // same result as the unchecked calls above.
        int withMagnetic = (withAcceleration + (magnetic != null ? Arrays.hashCode(magnetic) : 0)) * 31;
        // floatToIntBits maps every NaN to one bit pattern and keeps the sign of zero, consistent
        // with Float.compare in equals.
        return Float.floatToIntBits(temperatureCelsius) + withMagnetic;
    }

    @Override
    public final String toString() {
        // Arrays.toString prints the content, or "null" for a null array.
        String payloadText = Arrays.toString(payload);
        String gyroscopeText = Arrays.toString(gyroscopeVendorUnits);
        String accelerationText = Arrays.toString(accelerationVendorUnits);
        String magneticText = Arrays.toString(magneticVendorUnits);
        StringBuilder builder = new StringBuilder("VendorRawImuSample(format=").append(format).append(", messageId=").append(messageId).append(", payload=");
        builder.append(payloadText);
        builder.append(", counterMicroseconds=");
        builder.append(counterMicroseconds);
        builder.append(", baseMilliseconds=");
        builder.append(baseMilliseconds);
        builder.append(", crcMatches=");
        builder.append(crcMatches);
        builder.append(", hostTimestampNanos=");
        builder.append(hostTimestampNanos);
        builder.append(", deviceTimestampNanos=");
        builder.append(deviceTimestampNanos);
        builder.append(", vsyncTimestampNanos=");
        builder.append(vsyncTimestampNanos);
        builder.append(", gyroscopeVendorUnits=").append(gyroscopeText).append(", accelerationVendorUnits=").append(accelerationText);
        return builder.append(", magneticVendorUnits=").append(magneticText).append(", temperatureCelsius=").append(temperatureCelsius).append(")")
                .toString();
    }
}
