/*
 * Presents several byte arrays, each read from a start offset, as one continuous sequence of
 * bytes. A position is mapped to an array through MathUtils.segmentIndex, then the previous
 * array's running end is subtracted and that array's start offset is added. Comparison, hashing
 * and appending to a Buffer2 walk the arrays in order while carrying the position forward. g, b
 * and toString first build one contiguous array with j() and delegate to an rb over it.
 */
package unnamed;

public final class sz0 extends rb {
    // Byte arrays holding the content, in order.
    public final transient byte[][] h;
    // First half: running end position of each array; second half: start offset inside each array.
    public final transient int[] j;

    public sz0(byte[][] h, int[] j) {
        super(rb.g.a);
        this.h = h;
        this.j = j;
    }

    @Override
    public final rb g() {
        return new rb(j()).g();
    }

    @Override
    public final String b() {
        return new rb(j()).b();
    }

    @Override
    public final byte d(int pos) {
        byte[][] segments = this.h;
        int[] directory = this.j;
        BluetoothAddressStore.checkBounds(directory[segments.length - 1], pos, 1L);
        int segment = MathUtils.segmentIndex(this, pos);

        int start;
        if (segment == 0) {
            start = 0;
        } else {
            start = this.j[segment - 1];
        }
        int offset = this.j[this.h.length + segment];
        // Example: h = {A, B} and j = {3, 7, 2, 0}. Positions 0..2 come from A[2..4] and 3..6 from
        // B[0..3]. For pos 4, segment 1 has start 3 and offset 0, so 4 - 3 + 0 reads B[1].
        int intStart = pos - start + offset;

        return this.h[segment][intStart];
    }

    @Override
    public final boolean e(int offset, int otherOffset, int byteCount, byte[] other) {
        int start;
        // Out-of-range requests return false instead of throwing. The form offset > a() -
        // byteCount avoids overflowing offset + byteCount.
        if (offset < 0 || offset > a() - byteCount || otherOffset < 0 || otherOffset > other.length - byteCount) {
            return false;
        }
        int end = byteCount + offset;
        int segment = MathUtils.segmentIndex(this, offset);
        while (offset < end) {
            if (segment == 0) {
                start = 0;
            } else {
                start = this.j[segment - 1];
            }
            // This works out to j[segment], the running end of the segment.
            int size = (this.j[segment] - start) + start;
            byte[][] segments = this.h;
            // The index inside the segment's array where position offset sits.
            int limit = (this.j[segments.length + segment] + offset) - start;

            byte[] bytes = segments[segment];

            int index = 0;
            // Compares up to the segment's end or the range's end, whichever comes first, then
            // moves to the next segment.
            int min = Math.min(end, size) - offset;
            while (index < min) {
                if (bytes[index + limit] != other[index + otherOffset]) {
                    return false;
                }
                index++;
            }
            otherOffset += min;
            offset += min;
            segment++;
        }
        return true;
    }

    @Override
    public final int a() {
        // The total length is the last running end. An empty h would index -1 and throw.
        return this.j[this.h.length - 1];
    }

    @Override
    public final byte[] c() {
        return j();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        boolean same = false;
        if (obj instanceof rb) {
            rb byteString = (rb) obj;
            // Equal when the other object has the same length and f finds all of its bytes
            // matching.
            if (byteString.a() == a() && f(byteString, a())) {
                same = true;
            }

            return same;

        }

        return false;
    }

    @Override
    public final String toString() {
        return new rb(j()).toString();
    }

    @Override
    public final int hashCode() {
        // Zero means not yet computed, so content whose hash really is zero is recomputed on each
        // call.
        int cached = this.c;
        if (cached != 0) {
            return cached;
        }
        int length = this.h.length;
        int segment = 0;
        int result = 1;
        int segmentStart = 0;
        while (segment < length) {
            int pos = this.j[length + segment];
            int segmentEnd = this.j[segment];
            byte[] bytes = this.h[segment];
            int limit = (segmentEnd - segmentStart) + pos;
            while (pos < limit) {
                // Runs 31 * result + byte over all bytes in order, so the same content split
                // across arrays differently gives the same hash.
                result = (result * 31) + bytes[pos];
                pos++;
            }
            segment++;
            segmentStart = segmentEnd;
        }

        this.c = result;
        return result;

    }

    @Override
    public final boolean f(rb byteString, int byteCount) {
        int start;
        int min;
        // Returns false when byteCount is longer than this sequence.
        if (a() - byteCount < 0) {
            return false;
        }
        int segment = MathUtils.segmentIndex(this, 0);
        int pos = 0;
        int otherPos = 0;
        while (pos < byteCount) {
            if (segment == 0) {
                start = 0;
            } else {
                start = this.j[segment - 1];
            }
            int size = (this.j[segment] - start) + start;
            byte[][] segments = this.h;
            int limit = (this.j[segments.length + segment] + pos) - start;
            byte[] bytes = segments[segment];
            min = Math.min(byteCount, size) - pos;

            // Asks the other object to check its positions starting at otherPos against this
            // segment's array window, passing the other's position, the array index, the count and
            // the array in that order.
            if (!byteString.e(otherPos, limit, min, bytes)) {
                return false;
            }
            otherPos += min;
            pos += min;
            segment++;

        }
        return true;
    }

    @Override
    public final void i(Buffer2 buffer, int byteCount) {
        int segment = MathUtils.segmentIndex(this, 0);
        int pos = 0;
        while (pos < byteCount) {
            // Each pass covers one segment, clipped at byteCount.
            int start = segment == 0 ? 0 : this.j[segment - 1];
            int segmentSize = this.j[segment] - start;
            byte[][] segments = this.h;
            int offset = this.j[segments.length + segment];
            int min = Math.min(byteCount, segmentSize + start) - pos;
            int chunkStart = (pos - start) + offset;
            byte[] bytes = this.h[segment];
            ByteChunk chunk = new ByteChunk(bytes, chunkStart, chunkStart + min, true);
            // An empty buffer gets the chunk as a one-element ring linked to itself. Otherwise the
            // chunk is pushed after head.prev, the current tail.
            if (buffer.head == null) {
                chunk.prev = chunk;
                chunk.next = chunk;
                buffer.head = chunk;
            } else {
                ByteChunk head = buffer.head;
                ByteChunk tail = head.prev;
                tail.push(chunk);
            }
            pos += min;
            segment++;
        }
        // The size grows once, by the full count, after all chunks are linked.
        buffer.size += (long) byteCount;
    }

    public final byte[] j() {
        byte[] result = new byte[a()];
        int length = this.h.length;
        int segment = 0;
        int written = 0;
        int segmentStart = 0;
        while (segment < length) {

            int offset = this.j[length + segment];
            int segmentEnd = this.j[segment];

            byte[] bytes = this.h[segment];
            int count = segmentEnd - segmentStart;
            ByteArrayUtil.copyRange(bytes, written, offset, result, offset + count);
            // written moves forward by each segment's length, so segments land back to back in the
            // result, whose length is a().
            written += count;
            segment++;
            segmentStart = segmentEnd;
        }

        return result;
    }
}
