package unnamed;

/** Hands out the CSeq numbers of the speaker's SETUP requests, counting from 1. */
public final class CallbackAdapter {
    public int next;
    /** When set, numbers come from this device session's counter, so its own requests never share a CSeq. */
    public ProtocolClient owner;

    public final synchronized Integer nextSequence() {
        if (owner != null) {
            return Integer.valueOf(owner.cseq++);
        }
        return Integer.valueOf(++next);
    }
}
