package unnamed;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * A fixed pool of read buffers for one socket. The reader thread takes a buffer per read and the
 * runner loop gives it back after handling, so reads wait when the loop falls behind.
 */
public class MatrixReader {
    public final Object buffers;

    public MatrixReader() {
        ArrayBlockingQueue<byte[]> queue = new ArrayBlockingQueue<>(8);
        for (int i = 0; i < 8; i++) {
            queue.add(new byte[65536]);
        }
        this.buffers = queue;
    }
}
