/*
 * Closeable, flushable sink writing frames of a given length from a Buffer2, with a Timeout.
 */
package unnamed;

import java.io.Closeable;
import java.io.Flushable;

public interface FrameWriter extends Closeable, Flushable {
    void writeFrame(long len, Buffer2 buffer);

    @Override
    void flush();

    Timeout getWriter();

    @Override
    void close();
}
