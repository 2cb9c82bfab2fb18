package unnamed;

/** Report descriptors by device profile. */
public final class HidProfiles {
    private HidProfiles() {
    }

    /** Touch, gamepad, mouse and keyboard in one classic HID device. */
    public static final byte[] COMPOSITE = HidDescriptors.DEFAULT_DESCRIPTOR;
}
