package unnamed;

/** A key wrap algorithm: wraps and unwraps key material under the init key. */
public interface KeyWrapper {
    void init(boolean forWrapping, ParameterSpec parameters);

    String getAlgorithmName();

    byte[] wrap(int length, byte[] key);

    byte[] unwrap(int length, byte[] wrapped);
}
