package unnamed;

/** Hands out channel ids; shared by the wireless and the receiver session so ids never clash. */
public final class IdAllocator {
    public int nextId;
}
