/*
 * Retains up to 600 byte records in one growable array, each keyed by a rising sequence number
 * whose value modulo 600 picks its slot in the parallel metadata arrays. Retained records span
 * [startSeq, writeSeq), sentSeq marks how far sending has got, and bytes before compactOffset
 * belong to dropped records. write appends, first dropping sent records, then compacting or
 * growing the array if space is short, and findResendStart rewinds sending to startSeq.
 */
package unnamed;

public final class ImuRingBuffer {

    static final int MAX_ENTRIES = 600;

    static final int MAX_BUFFER_BYTES = 16 * 1024 * 1024;

    static final int FLAG_NO_START = 0x20;

    static final int FLAG_RESEND = 0x40;

    static final int WRITE_OVERFLOW = 2;

    public static final byte[] EMPTY_BYTES = new byte[0];
    private static final int INITIAL_BUFFER_BYTES = 1024 * 1024;

    public byte[] buffer = EMPTY_BYTES;

    public final int[] offsets = new int[MAX_ENTRIES];
    public final int[] lengths = new int[MAX_ENTRIES];
    public final boolean[] flags = new boolean[MAX_ENTRIES];

    public final long[] timestamps = new long[MAX_ENTRIES];
    public final long[] frameTimestamps = new long[MAX_ENTRIES];
    public long startSeq;
    public long writeSeq;
    public long sentSeq;
    public long maxSeq;
    public long lastAckedSeq = -1L;
    public boolean pendingStart;

    public long lastTimestamp;
    public int writeOffset;
    public int compactOffset;
    public boolean started;

    /**
     * Returns 0 on success, 1 when a pending start was dropped to make room, or WRITE_OVERFLOW
     * when the record still cannot fit; failed checks log and also return 0.
     */
    public static int write(
            ImuRingBuffer ringBuffer,
            byte[] data,
            int length,
            boolean isMcuLog,
            long timestamp,
            long frameTimestamp,
            int writeFlags
    ) {
        long resolvedTimestamp = (writeFlags & FLAG_NO_START) != 0 ? -1L : frameTimestamp;
        // With FLAG_RESEND clear the record counts as sent once written, which is allowed only
        // when no earlier record is still unsent.
        boolean noStart = (writeFlags & FLAG_RESEND) == 0;
        if (!ringBuffer.started) {
            Logger2.checkFailed("还没开始缓存一段");
            return 0;
        }
        if (length < 0 || data.length - length < 0) {
            Logger2.requireFailed("范围非法");
            return 0;
        }
        if (noStart && ringBuffer.sentSeq != ringBuffer.writeSeq) {
            Logger2.requireFailed("前面还有没送的条目，不能直接记为已送");
            return 0;
        }

        int outcome = 0;
        if (!ringBuffer.hasRoomFor(length)) {
            // Room is reclaimed by discarding already-sent records; dropping a pending start this
            // way is reported as 1.
            if (ringBuffer.sentSeq > ringBuffer.startSeq) {
                ringBuffer.setStart(ringBuffer.sentSeq);
                if (ringBuffer.pendingStart) {
                    ringBuffer.pendingStart = false;
                    outcome = 1;
                }
            }
            if (!ringBuffer.hasRoomFor(length)) return WRITE_OVERFLOW;
        }

        if (ringBuffer.writeOffset + (long) length > ringBuffer.buffer.length) {
            int used = ringBuffer.writeOffset - ringBuffer.compactOffset;
            int needed = used + length;
            // If the live bytes plus the new record fit in the current array, sliding them to the
            // front is enough.
            if (needed <= ringBuffer.buffer.length) {
                ringBuffer.compact(ringBuffer.buffer);
            } else {
                // Growth starts at the larger of the current length and 1 MiB and doubles, jumping
                // to 16 MiB once above 8 MiB; an empty array needing 3 MiB goes 1, 2, 4 MiB.
                // hasRoomFor has already bounded needed by 16 MiB, so the loop ends.
                int target = Math.max(ringBuffer.buffer.length, Math.min(INITIAL_BUFFER_BYTES, MAX_BUFFER_BYTES));
                while (target < needed) {
                    target = target > MAX_BUFFER_BYTES / 2 ? MAX_BUFFER_BYTES : target * 2;
                }
                byte[] next = new byte[target];
                ringBuffer.compact(next);
                ringBuffer.buffer = next;
            }
        }

        // hasRoomFor kept fewer than 600 records retained, so this slot holds no retained record.
        int slot = (int) (ringBuffer.writeSeq % MAX_ENTRIES);
        ArrayUtils.copyInto(data, ringBuffer.writeOffset, 0, ringBuffer.buffer, length);
        ringBuffer.offsets[slot] = ringBuffer.writeOffset;
        ringBuffer.lengths[slot] = length;
        ringBuffer.flags[slot] = isMcuLog;
        ringBuffer.timestamps[slot] = timestamp;
        ringBuffer.frameTimestamps[slot] = resolvedTimestamp;
        ringBuffer.writeOffset += length;

        if (ringBuffer.sentSeq == ringBuffer.writeSeq && !noStart) ringBuffer.lastTimestamp = timestamp;
        ringBuffer.writeSeq += 1L;
        if (noStart) {
            ringBuffer.sentSeq = ringBuffer.writeSeq;
            if (ringBuffer.maxSeq < ringBuffer.sentSeq) ringBuffer.maxSeq = ringBuffer.sentSeq;
            // Without a pending start the sent record is dropped at once, because setStart at
            // writeSeq empties the buffer.
            if (!ringBuffer.pendingStart) ringBuffer.setStart(ringBuffer.sentSeq);
        }
        return outcome;
    }

    /**
     * Moves live bytes to the front of target and lowers each retained offset by compactOffset: a
     * record at 150 with compactOffset 100 moves to 50.
     */
    public void compact(byte[] target) {
        int compactBase = compactOffset;
        int used = writeOffset - compactBase;
        if (used > 0) ArrayUtils.copyInto(buffer, 0, compactBase, target, writeOffset);
        for (long seq = startSeq; seq < writeSeq; seq++) {
            offsets[(int) (seq % MAX_ENTRIES)] -= compactBase;
        }
        writeOffset -= compactBase;
        compactOffset = 0;
    }

    public int countUnsent(long from, long to) {
        long start = Math.max(from, startSeq);
        long end = Math.min(to, writeSeq);
        int count = 0;
        for (long seq = start; seq < end; seq++) {
            if (!flags[(int) (seq % MAX_ENTRIES)]) count++;
        }
        return count;
    }

    /**
     * Starting at writeSeq empties the buffer and rewinds both byte offsets to 0; otherwise bytes
     * before the new first record become dead.
     */
    public void setStart(long nextStart) {
        startSeq = nextStart;
        if (nextStart == writeSeq) {
            compactOffset = 0;
            writeOffset = 0;
        } else {
            compactOffset = offsets[(int) (nextStart % MAX_ENTRIES)];
        }
    }

    public boolean hasRoomFor(int length) {
        return (int) (writeSeq - startSeq) < MAX_ENTRIES
                && writeOffset - compactOffset + (long) length <= MAX_BUFFER_BYTES;
    }

    /**
     * Returns -1 unless started with a pending start; otherwise rewinds sentSeq, sets lastAckedSeq
     * to the newest record below maxSeq whose flag is false, or -1, and returns how many such
     * records there are.
     */
    public int findResendStart(long now) {
        if (!started || !pendingStart) return -1;
        sentSeq = startSeq;
        if (sentSeq < writeSeq) lastTimestamp = now;
        long seq = Math.min(maxSeq, writeSeq) - 1L;
        while (seq >= startSeq && flags[(int) (seq % MAX_ENTRIES)]) seq--;
        if (seq < startSeq) seq = -1L;
        lastAckedSeq = seq;
        return countUnsent(startSeq, maxSeq);
    }

    public int slotIndex(long sequence) {
        long first = startSeq;
        if (sequence >= writeSeq || first > sequence) {
            throw new IllegalArgumentException("序号 " + sequence + " 不在缓存里");
        }
        return (int) (sequence % MAX_ENTRIES);
    }
}
