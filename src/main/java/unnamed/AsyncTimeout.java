/*
 * Keeps timeouts that have a time limit or a deadline in one shared, lock-guarded singly linked
 * queue under a sentinel head node, sorted by remaining time. enter computes an absolute deadline
 * and inserts the node in order. On first use it creates the sentinel and starts a daemon watchdog
 * thread, and it signals the shared condition when the node becomes the front. exit unlinks the
 * node and reports whether it had already left the queue. Calls must alternate enter then exit,
 * and a second enter without an exit throws.
 */
package unnamed;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class AsyncTimeout extends Timeout {
    /**
     * Sentinel node. It is null until the first enter that needs scheduling and never holds a
     * deadline itself.
     */
    public static AsyncTimeout head;
    public static final ReentrantLock lock = new ReentrantLock();
    public static final Condition condition;
    public static final long IDLE_TIMEOUT_MILLIS;
    public static final long IDLE_TIMEOUT_NANOS;

    /**
     * Tracks enter/exit balance and is set and cleared only while holding lock.
     */
    public boolean scheduled;

    public AsyncTimeout nextInQueue;

    public long timeoutDeadline;

    static {
        condition = lock.newCondition();
        IDLE_TIMEOUT_MILLIS = 60000L;
        IDLE_TIMEOUT_NANOS = 60000000000L;
    }

    public final void enter() {
        long j = this.timeoutNanos;
        boolean z = this.hasDeadline;
        // With neither a limit nor a deadline the node is not queued, so the matching exit finds
        // scheduled false and returns false.
        if (j == 0 && !z) {
            return;
        }
        ReentrantLock reentrantLock = lock;
        reentrantLock.lock();
        try {
            if (this.scheduled) {
                throw new IllegalStateException("Unbalanced enter/exit");
            }
            this.scheduled = true;
            if (head == null) {
                head = new AsyncTimeout();
                Thread watchdogThread = new WatchdogThread("Okio Watchdog");
                watchdogThread.setDaemon(true);
                watchdogThread.start();
            }
            long jNanoTime = System.nanoTime();
            if (j != 0 && z) {
                // Uses whichever ends first: with a 5 s timeout and a deadline 3 s away,
                // timeoutDeadline becomes now + 3 s.
                this.timeoutDeadline = Math.min(j, deadlineNanoTime() - jNanoTime) + jNanoTime;
            } else if (j != 0) {
                this.timeoutDeadline = j + jNanoTime;
            } else if (z) {
                this.timeoutDeadline = deadlineNanoTime();
            } else {
                throw new AssertionError();
            }
            // Compares times remaining from one shared now rather than absolute values. The walk
            // moves past nodes with equal remaining time, so ties keep arrival order.
            long j2 = this.timeoutDeadline - jNanoTime;
            AsyncTimeout asyncTimeout = head;
            while (true) {
                AsyncTimeout asyncTimeout2 = asyncTimeout.nextInQueue;
                if (asyncTimeout2 != null && j2 >= asyncTimeout2.timeoutDeadline - jNanoTime) {
                    asyncTimeout = asyncTimeout.nextInQueue;
                } else {
                    this.nextInQueue = asyncTimeout.nextInQueue;
                    asyncTimeout.nextInQueue = this;
                    // Only a new front node shortens the earliest wait, so only then is the
                    // condition signalled.
                    if (asyncTimeout == head) {
                        condition.signal();
                        return;
                    }
                    return;
                }
            }
        } finally {
            reentrantLock.unlock();
        }
    }

    public final boolean exit() {
        ReentrantLock reentrantLock = lock;
        reentrantLock.lock();
        try {
            if (!this.scheduled) {
                return false;
            }
            this.scheduled = false;
            // Not finding the node while it was still marked scheduled means it was removed from
            // the queue elsewhere, and that case is reported as true.
            for (AsyncTimeout asyncTimeout = head; asyncTimeout != null; asyncTimeout = asyncTimeout.nextInQueue) {
                if (asyncTimeout.nextInQueue == this) {
                    asyncTimeout.nextInQueue = this.nextInQueue;
                    this.nextInQueue = null;
                    return false;
                }
            }
            return true;
        } finally {
            reentrantLock.unlock();
        }
    }

    public void timedOut() {
    }
}
