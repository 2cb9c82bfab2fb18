package unnamed;

/** One speaker stream: an RTP source within one data session; each gets its own player. */
public final class SpeakerKey {
    public final long source;
    public final String sessionId;

    public SpeakerKey(long source, String sessionId) {
        this.source = source;
        this.sessionId = sessionId;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof SpeakerKey)) {
            return false;
        }
        SpeakerKey o = (SpeakerKey) other;
        return source == o.source && java.util.Objects.equals(sessionId, o.sessionId);
    }

    @Override
    public int hashCode() {
        return Long.hashCode(source) * 31 + java.util.Objects.hashCode(sessionId);
    }
}
