/*
 * A Timeout whose setters change nothing and return this, and whose deadline check returns at once
 * without throwing.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

public final class NoOpTimeout extends Timeout {
    @Override
    public final Timeout setDeadline(long value) {
        return this;
    }

    @Override
    public final void checkDeadline() {
    }

    @Override
    public final Timeout setTimeoutMillis(long value) {
        TimeUnit unit = TimeUnit.MILLISECONDS;
        unit.getClass();
        return this;
    }
}
