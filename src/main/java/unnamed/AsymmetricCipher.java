/*
 * Contract for a block cipher with distinct input and output block sizes, configured through init.
 */
package unnamed;

public interface AsymmetricCipher {
    int getInputBlockSize();

    int getOutputBlockSize();

    void init(boolean forEncryption, ParameterSpec parameterSpec);

    byte[] processBlock(byte[] input, int offset, int length) throws InvalidCipherDataException;
}
