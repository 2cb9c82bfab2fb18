package unnamed;

/** The stream's settings that its parts read. */
public final class StreamSettings {
    /** How decoded frames are paced: 1 keeps two frames queued, 2 and 3 show each at once. */
    public int framePacing;
    /** USB controllers: take every HID device, not only the known controller kinds. */
    public boolean claimAllDevices;
    /** A controller driving the mouse: 2 scrolls with the first stick, 3 with the second; else both move. */
    public int layoutMode;
}
