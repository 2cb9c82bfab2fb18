package unnamed;

import java.nio.ByteBuffer;
import java.util.UUID;

/** Control-protocol TLVs (varint tag, varint length, bytes) and request UUIDs. */
public final class AuthIdGenerator {
    public static final byte[] EMPTY = new byte[0];

    private AuthIdGenerator() {
    }

    public static void writeTlv(ByteWriter writer, int tag, byte[] value) {
        writer.writeByte(tag);
        writer.writeByte(value.length);
        ByteWriter.writeBytes(writer, value);
    }

    /** One TLV as its own byte array. */
    public static byte[] frame(int tag, byte[] value) {
        ByteWriter writer = new ByteWriter(value.length + 8, 0);
        writeTlv(writer, tag, value);
        return writer.toByteArray();
    }

    /** The 16-byte UUID the request names, big-endian; the nearby service UUID when it names none. */
    public static UUID serviceUuid(SocketOpenRequest request) {
        byte[] uuid = request.uuid;
        if (uuid == null || uuid.length != 16) {
            return ControlChannelSession.primaryServiceUuid;
        }
        ByteBuffer buffer = ByteBuffer.wrap(uuid);
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    /** An immutable list holding only value. */
    public static java.util.List singletonList(Object value) {
        return java.util.Collections.singletonList(value);
    }
}
