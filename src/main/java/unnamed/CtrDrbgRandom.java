/*
 * Counter-mode deterministic random generator. A 32-byte key and a 16-byte counter are seeded from
 * 48 bytes of input, and each output block is the encryption of the incremented counter under the
 * key. After every nextBytes call, update derives a fresh key and counter from three more blocks,
 * and the constructor stretches short seeds with the supplied digest.
 */
package unnamed;

import java.security.SecureRandom;

public final class CtrDrbgRandom extends SecureRandom {
    /**
     * key and counter are overwritten in place by update, so these final references stay valid
     * across reseeds.
     */
    public final byte[] key;
    public final byte[] counter;

    public CtrDrbgRandom(byte[] entropySource, LongDigest hashArray) {
        byte[] rightSideUsageData;
        // Seeds shorter than 48 bytes are padded with digest output: the first digest is of the
        // seed, and each further one is of the previous digest. With a 16-byte seed and a 20-byte
        // digest, 32 bytes are needed, which is one full digest plus 12 bytes of a second.
        if (entropySource.length < 48) {
            int length = 48 - entropySource.length;
            int digestSize = hashArray.getDigestSize();
            hashArray.update(entropySource, 0, entropySource.length);
            byte[] leftSideUsageData = new byte[digestSize];
            hashArray.doFinal(leftSideUsageData, 0);
            if (length != digestSize) {
                // With a 32-byte seed and a 64-byte digest only 16 bytes are needed, so the first
                // digest is truncated.
                if (length < digestSize) {
                    leftSideUsageData = CloseUtils.copyOf(length, leftSideUsageData);
                } else {
                    byte[] accumulated = CloseUtils.copyOf(digestSize, leftSideUsageData);
                    while (true) {
                        length -= digestSize;
                        if (length < digestSize) {
                            break;
                        }
                        hashArray.update(leftSideUsageData, 0, digestSize);
                        leftSideUsageData = new byte[digestSize];
                        hashArray.doFinal(leftSideUsageData, 0);
                        accumulated = CloseUtils.concat(accumulated, leftSideUsageData);
                    }
                    if (length > 0) {
                        hashArray.update(leftSideUsageData, 0, digestSize);
                        byte[] lastBlock = new byte[digestSize];
                        hashArray.doFinal(lastBlock, 0);
                        byte[] extended = CloseUtils.copyOf(length + accumulated.length, accumulated);
                        System.arraycopy(lastBlock, 0, extended, accumulated.length, length);
                        leftSideUsageData = extended;
                    } else {
                        leftSideUsageData = accumulated;
                    }
                }
            }
            rightSideUsageData = CloseUtils.concat(entropySource, leftSideUsageData);
        } else {
            rightSideUsageData = entropySource;
        }
        byte[] workingState = new byte[48];
        // Only the first 48 bytes are used, so longer seeds are cut off.
        System.arraycopy(rightSideUsageData, 0, workingState, 0, 48);
        this.key = new byte[32];
        this.counter = new byte[16];
        update(workingState, this.key, this.counter);
    }

    /**
     * Builds a new cipher keyed with key on each call and encrypts counter one 16-byte block at a
     * time into output, starting at offset. Any failure is rethrown as an IllegalStateException.
     */
    public static void encryptBlock(int offset, byte[] key, byte[] counter, byte[] output) {
        try {
            BlockCipherEngine engine = new BlockCipherEngine();
            engine.init(true, new ByteSegment(key));
            for (int position = 0; position != counter.length; position += 16) {
                engine.processBlock(position, offset + position, counter, output);
            }
        } catch (Throwable e) {
            throw new IllegalStateException("drbg failure: " + e.getMessage(), e);
        }
    }

    public static void update(byte[] provided, byte[] key, byte[] counter) {
        byte[] temp = new byte[48];
        // Counter is incremented as a big-endian number before each of the three blocks that fill
        // temp. A byte at 255 wraps to 0 and carries left.
        for (int block = 0; block < 3; block++) {
            for (int index = 15; index >= 0; index--) {
                byte value = counter[index];
                if ((value & 255) != 255) {
                    counter[index] = (byte) (value + 1);
                    break;
                }
                counter[index] = 0;
            }
            encryptBlock(block * 16, key, counter, temp);
        }
        // Provided data is mixed in by XOR. With null, as after nextBytes, the new state comes
        // from the cipher alone.
        if (provided != null) {
            for (int i = 0; i < 48; i++) {
                temp[i] = (byte) (temp[i] ^ provided[i]);
            }
        }
        // The first 32 bytes become the key and the last 16 the counter.
        System.arraycopy(temp, 0, key, 0, key.length);
        System.arraycopy(temp, 32, counter, 0, counter.length);
    }

    @Override // java.security.SecureRandom
    public final void nextBytes(byte[] bytes) {
        byte[] block = new byte[16];
        int length = bytes.length;
        int i = 0;
        while (true) {
            byte[] currentKey = this.key;
            byte[] currentCounter = this.counter;
            if (length > 0) {
                for (int index = 15; index >= 0; index--) {
                    byte value = currentCounter[index];
                    if ((value & 255) != 255) {
                        currentCounter[index] = (byte) (value + 1);
                        break;
                    }
                    currentCounter[index] = 0;
                }
                encryptBlock(0, currentKey, currentCounter, block);
                // Whole 16-byte blocks are copied in full, and a shorter tail takes the leading
                // bytes of one last block, so 20 requested bytes use two blocks, 16 then 4.
                if (length > 15) {
                    System.arraycopy(block, 0, bytes, i, 16);
                    i += 16;
                    length -= 16;
                } else {
                    System.arraycopy(block, 0, bytes, i, length);
                    length = 0;
                }
            } else {
                // Runs once output is complete, even for an empty array, so the state that
                // produced these bytes is replaced.
                update(null, currentKey, currentCounter);
                return;
            }
        }
    }
}
