package unnamed;

/** The auth finished with this session key. */
public final class KeyReadyState extends ProgressState {
    public final byte[] key;

    public KeyReadyState(byte[] key) {
        this.key = key;
    }
}
