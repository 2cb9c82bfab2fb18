package unnamed;

/**
 * Tracking kind of glasses whose head pose comes from the vendor's own runtime on the glasses
 * (cooperative tracking) rather than from host fusion of raw IMU samples.
 */
public final class LegacyDisplay implements TrackInfo {
    public final String note;

    public LegacyDisplay(String note) {
        this.note = note;
    }

    @Override
    public String getTitle() {
        return note;
    }

    @Override
    public Long getDuration() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
