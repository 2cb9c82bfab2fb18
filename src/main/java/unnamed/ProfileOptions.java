package unnamed;

/**
 * Tracking details of a model: its factory calibration, the device clock period once measured
 * (nanoseconds) and a note on what is still unverified. Mask bits 1, 2, 4 leave a field null.
 */
public final class ProfileOptions implements TrackInfo {
    public final CalibrationSource calibration;
    public final Long periodNs;
    public final String note;

    public ProfileOptions(CalibrationSource calibration, Long periodNs, String note, int mask) {
        this.calibration = (mask & 1) != 0 ? null : calibration;
        this.periodNs = (mask & 2) != 0 ? null : periodNs;
        this.note = (mask & 4) != 0 ? null : note;
    }

    /** The same options with the device clock value set. */
    public static ProfileOptions withPeriod(ProfileOptions options, Long periodNs) {
        return new ProfileOptions(options.calibration, periodNs, options.note, 0);
    }

    @Override
    public String getTitle() {
        return note;
    }

    @Override
    public Long getDuration() {
        return periodNs;
    }

    /** True once the device clock period is known. */
    @Override
    public boolean isEnabled() {
        return periodNs != null;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ProfileOptions && java.util.Objects.equals(calibration, ((ProfileOptions) other).calibration)
                && java.util.Objects.equals(periodNs, ((ProfileOptions) other).periodNs)
                && java.util.Objects.equals(note, ((ProfileOptions) other).note);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(calibration, periodNs, note);
    }

    @Override
    public String toString() {
        return "ProfileOptions(calibration=" + calibration + ", periodNs=" + periodNs + ", note=" + note + ")";
    }
}
