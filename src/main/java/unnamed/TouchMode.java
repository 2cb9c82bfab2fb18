package unnamed;

/** How TouchInput reports to the host; the composite device takes touches as a multi-touch screen. */
public enum TouchMode {
    MULTITOUCH
}
