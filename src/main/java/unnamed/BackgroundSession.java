/*
 * Owns one socket session to port 4321 and a single worker thread whose queue holds at most 64
 * tasks; the constructor queues one startup task and close releases both.
 */
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BackgroundSession implements AutoCloseable {
    public final SocketHandle socket;

    public final ThreadPoolExecutor executor;

    public final AtomicBoolean closed;

    public int receiveCount;

    public int sendCount;

    public BackgroundSession(String ip, String token) {
        socket = new SocketHandle(4321, ip, token);
        closed = new AtomicBoolean(false);
        ArrayBlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(64);
        // One core thread and a maximum of one thread, so queued tasks run one at a time in
        // submission order.
        executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, workQueue);
        CastController runnable = new IndexedFunction(5, this);
        if (!closed.get()) {
            try {
                Runnable runnable2 = new DispatchTask3(7, runnable, this);
                executor.execute(runnable2);
            } catch (RejectedExecutionException e) {
                close();
            }
        }
    }

    @Override
    public final void close() {
        // compareAndSet lets only the first close call proceed, so repeated or concurrent calls do
        // nothing.
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        socket.close();
        executor.shutdownNow();
    }
}
