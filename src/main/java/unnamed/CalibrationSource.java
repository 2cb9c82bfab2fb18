package unnamed;

/**
 * Where IMU calibration comes from: a numbered XREAL factory calibration kind, or one of the
 * generic sources below (their kinds are negative so they never equal a hardware kind).
 */
public final class CalibrationSource {
    public static final CalibrationSource DEVICE_FACTORY = new CalibrationSource(-1);
    public static final CalibrationSource UNAVAILABLE = new CalibrationSource(-3);

    public final int kind;

    public CalibrationSource(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CalibrationSource && ((CalibrationSource) other).kind == kind;
    }

    @Override
    public int hashCode() {
        return kind;
    }

    @Override
    public String toString() {
        return "CalibrationSource(" + kind + ")";
    }
}
