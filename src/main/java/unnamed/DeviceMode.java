package unnamed;

/**
 * What a glasses session is opened for. Declaration order fixes the ordinals, which the VITURE
 * gen1 driver reads: 1 = display mode only (a session that neither reads calibration nor starts
 * tracking), 3 = vendor RAW capture, any other = device pose tracking.
 */
public enum DeviceMode {
    ALL,
    DISPLAY_MODE,
    IMU,
    VENDOR_RAW_CAPTURE,
    SINGLE_BUFFER_TRACKING
}
