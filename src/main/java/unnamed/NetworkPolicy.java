package unnamed;

/** How the One runtime reaches the glasses: the Android network, the USB broker, or either. */
public enum NetworkPolicy {
    AUTO,
    SYSTEM,
    USB_COMPATIBILITY
}
