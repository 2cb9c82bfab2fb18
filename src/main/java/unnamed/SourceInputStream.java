/*
 * Adapts InputStream calls to a Source, with kind choosing the branch on every call. Kind 0 serves
 * bytes straight from an in-memory buffer. Other kinds read from the RealSource's buffer and
 * refill it from upstream in 8192-byte requests, but only when it is empty. available reports only
 * bytes already buffered and never triggers a refill.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * {@link InputStream} over a {@link Source}: kind 0 reads a {@link Buffer2}, any other kind reads a
 * {@link RealSource}, which is closed together with the stream.
 */
public final class SourceInputStream extends InputStream {
    public final int kind;
    public final Source source;

    public SourceInputStream(Source source, int i) {
        super();
        this.kind = i;
        this.source = source;
    }

    private final void noop() {
    }

    @Override
    public int available() {
        int min;
        switch (kind) {
            case 0:
                Buffer2 buffer2 = (Buffer2) source;
                // The long size is capped before the int cast, so a size of 3000000000 reports
                // 2147483647.
                min = (int) Math.min(buffer2.size, 2147483647L);
                break;
            default:
                RealSource realSource = (RealSource) source;
                if (!realSource.closed) {
                    min = (int) Math.min(realSource.buffer.size, 2147483647L);
                    break;
                } else {
                    Log2.fail("closed");
                    min = 0;
                    break;
                }
        }
        return min;
    }

    @Override
    public void close() throws IOException {
        switch (kind) {
            case 0:
                break;
            default:
                ((RealSource) source).close();
                break;
        }
    }

    @Override
    public int read() {
        int read;
        switch (kind) {
            case 0:
                Buffer2 buffer2 = (Buffer2) source;
                if (buffer2.size > 0L) {
                    // Masking with 255 maps a signed byte to 0..255, so a byte of -1 returns 255
                    // and -1 stays reserved for end of stream.
                    read = buffer2.readByte() & 255;
                    break;
                }
                read = -1;
                break;
            default:
                RealSource realSource = (RealSource) source;
                Buffer2 buffer = realSource.buffer;
                if (!realSource.closed) {
                    // Upstream is read only when the buffer is empty, and an upstream result of -1
                    // means end of stream.
                    read = buffer.size != 0L || realSource.source.read(8192L, buffer) != -1L
                            ? buffer.readByte() & 255
                            : -1;
                    break;
                } else {
                    Log2.fail("closed");
                    read = 0;
                    break;
                }
        }
        return read;
    }

    @Override
    public String toString() {
        String obj;
        switch (kind) {
            case 0:
                obj = ((Buffer2) source) + ".inputStream()";
                break;
            default:
                obj = ((RealSource) source) + ".inputStream()";
                break;
        }
        return obj;
    }

    @Override
    public int read(byte[] sink, int offset, int byteCount) {
        int consumed;
        switch (kind) {
            case 0:
                // getClass() makes a null sink throw NullPointerException before anything is read.
                sink.getClass();
                consumed = ((Buffer2) source).read(sink, offset, byteCount);
                break;
            default:
                sink.getClass();
                RealSource realSource = (RealSource) source;
                Buffer2 buffer = realSource.buffer;
                if (!realSource.closed) {
                    // Offset and count are validated against the sink length before any refill
                    // happens.
                    DigitsKt.checkBounds(sink.length, offset, byteCount);
                    if (buffer.size == 0L && realSource.source.read(8192L, buffer) == -1L) {
                        consumed = -1;
                        break;
                    } else {
                        // At most the bytes now buffered are copied, so the result can be smaller
                        // than byteCount, because a single call refills at most once.
                        consumed = buffer.read(sink, offset, byteCount);
                        break;
                    }
                } else {
                    Log2.fail("closed");
                    consumed = 0;
                    break;
                }
        }
        return consumed;
    }

}
