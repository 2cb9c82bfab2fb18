/*
 * Finds fields through a table of 16-bit offsets in a ByteBuffer and reads each field's value from
 * a BufferPool at a base position. readEntry finds the entry's offset in the table, checks it
 * against the data limit, and asks source for expectedLength bytes at baseOffset plus that offset.
 */
package unnamed;

import java.nio.ByteBuffer;

public final class TableEntryReader {

    public final BufferPool source;
    public final ByteBuffer buffer;
    public final int baseOffset;
    public final int tableOffset;
    public final int tableLimit;
    public final int dataLimit;

    public TableEntryReader(BufferPool source, ByteBuffer buffer, int baseOffset, int tableOffset, int tableLimit, int dataLimit) {
        buffer.getClass();
        this.source = source;
        this.buffer = buffer;
        this.baseOffset = baseOffset;
        this.tableOffset = tableOffset;
        this.tableLimit = tableLimit;
        this.dataLimit = dataLimit;
    }

    public final Integer readEntry(int entryIndex, int expectedLength) {
        // Entries are 2 bytes each after a 4-byte header. Entry 3 sits at table bytes 10–11 and
        // exists only if tableLimit is at least 12.
        int offset = entryIndex * 2;
        int fieldOffset = offset + 4;
        if (offset + 6 <= tableLimit) {
            // Masked with 0xFFFF so the offset is read unsigned, 0 to 65535, in the buffer's byte
            // order.
            int dataOffset = this.buffer.getShort(this.tableOffset + fieldOffset) & 0xFFFF;
            if (dataOffset != 0) {
                // A zero offset means the entry is absent; offsets below 4 or past the data are invalid.
                if (dataOffset >= 4 && dataOffset <= dataLimit - expectedLength) {
                    // Summed as long so a large base plus offset cannot overflow int.
                    long position = (long) this.baseOffset + dataOffset;
                    return this.source.readAt(position, expectedLength);
                }
                Log2.failRequirement("Failed requirement.");
                return null;
            }
        }
        // An entry past the table, or one with offset 0, yields null without failing.
        return null;
    }
}
