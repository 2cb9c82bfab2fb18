/*
 * Timeout that passes every call straight to the delegate field and returns its result, so the
 * delegate must be assigned before any call is made.
 */
package unnamed;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public final class ForwardingTimeout extends Timeout {
    public Timeout delegate;

    @Override
    public final Timeout a() {
        return delegate.a();
    }

    @Override
    public final Timeout b() {
        return delegate.b();
    }

    @Override
    public final long c() {
        return delegate.c();
    }

    @Override
    public final Timeout d(long value) {
        return delegate.d(value);
    }

    @Override
    public final boolean hasDeadline() {
        return delegate.hasDeadline();
    }

    @Override
    public final void throwIfReached() throws InterruptedIOException {
        delegate.throwIfReached();
    }

    @Override
    public final Timeout g(long duration) {
        // The TimeUnit lookup does not affect the result; the duration goes to the delegate
        // unchanged.
        TimeUnit tu = TimeUnit.MILLISECONDS;
        tu.getClass();
        return delegate.g(duration);
    }
}
