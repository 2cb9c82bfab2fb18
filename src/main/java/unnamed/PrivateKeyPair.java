package unnamed;

/** Two private keys used together in a unified agreement: static first, ephemeral second. */
public final class PrivateKeyPair implements ParameterSpec {
    public final ParameterSpec first;
    public final ParameterSpec second;

    public PrivateKeyPair(ParameterSpec first, ParameterSpec second) {
        this.first = first;
        this.second = second;
    }
}
