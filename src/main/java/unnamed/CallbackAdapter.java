package unnamed;

/** Hands out the CSeq numbers of the speaker's SETUP requests, counting from 1. */
public final class CallbackAdapter {
    public int next;

    public final synchronized Integer nextSequence() {
        return Integer.valueOf(++next);
    }
}
