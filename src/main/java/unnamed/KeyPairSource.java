package unnamed;

/** A key pair generator: set up once with its parameters, then asked for fresh pairs. */
public interface KeyPairSource {
    void initKeyGen(KeyGenSettings settings);

    KeyPairHolder generateKeyPair();
}
