package unnamed;

/** A public key and its private key, as one generator call made them. */
public final class KeyPairHolder {
    public final int kind;
    public final BaseBlock publicKey;
    public final BaseBlock privateKey;

    public KeyPairHolder(int kind, BaseBlock publicKey, BaseBlock privateKey) {
        this.kind = kind;
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }
}
