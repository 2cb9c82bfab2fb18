/*
 * Reads lines and matches byte options against a Buffer2 whose BufferSegment objects form a ring,
 * where next from the last segment leads back to head. select only reads segment arrays and never
 * consumes bytes from the buffer.
 */
package unnamed;

public abstract class BufferUtil {
    /**
     * Lowercase hex digit bytes in Charsets.CHARSET, indexed by nibble value 0 to 15.
     */
    public static final byte[] HEX_DIGITS = "0123456789abcdef".getBytes(Charsets.CHARSET);

    /**
     * byteCount is the index of the line's last byte. With bytes a, b, 13, 10 and byteCount 3, the
     * byte at index 2 is 13, so it returns ab and skips both ending bytes; otherwise it reads
     * byteCount bytes and skips one. A byteCount of 0 reads nothing and skips one.
     */
    public static final String readUtf8Line(long byteCount, Buffer2 buffer) {
        if (byteCount > 0) {
            long newline = byteCount - 1;
            if (buffer.getByte(newline) == 13) {
                String res = buffer.readString(byteCount - 1, Charsets.CHARSET);
                buffer.skip(2L);
                return res;
            }
        }
        String s = buffer.readString(byteCount, Charsets.CHARSET);
        buffer.skip(1L);
        return s;
    }

    /**
     * Walks the options trie over the buffer's segments. Returns the index of the matched option,
     * -1 when nothing matches, or -2 when {@code selectTruncated} is set and the buffer runs out
     * before a match is decided.
     */
    public static final int select(Buffer2 buffer, ByteTrie options, boolean selectTruncated) {
        BufferSegment head = buffer.head;
        if (head == null) {
            return selectTruncated ? -2 : -1;
        } else {
            byte[] data = head.data;
            int bufferPos = head.pos;
            int bufferLimit = head.limit;
            int[] trie = options.table;
            BufferSegment segment = head;
            int i = 0;
            // Last option index seen on the path so far; it is returned when a byte fails to
            // match.
            int prefixIndex = -1;

            navigate:
            while (true) {
                // Each node starts with a count t and an option index c, where c is -1 when the
                // prefix so far matches no option.
                int t = trie[i++];
                int c = trie[i++];
                if (c != -1) {
                    prefixIndex = c;
                }

                // null here means the previous step used the last buffered byte.
                if (segment == null) {
                    break;
                }

                int nextPos;
                int nextStep;
                if (t < 0) {
                    // Negative entry: the next bytes must match a fixed run in order
                    int scanLimit = i + t * -1;

                    // For t = -3 with i at 2, scanLimit is 5: trie[2..4] must equal the next three
                    // bytes, and trie[5] holds the next step.
                    while (true) {
                        nextPos = bufferPos + 1;
                        int b = data[bufferPos] & 0xff;
                        int nextI = i + 1;
                        if (b != trie[i]) {
                            return prefixIndex;
                        }

                        boolean scanComplete = nextI == scanLimit;

                        if (nextPos == bufferLimit) {
                            segment = segment.next;
                            nextPos = segment.pos;
                            data = segment.data;
                            bufferLimit = segment.limit;
                            // Wrapping back to head means the buffer is exhausted; a run that is
                            // not finished ends the walk as truncated.
                            if (segment == head) {
                                if (!scanComplete) {
                                    break navigate;
                                }
                                segment = null;
                            }
                        }

                        if (scanComplete) {
                            nextStep = trie[nextI];
                            break;
                        }

                        bufferPos = nextPos;
                        i = nextI;
                    }
                } else {
                    // Non-negative entry: choose among that many candidate bytes
                    nextPos = bufferPos + 1;
                    int b = data[bufferPos] & 0xff;
                    int selectLimit = i + t;

                    while (true) {
                        if (i == selectLimit) {
                            return prefixIndex;
                        }

                        // With t = 2 and i at 2, the candidates are trie[2] and trie[3], and their
                        // next steps sit t slots later at trie[4] and trie[5].
                        if (b == trie[i]) {
                            nextStep = trie[i + t];
                            if (nextPos == bufferLimit) {
                                segment = segment.next;
                                nextPos = segment.pos;
                                data = segment.data;
                                bufferLimit = segment.limit;
                                if (segment == head) {
                                    segment = null;
                                }
                            }
                            break;
                        }

                        ++i;
                    }
                }

                // A non-negative step is a matched option index; a negative one is minus the trie
                // index of the next node.
                if (nextStep >= 0) {
                    return nextStep;
                }

                i = -nextStep;
                bufferPos = nextPos;
            }

            return selectTruncated ? -2 : prefixIndex;
        }
    }
}
