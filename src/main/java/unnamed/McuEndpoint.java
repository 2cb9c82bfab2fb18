/*
 * Owns a native MCU timing endpoint handle, giving it out while open and releasing it on close;
 * both methods synchronize on the instance, so a close cannot interleave with a lookup.
 */
package unnamed;

import com.nortevo.arglass.NativeBridge;

import java.io.Closeable;

public final class McuEndpoint implements Closeable {

    public long nativeHandle;

    public final synchronized long requireHandle() {
        long j = nativeHandle;
        if (j != 0) {
            return j;
        }
        throw new IllegalStateException("MCU timing endpoint closed");
    }

    @Override
    public final synchronized void close() {
        long j = nativeHandle;
        if (j != 0) {
            NativeBridge.INSTANCE.xrealReleaseMcuEndpoint(j);
        }
        // Zero marks the endpoint closed, so a second close skips the native release and later
        // requireHandle calls throw.
        this.nativeHandle = 0L;
    }
}
