/*
 * Hands out one QueuedMessageChannel per name, creating it on first request with the shared
 * pending queue and the value closed has at that moment.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

public final class SessionRegistry2 implements ChannelFactory {
    public volatile boolean closed = false;
    public final ConcurrentHashMap channels = new ConcurrentHashMap();
    public final LinkedBlockingQueue pending = new LinkedBlockingQueue();

    @Override
    public final synchronized MessageChannel open(String str) {
        QueuedMessageChannel channel;
        channel = (QueuedMessageChannel) channels.get(str);
        if (channel == null) {
            channel = new QueuedMessageChannel(str, pending, closed);
            channels.put(str, channel);
        }
        return channel;
    }
}
