package unnamed;

/** Per audio route: the source number first seen (startTime), last sequence and packet count. */
public final class ChannelStats {
    public final long startTime;
    public int lastSequence;
    public long count;
    public boolean labelChanged;

    public ChannelStats(long startTime, int lastSequence) {
        this.startTime = startTime;
        this.lastSequence = lastSequence;
        this.count = 1;
    }
}
