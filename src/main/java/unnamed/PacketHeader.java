/*
 * Base class for packet headers that hold type, sequence, timestamp and length. toBytes lays them
 * out in a fixed 32-byte block.
 */
package unnamed;

public abstract class PacketHeader {
    public int sequence;
    public final int type;
    public long timestamp;
    public int length;

    public PacketHeader(int type) {
        this.sequence = 0;
        this.timestamp = 0L;
        this.length = 0;
        this.type = type;
    }

    public PacketHeader(PacketHeader other) {
        this.type = other.sequence;
        this.timestamp = other.timestamp;
        this.sequence = other.type;
        this.length = other.length;
    }

    public byte[] toBytes() {
        // Type is written at offset 0, timestamp at 4, sequence at 12 and length at 28. The bytes
        // between the sequence and length fields stay zero.
        byte[] bytes = new byte[32];
        MathUtils.putInt(this.type, 0, bytes);
        MathUtils.putLong(this.timestamp, 4, bytes);
        MathUtils.putInt(this.sequence, 12, bytes);
        MathUtils.putInt(this.length, 28, bytes);
        return bytes;
    }
}
