package unnamed;

/** Where host magnetometer calibration stands. */
public enum CalibrationStage {
    COLLECTING,
    COMPLETE
}
