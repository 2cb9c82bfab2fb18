package unnamed;

import java.io.Closeable;
import java.io.IOException;

/** One TCP connection to a glasses port, carried over USB. */
public interface UsbBridge extends Closeable {
    /** Sends buffer[offset, offset + length); returns the bytes taken, negative when closed. */
    int write(int offset, int length, byte[] buffer) throws IOException;

    /** Reads into buffer; returns the byte count, or -1 once the remote side closed. */
    int read(byte[] buffer) throws IOException;
}
