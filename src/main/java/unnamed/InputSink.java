package unnamed;

import java.util.concurrent.Semaphore;

/**
 * The stream connection of the stream screen. Only one connection runs at a time: it holds
 * connectionPermit while connectionStarted is set.
 */
public final class InputSink {
    public static final Semaphore connectionPermit = new Semaphore(1);
    public static volatile InputSink activeConnection;

    public volatile boolean stopped;
    public boolean connectionStarted;
}
