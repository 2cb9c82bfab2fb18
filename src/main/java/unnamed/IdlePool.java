package unnamed;

import java.util.concurrent.TimeUnit;

/** Limits for keeping idle connections: how many, and for how long each may stay idle. */
public final class IdlePool {
    public final TaskScheduler scheduler;
    public final int maxIdle;
    public final long keepAliveNanos;

    public IdlePool(TaskScheduler scheduler, int maxIdle, long keepAlive, TimeUnit unit) {
        if (keepAlive <= 0) {
            throw new IllegalArgumentException("keepAliveDuration <= 0: " + keepAlive);
        }
        this.scheduler = scheduler;
        this.maxIdle = maxIdle;
        this.keepAliveNanos = unit.toNanos(keepAlive);
    }
}
