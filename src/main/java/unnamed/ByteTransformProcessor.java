/*
 * Stream-cipher adapter that applies transformByte to each input byte in turn and writes each
 * result to the matching position in the output array.
 */
package unnamed;

public abstract class ByteTransformProcessor extends StreamCipherBase implements ByteStreamProcessor {
    public final EncryptionEngine engine;

    public ByteTransformProcessor(EncryptionEngine encryptionEngine) {
        this.engine = encryptionEngine;
    }

    @Override
    public int processBytes(byte[] input, int inOff, int length, byte[] output, int outOff) {
        // A bounds failure goes through ErrorLogger or Logger2 and returns 0 without writing
        // anything; for example, inOff 4 with length 8 needs input.length of at least 12.
        int end = inOff + length;
        if (end > input.length) {
            ErrorLogger.fail("input buffer too small");
            return 0;
        }
        if (outOff + length <= output.length) {
            while (inOff < end) {
                output[outOff] = transformByte(input[inOff]);
                outOff++;
                inOff++;
            }
            return length;
        }
        Logger2.fail("output buffer too short");
        return 0;
    }

    public abstract byte transformByte(byte b);
}
