/*
 * Serves reads and closes in one of two modes chosen by kind. Kind 0 runs another TimeoutSource
 * between enter and exit on an AsyncTimeoutSource, and turns a call that timed out into the
 * timeout exception that source builds. Any other kind reads straight from an InputStream into the
 * sink's segments, checking a Timeout before each read. Checked IOExceptions go out through
 * sneakyThrow, because read and close declare none.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class TimeoutSource implements Source2 {
    /**
     * 0 selects the async-timeout wrapper and any other value the stream reader; this decides how
     * first and second are cast.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public TimeoutSource(final int kind, final Object first, final Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Timeout timeout() {
        switch (this.kind) {
            case 0: {
                return (AsyncTimeoutSource) this.first;
            }
            default: {
                return (Timeout) this.second;
            }
        }
    }

    @Override
    public final long read(final long byteCount, final Buffer2 sink) {
        switch (this.kind) {
            case 0: {
                final AsyncTimeoutSource s = (AsyncTimeoutSource) this.first;
                final TimeoutSource w = (TimeoutSource) this.second;
                s.enter();
                final long read;
                try {
                    read = w.read(byteCount, sink);
                } catch (final Throwable b) {
                    Throwable thrown = b;
                    if (b instanceof IOException && s.exit()) {
                        thrown = s.newTimeoutException((IOException) b);
                    }
                    s.exit();
                    throw sneakyThrow(thrown);
                }
                // A call that returned normally still fails if exit reports that the timeout
                // fired, so a late result is not handed back.
                if (s.exit()) {
                    throw sneakyThrow(s.newTimeoutException(null));
                }
                return read;
            }
            default: {
                try {
                    ((Timeout) this.second).throwIfReached();
                    final Segment segment = sink.writableSegment(1);
                    // A read fills at most the room left in one 8192-byte segment: limit 8000 with
                    // byteCount 1000 reads at most 192 bytes.
                    final int min = (int) Math.min(byteCount, 8192 - segment.limit);
                    final int read4 = ((InputStream) this.first).read(segment.data, segment.limit, min);
                    if (read4 == -1) {
                        // At end of stream a segment that holds no data is popped off the sink's
                        // head and recycled, so the buffer keeps no empty segment.
                        if (segment.pos == segment.limit) {
                            sink.head = segment.pop();
                            BufferPool.recycle(segment);
                        }
                        return -1L;
                    }
                    // Both the segment limit and the sink size grow by the bytes read, so the size
                    // stays equal to the readable bytes across segments.
                    segment.limit += read4;
                    sink.size += read4;
                    return read4;
                } catch (final AssertionError assertionError) {
                    // Only assertion errors that StringUtils.isGetsocknameError matches become
                    // IOExceptions; any other assertion error propagates unchanged.
                    if (StringUtils.isGetsocknameError(assertionError)) {
                        throw sneakyThrow(new IOException((Throwable) assertionError));
                    }
                    throw assertionError;
                } catch (final IOException e) {
                    throw sneakyThrow(e);
                }
            }
        }
    }

    @Override
    public final void close() {
        switch (this.kind) {
            case 0: {
                final AsyncTimeoutSource asyncTimeoutSource = (AsyncTimeoutSource) this.first;
                final TimeoutSource timeoutSource = (TimeoutSource) this.second;
                asyncTimeoutSource.enter();
                try {
                    timeoutSource.close();
                } catch (final Throwable b) {
                    Throwable thrown = b;
                    if (b instanceof IOException && asyncTimeoutSource.exit()) {
                        thrown = asyncTimeoutSource.newTimeoutException((IOException) b);
                    }
                    asyncTimeoutSource.exit();
                    throw sneakyThrow(thrown);
                }
                if (asyncTimeoutSource.exit()) {
                    throw sneakyThrow(asyncTimeoutSource.newTimeoutException(null));
                }
                break;
            }
            default: {
                try {
                    ((InputStream) this.first).close();
                } catch (final IOException e) {
                    throw sneakyThrow(e);
                }
                break;
            }
        }
    }

    @Override
    public final String toString() {
        switch (this.kind) {
            case 0: {
                return "AsyncTimeout.source(" + (TimeoutSource) this.second + ")";
            }
            default: {
                return "source(" + (InputStream) this.first + ")";
            }
        }
    }

    // 不声明受检异常地抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
