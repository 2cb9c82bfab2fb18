package unnamed;

/**
 * What a glasses session is opened for. Declaration order fixes the ordinals, which the VITURE
 * gen1 driver reads (1 = IMU, 3 = vendor RAW capture).
 */
public enum DeviceMode {
    ALL,
    IMU,
    DISPLAY_MODE,
    VENDOR_RAW_CAPTURE,
    SINGLE_BUFFER_TRACKING
}
