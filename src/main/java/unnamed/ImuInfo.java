package unnamed;

/**
 * What an IMU session reports about its sensor: the host magnetometer calibration in use (null
 * until there is one), the axes and spaces of the IMU, and the model id.
 */
public final class ImuInfo {
    public final ImuCalibration magneticCalibration;
    public final SensorConfig sensor;
    public final String model;

    public ImuInfo(ImuCalibration magneticCalibration, SensorConfig sensor, String model) {
        this.magneticCalibration = magneticCalibration;
        this.sensor = sensor;
        this.model = model;
    }

    /** The same info with another magnetometer calibration; mask bits 2 and 4 keep the other fields. */
    public static ImuInfo copyWithCalibration(ImuInfo info, ImuCalibration calibration, int mask) {
        return new ImuInfo(calibration, info.sensor, info.model);
    }

    @Override
    public String toString() {
        return "ImuInfo(magneticCalibration=" + magneticCalibration + ", sensor=" + sensor + ", model=" + model + ")";
    }
}
