package unnamed;

/** The peer's two public keys for a unified agreement: static first, ephemeral second. */
public final class PublicKeyPair implements ParameterSpec {
    public final ParameterSpec first;
    public final ParameterSpec second;

    public PublicKeyPair(ParameterSpec first, ParameterSpec second) {
        this.first = first;
        this.second = second;
    }
}
