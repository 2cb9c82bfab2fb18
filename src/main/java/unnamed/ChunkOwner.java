package unnamed;

/** A gap in the phone's video: the units expected and the one that came instead. */
public final class ChunkOwner {
    public final long expected;
    public final long received;

    public ChunkOwner(long expected, long received) {
        this.expected = expected;
        this.received = received;
    }

    @Override
    public String toString() {
        return "第 " + expected + "～" + (received - 1) + " 帧没收到";
    }
}
