package unnamed;

/** A key agreement that writes its raw shared secret into a buffer. */
public interface RawKeyAgreement {
    void init(ParameterSpec privateKey);

    /** The size in bytes of the agreement written by processPair. */
    int getBlockSize();

    void processPair(ParameterSpec publicKey, byte[] out, int outOff);
}
