package unnamed;

/**
 * Host three-axis magnetometer calibration from the samples seen while the wearer turns the head:
 * per-axis extremes give the hard-iron bias (their midpoint) and a soft-iron scale that makes
 * every axis span the mean radius. It completes once each axis has spanned MIN_SPAN.
 */
public final class MagneticCalibrator {
    /** Raw units an axis must span before it counts as covered. */
    public static final float MIN_SPAN = 40f;
    public static final int MIN_SAMPLES = 200;

    public final float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
    public final float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
    public int samples;
    public ImuCalibration calibration;

    /** A calibration already known (e.g. stored) ends collection at once. */
    public synchronized void update(ImuCalibration known) {
        this.calibration = known;
    }

    public synchronized HostMagneticUpdate calculate(float[] magnetic) {
        if (calibration != null) {
            return new HostMagneticUpdate(calibration, new CalibrationProgress(CalibrationStage.COMPLETE, 10000), true);
        }
        samples++;
        float coverage = 1f;
        for (int i = 0; i < 3; i++) {
            min[i] = Math.min(min[i], magnetic[i]);
            max[i] = Math.max(max[i], magnetic[i]);
            coverage = Math.min(coverage, Math.min(1f, (max[i] - min[i]) / MIN_SPAN));
        }
        if (coverage < 1f || samples < MIN_SAMPLES) {
            int percent = (int) (Math.min(coverage, samples / (float) MIN_SAMPLES) * 9999);
            return new HostMagneticUpdate(null, new CalibrationProgress(CalibrationStage.COLLECTING, percent), false);
        }
        float[] bias = new float[3];
        float[] radius = new float[3];
        for (int i = 0; i < 3; i++) {
            bias[i] = (max[i] + min[i]) / 2f;
            radius[i] = (max[i] - min[i]) / 2f;
        }
        float mean = (radius[0] + radius[1] + radius[2]) / 3f;
        calibration = new ImuCalibration(bias, new float[]{
                mean / radius[0], 0f, 0f,
                0f, mean / radius[1], 0f,
                0f, 0f, mean / radius[2]});
        return new HostMagneticUpdate(calibration, new CalibrationProgress(CalibrationStage.COMPLETE, 10000), true);
    }
}
