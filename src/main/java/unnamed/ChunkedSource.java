/*
 * Reads an HTTP/1.1 chunked body. When the current chunk is used up, a read parses the next hex
 * chunk-size line, then delegates to WrappedSource with the count capped at both the chunk's
 * remaining bytes and 8192. The zero-size chunk ends the body: trailer headers are read from the
 * exchange's header reader and handed to the cookie jar with the request URL, and the stream is
 * closed if idle. bytesRemaining and hasMoreChunks carry the parse state between reads. close
 * tries to discard any unread data and marks the connection unusable when that fails.
 */
package unnamed;

import java.io.IOException;
import java.net.ProtocolException;

public final class ChunkedSource extends WrappedSource {
    public long bytesRemaining;
    public final HttpStreamCodec exchange;
    public boolean hasMoreChunks;
    public final RequestUrl trailers;

    public ChunkedSource(HttpStreamCodec exchange, RequestUrl url) {
        super(exchange);
        this.exchange = exchange;
        this.trailers = url;
        // -1 means no chunk header has been read yet, so there is no preceding chunk's line ending
        // to skip.
        this.bytesRemaining = -1L;
        this.hasMoreChunks = true;
    }

    @Override // unnamed.WrappedSource
    public final long read(long byteCount, Buffer2 sink) {
        try {
            HttpStreamCodec exchange = this.exchange;
            BufferedInput source = (BufferedInput) exchange.source;
            if (this.closed) {
                Logger2.w("closed");
                throw new IllegalStateException("closed");
            }
            if (!this.hasMoreChunks) {
                return -1L;
            }
            long remaining = this.bytesRemaining;
            if (remaining == 0 || remaining == -1) {
                // After a finished chunk (0 remaining), the line ending that ends its data must be
                // consumed before the next size line can be read.
                if (remaining != -1) {
                    source.readLine();
                }
                try {
                    this.bytesRemaining = source.readHexLong();
                    String extensions = TextUtils2.trim(source.readLine()).toString();
                    // For a size line like "1a;ext=x", bytesRemaining becomes 26 and ";ext=x" is
                    // accepted; any text after the number that does not start with ';' is
                    // rejected.
                    if (this.bytesRemaining < 0 || (extensions.length() > 0 && !extensions.startsWith(";"))) {
                        throw new ProtocolException("expected chunk size and optional extensions but was \"" + this.bytesRemaining + extensions + "\"");
                    }
                } catch (NumberFormatException e) {
                    throw new ProtocolException(e.getMessage());
                }
                if (this.bytesRemaining == 0) {
                    this.hasMoreChunks = false;
                    exchange.trailers = ((HeaderBlockReader) exchange.headersReader).readHeaders();
                    HttpClientConfig client = (HttpClientConfig) exchange.client;
                    CookieStore cookieJar = client.cookieJar;
                    Headers headers = (Headers) exchange.trailers;
                    CookieSupport.receiveHeaders(cookieJar, this.trailers, headers);
                    closeIfIdle();
                }
                if (!this.hasMoreChunks) {
                    return -1L;
                }
            }
            // Example: byteCount 10000 with 20000 bytes left in the chunk reads at most 8192,
            // which leaves 11808 after the subtraction.
            long read = super.read(Math.min(byteCount, Math.min(8192L, this.bytesRemaining)), sink);
            if (read != -1) {
                this.bytesRemaining -= read;
                return read;
            }
            ((PooledConnection) exchange.connection).markUnusable();
            // Running out of data inside a chunk means the body was truncated, so the connection
            // has just been marked unusable before this exception is raised.
            ProtocolException protocolException = new ProtocolException("unexpected end of stream");
            closeIfIdle();
            throw protocolException;
        } catch (Throwable thrown) {
            // Checked exceptions such as ProtocolException escape read through rethrow without
            // being declared.
            throw rethrow(thrown);
        }
    }

    @Override // unnamed.WrappedSource
    public final void close() {
        if (this.closed) {
            return;
        }
        if (this.hasMoreChunks) {
            byte[] emptyBytes = IoUtil.EMPTY_BYTES;
            boolean discarded = false;
            try {
                // IoUtil.discard may throw IOException without declaring it.
                if (false) {
                    throw (IOException) null;
                }
                // Tries to skip the rest of the body with a limit of 100; an IOException counts
                // the same as a failed discard.
                discarded = IoUtil.discard(this, 100);
            } catch (IOException ignored) {
            }
            if (!discarded) {
                ((PooledConnection) this.exchange.connection).markUnusable();
                closeIfIdle();
            }
        }
        this.closed = true;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
