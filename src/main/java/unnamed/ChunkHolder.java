/*
 * Plain mutable holder of a byte array, offset, timestamp and owner.
 */
package unnamed;

public final class ChunkHolder {
    public byte[] data;
    public int offset;
    public long timestamp;
    public ChunkOwner owner;
}
