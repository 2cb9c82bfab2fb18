/*
 * Immutable value that pairs an optional IMU calibration with calibration progress and a usable
 * flag; equality, hashing and text are all built from these three fields.
 */
package unnamed;

public final class HostMagneticUpdate {
    /**
     * May be null: equals compares it with Objects.equals and hashCode hashes a null calibration
     * as 0.
     */
    public final ImuCalibration calibration;
    /**
     * Must be non-null, because equals and hashCode call methods on it directly.
     */
    public final CalibrationProgress progress;
    public final boolean usable;

    public HostMagneticUpdate(ImuCalibration calibration, CalibrationProgress progress, boolean usable) {
        this.calibration = calibration;
        this.progress = progress;
        this.usable = usable;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof HostMagneticUpdate)) return false;
        HostMagneticUpdate otherUpdate = (HostMagneticUpdate) other;
        return java.util.Objects.equals(this.calibration, otherUpdate.calibration) && this.progress.equals(otherUpdate.progress) && this.usable == otherUpdate.usable;
    }

    @Override
    public final int hashCode() {
        ImuCalibration magneticCalibration = this.calibration;
        int hashCode = magneticCalibration == null ? 0 : magneticCalibration.hashCode();
        int i = ((hashCode * 31) + this.progress.hashCode()) * 31;
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        return i + (this.usable ? 1231 : 1237);
    }

    @Override
    public final String toString() {
        return "HostMagneticUpdate(calibration=" + this.calibration + ", progress=" + this.progress + ", usable=" + this.usable + ")";
    }
}
