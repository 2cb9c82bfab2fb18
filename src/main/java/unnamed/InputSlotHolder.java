package unnamed;

import com.nortevo.arctrl.ZipDepthProcessor;

/**
 * One native depth input slot; a handle of 0 means released.
 */
public final class InputSlotHolder implements AutoCloseable {
    public volatile long handle;

    public InputSlotHolder(long handle) {
        this.handle = handle;
    }

    @Override
    public final synchronized void close() {
        long h = handle;
        handle = 0L;
        if (h != 0L) {
            ZipDepthProcessor.releaseInputSlot(h);
        }
    }
}
