package unnamed;

import java.io.IOException;

/** Sends one client's question, then keeps the resolver's pool from starting the next too soon. */
public final class MdnsQueryTask implements Runnable {
    public final MdnsClient client;
    public final long waitMs;

    public MdnsQueryTask(MdnsClient client, long waitMs) {
        this.client = client;
        this.waitMs = waitMs;
    }

    @Override
    public void run() {
        try {
            client.query();
            Thread.sleep(waitMs);
        } catch (IOException e) {
            AppLogger.logWarning("mDNS query failed: " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
