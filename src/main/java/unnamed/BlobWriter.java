/*
 * Takes an HTTP connection and its status code through d and accepts only a 200 response. It then
 * passes the connection, the file and the store's expected size to BlobStore.download, with a
 * DownloadCallback built from the listener and the same file for progress.
 */
package unnamed;

import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.ProtocolException;

/** Writes a full blob (HTTP 200 response) into a RandomAccessFile. */
public final class BlobWriter implements ox {
  public final BlobStore store;
  public final RandomAccessFile file;
  public final ProgressListener progress;

  public BlobWriter(BlobStore store, RandomAccessFile file, ProgressListener progress) {
    this.store = store;
    this.file = file;
    this.progress = progress;
  }

  @Override
  public final Object d(Object resultLike, Object status) {
    try {
      HttpURLConnection connection = (HttpURLConnection) resultLike;
      int code = ((Integer) status).intValue();

      // Any code but 200 is refused, including a 206 partial reply, because this writer always
      // starts from the start of the file.
      if (code != 200) {
        throw new ProtocolException(
          TextConcat.append(code, "Expected full blob, HTTP "));
      }

      BlobStore store = this.store;
      // The expected total comes from the store's size field, not from the response.
      long total = store.size;
      ProgressListener progress = this.progress;
      RandomAccessFile file = this.file;

      store.download(connection, file, total, new DownloadCallback(1, progress, file));
      return n81.a;
    } catch (Throwable thrown) {
      // ProtocolException and any checked error from download leave d unwrapped, since d declares
      // no checked exceptions.
      throw sneakyThrow(thrown);
    }
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
