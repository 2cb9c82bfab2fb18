/*
 * Base source that reads through the owning StreamState's SourceReader and exposes a forwarding
 * timeout wrapping that reader's timeout. When a read throws IOException, it notifies the state's
 * error sink, calls closeIfIdle and rethrows. closeIfIdle detaches the timeout and moves the state
 * from 5 to 6. It does nothing in state 6 and only logs any other state.
 */
package unnamed;

import java.io.IOException;

public abstract class WrappedSource implements Source2 {

    public final DelegatingTimeout timeout;
    public boolean closed;

    public final StreamState owner;

    public WrappedSource(StreamState streamState) {
        owner = streamState;
        // The source must be a SourceReader; its timeout is wrapped so this source can later
        // detach from it.
        IoTimeout timeout2 = ((SourceReader) streamState.source).timeout();
        DelegatingTimeout forwardingTimeout = new DelegatingTimeout();
        forwardingTimeout.delegate = timeout2;
        this.timeout = forwardingTimeout;
    }

    @Override
    public final IoTimeout getTimeout() {
        return timeout;
    }

    @Override
    public long read(long j, Buffer2 buffer) {
        try {
            StreamState streamState = owner;
            try {
                // Keeps the IOException handler valid for the compiler
                if (false) {
                    throw (IOException) null;
                }
                return ((SourceReader) streamState.source).read(j, buffer);
            } catch (IOException e) {
                ((ErrorSink) streamState.errorSink).onError();
                closeIfIdle();
                throw e;
            }
        } catch (Throwable th) {
            // Rethrows the IOException unchanged, although read declares none.
            throw rethrowUnchecked(th);
        }
    }

    public final void closeIfIdle() {
        StreamState streamState = owner;
        int state = streamState.state;
        // State 6 returns at once, so repeated calls are harmless; only state 5 advances, to 6,
        // and any other state is just logged.
        if (state == 6) {
            return;
        }
        if (state == 5) {
            DelegatingTimeout forwardingTimeout = timeout;
            IoTimeout timeout2 = forwardingTimeout.delegate;
            // The delegate is swapped to NONE before clearing, so later calls through getTimeout
            // no longer reach the reader's timeout.
            forwardingTimeout.delegate = IoTimeout.NONE;
            timeout2.clearTimeout();
            timeout2.clearDeadline();
            streamState.state = 6;
            return;
        }
        Logger2.logState(streamState.state, "state: ");
    }

    // Rethrows any throwable without wrapping it or declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
