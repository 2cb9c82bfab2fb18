package unnamed;

/** A gap in the phone's video: the RTP sequence number expected and the one that came instead. */
public final class ChunkOwner {
    public final long expected;
    public final long received;

    public ChunkOwner(long expected, long received) {
        this.expected = expected;
        this.received = received;
    }

    @Override
    public String toString() {
        return "RTP 序号 " + expected + " 起缺包，接着收到 " + received;
    }
}
