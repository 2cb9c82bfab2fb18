package unnamed;

/**
 * One way the phone may frame RTP packets on a TCP audio connection: a big-endian length of 2 or 4
 * bytes, or the RTSP interleaved header ('$', channel, 2-byte length). findFrame reads the header
 * at start and returns the body length, -1 when more bytes are needed, -2 when the header is wrong.
 */
public final class FrameParser {
    /** The framings in the order the splitter tries them. */
    public static final ReadOnlyList parsers = new ReadOnlyList() {
        private final FrameParser[] all = {
                new FrameParser("2 字节长度", 2, 0),
                new FrameParser("4 字节长度", 4, 1),
                new FrameParser("$ 交织头", 4, 2)
        };

        @Override
        public int getSize() {
            return all.length;
        }

        @Override
        public Object get(int index) {
            return all[index];
        }
    };
    public static final int MAX_FRAME = 65535;

    public final String name;
    public final int headerSize;
    public final int kind;

    public FrameParser(String name, int headerSize, int kind) {
        this.name = name;
        this.headerSize = headerSize;
        this.kind = kind;
    }

    public final int findFrame(int start, int end, byte[] data) {
        if (end - start < headerSize) {
            return -1;
        }
        int length;
        switch (kind) {
            case 0:
                length = (data[start] & 0xff) << 8 | (data[start + 1] & 0xff);
                break;
            case 1:
                long value = (data[start] & 0xffL) << 24 | (data[start + 1] & 0xff) << 16
                        | (data[start + 2] & 0xff) << 8 | (data[start + 3] & 0xff);
                length = value > MAX_FRAME ? 0 : (int) value;
                break;
            default:
                length = data[start] != '$' ? 0 : ((data[start + 2] & 0xff) << 8 | (data[start + 3] & 0xff));
                break;
        }
        // An RTP header alone is 12 bytes, an RTCP packet at least 8.
        return length < 8 ? -2 : length;
    }

    @Override
    public String toString() {
        return name;
    }
}
