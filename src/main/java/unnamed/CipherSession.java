package unnamed;

/**
 * The HiSight video connection: a byte stream of units, each a 4-byte big-endian length (of what
 * follows), a 4-byte big-endian unit number, a 16-byte IV and the AES-128-CTR ciphertext of one
 * H.264 access unit. Each whole unit is decrypted and handed to the listener; a jump in the unit
 * numbers is reported with the unit after it. After a failure (failed) nothing more is read.
 */
public final class CipherSession {
    /** Larger units are taken as a broken stream. */
    public static final int MAX_UNIT = 8 * 1024 * 1024;

    public final Cipher2 cipher;
    public final ResultListener listener;
    public final ByteQueue buffer = new ByteQueue(65536);
    public long nextUnit = -1L;
    public boolean failed;

    public CipherSession(byte[] key, ResultListener listener) {
        this.cipher = new Cipher2(key);
        this.listener = listener;
    }

    /** Takes data[0, length) from the connection and delivers every unit now complete. */
    public final void write(int length, byte[] data) throws FrameException {
        buffer.append(0, length, data);
        while (buffer.available() >= 4) {
            int unitLength = buffer.peek(0) << 24 | buffer.peek(1) << 16 | buffer.peek(2) << 8 | buffer.peek(3);
            if (unitLength < 4 + 16 + 1 || unitLength > MAX_UNIT) {
                failed = true;
                throw new FrameException("视频单元长度不对：" + unitLength, null);
            }
            if (buffer.available() < 4 + unitLength) {
                return;
            }
            byte[] unit = buffer.readFrom(4, unitLength);
            buffer.consume(4 + unitLength);
            long number = (unit[0] & 0xffL) << 24 | (unit[1] & 0xff) << 16 | (unit[2] & 0xff) << 8 | (unit[3] & 0xff);
            ChunkHolder chunk = new ChunkHolder();
            if (nextUnit >= 0 && number != nextUnit) {
                chunk.owner = new ChunkOwner(nextUnit, number);
            }
            nextUnit = number + 1;
            chunk.data = cipher.decrypt(4, unitLength - 4, unit);
            chunk.offset = chunk.data.length;
            chunk.timestamp = number;
            listener.onResult(chunk);
        }
    }
}
