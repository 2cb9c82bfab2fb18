/*
 * Declares a chainable byte sink that is both a FrameWriter and a WritableByteChannel; each write
 * method returns the sink for further calls.
 */
package unnamed;

import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends FrameWriter, WritableByteChannel {
    @Override
    void flush();

    BufferedSink write(byte[] source);

    BufferedSink writeByte(int value);

    BufferedSink writeInt(int value);

    BufferedSink writeShort(int value);

    BufferedSink writeUtf8(String string);

    BufferedSink write(Defaults data);
}
