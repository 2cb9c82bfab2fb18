package unnamed;

/** What a USB interface with an IN endpoint can carry for a glasses driver. */
public enum ChannelKind {
    HID,
    CDC_DATA,
    BULK
}
