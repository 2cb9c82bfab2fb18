package unnamed;

/** Audio sent over the control connection: count counts the sample groups taken in. */
public final class ProtocolParser {
    public long count;

    /**
     * Takes one audio group from a control payload and hands it to sink as a ParserState. The
     * group layout is this receiver's own: stream id (4, big-endian), service type (1), content
     * type (1, 0xFF = none), usage (1), then 16-bit little-endian PCM to the end. Anything too
     * short or with an odd PCM length is not audio (false).
     */
    public final boolean tryHandle(byte[] payload, Transform sink) {
        int header = 7;
        if (payload.length <= header || ((payload.length - header) & 1) != 0) {
            return false;
        }
        ParserState group = new ParserState();
        group.offset = (payload[0] & 0xFFL) << 24 | (payload[1] & 0xFF) << 16 | (payload[2] & 0xFF) << 8 | payload[3] & 0xFF;
        group.flags = payload[4] & 0xFF;
        group.length = payload[5] == (byte) 0xFF ? -1 : payload[5] & 0xFF;
        group.count = payload[6] & 0xFF;
        group.buffer = payload;
        group.position = header;
        group.limit = payload.length - header;
        count++;
        sink.apply(group);
        return true;
    }
}
