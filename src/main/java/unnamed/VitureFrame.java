package unnamed;

/** One VITURE gen1 USB frame: command id, the two header words, the payload and whether its CRC matched. */
public final class VitureFrame {
    public final int id;
    public final long timestampMs;
    public final long deviceCounter;
    public final byte[] payload;
    public final boolean crcValid;
    /** The frame's bytes as read, copied so the reader may reuse its buffer. */
    public byte[] raw;

    public VitureFrame(int id, long timestampMs, long deviceCounter, byte[] payload, boolean crcValid) {
        this.id = id;
        this.timestampMs = timestampMs;
        this.deviceCounter = deviceCounter;
        this.payload = payload;
        this.crcValid = crcValid;
    }
}
