package unnamed;

/** A data connection paused: how many bytes it carried. */
public final class StreamStatsEvent extends ECFieldPoint {
    public final WordBasedMac session;
    public final long totalBytes;

    public StreamStatsEvent(WordBasedMac session, long totalBytes) {
        super(11);
        this.session = session;
        this.totalBytes = totalBytes;
    }

    @Override
    public String toString() {
        return "音频数据连接暂停，收了 " + totalBytes + " 字节";
    }
}
