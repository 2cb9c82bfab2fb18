package unnamed;

/**
 * Factory calibration of glasses as the drivers read it: where it comes from, the sensor spaces,
 * the IMU-to-display and camera geometry, recorded sample series, which corrections apply, the
 * frame mode and the profile parameters. Fields a driver cannot fill stay null.
 */
public final class Calibration {
    public final CalibrationSource source;
    public final SpacePair spaces;
    public final Object imuToDisplay;
    public final Object cameraVector;
    public final Object displayGravity;
    public final Object cameraSamples;
    public final Object imuSeries;
    public final Object imuMatrix;
    public final Object cameraTranslation;
    public final Object displayMatrix;
    public final Object extra;
    public final boolean corrected;
    public final Object eyeSamples;
    public final Object raw;
    public final Object flags;
    public final Object frameMode;
    public final Object display;
    public final Object profileParams;

    public Calibration(CalibrationSource source, SpacePair spaces, Object imuToDisplay, Object cameraVector,
            Object displayGravity, Object cameraSamples, Object imuSeries, Object imuMatrix, Object cameraTranslation,
            Object displayMatrix, Object extra, boolean corrected, Object eyeSamples, Object raw, Object flags,
            Object frameMode, Object display, Object profileParams, int mask) {
        this.source = source;
        this.spaces = spaces;
        this.imuToDisplay = imuToDisplay;
        this.cameraVector = cameraVector;
        this.displayGravity = displayGravity;
        this.cameraSamples = cameraSamples;
        this.imuSeries = imuSeries;
        this.imuMatrix = imuMatrix;
        this.cameraTranslation = cameraTranslation;
        this.displayMatrix = displayMatrix;
        this.extra = extra;
        this.corrected = corrected;
        this.eyeSamples = eyeSamples;
        this.raw = raw;
        this.flags = flags;
        this.frameMode = frameMode;
        this.display = display;
        this.profileParams = profileParams;
    }

    @Override
    public String toString() {
        return "Calibration(source=" + source + ", spaces=" + spaces + ", corrected=" + corrected + ")";
    }
}
