package unnamed;

/** The USB features a strict HID source asks of its interface. */
public enum UsbFeatureFlag {
    ANDROID_FEATURE,
    HID_OUTPUT
}
