package unnamed;

/**
 * One RTP audio packet as the splitter hands it on. The splitter refills a single instance per
 * packet, so a receiver copies what it keeps. timestamp holds the RTP source id (header bytes
 * 8..11); the payload is data[dataOffset, dataOffset + dataLength).
 */
public final class AudioPacket {
    /** The audio stream's settings (device, rate, channels, bits). */
    public final WordBasedMac mac;
    public int sequenceNumber;
    public long timestamp;
    public long route;
    public int payloadType;
    public String routeKey;
    public int timestampHigh;
    public byte[] data;
    public int dataOffset;
    public int dataLength;
    public ByteOrder2 byteOrder = ByteOrder2.UNDECIDED;
    /** False while the audio looks like noise rather than signal; such packets are not played. */
    public boolean flag;
    public AudioCodec codec;
    public CodecEntry codecEntry;

    public AudioPacket(WordBasedMac mac) {
        this.mac = mac;
    }
}
