package unnamed;

import java.util.concurrent.CountDownLatch;

/** A control command waiting for its reply; the reader counts the latch down when one arrives. */
public final class PendingControl {
    public final int command;
    public final CountDownLatch responseLatch = new CountDownLatch(1);

    public PendingControl(int command) {
        this.command = command;
    }
}
