package unnamed;

/** Where a display field of view comes from. */
public enum FovSource {
    NOMINAL_SPEC_APPROXIMATION,
    VENDOR_RENDERING_PROFILE,
    DEVICE_CALIBRATION
}
