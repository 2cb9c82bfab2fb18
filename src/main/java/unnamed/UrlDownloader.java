/*
 * Streams a URL's body into a target file in 64 KiB chunks and reports the running byte count to a
 * callback. It stops with an exception on a non-200 status, on a closed flag set, or once the body
 * passes expectedBytes; the connection is disconnected on every path.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one artifact over HTTP(S) into a file, checking cancellation per chunk and refusing
 * more bytes than expected. Size and hash are checked by the caller.
 */
public final class UrlDownloader {
    public final String url;
    public final long expectedBytes;
    public final ClosedFlagSet flags;

    public UrlDownloader(String url, long expectedBytes, ClosedFlagSet flags) {
        this.url = url;
        this.expectedBytes = expectedBytes;
        this.flags = flags;
    }

    public final void download(File target, DownloadCallback callback) throws IOException {
        if (url == null) {
            throw new IllegalStateException("Depth model download URL is not set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15_000);
        connection.setReadTimeout(30_000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[65536];
                long downloaded = 0L;
                // The callback sees 0 before any read, so even an empty body yields one progress
                // call.
                callback.apply(0L);
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // Cancellation is checked only after a read returns, so a stalled read can
                    // wait up to the 30 s read timeout first.
                    flags.checkNotClosed();
                    downloaded += n;
                    // The limit is tested before writing. With expectedBytes 100 and two reads of
                    // 64, the second read makes the total 128 and is never written, so the file
                    // keeps only 64 bytes.
                    if (downloaded > expectedBytes) {
                        throw new IOException("Download larger than expected " + expectedBytes + " bytes: " + url);
                    }
                    out.write(buffer, 0, n);
                    callback.apply(downloaded);
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
