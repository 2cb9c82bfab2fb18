package unnamed;

import java.io.IOException;
import java.io.InputStream;

/** Static helpers for reading and checking wire parameters. */
public final class ParamUtils {
    private ParamUtils() {}

    /** Reads up to len bytes into buf at off, stopping early only at end of stream; returns the count read. */
    public static int readFully(InputStream in, byte[] buf, int off, int len) throws IOException {
        int total = 0;
        while (total < len) {
            int n = in.read(buf, off + total, len - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }
}
