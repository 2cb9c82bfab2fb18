package unnamed;

import java.io.ByteArrayOutputStream;

/**
 * The HiSight video connection: RTP packets, each after a 2-byte big-endian length (RFC 4571),
 * whose payloads (a 16-byte IV and the AES-128-CTR ciphertext) are pieces of one PES packet; the
 * RTP marker bit ends it. Each whole PES packet's H.264 access unit goes to the listener, stamped
 * with its PTS. A sequence jump drops the unfinished PES packet and is reported with the next
 * access unit. After a failure (failed) nothing more is read.
 */
public final class CipherSession {
    public final Cipher2 cipher;
    public final ResultListener listener;
    public final ByteQueue buffer = new ByteQueue(65536);
    public final ByteArrayOutputStream pes = new ByteArrayOutputStream();
    /** Bytes of RTP packets not yet complete. */
    public int pendingPackets;
    /** RTP packets in the unfinished PES packet. */
    public int pendingFragments;
    /** Bytes of the unfinished PES packet. */
    public int pesBytes;
    public int lastSequence = -1;
    public ChunkOwner gap;
    public boolean failed;
    /** After a sequence jump, fragments are dropped until a PES packet starts or the marker bit ends the broken one. */
    private boolean resync;

    public CipherSession(byte[] key, ResultListener listener) {
        this.cipher = new Cipher2(key);
        this.listener = listener;
    }

    /** Takes data[0, length) from the connection and delivers every access unit now complete. */
    public final void write(int length, byte[] data) throws FrameException {
        buffer.append(0, length, data);
        while (buffer.available() >= 2) {
            int size = buffer.peek(0) << 8 | buffer.peek(1);
            if (buffer.available() < 2 + size) {
                break;
            }
            byte[] packet = buffer.readFrom(2, size);
            buffer.consume(2 + size);
            onPacket(packet);
        }
        pendingPackets = buffer.available();
        pesBytes = pes.size();
    }

    public final void onPacket(byte[] packet) throws FrameException {
        if (packet.length < 12 || (packet[0] & 0xc0) != 0x80) {
            failed = true;
            throw new FrameException("视频 RTP 包头不对", null);
        }
        int type = packet[1] & 0xff;
        if (type >= 200 && type < 205) {
            return;
        }
        int sequence = (packet[2] & 0xff) << 8 | (packet[3] & 0xff);
        if (lastSequence >= 0 && sequence != ((lastSequence + 1) & 0xffff)) {
            gap = new ChunkOwner(lastSequence + 1, sequence);
            pes.reset();
            pendingFragments = 0;
            resync = true;
        }
        lastSequence = sequence;
        int start = 12 + 4 * (packet[0] & 0x0f);
        if ((packet[0] & 0x10) != 0 && start + 4 <= packet.length) {
            start += 4 + 4 * ((packet[start + 2] & 0xff) << 8 | (packet[start + 3] & 0xff));
        }
        int end = packet.length - ((packet[0] & 0x20) != 0 ? packet[packet.length - 1] & 0xff : 0);
        if (end - start < 16) {
            failed = true;
            throw new FrameException("视频 RTP 载荷装不下 IV", null);
        }
        byte[] payload = cipher.decrypt(start, end - start, packet);
        if (resync && (payload.length < 3 || payload[0] != 0 || payload[1] != 0 || payload[2] != 1)) {
            if ((packet[1] & 0x80) != 0) {
                resync = false;
            }
            return;
        }
        resync = false;
        pes.write(payload, 0, payload.length);
        pendingFragments++;
        if ((packet[1] & 0x80) != 0) {
            byte[] whole = pes.toByteArray();
            pes.reset();
            pendingFragments = 0;
            deliver(whole);
        }
    }

    /** One PES packet: its header (start code, stream id, length, flags, PTS) and the access unit. */
    public final void deliver(byte[] pes) throws FrameException {
        if (pes.length < 9 || pes[0] != 0 || pes[1] != 0 || pes[2] != 1) {
            failed = true;
            throw new FrameException("视频 PES 头不对", null);
        }
        int headerEnd = 9 + (pes[8] & 0xff);
        if (headerEnd > pes.length) {
            failed = true;
            throw new FrameException("视频 PES 头超出包长", null);
        }
        long pts = -1L;
        if ((pes[7] & 0x80) != 0 && headerEnd >= 14) {
            pts = (pes[9] & 0x0eL) << 29 | (pes[10] & 0xffL) << 22 | (pes[11] & 0xfeL) << 14
                    | (pes[12] & 0xffL) << 7 | (pes[13] & 0xfeL) >>> 1;
        }
        ChunkHolder chunk = new ChunkHolder();
        chunk.data = java.util.Arrays.copyOfRange(pes, headerEnd, pes.length);
        chunk.offset = chunk.data.length;
        chunk.timestamp = pts;
        chunk.owner = gap;
        gap = null;
        listener.onResult(chunk);
    }
}
