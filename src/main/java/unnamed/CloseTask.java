/*
 * Runnable that tears down a CarlinkRenderer on whichever thread runs it, with the path chosen by
 * mode. Mode 0 delegates to the owner's close(). Any other mode releases the image pipeline
 * directly.
 */
package unnamed;

import android.media.ImageReader;
import android.os.HandlerThread;

import com.nortevo.arctrl.VulkanMirrorRenderer;

public final class CloseTask implements Runnable {
    public final CarlinkRenderer owner;
    public final int mode;

    public CloseTask(CarlinkRenderer owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        CarlinkRenderer owner = this.owner;
        switch (mode) {
            case 0:
                owner.close();
                break;
            default:
                HandlerThread thread = owner.handlerThread;
                ImageReader reader = owner.imageReader;

                // The handler thread is quit in finally, so it stops even when closing the reader
                // or renderer throws. The listener is cleared first so the reader no longer calls
                // back into the owner.
                try {
                    reader.setOnImageAvailableListener(null, null);
                    reader.close();
                    VulkanMirrorRenderer rend = owner.renderer;
                    if (rend != null) {
                        rend.close();
                    }
                } finally {
                    thread.quitSafely();
                }
        }
    }
}
