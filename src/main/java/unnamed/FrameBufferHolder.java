package unnamed;

/** A counter of the HiSight connection, starting at the given value. */
public final class FrameBufferHolder {
    public int value;

    public FrameBufferHolder(int value) {
        this.value = value;
    }
}
