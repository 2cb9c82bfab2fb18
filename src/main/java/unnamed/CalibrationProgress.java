/*
 * Immutable value for one magnetometer calibration report; two reports are equal only when stage
 * and percent both match, so a repeated identical report compares equal to the last.
 */
package unnamed;

/** Magnetometer calibration progress; percent is in hundredths of a percent (0..10000). */
public final class CalibrationProgress {
    public final CalibrationStage stage;
    public final int percent;

    public CalibrationProgress(CalibrationStage stage, int percent) {
        this.stage = stage;
        this.percent = percent;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CalibrationProgress && ((CalibrationProgress) other).stage == stage
                && ((CalibrationProgress) other).percent == percent;
    }

    @Override
    public int hashCode() {
        // Combines both fields, so reports equal by equals also share a hash code.
        return stage.hashCode() * 31 + percent;
    }

    @Override
    public String toString() {
        return "CalibrationProgress(stage=" + stage + ", percent=" + percent + ")";
    }
}
