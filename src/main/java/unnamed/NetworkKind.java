package unnamed;

/** The network the One runtime selected. */
public enum NetworkKind {
    SYSTEM,
    USB_COMPATIBILITY
}
