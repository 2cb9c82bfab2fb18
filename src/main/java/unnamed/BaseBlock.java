package unnamed;

/** Base of key and parameter blocks; remembers whether the block holds private key material. */
public abstract class BaseBlock implements ParameterSpec {
    public final boolean isPrivate;

    public BaseBlock(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }
}
