/*
 * An immutable value of fourteen nullable boxed fields, filled by a single constructor. A trailing
 * int mask lets callers drop individual arguments. equals, hashCode and toString each walk the
 * same fields in declaration order, so adding a field means updating all three together with a new
 * mask bit.
 */
package unnamed;

public final class ImuTransportMetadata {
    public final Long systemTimestampNanos;

    public final Long sensorTimestampNanos;

    public final Integer dataMask;

    public final Boolean magneticFieldFresh;

    public final Integer imuId;

    public final Long frameId;

    public final Float gyroscopeNumerator;

    public final Float accelerometerNumerator;

    public final Float magnetometerNumerator;

    public final Integer outputNumeratorMask;

    public final Float groupDelay;

    public final Long vsyncTimestampNanos;

    public final Long batchDurationNanos;

    public final Long measurementDelayNanos;

    // Each set bit in mask leaves the matching field null, in declaration order.
    public ImuTransportMetadata(Long systemTimestampNanos, Long sensorTimestampNanos, Integer dataMask, Boolean magneticFieldFresh, Integer imuId, Long frameId, Float gyroscopeNumerator, Float accelerometerNumerator, Float magnetometerNumerator, Integer outputNumeratorMask, Float groupDelay, Long vsyncTimestampNanos, Long batchDurationNanos, Long measurementDelayNanos, int mask) {
        // Field k (counting from 0) is nulled by bit 1 << k. Mask 0 keeps every argument, and bits
        // above 0x2000 are ignored. For example, mask 0x21 (0x20 | 0x1) nulls systemTimestampNanos
        // and frameId and keeps the other twelve.
        this.systemTimestampNanos = (mask & 0x1) != 0 ? null : systemTimestampNanos;
        this.sensorTimestampNanos = (mask & 0x2) != 0 ? null : sensorTimestampNanos;
        this.dataMask = (mask & 0x4) != 0 ? null : dataMask;
        this.magneticFieldFresh = (mask & 0x8) != 0 ? null : magneticFieldFresh;
        // 0x10 and 0x20 are the two id fields: imuId and then frameId.
        this.imuId = (mask & 0x10) != 0 ? null : imuId;
        this.frameId = (mask & 0x20) != 0 ? null : frameId;
        // 0x40, 0x80 and 0x100 cover the three numerator fields in the order gyroscope,
        // accelerometer, magnetometer.
        this.gyroscopeNumerator = (mask & 0x40) != 0 ? null : gyroscopeNumerator;
        this.accelerometerNumerator = (mask & 0x80) != 0 ? null : accelerometerNumerator;
        this.magnetometerNumerator = (mask & 0x100) != 0 ? null : magnetometerNumerator;
        // 0x200 nulls outputNumeratorMask, which is separate from the constructor's own mask
        // argument.
        this.outputNumeratorMask = (mask & 0x200) != 0 ? null : outputNumeratorMask;
        this.groupDelay = (mask & 0x400) != 0 ? null : groupDelay;
        // The top three bits, 0x800, 0x1000 and 0x2000, cover the last three Long timing fields in
        // order.
        this.vsyncTimestampNanos = (mask & 0x800) != 0 ? null : vsyncTimestampNanos;
        this.batchDurationNanos = (mask & 0x1000) != 0 ? null : batchDurationNanos;
        this.measurementDelayNanos = (mask & 0x2000) != 0 ? null : measurementDelayNanos;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ImuTransportMetadata)) {
            return false;
        }
        ImuTransportMetadata other = (ImuTransportMetadata) o;
        // Objects.equals treats two nulls as equal, so fields dropped by the mask still compare
        // equal to each other. The method returns at the first field that differs.
        if (!java.util.Objects.equals(this.systemTimestampNanos, other.systemTimestampNanos)) {
            return false;
        }
        if (!java.util.Objects.equals(this.sensorTimestampNanos, other.sensorTimestampNanos)) {
            return false;
        }
        if (!java.util.Objects.equals(this.dataMask, other.dataMask)) {
            return false;
        }
        if (!java.util.Objects.equals(this.magneticFieldFresh, other.magneticFieldFresh)) {
            return false;
        }
        if (!java.util.Objects.equals(this.imuId, other.imuId)) {
            return false;
        }
        if (!java.util.Objects.equals(this.frameId, other.frameId)) {
            return false;
        }
        if (!java.util.Objects.equals(this.gyroscopeNumerator, other.gyroscopeNumerator)) {
            return false;
        }
        if (!java.util.Objects.equals(this.accelerometerNumerator, other.accelerometerNumerator)) {
            return false;
        }
        if (!java.util.Objects.equals(this.magnetometerNumerator, other.magnetometerNumerator)) {
            return false;
        }
        if (!java.util.Objects.equals(this.outputNumeratorMask, other.outputNumeratorMask)) {
            return false;
        }
        // Float.equals compares bit patterns, so NaN equals NaN while 0.0f and -0.0f differ.
        if (!java.util.Objects.equals(this.groupDelay, other.groupDelay)) {
            return false;
        }
        if (!java.util.Objects.equals(this.vsyncTimestampNanos, other.vsyncTimestampNanos)) {
            return false;
        }
        if (!java.util.Objects.equals(this.batchDurationNanos, other.batchDurationNanos)) {
            return false;
        }
        if (!java.util.Objects.equals(this.measurementDelayNanos, other.measurementDelayNanos)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields with multiplier 31 in declaration order, and each null counts as 0.
        // When every field is null the result is 0.
        int result = (systemTimestampNanos == null ? 0 : systemTimestampNanos.hashCode()) * 31;
        result = (result + (sensorTimestampNanos == null ? 0 : sensorTimestampNanos.hashCode())) * 31;
        result = (result + (dataMask == null ? 0 : dataMask.hashCode())) * 31;
        result = (result + (magneticFieldFresh == null ? 0 : magneticFieldFresh.hashCode())) * 31;
        result = (result + (imuId == null ? 0 : imuId.hashCode())) * 31;
        result = (result + (frameId == null ? 0 : frameId.hashCode())) * 31;
        result = (result + (gyroscopeNumerator == null ? 0 : gyroscopeNumerator.hashCode())) * 31;
        result = (result + (accelerometerNumerator == null ? 0 : accelerometerNumerator.hashCode())) * 31;
        result = (result + (magnetometerNumerator == null ? 0 : magnetometerNumerator.hashCode())) * 31;
        result = (result + (outputNumeratorMask == null ? 0 : outputNumeratorMask.hashCode())) * 31;
        result = (result + (groupDelay == null ? 0 : groupDelay.hashCode())) * 31;
        result = (result + (vsyncTimestampNanos == null ? 0 : vsyncTimestampNanos.hashCode())) * 31;
        result = (result + (batchDurationNanos == null ? 0 : batchDurationNanos.hashCode())) * 31;
        // The last field is added without a final * 31, which matches the shape of the earlier
        // steps.
        return result + (measurementDelayNanos == null ? 0 : measurementDelayNanos.hashCode());
    }

    @Override
    public final String toString() {
        // Fields dropped by the mask print as null.
        return "ImuTransportMetadata(systemTimestampNanos=" + systemTimestampNanos + ", sensorTimestampNanos="
                + sensorTimestampNanos + ", dataMask=" + dataMask + ", magneticFieldFresh=" + magneticFieldFresh
                + ", imuId=" + imuId + ", frameId=" + frameId + ", gyroscopeNumerator=" + gyroscopeNumerator
                + ", accelerometerNumerator=" + accelerometerNumerator + ", magnetometerNumerator="
                + magnetometerNumerator + ", outputNumeratorMask=" + outputNumeratorMask + ", groupDelay="
                + groupDelay + ", vsyncTimestampNanos=" + vsyncTimestampNanos + ", batchDurationNanos="
                + batchDurationNanos + ", measurementDelayNanos=" + measurementDelayNanos + ")";
    }
}
