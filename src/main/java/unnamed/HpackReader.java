/*
 * Decodes HPACK header data from a buffered source: prefixed integers, literal or Huffman-coded
 * strings, and names looked up in the static table or a dynamic table. The dynamic table is an
 * array filled from its end toward index 0, so the newest entry sits at headIndex + 1 and the
 * oldest at the last slot. entryCount and tableSize (summed hpackSize) follow each insert and
 * eviction and are bounded by maxTableSize. Inserts evict the oldest entries first and grow the
 * array by doubling.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

public final class HpackReader {
    public final BufferedSource source;

    public HeaderEntry[] dynamicTable;

    /**
     * Next free slot. It starts at the last index and moves down on each insert.
     */
    public int headIndex;

    public int entryCount;

    /**
     * Sum of hpackSize over live entries, kept at or below maxTableSize.
     */
    public int tableSize;
    public int maxTableSize = 4096;
    public final ArrayList headerList = new ArrayList();

    public HpackReader(RawSource rawSource) {
        this.source = new BufferedSource(rawSource);
        HeaderEntry[] headerEntryArr = new HeaderEntry[8];
        this.dynamicTable = headerEntryArr;
        this.headIndex = headerEntryArr.length - 1;
    }

    /**
     * Evicts from the oldest (highest) slot downward until at least i bytes are freed or the table
     * is empty. It then slides the survivors up by the evicted count so they end at the last slot
     * again, and returns how many were evicted. Zero or negative i evicts nothing.
     */
    public final int evictToRecoverBytes(int i) {
        int i2;
        if (i > 0) {
            int length = this.dynamicTable.length;
            int i3 = this.headIndex;
            i2 = 0;
            while (true) {
                int i4 = length - 1;
                if (i4 < i3 || i <= 0) {
                    break;
                }
                int remaining = i - this.dynamicTable[i4].hpackSize;
                this.tableSize -= this.dynamicTable[i4].hpackSize;
                this.entryCount--;
                i2++;
                i = remaining;
                length = i4;
            }
            HeaderEntry[] headerEntryArr = this.dynamicTable;
            int i5 = i3 + 1;
            // entryCount has already been reduced at this point, so only the surviving entries are
            // copied.
            System.arraycopy(headerEntryArr, i5, headerEntryArr, i5 + i2, this.entryCount);
            this.headIndex += i2;
        } else {
            i2 = 0;
        }
        return i2;
    }

    public final ByteString getHeader(int i) throws IOException {
        if (i < 0 || i > StaticTable.entries.length - 1) {
            // Dynamic index 0 follows the last static entry and maps to the newest slot. With 61
            // static entries and headIndex 5, i = 62 reads slot 7.
            int length = this.headIndex + 1 + (i - StaticTable.entries.length);
            if (length < 0 || length >= this.dynamicTable.length) {
                // The reported index is one-based, as HPACK indices are.
                throw new IOException("Header index too large " + (i + 1));
            }
            HeaderEntry headerEntry = this.dynamicTable[length];
            return headerEntry.name;
        }
        ByteString byteString = StaticTable.entries[i].name;
        return byteString;
    }

    public final void insertIntoDynamicTable(HeaderEntry headerEntry) {
        // Every decoded entry joins headerList, even one too large to be indexed.
        this.headerList.add(headerEntry);
        int size = headerEntry.hpackSize;
        int i = this.maxTableSize;
        // An entry larger than the whole table empties the table instead of being stored.
        if (size > i) {
            HeaderEntry[] headerEntryArr = this.dynamicTable;
            ByteArrayUtil.fillNull(headerEntryArr, 0, headerEntryArr.length);
            this.headIndex = this.dynamicTable.length - 1;
            this.entryCount = 0;
            this.tableSize = 0;
            return;
        }
        evictToRecoverBytes((this.tableSize + size) - i);
        int i2 = this.entryCount + 1;
        HeaderEntry[] headerEntryArr2 = this.dynamicTable;
        if (i2 > headerEntryArr2.length) {
            // Old entries move into the upper half of the doubled array. For 8 full slots they
            // land at 8..15 and headIndex becomes 7.
            HeaderEntry[] headerEntryArr3 = new HeaderEntry[headerEntryArr2.length * 2];
            System.arraycopy(headerEntryArr2, 0, headerEntryArr3, headerEntryArr2.length, headerEntryArr2.length);
            this.headIndex = this.dynamicTable.length - 1;
            this.dynamicTable = headerEntryArr3;
        }
        int i3 = this.headIndex;
        this.headIndex = i3 - 1;
        this.dynamicTable[i3] = headerEntry;
        this.entryCount++;
        this.tableSize += size;
    }

    public final ByteString readByteString() throws EOFException {
        BufferedSource bufferedSource = this.source;
        byte first = bufferedSource.readByte();
        // The high bit of the first byte flags Huffman coding, and its low 7 bits start the length
        // prefix.
        boolean huffman = (first & 128) == 128;
        long i2 = readInt(first & 255, 127);
        if (huffman) {
            // Huffman-coded strings are decoded by walking the lookup tree one byte at a time
            Buffer2 buffer2 = new Buffer2();
            ByteGrid byteGrid1 = HuffmanTables.root;
            ByteGrid byteGrid = byteGrid1;
            int i3 = 0;
            int i4 = 0;
            for (long j = 0; j < i2; j++) {
                byte next = bufferedSource.readByte();
                // i3 holds pending bits and i4 counts them. Each tree node indexes 256 children by
                // the next 8 bits.
                i3 = (i3 << 8) | (next & 255);
                i4 += 8;
                while (i4 >= 8) {
                    ByteGrid[] byteGridArr = (ByteGrid[]) byteGrid.data;
                    byteGrid = byteGridArr[(i3 >>> (i4 - 8)) & 255];
                    // A leaf (no child array) emits its symbol, consumes only its own bit count
                    // (height) and returns to the root. An inner node consumes all 8 bits.
                    if (((ByteGrid[]) byteGrid.data) == null) {
                        buffer2.writeByte(byteGrid.width);
                        i4 -= byteGrid.height;
                        byteGrid = byteGrid1;
                    } else {
                        i4 -= 8;
                    }
                }
            }
            // Leftover bits are left-aligned as if padded. Decoding stops at an inner node or at a
            // leaf that needs more bits than remain, so the padding emits nothing.
            while (i4 > 0) {
                ByteGrid[] byteGridArr2 = (ByteGrid[]) byteGrid.data;
                ByteGrid leaf = byteGridArr2[(i3 << (8 - i4)) & 255];
                int leafBits = leaf.height;
                if (((ByteGrid[]) leaf.data) != null || leafBits > i4) {
                    break;
                }
                buffer2.writeByte(leaf.width);
                i4 -= leafBits;
                byteGrid = byteGrid1;
            }
            return buffer2.readByteString(buffer2.size);
        }
        return bufferedSource.readByteString(i2);
    }

    public final int readInt(int i, int i2) throws EOFException {
        // Values below the all-ones mask fit in the prefix; otherwise each continuation byte adds
        // 7 bits, least significant first. With mask 31 and bytes 0x9a, 0x0a the value goes 31 +
        // 26 = 57, then 57 + (10 << 7) = 1337.
        int i3 = i & i2;
        if (i3 < i2) {
            return i3;
        }
        int shift = 0;
        while (true) {
            byte readByte = this.source.readByte();
            int value = readByte & 255;
            if ((readByte & 128) == 0) {
                return i2 + (value << shift);
            }
            i2 += (readByte & 127) << shift;
            shift += 7;
        }
    }
}
